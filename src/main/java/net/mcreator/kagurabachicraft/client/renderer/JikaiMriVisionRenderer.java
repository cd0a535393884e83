/*
 * Draws a pulsing translucent box with outlined edges and a floating name label around the nearest
 * living entities, up to 36, within 192 blocks of the local player. It runs only while
 * ClientHudState's scan flag is set and the player's SorceryType is "Jikai". onRenderLevel gathers
 * and sorts the targets, sets blend, depth and cull state shared by both helpers, then calls
 * renderScanCage and renderName for each target. renderScanCage draws its geometry at once through
 * the Tesselator, while renderName queues text into the shared buffer source. That buffer is
 * flushed once at the end, before the render state is restored.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.client.ui.ClientHudState;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class JikaiMriVisionRenderer {
	/**
	 * Limits how many targets get a cage and label each frame; because the cut happens after
	 * sorting, the farthest targets are the ones dropped.
	 */
	private static final int MAX_RENDERED_TARGETS = 36;
	/**
	 * Font units are multiplied by this, so a name 100 units wide spans about 5.5 blocks.
	 */
	private static final float NAME_SCALE = 0.055F;
	/**
	 * Distance in blocks above the top of the target's bounding box at which the label is placed.
	 */
	private static final float NAME_OFFSET_Y = 1.2F;

	private JikaiMriVisionRenderer() {
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// The event fires once for each render stage, so this keeps the drawing to a single pass
		// per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;

		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;
		if (player == null || mc.level == null)
			return;

		if (!ClientHudState.jikaiMriScanActive)
			return;

		KagurabachiCraftModVariables.PlayerVariables vars = player
				.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// The constant comes first in the equals call, so a null SorceryType simply fails the
		// check.
		if (!"Jikai".equals(vars.SorceryType))
			return;

		// The search box reaches 192 blocks past the player's bounding box on every side, and dead
		// entities and the player are left out.
		List<LivingEntity> targets = mc.level.getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(192.0D),
				entity -> entity.isAlive() && entity != player);
		if (targets.isEmpty())
			return;

		// Sorting by ascending squared distance means the cap below keeps the closest targets.
		targets.sort(Comparator.comparingDouble(player::distanceToSqr));
		if (targets.size() > MAX_RENDERED_TARGETS)
			targets = targets.subList(0, MAX_RENDERED_TARGETS);

		PoseStack poseStack = event.getPoseStack();
		Vec3 cameraPos = event.getCamera().getPosition();
		MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

		// This state is shared by every cage draw; the position-colour shader set here is the one
		// drawWithShader uses, and turning off depth test and depth writes lets the cages show
		// through walls without hiding each other.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		RenderSystem.setShader(GameRenderer::getPositionColorShader);

		for (LivingEntity target : targets) {
			renderScanCage(event, poseStack, cameraPos, target);
			renderName(mc, event, poseStack, buffer, cameraPos, target);
		}

		// Draws all the name text queued by renderName in one batch, then puts depth, culling and
		// blending back to their usual settings.
		buffer.endBatch();
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
	}

	private static void renderScanCage(RenderLevelStageEvent event, PoseStack poseStack, Vec3 cameraPos,
			LivingEntity target) {
		// Blends the last-tick and current positions so the cage moves smoothly between ticks; for
		// example, xOld 10, x 11 and a partial tick of 0.25 give 10.25.
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double targetX = target.xOld + (target.getX() - target.xOld) * partialTick;
		double targetY = target.yOld + (target.getY() - target.yOld) * partialTick;
		double targetZ = target.zOld + (target.getZ() - target.zOld) * partialTick;

		// The cage is larger than the hitbox: a 0.6-wide entity gives halfWidth 0.6*0.7+0.12 =
		// 0.54, which is 1.08 across, and the height gains 0.18.
		float halfWidth = target.getBbWidth() * 0.7F + 0.12F;
		float height = target.getBbHeight() + 0.18F;
		// pulse swings between 0.64 and 1.0 with a period of about 19.6 ticks (2π/0.32), so the
		// fill alpha moves between 0.064 and 0.10 and the edge alpha between about 0.33 and 0.52.
		float pulse = 0.82F + (float) Math.sin((target.level().getGameTime() + partialTick) * 0.32F) * 0.18F;

		poseStack.pushPose();
		// The pose is camera-relative at this stage, so the box is placed with its base at the
		// target's feet and spans y from 0 to height.
		poseStack.translate(targetX - cameraPos.x, targetY - cameraPos.y, targetZ - cameraPos.z);
		drawFilledBox(poseStack.last().pose(), halfWidth, height, 0.10F * pulse);
		drawBoxLines(poseStack.last().pose(), halfWidth, height, 0.52F * pulse);
		poseStack.popPose();
	}

	private static void renderName(Minecraft mc, RenderLevelStageEvent event, PoseStack poseStack,
			MultiBufferSource.BufferSource buffer, Vec3 cameraPos, LivingEntity target) {
		Font font = mc.font;
		// A custom name is preferred when one is set; otherwise the display name is used.
		Component name = target.hasCustomName() ? target.getCustomName() : target.getDisplayName();
		if (name == null)
			return;

		poseStack.pushPose();
		poseStack.translate(target.getX() - cameraPos.x,
				target.getY() - cameraPos.y + target.getBbHeight() + NAME_OFFSET_Y,
				target.getZ() - cameraPos.z);
		// The camera rotation turns the label to face the viewer, and the 180° turn together with
		// the negative X and Y scale keep the text upright and reading left to right.
		poseStack.mulPose(event.getCamera().rotation());
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
		poseStack.scale(-NAME_SCALE, -NAME_SCALE, NAME_SCALE);

		// Starting the text at -textWidth/2 centres it horizontally over the target.
		int textWidth = font.width(name);
		int bgColor = 0x6B000000;
		// Full-bright packed light keeps the label readable whatever the light level around the
		// target.
		int packedLight = 0xF000F0;

		// SEE_THROUGH mode keeps the label visible through blocks, with bgColor drawn as a
		// semi-transparent black backdrop.
		font.drawInBatch(name, -textWidth / 2.0F, 0, 0xFFF0F4FF, false, poseStack.last().pose(), buffer,
				Font.DisplayMode.SEE_THROUGH, bgColor, packedLight);
		poseStack.popPose();
	}

	/**
	 * Only the four side walls are filled, with no top or bottom; the two walls facing along X are
	 * a little darker and use 90% alpha so the corners stand out.
	 */
	private static void drawFilledBox(Matrix4f matrix, float halfWidth, float height, float alpha) {
		BufferBuilder buffer = Tesselator.getInstance()
				.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
		addQuad(buffer, matrix, -halfWidth, 0, -halfWidth, halfWidth, 0, -halfWidth, halfWidth, height, -halfWidth,
				-halfWidth, height, -halfWidth, 0.70F, 0.78F, 0.90F, alpha);
		addQuad(buffer, matrix, halfWidth, 0, halfWidth, -halfWidth, 0, halfWidth, -halfWidth, height, halfWidth,
				halfWidth, height, halfWidth, 0.70F, 0.78F, 0.90F, alpha);
		addQuad(buffer, matrix, -halfWidth, 0, halfWidth, -halfWidth, 0, -halfWidth, -halfWidth, height, -halfWidth,
				-halfWidth, height, halfWidth, 0.68F, 0.74F, 0.86F, alpha * 0.9F);
		addQuad(buffer, matrix, halfWidth, 0, -halfWidth, halfWidth, 0, halfWidth, halfWidth, height, halfWidth,
				halfWidth, height, -halfWidth, 0.68F, 0.74F, 0.86F, alpha * 0.9F);
		// Draws right away with the shader that onRenderLevel set.
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	/**
	 * Emits the 12 box edges as vertex pairs: four around the base, four around the top and four
	 * uprights.
	 */
	private static void drawBoxLines(Matrix4f matrix, float halfWidth, float height, float alpha) {
		BufferBuilder buffer = Tesselator.getInstance()
				.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
		addLine(buffer, matrix, -halfWidth, 0, -halfWidth, halfWidth, 0, -halfWidth, alpha);
		addLine(buffer, matrix, halfWidth, 0, -halfWidth, halfWidth, 0, halfWidth, alpha);
		addLine(buffer, matrix, halfWidth, 0, halfWidth, -halfWidth, 0, halfWidth, alpha);
		addLine(buffer, matrix, -halfWidth, 0, halfWidth, -halfWidth, 0, -halfWidth, alpha);
		addLine(buffer, matrix, -halfWidth, height, -halfWidth, halfWidth, height, -halfWidth, alpha);
		addLine(buffer, matrix, halfWidth, height, -halfWidth, halfWidth, height, halfWidth, alpha);
		addLine(buffer, matrix, halfWidth, height, halfWidth, -halfWidth, height, halfWidth, alpha);
		addLine(buffer, matrix, -halfWidth, height, halfWidth, -halfWidth, height, -halfWidth, alpha);
		addLine(buffer, matrix, -halfWidth, 0, -halfWidth, -halfWidth, height, -halfWidth, alpha);
		addLine(buffer, matrix, halfWidth, 0, -halfWidth, halfWidth, height, -halfWidth, alpha);
		addLine(buffer, matrix, halfWidth, 0, halfWidth, halfWidth, height, halfWidth, alpha);
		addLine(buffer, matrix, -halfWidth, 0, halfWidth, -halfWidth, height, halfWidth, alpha);
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	/**
	 * Splits the quad into the triangles (1,2,3) and (1,3,4), so the four corners must be passed
	 * in order around the face.
	 */
	private static void addQuad(BufferBuilder buffer, Matrix4f matrix, float x1, float y1, float z1, float x2,
			float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float red,
			float green, float blue, float alpha) {
		addVertex(buffer, matrix, x1, y1, z1, red, green, blue, alpha);
		addVertex(buffer, matrix, x2, y2, z2, red, green, blue, alpha);
		addVertex(buffer, matrix, x3, y3, z3, red, green, blue, alpha);
		addVertex(buffer, matrix, x1, y1, z1, red, green, blue, alpha);
		addVertex(buffer, matrix, x3, y3, z3, red, green, blue, alpha);
		addVertex(buffer, matrix, x4, y4, z4, red, green, blue, alpha);
	}

	private static void addLine(BufferBuilder buffer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2,
			float z2, float alpha) {
		// Every edge uses the same pale blue, and only its alpha changes with the pulse.
		addVertex(buffer, matrix, x1, y1, z1, 0.86F, 0.92F, 1.0F, alpha);
		addVertex(buffer, matrix, x2, y2, z2, 0.86F, 0.92F, 1.0F, alpha);
	}

	private static void addVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float red,
			float green, float blue, float alpha) {
		buffer.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha);
	}
}
