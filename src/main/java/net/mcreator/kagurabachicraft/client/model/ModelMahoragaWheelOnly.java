/*
 * Builds a client entity model that is only a spoked wheel. createBodyLayer lays out an empty head
 * root carrying a wheel part with eighteen child pieces. The constructor takes the ModelPart baked
 * from that layout and finds head and wheel by the names used there. Rendering draws the head
 * subtree, so the whole wheel follows whatever transform is already on the pose stack.
 */
package net.mcreator.kagurabachicraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// Mahoraga Model

public class ModelMahoragaWheelOnly<T extends Entity> extends EntityModel<T> {
	/**
	 * Names this layer. The root passed to the constructor must be baked from createBodyLayer's
	 * definition, because the part names looked up there come from it.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "mahoraga_wheel_only"), "main");
	
	public final ModelPart head;
	public final ModelPart wheel;
	
	public ModelMahoragaWheelOnly(ModelPart root) {
		// getChild throws if the name is absent, so a part renamed in createBodyLayer must be
		// renamed here too; wheel is looked up under head, not root, matching where it is
		// attached.
		this.head = root.getChild("head");
		this.wheel = head.getChild("wheel");
	}
	
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		
		// head has no cubes and a zero pose; it is only the pivot that the wheel and every piece
		// below it hang from.
		PartDefinition head = partdefinition.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
		
		// The wheel sits 11.5 units above head's pivot, since model Y grows downward. Its own
		// cubes are a 9-long bar from x -4.5 to 4.5 shrunk 0.3 per face, 1-unit caps at each end,
		// a centre cube, and the unrotated rim piece near z -3.8.
		PartDefinition wheel = head.addOrReplaceChild("wheel",
				CubeListBuilder.create()
						.texOffs(44, 62).addBox(-1.0F, -0.5F, -3.8191F, 2.0F, 1.0F, 1.0F,
								new CubeDeformation(-0.29F))
						.texOffs(44, 62).addBox(-4.5F, -0.5F, -0.5F, 9.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F))
						.texOffs(44, 62)
						.addBox(-5.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
						.texOffs(44, 62).addBox(4.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
						.texOffs(44, 62)
						.addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
						,
				PartPose.offset(0.0F, -11.5F, 0.0F));
		
		// r1 to r8 share the pivot (-1.6596, 0, 0.1263) and differ in Y rotation, which runs in
		// π/8 (0.3927 rad) steps from π/8 to π. With the unrotated piece on wheel and r9 to r15,
		// that gives sixteen rim rotations. Deformation alternates -0.29 and -0.3 from each angle
		// to the next.
		PartDefinition wheel_r1 = wheel.addOrReplaceChild("wheel_r1", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-2.6596F, -0.5F, -3.6928F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.29F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 3.1415927F, 0.0F));
		
		PartDefinition wheel_r2 = wheel.addOrReplaceChild("wheel_r2", CubeListBuilder.create()
						.texOffs(44, 62).addBox(0.5816F, -0.5F, -3.3008F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 0.3927F, 0.0F));
		
		PartDefinition wheel_r3 = wheel.addOrReplaceChild("wheel_r3", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-0.8737F, -0.5F, -2.1596F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.29F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 1.5708F, 0.0F));
		
		PartDefinition wheel_r4 = wheel.addOrReplaceChild("wheel_r4", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-0.2482F, -0.5F, -2.3342F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 1.1781F, 0.0F));
		
		PartDefinition wheel_r5 = wheel.addOrReplaceChild("wheel_r5", CubeListBuilder.create()
						.texOffs(44, 62).addBox(0.2628F, -0.5F, -2.735F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.29F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 0.7854F, 0.0F));
		
		PartDefinition wheel_r6 = wheel.addOrReplaceChild("wheel_r6", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-1.5184F, -0.5F, -2.2376F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 1.9635F, 0.0F));
		
		PartDefinition wheel_r7 = wheel.addOrReplaceChild("wheel_r7", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-2.0842F, -0.5F, -2.5563F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.29F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 2.3562F, 0.0F));
		
		PartDefinition wheel_r8 = wheel.addOrReplaceChild("wheel_r8", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-2.4849F, -0.5F, -3.0673F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(-1.6596F, 0.0F, 0.1263F, 0.0F, 2.7489F, 0.0F));
		
		// r9 to r15 reuse the boxes of r2 to r8 with the pivot negated and π subtracted from the
		// rotation, a half turn about the wheel's Y axis. For example, r9 copies r2: 0.3927 -
		// 3.1416 = -2.7489.
		PartDefinition wheel_r9 = wheel.addOrReplaceChild("wheel_r9",
				CubeListBuilder.create()
						.texOffs(44, 62).addBox(0.5816F, -0.5F, -3.3008F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(1.6596F, 0.0F, -0.1263F, 0.0F, -2.7489F, 0.0F));
		
		PartDefinition wheel_r10 = wheel.addOrReplaceChild("wheel_r10", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-0.8737F, -0.5F, -2.1596F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.29F)),
				PartPose.offsetAndRotation(1.6596F, 0.0F, -0.1263F, 0.0F, -1.5708F, 0.0F));
		
		PartDefinition wheel_r11 = wheel.addOrReplaceChild("wheel_r11", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-0.2482F, -0.5F, -2.3342F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(1.6596F, 0.0F, -0.1263F, 0.0F, -1.9635F, 0.0F));
		
		PartDefinition wheel_r12 = wheel.addOrReplaceChild("wheel_r12", CubeListBuilder.create()
						.texOffs(44, 62).addBox(0.2628F, -0.5F, -2.735F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.29F)),
				PartPose.offsetAndRotation(1.6596F, 0.0F, -0.1263F, 0.0F, -2.3562F, 0.0F));
		
		PartDefinition wheel_r13 = wheel.addOrReplaceChild("wheel_r13", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-1.5184F, -0.5F, -2.2376F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(1.6596F, 0.0F, -0.1263F, 0.0F, -1.1781F, 0.0F));
		
		PartDefinition wheel_r14 = wheel.addOrReplaceChild("wheel_r14", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-2.0842F, -0.5F, -2.5563F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.29F)),
				PartPose.offsetAndRotation(1.6596F, 0.0F, -0.1263F, 0.0F, -0.7854F, 0.0F));
		
		PartDefinition wheel_r15 = wheel.addOrReplaceChild("wheel_r15", CubeListBuilder.create()
						.texOffs(44, 62).addBox(-2.4849F, -0.5F, -3.0673F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F)),
				PartPose.offsetAndRotation(1.6596F, 0.0F, -0.1263F, 0.0F, -0.3927F, 0.0F));
		
		// r16 to r18 repeat the bar-and-caps spoke at -π/4, -3π/4 and -π/2 about the wheel's
		// pivot. Together with the unrotated spoke, that makes four spokes 45 degrees apart.
		PartDefinition wheel_r16 = wheel.addOrReplaceChild("wheel_r16",
				CubeListBuilder.create()
						.texOffs(44, 62)
						.addBox(-5.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
						.texOffs(44, 62)
						.addBox(-4.5F, -0.5F, -0.5F, 9.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F))
						.texOffs(44, 62)
						.addBox(4.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
				,
				PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -0.7854F, 0.0F));
		
		PartDefinition wheel_r17 = wheel.addOrReplaceChild("wheel_r17",
				CubeListBuilder.create()
						.texOffs(44, 62)
						.addBox(-4.5F, -0.5F, -0.5F, 9.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F))
						.texOffs(44, 62)
						.addBox(-5.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
						.texOffs(44, 62)
						.addBox(4.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
				,
				PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -2.3562F, 0.0F));
		
		PartDefinition wheel_r18 = wheel.addOrReplaceChild("wheel_r18",
				CubeListBuilder.create()
						.texOffs(44, 62)
						.addBox(-4.5F, -0.5F, -0.5F, 9.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F))
						.texOffs(44, 62)
						.addBox(-5.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
						.texOffs(44, 62)
						.addBox(4.0F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, CubeDeformation.NONE)
				,
				PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -1.5708F, 0.0F));
		
		// The 64x64 size must match the texture. Every cube maps from (44, 62), and the 9x1x1 bar
		// needs 2*(9+1) = 20 by 1+1 = 2 texels, ending exactly at 64 on both axes; a longer bar
		// would run off the sheet.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}
	
	/**
	 * Leaves every part at the pose built in createBodyLayer; none of the arguments are read.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
	}
	
	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
			int rgb) {
		// Rendering head also draws wheel and every child piece with their poses applied, and
		// light, overlay and colour reach every cube unchanged.
		head.render(poseStack, vertexConsumer, packedLight, packedOverlay, rgb);
	}
}
