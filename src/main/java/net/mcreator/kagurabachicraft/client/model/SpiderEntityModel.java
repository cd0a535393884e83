/*
 * Builds and poses an eight-legged creature. createBodyLayer puts three boxes and eight leg parts
 * under one "body" part, and the constructor fetches the legs "leg0" to "leg7" from that body.
 * setupAnim rocks each leg about its X axis every frame. The legs are children of the body, so
 * drawing the body in renderToBuffer draws them too, carried along with it.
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
 * Head, thorax and abdomen with four legs on each side.
 */
public class SpiderEntityModel<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "spider_entity"), "main");
	private final ModelPart body;
	private final ModelPart[] legs = new ModelPart[8];

	public SpiderEntityModel(ModelPart root) {
		this.body = root.getChild("body");
		for (int i = 0; i < 8; i++) {
			this.legs[i] = this.body.getChild("leg" + i);
		}
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The three boxes follow each other along Z from front to back, all around a pivot at y
		// 17: a 6x6x5 head at z -9..-4, a 6x5x6 thorax at -4..2, and a 10x8x10 abdomen at 2..12.
		PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.0F, -3.0F, -9.0F, 6.0F, 6.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(0, 11).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
				.texOffs(0, 22).addBox(-5.0F, -4.0F, 2.0F, 10.0F, 8.0F, 10.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 17.0F, 0.0F));
		// Legs 0-3 are on the left, 4-7 on the right, fanned from front to back.
		for (int i = 0; i < 8; i++) {
			boolean left = i < 4;
			// With k = i % 4, the leg pivots sit at z -3, -1.5, 0 and 1.5, alongside the thorax.
			// The yaw starts at 0.7854 (45 degrees) and steps down by 0.5236 (30 degrees), giving
			// 45, 15, -15 and -45 degrees. The right side negates it to mirror the left.
			float z = -3.0F + (i % 4) * 1.5F;
			float yaw = (0.7854F - (i % 4) * 0.5236F) * (left ? 1.0F : -1.0F);
			// Each leg is a 15-unit bar reaching outward from a pivot at x +/-3, the thorax's
			// edge. It is tilted 0.5236 rad (30 degrees) about Z, with the sign flipped on the
			// right.
			body.addOrReplaceChild("leg" + i, CubeListBuilder.create().texOffs(24, 0).addBox(left ? 0.0F : -15.0F, -1.0F, -1.0F, 15.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
					PartPose.offsetAndRotation(left ? 3.0F : -3.0F, 0.0F, z, 0.0F, yaw, left ? 0.5236F : -0.5236F));
		}
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Neighbouring legs move in opposite phase, as in a walking gait.
		for (int i = 0; i < 8; i++) {
			// Even and odd legs are half a cycle apart, so on each side legs 0 and 2 rise as 1 and
			// 3 fall, and leg i shares its phase with leg i+4. The swing is +/-0.2 rad with a
			// period of 2*PI/0.5, about 12.6 ticks. It is driven by ageInTicks alone, so it plays
			// whether or not the entity moves.
			float phase = (i % 2 == 0) ? 0.0F : (float) Math.PI;
			this.legs[i].xRot = Mth.sin(ageInTicks * 0.5F + phase) * 0.2F;
		}
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colour) {
		this.body.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
	}
}
