/*
 * After entities are drawn, puts a slowly spinning dark sphere behind and above each player and
 * each Hiroto NPC near the camera that ClientKurotsuchiVisualState marks as active. Every sphere
 * writes into one vertex consumer taken from the BLACK_ORB render type. That batch is flushed
 * once, and only when at least one sphere was written. renderOrb works out the camera-relative
 * placement and spin, emitSphere builds the triangle mesh, and vertex applies the colour gradient.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.ui.ClientKurotsuchiVisualState;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Kurotsuchi が有効なプレイヤーと Hiroto の後方頭上に、回転する黒い球体を描く。
 */
@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class KurotsuchiBlackBallRenderer {
	/**
	 * Combined with SLICES, this gives 280 quads, or 1680 vertices, for each orb.
	 */
	private static final int STACKS = 14;   // 緯度分割
	private static final int SLICES = 20;   // 経度分割
	/**
	 * The radius is in blocks before any pose transform, so the orb is 0.44 blocks across.
	 */
	private static final float RADIUS = 0.22f;

	private KurotsuchiBlackBallRenderer() {
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null)
			return;

		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
		Vec3 cam = event.getCamera().getPosition();
		double worldTime = mc.level.getGameTime() + partialTick;

		// The consumer is fetched once before both loops, so every orb this frame lands in the
		// same buffer.
		VertexConsumer consumer = buffer.getBuffer(KurotsuchiRenderType.BLACK_ORB);
		boolean drewAny = false;

		// 有効なプレイヤー
		for (net.minecraft.world.entity.player.Player player : mc.level.players()) {
			if (!ClientKurotsuchiVisualState.isActive(player.getUUID()))
				continue;
			renderOrb(mc, poseStack, consumer, player, cam, partialTick, worldTime);
			drewAny = true;
		}

		// Hiroto NPC
		for (HirotoSogaEntity hiroto : mc.level.getEntitiesOfClass(HirotoSogaEntity.class,
				AABB.ofSize(cam, 512.0, 512.0, 512.0))) {
			if (!ClientKurotsuchiVisualState.isActive(hiroto.getUUID()))
				continue;
			renderOrb(mc, poseStack, consumer, hiroto, cam, partialTick, worldTime);
			drewAny = true;
		}

		// Skips flushing when nothing was written this frame.
		if (drewAny)
			buffer.endBatch(KurotsuchiRenderType.BLACK_ORB);
	}

	private static void renderOrb(Minecraft mc, PoseStack poseStack, VertexConsumer consumer, LivingEntity entity,
			Vec3 cam, float partialTick, double worldTime) {
		// 一人称視点の本人の場合は、位置と高さを別の値にする。
		boolean firstPerson = entity == mc.player && mc.options.getCameraType().isFirstPerson();
		// Interpolates between the last-tick and current positions so the orb follows the entity
		// smoothly between ticks.
		double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
		double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
		double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());

		// 視線方向。縦成分を消して水平にする。
		net.minecraft.world.phys.Vec3 fwd = entity.getLookAngle();
		fwd = new net.minecraft.world.phys.Vec3(fwd.x, 0.0, fwd.z);
		// When the entity looks almost straight up or down, the flattened vector is nearly zero,
		// so +Z is used instead of normalizing a zero-length vector.
		if (fwd.lengthSqr() <= 1.0e-6)
			fwd = new net.minecraft.world.phys.Vec3(0.0, 0.0, 1.0);
		else
			fwd = fwd.normalize();

		// 上下にゆっくり揺らす。
		double bob = Math.sin(worldTime * 0.08) * 0.05;
		// The negative distance moves the orb against the facing direction; for an entity 1.8
		// tall, third person puts it 1.1 blocks back and 2.484 up, and first person puts it 1.35
		// back and 2.196 up, plus or minus 0.05 of bob.
		double back = firstPerson ? -1.35 : -1.1;
		double hx = fwd.x * back;
		double hz = fwd.z * back;
		double hy = entity.getBbHeight() * (firstPerson ? 1.22 : 1.38) + bob;

		poseStack.pushPose();
		poseStack.translate(x - cam.x + hx, y - cam.y + hy, z - cam.z + hz);
		// The orb spins 1.6 degrees per tick, a full turn every 225 ticks, and the modulo keeps
		// the angle between 0 and 360.
		poseStack.mulPose(Axis.YP.rotationDegrees((float) ((worldTime * 1.6) % 360.0f)));
		// 少し傾ける
		poseStack.mulPose(Axis.XP.rotationDegrees(18.0f));

		emitSphere(consumer, poseStack.last().pose());
		poseStack.popPose();
	}

	private static void emitSphere(VertexConsumer vc, Matrix4f mat) {
		for (int i = 0; i < STACKS; i++) {
			// Latitude runs from -π/2 at the bottom pole to +π/2 at the top; the sine gives each
			// ring's height and the cosine gives its radius.
			double lat0 = Math.PI * (-0.5 + (double) i / STACKS);
			double lat1 = Math.PI * (-0.5 + (double) (i + 1) / STACKS);
			float y0 = (float) Math.sin(lat0);
			float y1 = (float) Math.sin(lat1);
			float r0 = (float) Math.cos(lat0);
			float r1 = (float) Math.cos(lat1);
			for (int j = 0; j < SLICES; j++) {
				// Longitude steps once around the full circle, so the last slice ends where the
				// first one began.
				double lng0 = 2.0 * Math.PI * j / SLICES;
				double lng1 = 2.0 * Math.PI * (j + 1) / SLICES;
				float cx0 = (float) Math.cos(lng0);
				float cz0 = (float) Math.sin(lng0);
				float cx1 = (float) Math.cos(lng1);
				float cz1 = (float) Math.sin(lng1);

				// a and b lie on longitude lng0 and c and d on lng1, with a and d on the lower
				// ring; the order a-b-c-d goes around the patch so that it splits into two
				// triangles.
				float[] a = {cx0 * r0 * RADIUS, y0 * RADIUS, cz0 * r0 * RADIUS};
				float[] b = {cx0 * r1 * RADIUS, y1 * RADIUS, cz0 * r1 * RADIUS};
				float[] c = {cx1 * r1 * RADIUS, y1 * RADIUS, cz1 * r1 * RADIUS};
				float[] d = {cx1 * r0 * RADIUS, y0 * RADIUS, cz1 * r0 * RADIUS};

				// quad を 2 tri で描く
				vertex(vc, mat, a);
				vertex(vc, mat, b);
				vertex(vc, mat, c);
				vertex(vc, mat, a);
				vertex(vc, mat, c);
				vertex(vc, mat, d);
			}
		}
	}

	private static void vertex(VertexConsumer vc, Matrix4f mat, float[] p) {
		// 上半分ほどわずかに明るくなるグラデーションを付ける。
		float up = Math.max(0f, p[1] / RADIUS);
		// up is 0 at and below the equator and 1 at the top pole, so red rises from 0.02 to 0.07
		// and blue from 0.05 to 0.12, with green fixed at 0 and full opacity.
		float r = 0.020f + up * 0.050f;
		float g = 0.000f;
		float b = 0.050f + up * 0.070f;
		vc.addVertex(mat, p[0], p[1], p[2]).setColor(r, g, b, 1.0f);
	}
}
