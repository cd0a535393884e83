/*
 * Builds and poses a standing geisha figure. createBodyLayer defines four parts directly under the
 * root, and the constructor looks each one up by name. setupAnim turns the head toward where the
 * entity looks and sways the arms, and renderToBuffer draws the four parts in turn. None of the
 * parts is a child of another, so none inherits another's rotation. The names "head", "body",
 * "right_arm" and "left_arm" must match between the builder and the constructor.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Kumeyuri's geisha: head with a hair bun, upper body, long kimono skirt over the legs and two
 * sleeved arms.
 */
public class KumeyuriGeishaModel<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "kumeyuri_geisha"), "main");
	private final ModelPart head;
	private final ModelPart body;
	private final ModelPart rightArm;
	private final ModelPart leftArm;

	public KumeyuriGeishaModel(ModelPart root) {
		this.head = root.getChild("head");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The head box spans y -8 to 0 above the neck pivot. The second box, 3 high from y -11 to
		// -8 and set back to z -1..4, sits on top toward the back as the bun.
		partdefinition.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(32, 0).addBox(-3.0F, -11.0F, -1.0F, 6.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 0.0F, 0.0F));
		// The kimono skirt widens below the waist and reaches the ground, so no legs are modelled.
		partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.0F))
				.texOffs(0, 32).addBox(-5.0F, 12.0F, -3.0F, 10.0F, 12.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 0.0F, 0.0F));
		// The arm pivots sit at the shoulders, 4 units out and 2 down. Each box extends outward
		// from its pivot (x -4..0 on the right, 0..4 on the left), so an xRot swings the whole arm
		// about the shoulder.
		partdefinition.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-4.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offset(-4.0F, 2.0F, 0.0F));
		partdefinition.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 32).addBox(0.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offset(4.0F, 2.0F, 0.0F));
		// The sheet is 64x64 because the skirt and left-arm UVs start at row 32. The skirt's
		// 10x12x6 box unwraps to 32 by 18 texels, reaching row 50.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// The look angles arrive in degrees while part rotations are radians, hence the PI/180
		// factor.
		this.head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
		this.head.xRot = headPitch * ((float) Math.PI / 180.0F);
		// Slow fan-dance sway of the raised sleeves, the arms in opposite phase.
		float sway = Mth.sin(ageInTicks * 0.08F) * 0.25F;
		// Both arms rest at -0.6 rad, about 34 degrees raised forward. With the +/-0.25 sway each
		// arm ranges between -0.85 and -0.35 rad, one rising as the other falls. One full cycle
		// takes 2*PI/0.08, about 79 ticks.
		this.rightArm.xRot = -0.6F + sway;
		this.leftArm.xRot = -0.6F - sway;
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colour) {
		// Each part is drawn on its own because none is a child of another.
		this.head.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
		this.body.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
		this.rightArm.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
		this.leftArm.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
	}
}
