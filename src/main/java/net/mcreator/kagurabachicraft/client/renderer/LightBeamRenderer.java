/*
 * Draws a light beam entity as bundles of thin, crossed, flat strips laid along the entity's
 * visual direction. render turns that direction into a yaw and pitch so that local +Z runs along
 * the beam. It then picks the beam's Z span from the mode, and lowers and pushes the beam forward
 * for its owner in first person. Last, it draws two translucent glow bundles and one cutout core
 * bundle. Each bundle goes through renderBeamStrips, renderBeamStrip, addQuad and addVertex, and
 * the texture V coordinate scrolls with the tick count.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.entity.sorcery.LightBeamEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LightBeamRenderer extends EntityRenderer<LightBeamEntity> {
	private static final ResourceLocation CORE_TEXTURE = ResourceLocation
			.parse("kagurabachi_craft:textures/entity/light_lance.png");
	private static final ResourceLocation GLOW_TEXTURE = ResourceLocation
			.parse("kagurabachi_craft:textures/entity/light_lance_glow.png");

	public LightBeamRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(LightBeamEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		float length = entity.getCurrentLength();
		// Beams of length 0.01 or less draw nothing, and this return comes before pushPose, so the
		// pose stack stays balanced.
		if (length <= 0.01F) {
			return;
		}

		poseStack.pushPose();
		Vec3 direction = entity.getVisualDirection();
		// Example: direction (1,0,0) gives atan2(0,1)=0 and yaw -90, so the Y rotation of +90
		// turns local +Z onto +X. An upward direction gives a negative pitch, which tilts +Z
		// toward +Y.
		float yaw = (float) Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0F;
		float pitch = (float) -Math.toDegrees(Math.atan2(direction.y,
				Math.sqrt(direction.x * direction.x + direction.z * direction.z)));
		poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(pitch));

		float radius = entity.getRadius();
		// The pulse swings between 0.84 and 1.0 and scales only the glow alphas, because the core
		// is drawn at alpha 1.
		float pulse = 0.92F + (float) Math.sin((entity.tickCount + partialTicks) * 0.35F) * 0.08F;
		float scroll = (entity.tickCount + partialTicks) * 0.18F;
		// Mode 2 centres the beam on the entity: length 8 spans -4 to 4. Every other mode runs
		// from the entity out to the full length.
		float startZ = entity.getMode() == 2 ? -length * 0.5F : 0.0F;
		float endZ = entity.getMode() == 2 ? length * 0.5F : length;

		// The shift is applied after the rotation, so it moves along the beam's own axes: down by
		// 0.28 plus 0.35 of the radius, and 1.35 forward.
		if (isLocalFirstPersonBeam(entity)) {
			poseStack.translate(0.0F, -0.28F - radius * 0.35F, 1.35F);
		}

		// The glow is two bundles: an outer one, wider and fainter, of 10 strips, and an inner one
		// of 14 strips. Their different scroll multipliers make the layers slide at different
		// rates.
		VertexConsumer glowConsumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(GLOW_TEXTURE));
		renderBeamStrips(poseStack, glowConsumer, radius * 1.2F, radius * 0.055F, startZ, endZ, 1.0F, 1.0F, 1.0F,
				0.12F * pulse, scroll, 10);
		renderBeamStrips(poseStack, glowConsumer, radius * 0.88F, radius * 0.038F, startZ, endZ, 1.0F, 1.0F, 1.0F,
				0.20F * pulse, scroll * 1.12F, 14);

		// The core is the narrowest bundle and is drawn opaque with cutout, at the fastest scroll.
		VertexConsumer coreConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(CORE_TEXTURE));
		renderBeamStrips(poseStack, coreConsumer, radius * 0.42F, radius * 0.018F, startZ, endZ, 1.0F, 1.0F, 1.0F,
				1.0F, scroll * 1.35F, 6);
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	/**
	 * Applies only to a mode-0 beam with a nonzero direction that the local player owns, that lies
	 * within 4 blocks of that player (16 is the squared distance), and only while the camera is in
	 * first person.
	 */
	private static boolean isLocalFirstPersonBeam(LightBeamEntity entity) {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.player != null && minecraft.options.getCameraType().isFirstPerson()
				&& entity.getMode() == 0 && entity.getVisualDirection().lengthSqr() > 0.0
				&& entity.distanceToSqr(minecraft.player) < 16.0 && entity.getOwnerEntity() == minecraft.player;
	}

	/**
	 * Spreads the strips evenly over a half turn about the beam axis, because each flat strip
	 * already covers the opposite angle. For example, 10 strips are 18 degrees apart. A count of
	 * zero or less draws nothing.
	 */
	private static void renderBeamStrips(PoseStack poseStack, VertexConsumer consumer, float halfWidth, float halfThickness,
			float zStart, float zEnd, float red, float green, float blue, float alpha, float scroll, int stripCount) {
		if (stripCount <= 0) {
			return;
		}
		for (int index = 0; index < stripCount; index++) {
			poseStack.pushPose();
			poseStack.mulPose(Axis.ZP.rotationDegrees((180.0F / stripCount) * index));
			renderBeamStrip(poseStack, consumer, halfWidth, halfThickness, zStart, zEnd, red, green, blue, alpha, scroll);
			poseStack.popPose();
		}
	}

	private static void renderBeamStrip(PoseStack poseStack, VertexConsumer consumer, float halfWidth, float halfThickness,
			float zStart, float zEnd, float red, float green, float blue, float alpha, float scroll) {
		Matrix4f matrix = poseStack.last().pose();
		// V runs over half the beam's length, so the texture repeats every 2 blocks: length 8
		// gives V from scroll to scroll+4.
		float vStart = scroll;
		float vEnd = scroll + Math.abs(zEnd - zStart) * 0.5F;

		// The first quad rises from -halfThickness at zStart to +halfThickness at zEnd. The second
		// lists the same corners in reverse order with the opposite normal, so the strip faces
		// both ways.
		addQuad(consumer, matrix,
				-halfWidth, -halfThickness, zStart,
				 halfWidth, -halfThickness, zStart,
				 halfWidth,  halfThickness, zEnd,
				-halfWidth,  halfThickness, zEnd,
				red, green, blue, alpha, 0.0F, 1.0F, 0.0F, vStart, vEnd);
		addQuad(consumer, matrix,
				-halfWidth,  halfThickness, zEnd,
				 halfWidth,  halfThickness, zEnd,
				 halfWidth, -halfThickness, zStart,
				-halfWidth, -halfThickness, zStart,
				red, green, blue, alpha, 0.0F, -1.0F, 0.0F, vStart, vEnd);
	}

	private static void addQuad(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float z1, float x2,
			float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float red, float green,
			float blue, float alpha, float nx, float ny, float nz, float vStart, float vEnd) {
		// U spans the strip's width from 0 to 1, and V runs along its length.
		addVertex(consumer, matrix, x1, y1, z1, red, green, blue, alpha, 0.0F, vStart, nx, ny, nz);
		addVertex(consumer, matrix, x2, y2, z2, red, green, blue, alpha, 1.0F, vStart, nx, ny, nz);
		addVertex(consumer, matrix, x3, y3, z3, red, green, blue, alpha, 1.0F, vEnd, nx, ny, nz);
		addVertex(consumer, matrix, x4, y4, z4, red, green, blue, alpha, 0.0F, vEnd, nx, ny, nz);
	}

	private static void addVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float red,
			float green, float blue, float alpha, float u, float v, float nx, float ny, float nz) {
		// Every vertex gets this fixed packed light rather than the packedLight given to render,
		// so the beam's brightness does not follow world lighting.
		consumer.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(0xF000F0).setNormal(nx, ny, nz);
	}

	/**
	 * The draws in render bind their own textures, so this value is not what they use.
	 */
	@Override
	public ResourceLocation getTextureLocation(LightBeamEntity entity) {
		return CORE_TEXTURE;
	}
}
