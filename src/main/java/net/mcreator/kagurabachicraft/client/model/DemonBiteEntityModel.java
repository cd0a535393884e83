/*
 * Builds and poses a client-side entity model of a head with two halves, an upper head and a
 * hinged lower jaw. createBodyLayer defines the mesh on a 256x256 texture, and the constructor
 * fetches the "head", "upper_head" and "lower_jaw" parts from the baked root by name. applyPose
 * adds rotations to the head and jaw rather than setting them, so resetPose must run before it
 * each time or the angles pile up. setupAnim does nothing, and renderToBuffer draws the head part,
 * which carries both halves as children.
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

public class DemonBiteEntityModel<T extends Entity> extends EntityModel<T> {
	/**
	 * Key under which this model's layer definition is registered and looked up: namespace
	 * "kagurabachi_craft", path "demon_bite", layer "main".
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "demon_bite"), "main");
	/**
	 * Root pivot of the whole mouth; rotating it turns both halves together, and rendering it
	 * draws every descendant.
	 */
	private final ModelPart head;
	/**
	 * Held for the fixed upper half; applyPose does not rotate it, so it moves only with head.
	 */
	private final ModelPart upperHead;
	/**
	 * The hinged half that applyPose swings open and shut about its pivot.
	 */
	private final ModelPart lowerJaw;

	/**
	 * The names passed to getChild must match those used in createBodyLayer, or the lookup fails
	 * when the model is built.
	 */
	public DemonBiteEntityModel(ModelPart root) {
		this.head = root.getChild("head");
		this.upperHead = this.head.getChild("upper_head");
		this.lowerJaw = this.head.getChild("lower_jaw");
	}

	/**
	 * Builds the part tree root > head > {upper_head, lower_jaw}, where each half owns extra "_r1"
	 * children that hold tilted boxes.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Has no cubes and sits at the origin; it exists only as the shared pivot for the two
		// halves.
		PartDefinition head = partdefinition.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

		// Offset zero, so its pivot coincides with head's; box coordinates are in model pixels
		// relative to that pivot, and each texOffs gives the top-left corner of the box's UV
		// region.
		PartDefinition upper_head = head
				.addOrReplaceChild("upper_head", CubeListBuilder.create().texOffs(118, 0).addBox(-8.0F, 3.0F, 2.0F, 16.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(205, 21)
						.addBox(-5.0F, -1.0F, 0.0F, 10.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)).texOffs(22, 21).addBox(-8.0F, 4.0F, -6.0F, 16.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
						.texOffs(0, 38).addBox(-9.0F, 11.0F, -10.0F, 18.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)).texOffs(125, 52)
						.addBox(-10.0F, 14.0F, -12.0F, 20.0F, 2.5F, 6.0F, new CubeDeformation(0.0F)).texOffs(114, 65)
						.addBox(-6.0F, 12.5F, -13.0F, 12.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)).texOffs(54, 38).addBox(-3.0F, -1.0F, -2.0F, 6.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(72, 21).addBox(-2.5F, 2.0F, -7.0F, 5.0F, 7.0F, 6.5F, new CubeDeformation(0.0F)).texOffs(109, 75)
						.addBox(5.2F, 5.0F, -9.2F, 4.5F, 0.9F, 1.1F, new CubeDeformation(0.0F)).texOffs(123, 75)
						.addBox(5.2F, 8.1F, -9.2F, 4.5F, 0.9F, 1.1F, new CubeDeformation(0.0F)).texOffs(27, 75)
						.addBox(8.8F, 5.0F, -9.2F, 0.9F, 4.0F, 1.1F, new CubeDeformation(0.0F)).texOffs(33, 75)
						.addBox(5.2F, 5.0F, -9.2F, 0.9F, 4.0F, 1.1F, new CubeDeformation(0.0F)).texOffs(83, 75)
						.addBox(6.1F, 5.9F, -9.3F, 2.7F, 2.2F, 0.8F, new CubeDeformation(0.0F)).texOffs(137, 75)
						.addBox(-9.7F, 5.0F, -9.2F, 4.5F, 0.9F, 1.1F, new CubeDeformation(0.0F)).texOffs(151, 75)
						.addBox(-9.7F, 8.1F, -9.2F, 4.5F, 0.9F, 1.1F, new CubeDeformation(0.0F)).texOffs(51, 75)
						.addBox(-6.1F, 5.0F, -9.2F, 0.9F, 4.0F, 1.1F, new CubeDeformation(0.0F)).texOffs(57, 75)
						.addBox(-9.7F, 5.0F, -9.2F, 0.9F, 4.0F, 1.1F, new CubeDeformation(0.0F)).texOffs(92, 75)
						.addBox(-8.8F, 5.9F, -9.3F, 2.7F, 2.2F, 0.8F, new CubeDeformation(0.0F)).texOffs(52, 65)
						.addBox(-7.5F, 12.0F, -7.0F, 15.0F, 1.5F, 6.0F, new CubeDeformation(0.0F)).texOffs(168, 38)
						.addBox(-6.5F, 8.0F, -1.0F, 13.0F, 4.0F, 6.5F, new CubeDeformation(0.0F)).texOffs(64, 0)
						.addBox(6.5F, 7.5F, -6.0F, 1.5F, 8.0F, 11.0F, new CubeDeformation(0.0F)).texOffs(91, 0)
						.addBox(-8.0F, 7.5F, -6.0F, 1.5F, 8.0F, 11.0F, new CubeDeformation(0.0F)).texOffs(95, 52)
						.addBox(-6.0F, 9.0F, 4.5F, 12.0F, 8.0F, 2.0F, new CubeDeformation(0.0F)).texOffs(239, 65)
						.addBox(5.5F, 14.3F, -8.7F, 1.5F, 3.5F, 1.7F, new CubeDeformation(0.0F)).texOffs(176, 65)
						.addBox(3.5F, 13.1F, -8.7F, 1.5F, 4.7F, 1.7F, new CubeDeformation(0.0F)).texOffs(0, 75)
						.addBox(1.3F, 13.8F, -8.7F, 1.5F, 4.0F, 1.7F, new CubeDeformation(0.0F)).texOffs(185, 65)
						.addBox(-0.7F, 12.8F, -8.7F, 1.5F, 5.0F, 1.7F, new CubeDeformation(0.0F)).texOffs(9, 75)
						.addBox(-2.7F, 13.6F, -8.7F, 1.5F, 4.2F, 1.7F, new CubeDeformation(0.0F)).texOffs(194, 65)
						.addBox(-5.0F, 13.0F, -8.7F, 1.5F, 4.8F, 1.7F, new CubeDeformation(0.0F)).texOffs(18, 75)
						.addBox(-7.5F, 14.2F, -8.7F, 1.5F, 3.6F, 1.7F, new CubeDeformation(0.0F)),
						PartPose.offset(0.0F, 0.0F, 0.0F));

		// A box cannot be rotated on its own, so every tilted box sits in its own child with
		// offsetAndRotation; angles are radians, for example -0.3491 is about -20 degrees about x.
		upper_head.addOrReplaceChild("throat_mass_r1",
				CubeListBuilder.create().texOffs(219, 52).addBox(-4.5F, -3.0F, -1.5F, 9.0F, 5.5F, 3.5F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 17.0F, 5.0F, -0.3491F, 0.0F, 0.0F));

		// Left and right pieces come in mirrored pairs: x offsets of opposite sign (-7 and 7) and
		// z rotations of opposite sign (about 8 degrees each), so both bulges lean outward
		// symmetrically.
		upper_head.addOrReplaceChild("front_bulge_right_r1",
				CubeListBuilder.create().texOffs(106, 38).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-7.0F, 7.0F, -5.0F, 0.0F, 0.0F, -0.1396F));

		upper_head.addOrReplaceChild("front_bulge_left_r1",
				CubeListBuilder.create().texOffs(80, 38).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(7.0F, 7.0F, -5.0F, 0.0F, 0.0F, 0.1396F));

		upper_head.addOrReplaceChild("top_bulge_right_r1",
				CubeListBuilder.create().texOffs(0, 52).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-5.0F, 4.0F, 2.0F, 0.0F, 0.0F, -0.1745F));

		upper_head.addOrReplaceChild("top_bulge_left_r1",
				CubeListBuilder.create().texOffs(209, 38).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(5.0F, 4.0F, 2.0F, 0.0F, 0.0F, 0.1745F));

		// The flaps sit furthest out at x = ±11 with the steepest lean of the upper half, ±0.384
		// rad (about 22 degrees).
		upper_head.addOrReplaceChild("side_flap_right_r1",
				CubeListBuilder.create().texOffs(150, 38).addBox(-1.5F, -3.0F, -2.0F, 2.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-11.0F, 7.0F, 2.0F, 0.0F, 0.0F, -0.384F));

		upper_head.addOrReplaceChild("side_flap_left_r1",
				CubeListBuilder.create().texOffs(132, 38).addBox(-0.5F, -3.0F, -2.0F, 2.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(11.0F, 7.0F, 2.0F, 0.0F, 0.0F, 0.384F));

		upper_head.addOrReplaceChild("rear_cheek_right_r1",
				CubeListBuilder.create().texOffs(0, 21).addBox(-4.0F, -5.0F, -2.0F, 4.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-7.0F, 11.0F, 4.0F, 0.0F, 0.0F, -0.1745F));

		upper_head.addOrReplaceChild("rear_cheek_left_r1",
				CubeListBuilder.create().texOffs(220, 0).addBox(0.0F, -5.0F, -2.0F, 4.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(7.0F, 11.0F, 4.0F, 0.0F, 0.0F, 0.1745F));

		upper_head.addOrReplaceChild("cheek_outer_right_r1",
				CubeListBuilder.create().texOffs(32, 0).addBox(-5.0F, -5.0F, -5.0F, 5.0F, 9.0F, 10.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-7.0F, 12.0F, 0.0F, 0.0F, 0.0F, -0.1396F));

		upper_head.addOrReplaceChild("cheek_outer_left_r1",
				CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -5.0F, -5.0F, 5.0F, 9.0F, 10.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(7.0F, 12.0F, 0.0F, 0.0F, 0.0F, 0.1396F));

		// The pivot at (0, 15, 2) relative to head is the hinge about which applyPose rotates
		// xRot; the boxes are placed relative to it, so the box at local y 5 starts at head y 20.
		PartDefinition lower_jaw = head.addOrReplaceChild("lower_jaw", CubeListBuilder.create().texOffs(97, 21).addBox(-9.0F, 5.0F, -9.0F, 18.0F, 4.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(0, 65).addBox(-10.0F, 3.0F, -12.0F, 20.0F, 2.8F, 5.0F, new CubeDeformation(0.0F)).texOffs(179, 52)
				.addBox(-6.0F, 8.7F, -8.0F, 12.0F, 1.5F, 7.0F, new CubeDeformation(0.0F)).texOffs(148, 65)
				.addBox(6.5F, 0.5F, -3.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)).texOffs(162, 65).addBox(-8.5F, 0.5F, -3.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
				.texOffs(153, 21).addBox(-7.0F, 4.7F, -8.0F, 14.0F, 1.1F, 11.0F, new CubeDeformation(0.0F)).texOffs(203, 65)
				.addBox(6.2F, 0.7F, -8.2F, 1.6F, 4.5F, 1.7F, new CubeDeformation(0.0F)).texOffs(96, 65).addBox(4.0F, -0.6F, -8.2F, 1.6F, 5.8F, 1.7F, new CubeDeformation(0.0F))
				.texOffs(212, 65).addBox(1.6F, 0.0F, -8.2F, 1.6F, 5.2F, 1.7F, new CubeDeformation(0.0F)).texOffs(246, 52)
				.addBox(-0.8F, -1.2F, -8.2F, 1.6F, 6.4F, 1.7F, new CubeDeformation(0.0F)).texOffs(221, 65)
				.addBox(-3.2F, 0.2F, -8.2F, 1.6F, 5.0F, 1.7F, new CubeDeformation(0.0F)).texOffs(105, 65)
				.addBox(-5.6F, -0.5F, -8.2F, 1.6F, 5.7F, 1.7F, new CubeDeformation(0.0F)).texOffs(230, 65)
				.addBox(-7.8F, 0.8F, -8.2F, 1.6F, 4.4F, 1.7F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 15.0F, 2.0F));

		// The tongue parts tilt about x only, by 0.1745 and 0.3142 rad (about 10 and 18 degrees),
		// and so follow the jaw's own x rotation.
		lower_jaw.addOrReplaceChild("tongue_tip_r1",
				CubeListBuilder.create().texOffs(63, 75).addBox(-2.8F, -1.0F, -2.8F, 5.6F, 1.6F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 4.0F, -4.0F, 0.1745F, 0.0F, 0.0F));

		lower_jaw.addOrReplaceChild("tongue_r1",
				CubeListBuilder.create().texOffs(62, 52).addBox(-4.2F, -2.4F, -3.0F, 8.4F, 2.4F, 6.8F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 5.0F, -1.0F, 0.3142F, 0.0F, 0.0F));

		// Each corner combines a y and a z rotation, with both signs flipped on the left twin so
		// the pair mirrors across x = 0.
		lower_jaw.addOrReplaceChild("jaw_corner_right_r1",
				CubeListBuilder.create().texOffs(44, 52).addBox(-1.5F, -3.5F, -2.0F, 3.0F, 6.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-7.0F, 5.0F, -1.0F, 0.0F, 0.3142F, -0.1745F));

		lower_jaw.addOrReplaceChild("jaw_corner_left_r1",
				CubeListBuilder.create().texOffs(26, 52).addBox(-1.5F, -3.5F, -2.0F, 3.0F, 6.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(7.0F, 5.0F, -1.0F, 0.0F, -0.3142F, 0.1745F));

		lower_jaw.addOrReplaceChild("jaw_side_right_r1",
				CubeListBuilder.create().texOffs(192, 0).addBox(-4.0F, -3.0F, -5.0F, 4.0F, 6.5F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-7.0F, 5.0F, -3.0F, 0.0F, 0.0F, -0.2094F));

		lower_jaw.addOrReplaceChild("jaw_side_left_r1",
				CubeListBuilder.create().texOffs(164, 0).addBox(0.0F, -3.0F, -5.0F, 4.0F, 6.5F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(7.0F, 5.0F, -3.0F, 0.0F, 0.0F, 0.2094F));

		// UVs are scaled by 256x256, so the texture this model is drawn with must have that layout
		// or every face samples the wrong region.
		return LayerDefinition.create(meshdefinition, 256, 256);
	}

	/**
	 * getAllParts includes head itself and every descendant, so each part returns to the pose
	 * given in createBodyLayer; this clears the additions made by the previous applyPose.
	 */
	public void resetPose() {
		this.head.getAllParts().forEach(ModelPart::resetPose);
	}

	/**
	 * Example with open 1 and bite 0.5: head.xRot gains about -0.567 rad, openJawRot is about
	 * 1.265 rad, and the jaw gains lerp(0.5, 1.265, 0) ≈ 0.633 rad (about 36 degrees).
	 */
	public void applyPose(float openProgress, float biteProgress) {
		// Clamping keeps out-of-range progress from over-rotating; 1.3 acts as 1, and a negative
		// value acts as 0.
		float open = Mth.clamp(openProgress, 0.0F, 1.0F);
		float bite = Mth.clamp(biteProgress, 0.0F, 1.0F);
		// Opening tilts the head back and drops the jaw; biting closes the jaw again.
		this.head.xRot += (float) Math.toRadians(-32.5D) * open;
		// Jaw rotation is relative to head, so when fully open and not biting the jaw ends up 72.5
		// - 32.5 = 40 degrees below its rest angle.
		float openJawRot = (float) Math.toRadians(72.5D) * open;
		// Mth.lerp returns start + delta * (end - start), so bite 0 keeps the full opening and
		// bite 1 brings the jaw back to rest while the head stays tilted.
		this.lowerJaw.xRot += Mth.lerp(bite, openJawRot, 0.0F);
	}

	/**
	 * Because every part is left untouched here, the angles set through resetPose and applyPose
	 * are the ones drawn.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// No idle animation; the pose is set through applyPose.
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colour) {
		// Only head is rendered; its children are drawn through it with its transforms applied,
		// and the light, overlay and colour values are passed on unchanged.
		this.head.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
	}

}
