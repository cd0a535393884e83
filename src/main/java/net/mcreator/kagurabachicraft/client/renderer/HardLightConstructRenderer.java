package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.entity.sorcery.HardLightConstructEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Draws a construct as a box of its synced width, height and length centred on the entity, turned
 * by its yaw, pitch and roll: a translucent glow shell around an opaque core, like the light lance.
 */
public class HardLightConstructRenderer extends EntityRenderer<HardLightConstructEntity> {
	private static final ResourceLocation CORE_TEXTURE = ResourceLocation
			.parse("kagurabachi_craft:textures/entity/light_lance.png");
	private static final ResourceLocation GLOW_TEXTURE = ResourceLocation
			.parse("kagurabachi_craft:textures/entity/light_lance_glow.png");

	public HardLightConstructRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(HardLightConstructEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		// The synced sizes are full extents; the box runs from minus half to plus half on each
		// axis.
		float halfWidth = entity.getConstructWidth() * 0.5F;
		float halfHeight = entity.getConstructHeight() * 0.5F;
		float halfLength = entity.getConstructLength() * 0.5F;
		poseStack.pushPose();
		// Yaw turns first, then pitch and roll turn about the already turned axes; changing the
		// order changes the box's facing.
		poseStack.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
		poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
		poseStack.mulPose(Axis.ZP.rotationDegrees(entity.getRoll()));
		// Platforms are walked on, so their glow is fainter than that of bars and stakes.
		float glowAlpha = entity.getMode() == HardLightConstructEntity.MODE_SOLID_PLATFORM ? 0.18F : 0.30F;
		// The glow shell is 0.06 blocks larger on every side, so it encloses the core without
		// touching its faces.
		renderBox(poseStack, buffer.getBuffer(RenderType.entityTranslucentEmissive(GLOW_TEXTURE)), halfWidth + 0.06F,
				halfHeight + 0.06F, halfLength + 0.06F, glowAlpha);
		// The core is drawn at full alpha inside the shell.
		renderBox(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(CORE_TEXTURE)), halfWidth, halfHeight,
				halfLength, 1.0F);
		poseStack.popPose();
		// After popPose so the base render is not turned.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	/**
	 * Six faces of the box from -half to +half on each axis, each with its outward normal.
	 */
	private static void renderBox(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z, float alpha) {
		// The matrix is read once; every face shares the same pose.
		Matrix4f m = poseStack.last().pose();
		quad(consumer, m, alpha, 0, 0, -1, -x, -y, -z, -x, y, -z, x, y, -z, x, -y, -z);
		quad(consumer, m, alpha, 0, 0, 1, x, -y, z, x, y, z, -x, y, z, -x, -y, z);
		quad(consumer, m, alpha, -1, 0, 0, -x, -y, z, -x, y, z, -x, y, -z, -x, -y, -z);
		quad(consumer, m, alpha, 1, 0, 0, x, -y, -z, x, y, -z, x, y, z, x, -y, z);
		quad(consumer, m, alpha, 0, 1, 0, -x, y, -z, -x, y, z, x, y, z, x, y, -z);
		quad(consumer, m, alpha, 0, -1, 0, -x, -y, z, -x, -y, -z, x, -y, -z, x, -y, z);
	}

	/**
	 * Each face stretches the whole texture across it, whatever the box size.
	 */
	private static void quad(VertexConsumer consumer, Matrix4f m, float alpha, float nx, float ny, float nz, float x1, float y1,
			float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4) {
		vertex(consumer, m, x1, y1, z1, 0.0F, 1.0F, alpha, nx, ny, nz);
		vertex(consumer, m, x2, y2, z2, 0.0F, 0.0F, alpha, nx, ny, nz);
		vertex(consumer, m, x3, y3, z3, 1.0F, 0.0F, alpha, nx, ny, nz);
		vertex(consumer, m, x4, y4, z4, 1.0F, 1.0F, alpha, nx, ny, nz);
	}

	private static void vertex(VertexConsumer consumer, Matrix4f m, float x, float y, float z, float u, float v, float alpha,
			float nx, float ny, float nz) {
		// 0xF000F0 is full block and sky light: hard light glows the same in the dark.
		consumer.addVertex(m, x, y, z).setColor(1.0F, 1.0F, 1.0F, alpha).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(0xF000F0).setNormal(nx, ny, nz);
	}

	@Override
	public ResourceLocation getTextureLocation(HardLightConstructEntity entity) {
		// The core texture; the glow texture is bound only inside render.
		return CORE_TEXTURE;
	}
}
