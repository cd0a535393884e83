/*
 * Builds and poses a centipede. createBodyLayer nests eight body segments under a head part, and
 * the constructor walks the baked tree along the same names to keep a handle on each segment.
 * setupAnim then yaws every segment each frame. Each segment is the child of the one before, so
 * rendering the head draws the whole chain, and every segment's yaw adds onto those in front of
 * it. The part names "head" and "segment0" to "segment7", and their nesting, must stay the same in
 * the builder and the constructor.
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
 * A head followed by a chain of segments, each hanging from the one before it, with a pair of legs
 * per segment.
 */
public class CentipedeEntityModel<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "centipede_entity"), "main");
	/**
	 * Used by the builder, the constructor and setupAnim, so changing it resizes the mesh, the
	 * handle array and the wave together.
	 */
	private static final int SEGMENTS = 8;
	private final ModelPart head;
	private final ModelPart[] segments = new ModelPart[SEGMENTS];

	public CentipedeEntityModel(ModelPart root) {
		this.head = root.getChild("head");
		ModelPart parent = this.head;
		// Each lookup starts from the segment found just before, mirroring the nesting built in
		// createBodyLayer. getChild only looks at direct children, so looking a later segment up
		// from the head or root would not find it.
		for (int i = 0; i < SEGMENTS; i++) {
			this.segments[i] = parent.getChild("segment" + i);
			parent = this.segments[i];
		}
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		PartDefinition head = partdefinition.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(22, 0).addBox(-3.0F, 0.0F, -8.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
				.texOffs(22, 0).addBox(2.0F, 0.0F, -8.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 21.0F, 0.0F));
		// Every segment is a child of the previous one, 5 units further back, so turning one
		// segment swings the whole tail behind it.
		PartDefinition parent = head;
		for (int i = 0; i < SEGMENTS; i++) {
			// The head box spans z -5 to 0, and segment0 sits at the head's pivot, so it starts
			// right behind the head. Each later pivot is 5 units behind its parent's, matching the
			// 5-deep box, so the eight boxes form one unbroken 40-unit body. The two 4x1x1 boxes
			// at x -7..-3 and 3..7 are that segment's pair of legs.
			parent = parent.addOrReplaceChild("segment" + i, CubeListBuilder.create().texOffs(0, 9).addBox(-3.0F, -1.5F, 0.0F, 6.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
					.texOffs(0, 17).addBox(-7.0F, 0.5F, 2.0F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
					.texOffs(0, 17).addBox(3.0F, 0.5F, 2.0F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
					PartPose.offset(0.0F, 0.0F, i == 0 ? 0.0F : 5.0F));
		}
		return LayerDefinition.create(meshdefinition, 32, 32);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// A travelling wave along the body; the renderer speeds ageInTicks up for an enhanced
		// centipede.
		for (int i = 0; i < SEGMENTS; i++) {
			// Each segment lags the one before by 0.7 rad of phase, so the wave runs from head to
			// tail. The swing is 0.18 rad (about 10 degrees) per segment. Rotations are inherited,
			// so the tail's turn relative to the head is the sum of all eight, at most 8 x 0.18 =
			// 1.44 rad.
			this.segments[i].yRot = Mth.sin(ageInTicks * 0.3F - i * 0.7F) * 0.18F;
		}
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colour) {
		// Only the head is drawn directly, because a ModelPart renders its children under its own
		// transform, which brings in every segment.
		this.head.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
	}
}
