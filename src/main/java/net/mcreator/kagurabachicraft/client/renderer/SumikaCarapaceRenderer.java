/*
 * For each player that the client Sumika state marks visible, draws amethyst shard items orbiting
 * the upper body after entities each frame. Three smaller, slower shards are drawn normally, and
 * five larger, faster ones while awakening is active. onRenderLevel queues every shard into the
 * shared buffer source and flushes once, only if any player was drawn. renderCarapace places each
 * shard from continuous game time, a horizontal forward and right basis, and a per-shard phase
 * offset.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.ui.ClientSumikaVisualState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class SumikaCarapaceRenderer {
	private SumikaCarapaceRenderer() {
	}

	/**
	 * A new stack on each call, so one is created per player per frame.
	 */
	private static ItemStack createShardStack() {
		return new ItemStack(Items.AMETHYST_SHARD);
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			return;
		}
		double partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
		Vec3 cameraPos = event.getCamera().getPosition();
		// Adding the partial tick makes the orbit angle advance smoothly between game ticks.
		double worldTime = mc.level.getGameTime() + partialTick;
		boolean rendered = false;
		for (Player player : mc.level.players()) {
			if (!ClientSumikaVisualState.isVisible(player.getUUID())) {
				continue;
			}
			renderCarapace(mc, poseStack, buffer, player, cameraPos, partialTick, worldTime, ClientSumikaVisualState.isAwakeningActive(player.getUUID()));
			rendered = true;
		}
		if (rendered) {
			buffer.endBatch();
		}
	}

	private static void renderCarapace(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffer, Player player,
			Vec3 cameraPos, double partialTick, double worldTime, boolean awakening) {
		// This is true only for the local player in a first-person camera. That case uses a larger
		// rear offset and a lower hover height.
		boolean firstPerson = player == mc.player && mc.options.getCameraType().isFirstPerson();
		double x = player.xOld + (player.getX() - player.xOld) * partialTick;
		double y = player.yOld + (player.getY() - player.yOld) * partialTick;
		double z = player.zOld + (player.getZ() - player.zOld) * partialTick;
		Vec3 forward = player.getLookAngle();
		forward = new Vec3(forward.x, 0.0D, forward.z);
		// Looking straight up or down leaves almost no horizontal component, so +Z is used instead
		// of normalising a near-zero vector.
		if (forward.lengthSqr() <= 1.0E-6D) {
			forward = new Vec3(0.0D, 0.0D, 1.0D);
		} else {
			forward = forward.normalize();
		}
		// A horizontal perpendicular to forward: forward (0, 0, 1) gives right (-1, 0, 0).
		Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
		int shards = awakening ? 5 : 3;
		double radius = awakening ? 0.48D : 0.34D;
		double rearBias = firstPerson ? -0.30D : -0.12D;
		double speed = awakening ? 0.12D : 0.085D;
		float scale = awakening ? 0.72F : 0.52F;
		ItemStack shard = createShardStack();
		for (int index = 0; index < shards; index++) {
			// Shards are spaced 2π/shards apart, which is 120° for three. At 0.085 radians per
			// tick one revolution takes about 74 ticks, and about 52 at 0.12.
			double angle = worldTime * speed + (Math.PI * 2.0D * index) / shards;
			double sin = Math.sin(angle);
			double cos = Math.cos(angle);
			// The orbit is an ellipse with the full radius sideways and 0.42× the radius along
			// forward, centred rearBias along forward. Normally that is ±0.34 sideways and ±0.14
			// around -0.12.
			Vec3 orbit = right.scale(cos * radius).add(forward.scale(rearBias + sin * radius * 0.42D));
			// For a 1.8-tall hitbox in third person the base height is 1.512. A bob of ±0.08 runs
			// at 1.8× the orbit frequency, and awakening adds 0.05.
			double hoverY = player.getBbHeight() * (firstPerson ? 0.72D : 0.84D) + Math.sin(angle * 1.8D) * 0.08D + (awakening ? 0.05D : 0.0D);
			poseStack.pushPose();
			poseStack.translate(x - cameraPos.x + orbit.x, y - cameraPos.y + hoverY, z - cameraPos.z + orbit.z);
			// Each shard faces the camera, then tilts with sin and cos of its angle so it wobbles
			// as it orbits.
			poseStack.mulPose(mc.gameRenderer.getMainCamera().rotation());
			poseStack.mulPose(Axis.ZP.rotationDegrees((float) (sin * (awakening ? 26.0D : 14.0D))));
			poseStack.mulPose(Axis.XP.rotationDegrees((float) (cos * 10.0D)));
			poseStack.scale(scale, scale, scale);
			// The seed player id × 31 + index differs per shard, and the light value is full
			// brightness.
			mc.getItemRenderer().renderStatic(shard, ItemDisplayContext.FIXED, 15728880, OverlayTexture.NO_OVERLAY, poseStack, buffer, mc.level, player.getId() * 31 + index);
			poseStack.popPose();
		}
	}
}
