/*
 * Defines a model made of one 8x8x8 cube standing on the ground. The layer puts the "body" pivot
 * at y 24, the bottom of the usual entity frame, with the box reaching up from there. The
 * constructor keeps that part for renderToBuffer, and setupAnim poses nothing, so the cube always
 * keeps its built pose.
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

/**
 * Layer "isou"; registered in KagurabachiCraftModModels, no renderer bakes it yet. One body box.
 */
public class ModelIsou<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "model_isou"), "main");
	private final ModelPart body;

	public ModelIsou(ModelPart root) {
		// The name must match the one given in createBodyLayer.
		this.body = root.getChild("body");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The box runs from y -8 to 0 relative to the pivot at 24, so its base rests exactly on y
		// 24. An 8x8x8 box unwraps to 32 by 16 texels, which fits the 32x32 sheet from offset 0,
		// 0.
		partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 24.0F, 0.0F));
		return LayerDefinition.create(meshdefinition, 32, 32);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colour) {
		this.body.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
	}
}
