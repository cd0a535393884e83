/*
 * Draws a combat debug panel in the top-left corner each frame. It shows the local player's power
 * percentage, adrenaline and fatigue bars, the power of a living entity under the crosshair, and
 * movement, style, rearm, clash and reaction state lines read from ClientHudState and
 * ClientCombatConditionState. It draws only while the player is alive, the GUI is visible, the
 * player's persistent "kbc_combat_mode" flag is set and overlayVerbose is on. Power comes from
 * ClientPowerState's synced value for the entity id, with PowerRatingHelper as the fallback.
 * drawPowerPanel first measures every line to size the background and border, then draws the rows
 * top-down with a running cursor, so measuring and drawing must stay in step.
 */
package net.mcreator.kagurabachicraft.client.screens;

import net.mcreator.kagurabachicraft.client.ui.ClientCombatConditionState;
import net.mcreator.kagurabachicraft.client.ui.ClientHudState;
import net.mcreator.kagurabachicraft.client.ui.ClientPowerState;
import net.mcreator.kagurabachicraft.combat.damage.PowerRatingHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(Dist.CLIENT)
public final class PowerHudOverlay {
	private static final int METER_BAR_WIDTH = 72;
	private static final int METER_BAR_HEIGHT = 4;
	private static final int METER_LABEL_GAP = 5;
	private static final int METER_VALUE_GAP = 5;

	/**
	 * This is the panel's top-left corner in GUI pixels. The border is drawn one pixel outside it.
	 */
	private static final int X = 6;
	private static final int Y = 6;

