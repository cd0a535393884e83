/*
 * In combat mode, draws a camera-facing panel above each nearby, visible living entity that has a
 * client stability snapshot: a stability bar, a health bar below it, and up to four status labels
 * stacked upward. onRenderLevel filters ClientStabilityState entries by distance, line of sight
 * and combat flags. renderIndicator builds a scaled billboard pose and sets GL state.
 * collectStatusLines turns the snapshot's status ids into deduplicated labels. drawStyledBar and
 * drawLabelWithBackground are built from drawQuad calls, and each of those draws its quad at once.
 * Label text is batched into the shared buffer source and flushed once per entity.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.mcreator.kagurabachicraft.client.ui.ClientStabilityState;
import net.mcreator.kagurabachicraft.combat.stability.StabilityOverheadStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class StabilityIndicatorRenderer {
	private static final String INTOX_STATUS_PREFIX = "intox:";
	private static final String SAND_STATUS_PREFIX = "sand:";
	private static final String GOLD_STATUS_PREFIX = "gold:";
	/**
	 * This prefix has no colon, so an id such as "gold_statue" never matches the "gold:" check and
	 * the order of the two checks does not matter.
	 */
	private static final String GOLD_STATUE_STATUS_PREFIX = "gold_statue";
	/**
	 * Measured in blocks above the top of the target's bounding box.
	 */
	private static final double BAR_VERTICAL_OFFSET = 1.2D;
	/**
	 * Bar geometry is in panel units, and one unit is 0.025 block, so the 64-wide border spans 1.6
	 * blocks centred on x = 0. The border covers y -2..8 and the fill covers y 1..5, an inset of 3
	 * units on each side.
	 */
	private static final float BAR_BORDER_X = -32.0F;
	private static final float BAR_BORDER_Y = -2.0F;
	private static final float BAR_BORDER_WIDTH = 64.0F;
	private static final float BAR_BORDER_HEIGHT = 10.0F;
	private static final float BAR_FILL_X = -29.0F;
	private static final float BAR_FILL_Y = 1.0F;
	private static final float BAR_FILL_WIDTH = 58.0F;
	private static final float BAR_FILL_HEIGHT = 4.0F;
	/**
	 * The health bar's border starts at -2 + 10 + 2 = 10.
	 */
	private static final float BAR_STACK_GAP = 2.0F;
	private static final int MAX_STATUS_LINES = 4;
	/**
	 * The first label is at y -15 and each further label sits 11 units higher, because negative
	 * panel y is upward after the flipped scale. A label's framed background spans -17..-6, which
	 * keeps it clear of the bar border at -2.
	 */
	private static final float STATUS_BASE_Y = -15.0F;
	private static final float STATUS_LINE_SPACING = 11.0F;

	private StabilityIndicatorRenderer() {
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		Player localPlayer = mc.player;
		if (localPlayer == null || mc.level == null) {
			return;
		}
		// This flag is read from the local player's persistent data. When it is off, no indicator
		// is drawn for any entity.
		if (!localPlayer.getPersistentData().getBoolean("kbc_combat_mode")) {
			return;
		}
		// Stale entries are pruned before iterating the shared snapshot map.
		ClientStabilityState.pruneInvalidEntries();
		// Compared against distanceToSqr, so 32 blocks becomes 1024 and no square root is needed.
		double maxDistanceSqr = 32.0D * 32.0D;
		for (Map.Entry<Integer, ClientStabilityState.StabilitySnapshot> entry : ClientStabilityState.entries()) {
			Entity entity = mc.level.getEntity(entry.getKey());
			if (!(entity instanceof LivingEntity target)) {
				continue;
			}
			if (target == localPlayer || !target.isAlive() || target.isSpectator()) {
				continue;
			}
			if (localPlayer.distanceToSqr(target) > maxDistanceSqr) {
				continue;
			}
			if (!localPlayer.hasLineOfSight(target)) {
				continue;
			}
			ClientStabilityState.StabilitySnapshot snapshot = entry.getValue();
			if (snapshot == null) {
				continue;
			}
			// Other players are shown only while their snapshot reports combat mode, and
			// non-player entities are shown regardless.
			if (target instanceof Player && !snapshot.inCombatMode) {
				continue;
			}
			renderIndicator(event, target, snapshot);
		}
	}

	private static void renderIndicator(RenderLevelStageEvent event, LivingEntity target, ClientStabilityState.StabilitySnapshot snapshot) {
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;
		PoseStack poseStack = event.getPoseStack();
		Vec3 cameraPos = event.getCamera().getPosition();
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		// Position is interpolated between the previous and current tick, so xOld 10, x 11 and
		// partialTick 0.25 give 10.25. y also adds the hitbox height plus BAR_VERTICAL_OFFSET.
		double x = target.xOld + (target.getX() - target.xOld) * partialTick;
		double y = target.yOld + (target.getY() - target.yOld) * partialTick + target.getBbHeight() + BAR_VERTICAL_OFFSET;
		double z = target.zOld + (target.getZ() - target.zOld) * partialTick;
		poseStack.pushPose();
		poseStack.translate(x - cameraPos.x, y - cameraPos.y, z - cameraPos.z);
		poseStack.mulPose(event.getCamera().rotation());
		// Rotating by the camera makes the panel face the viewer. The negative X and Y scale flips
		// panel axes so that positive y runs downward on screen, as font and GUI coordinates
		// expect.
		poseStack.scale(-0.025F, -0.025F, 0.025F);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableDepthTest();
		// Depth writes are also off, so the panel neither hides behind nor occludes geometry. Both
		// are restored at the end of the method.
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		// drawQuad emits position and colour vertices only, so it needs the position-colour shader
		// set here.
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		Matrix4f matrix = poseStack.last().pose();
		// Flooring the maximum at 1 avoids dividing by zero. A current value of 30 with a max of 0
		// gives 30/1, which clamps to 1.
		float stabilityMax = Math.max(1.0F, snapshot.maxStability);
		float stabilityRatio = Math.clamp(snapshot.currentStability / stabilityMax, 0.0F, 1.0F);
		float hpMax = Math.max(1.0F, target.getMaxHealth());
		float hpRatio = Math.clamp(target.getHealth() / hpMax, 0.0F, 1.0F);
		int stabilityFillBaseColor = snapshot.broken ? 0xFFE15050 : 0xFF30C9D7;
		int stabilityFillHighlightColor = snapshot.broken ? 0xB4FF9999 : 0xA0A3F8FF;
		drawStyledBar(matrix, BAR_BORDER_X, BAR_BORDER_Y, BAR_BORDER_WIDTH, BAR_BORDER_HEIGHT,
				BAR_FILL_X, BAR_FILL_Y, BAR_FILL_WIDTH, BAR_FILL_HEIGHT, stabilityRatio,
				stabilityFillBaseColor, stabilityFillHighlightColor);
		// The health bar reuses the stability bar's layout shifted down by border height plus gap,
		// giving border y 10 and fill y 1 + 12 = 13.
		float hpBorderY = BAR_BORDER_Y + BAR_BORDER_HEIGHT + BAR_STACK_GAP;
		float hpFillY = BAR_FILL_Y + BAR_BORDER_HEIGHT + BAR_STACK_GAP;
		drawStyledBar(matrix, BAR_BORDER_X, hpBorderY, BAR_BORDER_WIDTH, BAR_BORDER_HEIGHT,
				BAR_FILL_X, hpFillY, BAR_FILL_WIDTH, BAR_FILL_HEIGHT, hpRatio,
				0xFFE25B5B, 0xA0FFB0B0);
		MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
		// The packed full-brightness light value, so text is not darkened by the world lighting at
		// the target.
		int packedLight = 15728880;
		List<StatusLine> statusLines = collectStatusLines(snapshot);
		// Lines past the fourth are dropped. Index 0 is drawn lowest, nearest the bars.
		int renderedLines = Math.min(MAX_STATUS_LINES, statusLines.size());
		for (int index = 0; index < renderedLines; index++) {
			StatusLine statusLine = statusLines.get(index);
			float statusY = STATUS_BASE_Y - index * STATUS_LINE_SPACING;
			drawLabelWithBackground(font, statusLine.text(), statusY, statusLine.color(), matrix, bufferSource, packedLight);
		}
		// Text is flushed while depth test is still off, so labels draw through terrain like the
		// bars.
		bufferSource.endBatch();
		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
		poseStack.popPose();
	}

	/**
	 * Walks orderedStatusIds in order. Prefixed sand, intox and gold ids become "NAME xN",
	 * gold_statue becomes a fixed label, ids known to StabilityOverheadStatus use its label and
	 * colour, and anything else is upper-cased in grey. seen deduplicates by label text, so
	 * ["intox:2", "intox:2", "foo"] yields "INTOX x2" and "FOO". BREAK and TRUE_WOUND are added
	 * only when nothing else produced a line, and both can appear.
	 */
	private static List<StatusLine> collectStatusLines(ClientStabilityState.StabilitySnapshot snapshot) {
		List<StatusLine> statusLines = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		for (String statusId : snapshot.orderedStatusIds) {
			// A prefixed id with a zero, negative or unparseable count such as "sand:abc" produces
			// no line, and continue keeps it from reaching the generic upper-case case.
			if (statusId != null && statusId.startsWith(SAND_STATUS_PREFIX)) {
				int depth = parseSandDepth(statusId);
				if (depth > 0) {
					String token = "SAND x" + depth;
					if (seen.add(token)) {
						statusLines.add(new StatusLine(token, 0xFFB9D3FF));
					}
				}
				continue;
			}
			if (statusId != null && statusId.startsWith(INTOX_STATUS_PREFIX)) {
				int depth = parseIntoxDepth(statusId);
				if (depth > 0) {
					String token = "INTOX x" + depth;
					if (seen.add(token)) {
						statusLines.add(new StatusLine(token, 0xFFFF8FD1));
					}
				}
				continue;
			}
			if (statusId != null && statusId.startsWith(GOLD_STATUS_PREFIX)) {
				int depth = parseGoldDepth(statusId);
				if (depth > 0) {
					String token = "GOLD x" + depth;
					if (seen.add(token)) {
						statusLines.add(new StatusLine(token, 0xFFF0C86A));
					}
				}
				continue;
			}
			if (statusId != null && statusId.startsWith(GOLD_STATUE_STATUS_PREFIX)) {
				if (seen.add("GOLD STATUE")) {
					statusLines.add(new StatusLine("GOLD STATUE", 0xFFF0C86A));
				}
				continue;
			}
			StabilityOverheadStatus status = StabilityOverheadStatus.fromNetworkId(statusId);
			if (status != null) {
				if (seen.add(status.label())) {
					statusLines.add(new StatusLine(status.label(), status.color()));
				}
				continue;
			}
			// Null and blank ids are skipped only after the enum lookup has had its chance.
			if (statusId == null || statusId.isBlank()) {
				continue;
			}
			// Two different ids that upper-case to the same text are shown once, with the first
			// id's colour.
			String token = statusId.toUpperCase(Locale.ROOT);
			if (seen.add(token)) {
				statusLines.add(new StatusLine(token, 0xFFE0E0E0));
			}
		}
		if (statusLines.isEmpty()) {
			if (snapshot.broken) {
				statusLines.add(new StatusLine(StabilityOverheadStatus.BREAK.label(), StabilityOverheadStatus.BREAK.color()));
			}
			if (snapshot.trueWound) {
				statusLines.add(new StatusLine(StabilityOverheadStatus.TRUE_WOUND.label(), StabilityOverheadStatus.TRUE_WOUND.color()));
			}
		}
		return statusLines;
	}

	/**
	 * Parses the text after the prefix as a decimal int. Any runtime failure, such as a
	 * NumberFormatException, becomes 0, which the caller treats as "no line". "intox:-1" parses to
	 * -1 and is dropped by the depth > 0 check.
	 */
	private static int parseIntoxDepth(String statusId) {
		try {
			return Integer.parseInt(statusId.substring(INTOX_STATUS_PREFIX.length()));
		} catch (RuntimeException ignored) {
			return 0;
		}
	}

	private static int parseSandDepth(String statusId) {
		try {
			return Integer.parseInt(statusId.substring(SAND_STATUS_PREFIX.length()));
		} catch (RuntimeException ignored) {
			return 0;
		}
	}

	private static int parseGoldDepth(String statusId) {
		try {
			return Integer.parseInt(statusId.substring(GOLD_STATUS_PREFIX.length()));
		} catch (RuntimeException ignored) {
			return 0;
		}
	}

	private static void drawLabelWithBackground(Font font, String text, float y, int color,
			Matrix4f matrix, MultiBufferSource.BufferSource bufferSource, int packedLight) {
		// A copied matrix with X flipped back, so text reads left to right after the panel's
		// negative X scale while the bars' matrix stays unchanged.
		Matrix4f labelMatrix = new Matrix4f(matrix).scale(-1.0F, 1.0F, 1.0F);
		float textWidth = font.width(text);
		// Centres the text: a width of 40 gives x -20, a background from -22 that is 44 wide and 9
		// tall, and a 1-unit darker frame around it.
		float x = -textWidth / 2.0F;
		float bgX = x - 2.0F;
		float bgY = y - 1.0F;
		float bgWidth = textWidth + 4.0F;
		float bgHeight = 9.0F;
		drawQuad(labelMatrix, bgX - 1.0F, bgY - 1.0F, bgWidth + 2.0F, bgHeight + 2.0F, 0xD0000000);
		drawQuad(labelMatrix, bgX, bgY, bgWidth, bgHeight, 0xBE101010);
		// A background colour of 0 leaves the font's own background off, because the quads above
		// already provide one.
		font.drawInBatch(text, x, y, color, false, labelMatrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
	}

	private static void drawStyledBar(Matrix4f matrix, float borderX, float borderY, float borderWidth, float borderHeight,
			float fillX, float fillY, float fillWidth, float fillHeight, float ratio,
			int fillBaseColor, int fillHighlightColor) {
		// At a ratio of 0 the fill width is 0 and drawQuad skips it, so only the empty track
		// shows.
		float clampedRatio = Math.clamp(ratio, 0.0F, 1.0F);
		// The layers are drawn in order, each on top of the last: outer border, an inner panel
		// inset by 1, a frame around the fill area, the empty track, the filled part, then a
		// highlight over the fill's top half. A ratio of 0.5 gives a fill 29 units wide.
		drawQuad(matrix, borderX, borderY, borderWidth, borderHeight, 0xD8000000);
		drawQuad(matrix, borderX + 1.0F, borderY + 1.0F, borderWidth - 2.0F, borderHeight - 2.0F, 0xB8181818);
		drawQuad(matrix, fillX - 1.0F, fillY - 1.0F, fillWidth + 2.0F, fillHeight + 2.0F, 0xA6000000);
		drawQuad(matrix, fillX, fillY, fillWidth, fillHeight, 0xAA202020);
		drawQuad(matrix, fillX, fillY, fillWidth * clampedRatio, fillHeight, fillBaseColor);
		drawQuad(matrix, fillX, fillY, fillWidth * clampedRatio, fillHeight * 0.5F, fillHighlightColor);
	}

	/**
	 * Each call starts a fresh Tesselator buffer and draws it immediately, so quads appear in call
	 * order. Zero or negative sizes draw nothing.
	 */
	private static void drawQuad(Matrix4f matrix, float x, float y, float width, float height, int argb) {
		if (width <= 0.0F || height <= 0.0F) {
			return;
		}
		// Unpacks ARGB, so 0xD8000000 gives alpha 216/255 (about 0.85) and black.
		float a = ((argb >> 24) & 0xFF) / 255.0F;
		float r = ((argb >> 16) & 0xFF) / 255.0F;
		float g = ((argb >> 8) & 0xFF) / 255.0F;
		float b = (argb & 0xFF) / 255.0F;
		Tesselator tesselator = Tesselator.getInstance();
		BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		// Culling is disabled by renderIndicator, so the winding order does not decide visibility
		// even under the flipped matrices.
		buffer.addVertex(matrix, x, y + height, 0.0F).setColor(r, g, b, a);
		buffer.addVertex(matrix, x + width, y + height, 0.0F).setColor(r, g, b, a);
		buffer.addVertex(matrix, x + width, y, 0.0F).setColor(r, g, b, a);
		buffer.addVertex(matrix, x, y, 0.0F).setColor(r, g, b, a);
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	private record StatusLine(String text, int color) {
	}
}
