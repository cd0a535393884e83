/*
 * Draws a light lance entity as three nested boxes laid along its visual direction, which is
 * interpolated by partialTicks. render uses the same yaw and pitch conversion as the beam to point
 * local +Z along that direction. It then draws two translucent emissive shells with pulsing alpha,
 * then an opaque cutout core. renderPrism builds each box from six faces through addQuad and
 * addVertex.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.entity.sorcery.LightLanceEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LightLanceRenderer extends EntityRenderer<LightLanceEntity> {
	private static final ResourceLocation CORE_TEXTURE = ResourceLocation
			.parse("kagurabachi_craft:textures/entity/light_lance.png");
	private static final ResourceLocation GLOW_TEXTURE = ResourceLocation
			.parse("kagurabachi_craft:textures/entity/light_lance_glow.png");

	public LightLanceRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(LightLanceEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		// The direction is sampled at partialTicks, so the lance turns smoothly between ticks.
		Vec3 direction = entity.getVisualDirection(partialTicks);
		float yaw = (float) Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0F;
		float pitch = (float) -Math.toDegrees(Math.atan2(direction.y,
				Math.sqrt(direction.x * direction.x + direction.z * direction.z)));
		poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(pitch));

		float length = entity.getRodLength();
		float radius = entity.getRodRadius();
		// The pulse ranges from 0.84 to 1.0, and one cycle lasts about 19.6 ticks (2π divided by
		// 0.32).
		float glowPulse = 0.92F + (float) Math.sin((entity.tickCount + partialTicks) * 0.32F) * 0.08F;
		// The rod spans -length to 0, so it lies behind the entity's origin, opposite the visual
		// direction.
		float zStart = -length;
		float zEnd = 0.0F;

		VertexConsumer glowConsumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(GLOW_TEXTURE));
		// The shells grow outward: for radius 0.1 the half-widths are 0.195, 0.13 and 0.062. The
		// outer shell reaches 0.03 past the back and 0.02 past the front, and the inner shell 0.02
		// and 0.01. The core starts 0.02 inside the back and ends flush at 0, so each shell
		// encloses the one inside it.
		renderPrism(poseStack, glowConsumer, radius * 1.95F, radius * 1.95F, zStart - 0.03F, zEnd + 0.02F, 1.0F, 1.0F, 1.0F,
				0.24F * glowPulse);
		renderPrism(poseStack, glowConsumer, radius * 1.30F, radius * 1.30F, zStart - 0.02F, zEnd + 0.01F, 1.0F, 1.0F, 1.0F,
				0.36F * glowPulse);
		VertexConsumer coreConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(CORE_TEXTURE));
		renderPrism(poseStack, coreConsumer, radius * 0.62F, radius * 0.62F, zStart + 0.02F, zEnd, 1.0F, 1.0F, 1.0F, 1.0F);
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	/**
	 * Emits the six faces of an axis-aligned box, each with an outward normal. Every caller passes
	 * equal halfWidth and halfHeight, so the cross-section is square.
	 */
	private static void renderPrism(PoseStack poseStack, VertexConsumer consumer, float halfWidth, float halfHeight,
			float zStart, float zEnd, float red, float green, float blue, float alpha) {
		Matrix4f matrix = poseStack.last().pose();
		addQuad(consumer, matrix,
				-halfWidth, -halfHeight, zStart,
				 halfWidth, -halfHeight, zStart,
				 halfWidth,  halfHeight, zStart,
				-halfWidth,  halfHeight, zStart,
				red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
		addQuad(consumer, matrix,
				-halfWidth,  halfHeight, zEnd,
				 halfWidth,  halfHeight, zEnd,
				 halfWidth, -halfHeight, zEnd,
				-halfWidth, -halfHeight, zEnd,
				red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
		addQuad(consumer, matrix,
				-halfWidth, -halfHeight, zEnd,
				-halfWidth, -halfHeight, zStart,
				-halfWidth,  halfHeight, zStart,
				-halfWidth,  halfHeight, zEnd,
				red, green, blue, alpha, -1.0F, 0.0F, 0.0F);
		addQuad(consumer, matrix,
				 halfWidth, -halfHeight, zStart,
				 halfWidth, -halfHeight, zEnd,
				 halfWidth,  halfHeight, zEnd,
				 halfWidth,  halfHeight, zStart,
				red, green, blue, alpha, 1.0F, 0.0F, 0.0F);
		addQuad(consumer, matrix,
				-halfWidth,  halfHeight, zStart,
				 halfWidth,  halfHeight, zStart,
				 halfWidth,  halfHeight, zEnd,
				-halfWidth,  halfHeight, zEnd,
				red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
		addQuad(consumer, matrix,
				-halfWidth, -halfHeight, zEnd,
				 halfWidth, -halfHeight, zEnd,
				 halfWidth, -halfHeight, zStart,
				-halfWidth, -halfHeight, zStart,
				red, green, blue, alpha, 0.0F, -1.0F, 0.0F);
	}

	private static void addQuad(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float z1, float x2,
			float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float red, float green,
			float blue, float alpha, float normalX, float normalY, float normalZ) {
		// Each face maps the whole texture once. V is 1 on the first two corners and 0 on the last
		// two.
		addVertex(consumer, matrix, x1, y1, z1, red, green, blue, alpha, 0.0F, 1.0F, normalX, normalY, normalZ);
		addVertex(consumer, matrix, x2, y2, z2, red, green, blue, alpha, 1.0F, 1.0F, normalX, normalY, normalZ);
		addVertex(consumer, matrix, x3, y3, z3, red, green, blue, alpha, 1.0F, 0.0F, normalX, normalY, normalZ);
		addVertex(consumer, matrix, x4, y4, z4, red, green, blue, alpha, 0.0F, 0.0F, normalX, normalY, normalZ);
	}

	private static void addVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float red,
			float green, float blue, float alpha, float u, float v, float normalX, float normalY, float normalZ) {
		// Every vertex gets this fixed packed light rather than the packedLight given to render,
		// so the lance's brightness ignores world lighting.
		consumer.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha).setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(normalX, normalY, normalZ);
	}

	/**
	 * The faces in render bind their own textures, so this value is not what they use.
	 */
	@Override
	public ResourceLocation getTextureLocation(LightLanceEntity entity) {
		return CORE_TEXTURE;
	}
}