	private PowerHudOverlay() {
	}

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Pre event) {
		Minecraft minecraft = Minecraft.getInstance();
		Player localPlayer = minecraft.player;
		if (localPlayer == null || minecraft.options.hideGui || localPlayer.isDeadOrDying()) {
			return;
		}
		if (!localPlayer.getPersistentData().getBoolean("kbc_combat_mode")) {
			return;
		}
		if (!ClientHudState.overlayVerbose) {
			return;
		}

		ClientPowerState.pruneInvalidEntries();

		float selfPower = resolveDisplayedPower(localPlayer);
		float adrenaline = ClientCombatConditionState.getAdrenaline();
		float fatigue = ClientCombatConditionState.getFatigue();
		LivingEntity target = getCrosshairTarget(minecraft);
		// A value of -1 means no target. drawPowerPanel treats any negative power as no target and
		// leaves out the TARGET row.
		float targetPower = target != null ? resolveDisplayedPower(target) : -1.0F;
		drawPowerPanel(event.getGuiGraphics(), minecraft.font, selfPower, targetPower, adrenaline, fatigue, localPlayer.level().getGameTime());
	}

	private static LivingEntity getCrosshairTarget(Minecraft minecraft) {
		HitResult hitResult = minecraft.hitResult;
		// Block hits and misses both give null, so only an entity under the crosshair can become a
		// target.
		if (!(hitResult instanceof EntityHitResult entityHitResult)) {
			return null;
		}
		if (!(entityHitResult.getEntity() instanceof LivingEntity livingEntity)) {
			return null;
		}
		if (!livingEntity.isAlive() || livingEntity.isRemoved()) {
			return null;
		}
		return livingEntity;
	}

	private static float resolveDisplayedPower(LivingEntity entity) {
		Float syncedPower = ClientPowerState.getPowerPercent(entity.getId());
		// A synced value wins even when it is zero. The vanilla estimate is used only when nothing
		// has been synced for this entity id.
		if (syncedPower != null) {
			return syncedPower;
		}
		return PowerRatingHelper.calculateVanillaPowerPercent(entity);
	}

	private static void drawPowerPanel(GuiGraphics guiGraphics, Font font, float selfPower, float targetPower, float adrenaline, float fatigue, long gameTime) {
		String selfLabel = "SELF ";
		// The text is rounded but getPowerColor sees the raw float. So 99.6 shows as "100%" yet
		// takes the below-100 colour.
		String selfValue = Math.round(selfPower) + "%";
		String adrenalineLabel = Component.translatable("ui.kagurabachi_craft.condition.adrenaline_short").getString();
		String fatigueLabel = Component.translatable("ui.kagurabachi_craft.condition.fatigue_short").getString();
		String adrenalineValue = String.valueOf(Math.round(adrenaline));
		String fatigueValue = String.valueOf(Math.round(fatigue));
		String targetLabel = "TARGET ";
		String targetValue = Math.round(targetPower) + "%";
		boolean hasTarget = targetPower >= 0.0F;

		// ClientHudState stores these states as ints. Any value other than 1 or 2 falls through to
		// GROUND or OFF.
		String movementState = switch (ClientHudState.movementState) {
			case 1 -> "AIR";
			case 2 -> "WALL";
			default -> "GROUND";
		};
		String clashState = switch (ClientHudState.clashState) {
			case 1 -> "SYSTEM";
			case 2 -> "QTE";
			default -> "OFF";
		};
		String styleState = compactStyleLabel(ClientHudState.combatStyle);
		String rearmState = resolveRearmLabel();

		String compactLine1 = "State: " + movementState + "  Air: " + ClientHudState.airOptions + "/" + ClientHudState.airOptionsMax;
		String compactLine2 = "Style: " + styleState + "  Rearm: " + rearmState + "  Clash: " + clashState;

		String verboseLine1 = "Reaction: " + normalizeStateLabel(ClientHudState.reactionState) + "  Lock: " + formatTicks(ClientHudState.reactionLockTicks);
		String verboseLine2 = "Outcome: " + normalizeStateLabel(ClientHudState.reactionLastOutcome) + "  Style: " + normalizeStateLabel(ClientHudState.combatStyle);
		String verboseLine3 = "Interaction: " + normalizeStateLabel(ClientHudState.interactionState) + "  Cluster: " + Math.max(0, ClientHudState.interactionClusterSize) + (ClientHudState.interactionFallbackInferenceUsed ? "  Fallback" : "");
		String verboseLine4 = "Scene: " + normalizeStateLabel(ClientHudState.interactionScene) + "  Context: " + normalizeStateLabel(ClientHudState.sceneContext);
		String verboseLine5 = "Flow: " + normalizeStateLabel(ClientHudState.flowState) + "  Guard: " + Math.round(ClientCombatConditionState.getGuardStress());

		int lineHeight = 9;
		int lineGap = 2;
		int paddingX = 6;
		int paddingY = 5;
		int sectionGap = 3;

		int selfLineWidth = font.width(selfLabel) + font.width(selfValue);
		int meterLineWidth = Math.max(meterRowWidth(font, adrenalineLabel, adrenalineValue), meterRowWidth(font, fatigueLabel, fatigueValue));
		int targetLineWidth = hasTarget ? font.width(targetLabel) + font.width(targetValue) : 0;
		int contextLineWidth = Math.max(font.width(compactLine1), font.width(compactLine2));
		// The panel width is set by the widest line of every section, so one long state string
		// widens the whole panel.
		int verboseLineWidth = ClientHudState.overlayVerbose ? Math.max(Math.max(font.width(verboseLine1), font.width(verboseLine2)), Math.max(Math.max(font.width(verboseLine3), font.width(verboseLine4)), font.width(verboseLine5))) : 0;
		int contentWidth = Math.max(Math.max(selfLineWidth, meterLineWidth), Math.max(targetLineWidth, Math.max(contextLineWidth, verboseLineWidth)));
		int width = contentWidth + paddingX * 2;

		int baseLines = hasTarget ? 4 : 3;
		int contextLines = 2;
		int verboseLines = ClientHudState.overlayVerbose ? 5 : 0;
		// The height is padding, plus rows with gaps between them, plus section gaps. With a
		// target and verbose on: 10 + 36 + 6 + 3 + 18 + 2 + (3 + 45 + 8) = 131px; without a target
		// it is 120px.
		int height = paddingY * 2 + baseLines * lineHeight + (baseLines - 1) * lineGap + sectionGap + contextLines * lineHeight + (contextLines - 1) * lineGap + (ClientHudState.overlayVerbose ? sectionGap + verboseLines * lineHeight + (verboseLines - 1) * lineGap : 0);

		int x0 = X;
		int y0 = Y;
		int x1 = x0 + width;
		int y1 = y0 + height;

		guiGraphics.fill(x0, y0, x1, y1, 0xCC121722);
		// This lighter band covers only the upper half of the background and is at least 1px tall.
		guiGraphics.fill(x0, y0, x1, y0 + Math.max(1, height / 2), 0xAA1D2636);
		// The four 1px border strips sit just outside the x0..x1 and y0..y1 box, so they never
		// cover the text area.
		guiGraphics.fill(x0 - 1, y0 - 1, x1 + 1, y0, 0xD0DCE8FF);
		guiGraphics.fill(x0 - 1, y1, x1 + 1, y1 + 1, 0xD0DCE8FF);
		guiGraphics.fill(x0 - 1, y0, x0, y1, 0xD0DCE8FF);
		guiGraphics.fill(x1, y0, x1 + 1, y1, 0xD0DCE8FF);

		int textX = x0 + paddingX;
		int cursorY = y0 + paddingY;

		guiGraphics.drawString(font, selfLabel, textX, cursorY, 0xFFE9EDF6, true);
		guiGraphics.drawString(font, selfValue, textX + font.width(selfLabel), cursorY, getPowerColor(selfPower), true);
		cursorY += lineHeight + lineGap;

		drawMeterRow(guiGraphics, font, textX, cursorY, adrenalineLabel, adrenalineValue, adrenaline, getAdrenalineFillColor(adrenaline, gameTime));
		cursorY += lineHeight + lineGap;
		drawMeterRow(guiGraphics, font, textX, cursorY, fatigueLabel, fatigueValue, fatigue, getFatigueFillColor(fatigue));
		cursorY += lineHeight + lineGap;

		if (hasTarget) {
			guiGraphics.drawString(font, targetLabel, textX, cursorY, 0xFFC7D6E8, true);
			guiGraphics.drawString(font, targetValue, textX + font.width(targetLabel), cursorY, getPowerColor(targetPower), true);
			cursorY += lineHeight + lineGap;
		}

		// The cursor has already moved by lineGap after the last row. This adjustment makes the
		// net gap sectionGap, which matches the height formula.
		cursorY += sectionGap - lineGap;
		guiGraphics.drawString(font, compactLine1, textX, cursorY, 0xFFD9E3F2, false);
		cursorY += lineHeight + lineGap;
		guiGraphics.drawString(font, compactLine2, textX, cursorY, getCompactLine2Color(), false);

		if (ClientHudState.overlayVerbose) {
			// The verbose block starts lineHeight + sectionGap below compactLine2, the same
			// spacing the height formula reserves.
			cursorY += lineHeight + sectionGap;
			guiGraphics.drawString(font, verboseLine1, textX, cursorY, 0xFF9AD4FF, false);
			cursorY += lineHeight + lineGap;
			guiGraphics.drawString(font, verboseLine2, textX, cursorY, 0xFFB8C7D9, false);
			cursorY += lineHeight + lineGap;
			guiGraphics.drawString(font, verboseLine3, textX, cursorY, 0xFF8DE1C0, false);
			cursorY += lineHeight + lineGap;
			guiGraphics.drawString(font, verboseLine4, textX, cursorY, 0xFFE0C98C, false);
			cursorY += lineHeight + lineGap;
			guiGraphics.drawString(font, verboseLine5, textX, cursorY, 0xFFF09B7A, false);
		}
	}

	private static String resolveRearmLabel() {
		if (ClientHudState.airRearmTicks > 0) {
			// Ticks are converted to seconds at 20 per second, so 30 ticks shows "1.5s".
			// String.format uses the default locale, so the decimal separator follows it.
			return String.format("%.1fs", ClientHudState.airRearmTicks / 20.0F);
		}
		// With no cooldown left, the label reads READY only on the ground (state 0). In the air or
		// on a wall it shows "--".
		if (ClientHudState.movementState == 0) {
			return "READY";
		}
		return "--";
	}

	private static int getCompactLine2Color() {
		// The colour is chosen in priority order: a QTE clash beats a system clash, which beats an
		// active rearm cooldown.
		if (ClientHudState.clashState == 2) {
			return 0xFFFFD166;
		}
		if (ClientHudState.clashState == 1) {
			return 0xFF8BD0FF;
		}
		if (ClientHudState.airRearmTicks > 0) {
			return 0xFFFFAA44;
		}
		return 0xFFB8C7D9;
	}

	private static String normalizeStateLabel(String raw) {
		if (raw == null || raw.isBlank())
			return "NONE";
		return raw;
	}

	private static String compactStyleLabel(String styleRaw) {
		if (styleRaw == null || styleRaw.isBlank())
			return "HAND";
		return switch (styleRaw) {
			case "SHEATHED_KATANA" -> "SHEATHED";
			case "SWORD" -> "SWORD";
			case "DUAL_KATANA" -> "DUAL";
			default -> "HAND";
		};
	}

	private static String formatTicks(int ticks) {
		// Negative and zero lock values both show as "0".
		return ticks > 0 ? String.valueOf(ticks) : "0";
	}

	private static int getPowerColor(float power) {
		// Exactly 100 uses the neutral colour. Anything above or below it, including fractional
		// values, takes one of the other two colours.
		if (power > 100.0F) {
			return 0xFF68F08D;
		}
		if (power < 100.0F) {
			return 0xFFFF6B6B;
		}
		return 0xFFF2F2F2;
	}

	private static int meterRowWidth(Font font, String label, String value) {
		// This must mirror the offsets in drawMeterRow, or the measured width won't match what is
		// drawn.
		return font.width(label) + METER_LABEL_GAP + METER_BAR_WIDTH + METER_VALUE_GAP + font.width(value);
	}

	private static void drawMeterRow(GuiGraphics guiGraphics, Font font, int x, int y, String label, String value, float amount, int fillColor) {
		guiGraphics.drawString(font, label, x, y, 0xFFD9E3F2, false);
		int barX = x + font.width(label) + METER_LABEL_GAP;
		// This centres the bar on the text line: with a line height of 9 the bar starts (9 - 4) /
		// 2 = 2px down. It is never less than 1px.
		int barY = y + Math.max(1, (font.lineHeight - METER_BAR_HEIGHT) / 2);
		int barEndX = barX + METER_BAR_WIDTH;
		int valueX = barEndX + METER_VALUE_GAP;
		guiGraphics.fill(barX, barY, barEndX, barY + METER_BAR_HEIGHT, 0x55303B4E);
		// Amounts are on a 0 to 100 scale and clamped: 50 fills 36px, 150 fills the full 72px, and
		// negative values fill nothing.
		int filledWidth = Math.max(0, Math.min(METER_BAR_WIDTH, Math.round((amount / 100.0F) * METER_BAR_WIDTH)));
		if (filledWidth > 0) {
			guiGraphics.fill(barX, barY, barX + filledWidth, barY + METER_BAR_HEIGHT, fillColor);
		}
		guiGraphics.drawString(font, value, valueX, y, 0xFFF2F2F2, false);
	}

	private static int getAdrenalineFillColor(float adrenaline, long gameTime) {
		int base = 0xFFFF7A3A;
		if (adrenaline < 75.0F) {
			return base;
		}
		// At 75 or above the fill alternates every 6 game ticks: game time 0 to 5 uses the bright
		// colour and 6 to 11 the base colour.
		boolean pulse = ((gameTime / 6L) & 1L) == 0L;
		return pulse ? 0xFFFFB15A : base;
	}

	private static int getFatigueFillColor(float fatigue) {
		// The fatigue thresholds are checked from highest to lowest, so 80 takes the 75 colour and
		// not the 50 one.
		if (fatigue >= 75.0F) {
			return 0xFFC88745;
		}
		if (fatigue >= 50.0F) {
			return 0xFFD09A4C;
		}
		return 0xFFD8B469;
	}
}
