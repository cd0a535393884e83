/*
 * Draws, for each live target that LockOnManager lists for the local player, a spinning
 * three-layer marker at the target's middle and the target's name above it. Both face the camera
 * and show through blocks. onRenderLevel acts only at the AFTER_PARTICLES stage, advances the
 * shared rotationAngle once, and then calls renderLockOnIndicator and renderTargetName for each
 * target. Each of those pushes a pose, sets GL state, draws, restores the state and pops.
 * resetRotation sets the shared angle back to zero.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.combat.targeting.LockOnManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Renderer for the lock-on indicator displayed on locked targets.
 */
@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public class LockOnIndicatorRenderer {

	// Indicator configuration
	private static final float INDICATOR_SIZE = 0.8f; // Size of the indicator
	private static final float ROTATION_SPEED = 2.0f; // Rotation speed in degrees per frame
	private static final float ALPHA = 1.0f; // Full opacity
	private static final float NAME_OFFSET_Y = 1.2f; // Height above entity for name display

	/**
	 * One angle is shared by all targets, so every marker spins in step. It advances once per
	 * stage event, so the speed follows the frame rate: 2 degrees at 60 frames per second is 120
	 * degrees per second.
	 */
	private static float rotationAngle = 0.0f;

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// Only render after particles
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;

		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;

		if (player == null || !LockOnManager.isLockOnActive())
			return;

		// Update rotation
		rotationAngle += ROTATION_SPEED;
		// Wrapping keeps the angle in [0, 360), so the float never grows without bound.
		if (rotationAngle >= 360f) {
			rotationAngle -= 360f;
		}

		// Render indicator on each locked target
		for (Entity target : LockOnManager.getLockedTargets(player)) {
			// A null or dead entry is skipped even though the manager still lists it.
			if (target != null && target.isAlive()) {
				renderLockOnIndicator(event, target);
				renderTargetName(event, target);
			}
		}
	}

	private static void renderLockOnIndicator(RenderLevelStageEvent event, Entity target) {
		PoseStack poseStack = event.getPoseStack();
		Vec3 cameraPos = event.getCamera().getPosition();

		// Get interpolated position
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		// The position is blended from the previous tick to the current one by partialTick. The
		// height adds half the bounding box, so the marker sits at the target's middle.
		double targetX = Mth.lerp(partialTick, target.xOld, target.getX());
		double targetY = Mth.lerp(partialTick, target.yOld, target.getY()) + target.getBbHeight() / 2.0f;
		double targetZ = Mth.lerp(partialTick, target.zOld, target.getZ());

		poseStack.pushPose();

		// Translate to target position relative to camera
		poseStack.translate(targetX - cameraPos.x, targetY - cameraPos.y, targetZ - cameraPos.z);

		// Rotate to face camera
		poseStack.mulPose(event.getCamera().rotation());

		// Apply rotation for spinning effect
		poseStack.mulPose(Axis.ZP.rotationDegrees(rotationAngle));

		// Setup rendering state
		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		// With depth testing off the marker draws through blocks, and with culling off the
		// triangles show whatever their winding.
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		RenderSystem.setShader(GameRenderer::getPositionColorShader);

		Matrix4f matrix = poseStack.last().pose();

		// Draw outer diamond (red)
		drawDiamond(matrix, 1.0f, 0.0f, 0.0f);

		// Draw inner rotating element (smaller, different color)
		poseStack.mulPose(Axis.ZP.rotationDegrees(-rotationAngle * 1.5f));
		poseStack.scale(0.7f, 0.7f, 0.7f);
		matrix = poseStack.last().pose();
		drawDiamond(matrix, 1.0f, 0.6f, 0.0f); // Orange/yellow

		// Draw innermost small element
		poseStack.mulPose(Axis.ZP.rotationDegrees(-rotationAngle * 2.5f));
		poseStack.scale(0.65f, 0.65f, 0.65f);
		matrix = poseStack.last().pose();
		drawDiamond(matrix, 0.0f, 1.0f, 1.0f); // Cyan

		// Restore rendering state
		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();

		poseStack.popPose();
	}

	private static void drawDiamond(Matrix4f matrix, float r, float g, float b) {
		Tesselator tesselator = Tesselator.getInstance();
		// Each call builds and uploads its own buffer, which costs one draw per layer.
		BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);

		float size = INDICATOR_SIZE;

		// Draw four outward-pointing triangles in the camera plane
		// Top triangle
		buffer.addVertex(matrix, 0, size, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, -size * 0.35f, size * 0.5f, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, size * 0.35f, size * 0.5f, 0).setColor(r, g, b, ALPHA);

		// Right triangle
		buffer.addVertex(matrix, size, 0, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, size * 0.5f, size * 0.35f, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, size * 0.5f, -size * 0.35f, 0).setColor(r, g, b, ALPHA);

		// Bottom triangle
		buffer.addVertex(matrix, 0, -size, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, size * 0.35f, -size * 0.5f, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, -size * 0.35f, -size * 0.5f, 0).setColor(r, g, b, ALPHA);

		// Left triangle
		buffer.addVertex(matrix, -size, 0, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, -size * 0.5f, -size * 0.35f, 0).setColor(r, g, b, ALPHA);
		buffer.addVertex(matrix, -size * 0.5f, size * 0.35f, 0).setColor(r, g, b, ALPHA);

		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	/**
	 * Render the target's name above the target.
	 */
	private static void renderTargetName(RenderLevelStageEvent event, Entity target) {
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;

		// Get the target's name
		Component name;
		// A custom name on a living entity wins; otherwise the display name is used.
		if (target instanceof LivingEntity living && living.hasCustomName()) {
			name = living.getCustomName();
		} else {
			name = target.getDisplayName();
		}

		if (name == null)
			return;

		PoseStack poseStack = event.getPoseStack();
		Vec3 cameraPos = event.getCamera().getPosition();
		MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

		// Get interpolated position
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double targetX = Mth.lerp(partialTick, target.xOld, target.getX());
		// The name is placed 1.2 blocks above the top of the bounding box.
		double targetY = Mth.lerp(partialTick, target.yOld, target.getY()) + target.getBbHeight() + NAME_OFFSET_Y;
		double targetZ = Mth.lerp(partialTick, target.zOld, target.getZ());

		poseStack.pushPose();

		// Translate to target position
		poseStack.translate(targetX - cameraPos.x, targetY - cameraPos.y, targetZ - cameraPos.z);

		// Rotate to face camera
		poseStack.mulPose(event.getCamera().rotation());

		// Scale down for readability
		poseStack.scale(-0.025f, -0.025f, 0.025f);

		// Setup rendering state
		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);

		// Calculate text position (centered)
		int textWidth = font.width(name);
		// This is integer division done before the float conversion: width 45 gives -22.
		float xOffset = -textWidth / 2;
		float yOffset = 0;

		// Background and text colors
		int bgColor = 0x66000000;
		int textColor = 0xFFFFFF;

		// Get light coordinates
		var dispatcher = mc.getEntityRenderDispatcher();
		// The light is sampled at the target's current position, with a partial tick of 0.
		int light = dispatcher.getPackedLightCoords(target, 0.0f);

		// Draw text with see-through
		font.drawInBatch(name, xOffset, yOffset, textColor, false, poseStack.last().pose(), bufferSource,
				Font.DisplayMode.SEE_THROUGH, bgColor, light);

		// Flushing here draws the text while depth testing is still off; otherwise the batch would
		// draw later under the restored state.
		bufferSource.endBatch();

		// Restore rendering state
		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(true);
		RenderSystem.disableBlend();

		poseStack.popPose();
	}

	/**
	 * Reset rotation.
	 */
	public static void resetRotation() {
		// Zeroes the shared angle, so the next frame starts every marker from 0 degrees plus one
		// step.
		rotationAngle = 0f;
	}
}
