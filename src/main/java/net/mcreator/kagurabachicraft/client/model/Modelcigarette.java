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

/**
 * A single cigarette lying along Z: paper tube, filter and a glowing tip.
 */
public class Modelcigarette<T extends Entity> extends EntityModel<T> {
	/**
	 * The renderer must bake this exact location, or the model is not found.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "modelcigarette"), "main");
	private final ModelPart cigarette;

	public Modelcigarette(ModelPart root) {
		// The name must match the single part created in createBodyLayer.
		this.cigarette = root.getChild("cigarette");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The pivot sits at 23 so the 2x2 tube rests on the ground of the usual 24-unit entity
		// frame; the filter (texOffs 0, 8) and the tip (texOffs 0, 12) continue the tube on either
		// end.
		partdefinition.addOrReplaceChild("cigarette", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
				.texOffs(0, 8).addBox(-1.0F, -1.0F, 2.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
				.texOffs(0, 12).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F)),
				PartPose.offset(0.0F, 23.0F, 0.0F));
		// 16x16 texture. The 2x2x6 tube unwraps to 16x8 at (0, 0), the 2x2x2 filter to 8x4 at (0,
		// 8) and the 2x2x1 tip to 6x3 at (0, 12). The tip's -0.1 deformation keeps it just inside
		// the tube's outline.
		return LayerDefinition.create(meshdefinition, 16, 16);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// The cigarette has no moving parts; its renderer turns the whole model.
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colour) {
		// The whole cigarette is one part, so one call draws the tube, filter and tip.
		this.cigarette.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
	}
}
