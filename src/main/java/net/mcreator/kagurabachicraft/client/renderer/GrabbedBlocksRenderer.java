package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws the blocks the server reports as grabbed (UpdateGrabbedBlocksPacket) at their positions,
 * until the next update replaces them.
 */
@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class GrabbedBlocksRenderer {
	/**
	 * Replaced as a whole and never changed in place, so a frame never sees a half-updated set.
	 */
	private static Map<BlockPos, BlockState> grabbedBlocks = Map.of();

	private GrabbedBlocksRenderer() {
	}

	/**
	 * Replaces the whole set; an empty map clears it. The map is copied, so later changes by the
	 * caller do not show.
	 */
	public static void setGrabbedBlocks(Map<BlockPos, BlockState> blocks) {
		// A null argument clears the set, the same as an empty map.
		grabbedBlocks = blocks == null ? Map.of() : new HashMap<>(blocks);
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// The event fires once per stage; drawing only after entities keeps the blocks to one pass
		// per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || grabbedBlocks.isEmpty())
			return;
		Minecraft mc = Minecraft.getInstance();
		// No level, for example in menus, means nothing to draw against.
		if (mc.level == null)
			return;
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
		Vec3 cam = event.getCamera().getPosition();
		for (Map.Entry<BlockPos, BlockState> entry : grabbedBlocks.entrySet()) {
			BlockPos pos = entry.getKey();
			poseStack.pushPose();
			// The level pose stack is camera-centred, so each block is placed relative to the camera.
			poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
			// 0xF000F0 is full block and sky light, so the held blocks stay visible in the dark.
			mc.getBlockRenderer().renderSingleBlock(entry.getValue(), poseStack, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY);
			poseStack.popPose();
		}
		// Flushes the shared buffers now, so the blocks are drawn in this stage rather than
		// batched later.
		buffer.endBatch();
	}
}
