/*
 * Draws the adaptation panel every frame from the client-side adaptation state. render places the
 * panel beside the hotbar, then draws a segmented wheel of turns, a status badge and the text
 * rows; the phenomenon catalog turns the locked and last-contact ids into translation keys. The
 * wheel and the badge both read the same state snapshot and the level's game time, so their
 * cooldown display agrees within a frame.
 */
package net.mcreator.kagurabachicraft.client.screens;

import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.ui.ClientAdaptationState;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(Dist.CLIENT)
public final class AdaptationHudOverlay {
	private AdaptationHudOverlay() {
	}

	@SubscribeEvent(priority = EventPriority.NORMAL)
	public static void onRenderGui(RenderGuiEvent.Pre event) {
		// RenderGuiEvent.Pre fires before the GUI layers, so vanilla elements such as chat draw
		// over this panel.
		render(event.getGuiGraphics());
	}

	public static void render(GuiGraphics gui) {
		Minecraft mc = Minecraft.getInstance();
		// Nothing is drawn without a player and level, or when the state is missing or inactive.
		if (mc.player == null || mc.level == null)
			return;
		ClientAdaptationState.VisualState state = ClientAdaptationState.getLocal();
		if (state == null || !state.active())
			return;

		int panelWidth = 184;
		int panelHeight = 62;
		int hotbarStartX = gui.guiWidth() / 2 - 91;
		// The panel sits 58 px left of the 182-px hotbar, clamped to an 8-px margin: at gui width
		// 854 the hotbar starts at 336, so x = 336 - 242 = 94; at width 480 the result would be
		// -93, so x becomes 8.
		int x = Math.max(8, hotbarStartX - panelWidth - 58);
		int y = gui.guiHeight() - panelHeight - 50;
		// With chat open, the panel moves up to stay 8 px above the chat box when that position is
		// higher.
		if (mc.screen instanceof ChatScreen) {
			int chatHeight = mc.gui.getChat().getHeight();
			y = Math.min(y, gui.guiHeight() - chatHeight - panelHeight - 8);
		}

		gui.fill(x, y, x + panelWidth, y + panelHeight, 0xB0111318);
		gui.fill(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, 0xD41B2028);

		long now = mc.level.getGameTime();
		drawWheel(gui, x + 20, y + 29, state, now);
		gui.drawString(mc.font, Component.translatable(resolveBadgeKey(state, now)), x + 44, y + 6, 0xFFE8D7A3, false);

		AdaptationPhenomenonCatalog.Phenomenon locked = AdaptationPhenomenonCatalog.get(state.lockedId());
		AdaptationPhenomenonCatalog.Phenomenon last = AdaptationPhenomenonCatalog.get(state.lastContactId());
		// A locked phenomenon wins over the last contact; its progress row uses the catalog's
		// required turns, while the wheel uses the state's own count.
		if (locked != null) {
			gui.drawString(mc.font, fitText(mc, Component.translatable(locked.displayNameKey()), panelWidth - 54), x + 44, y + 18, 0xFFF6F2E7, false);
			gui.drawString(mc.font, fitText(mc, Component.translatable(locked.sorceryDisplayNameKey()), panelWidth - 54), x + 44, y + 29, 0xFF65F0F6, false);
			gui.drawString(mc.font, fitText(mc, Component.translatable(locked.difficulty().labelKey(), state.turns(), locked.requiredTurns()), panelWidth - 54), x + 44, y + 40, 0xFFCDBE8A, false);
		} else if (last != null) {
			gui.drawString(mc.font, Component.translatable("ui.kagurabachi_craft.adaptation.last_contact"), x + 44, y + 18, 0xFFC9D1DA, false);
			gui.drawString(mc.font, fitText(mc, Component.translatable(last.displayNameKey()), panelWidth - 54), x + 44, y + 29, 0xFFF6F2E7, false);
			gui.drawString(mc.font, fitText(mc, Component.translatable(last.sorceryDisplayNameKey()), panelWidth - 54), x + 44, y + 40, 0xFF65F0F6, false);
		} else {
			gui.drawString(mc.font, Component.translatable("ui.kagurabachi_craft.adaptation.no_target"), x + 44, y + 24, 0xFFB8BDC7, false);
		}
		gui.drawString(mc.font, fitText(mc, Component.translatable(state.swordDrawn()
				? "ui.kagurabachi_craft.adaptation.sword_drawn"
				: "ui.kagurabachi_craft.adaptation.sword_sheathed"), panelWidth - 54), x + 44, y + 51, 0xFFD5DADF, false);
	}

	private static void drawWheel(GuiGraphics gui, int centerX, int centerY, ClientAdaptationState.VisualState state, long now) {
		// Zero or fewer than four required turns still gives four segments; with 6 required, the
		// spokes sit 60 degrees apart, starting at the top and going clockwise because screen y
		// grows downward.
		int segments = Math.max(4, state.requiredTurns() > 0 ? state.requiredTurns() : 4);
		// Remaining ticks divided by 100 and clamped: 50 ticks left gives 0.5 and a 14-px bar, and
		// 100 or more fills all 28 px.
		float cooldownRatio = state.nextTurnReadyTick() > now ? Mth.clamp((state.nextTurnReadyTick() - now) / 100.0F, 0.0F, 1.0F) : 0.0F;
		for (int i = 0; i < segments; i++) {
			double angle = Math.toRadians(-90.0 + i * (360.0 / segments));
			int px = centerX + (int) (Math.cos(angle) * 13.0);
			int py = centerY + (int) (Math.sin(angle) * 13.0);
			boolean lit = i < state.turns();
			int color = lit ? isAdapted(state) ? 0xFFE0D49A : 0xFF9FD2D9 : 0xFF3B4653;
			gui.pose().pushPose();
			gui.pose().translate(px, py, 0.0F);
			// A quarter turn added to the angle aligns the vertical 2x8 rect with the radius, so
			// each segment is drawn as a spoke.
			gui.pose().mulPose(Axis.ZP.rotation((float) angle + (float) Math.PI / 2.0F));
			gui.fill(-1, -4, 1, 4, color);
			gui.pose().popPose();
		}
		gui.fill(centerX - 4, centerY - 4, centerX + 4, centerY + 4, 0xFFBCA66B);
		if (cooldownRatio > 0.0F) {
			int height = Math.max(1, Math.round(28.0F * cooldownRatio));
			gui.fill(centerX + 16, centerY + 14 - height, centerX + 18, centerY + 14, 0xCCF2BF77);
		}
	}

	/**
	 * The badge is chosen in priority order: adapted, then no lock (no target, or detected by a
	 * last contact), then cooldown, then locked.
	 */
	private static String resolveBadgeKey(ClientAdaptationState.VisualState state, long now) {
		if (isAdapted(state))
			return "ui.kagurabachi_craft.adaptation.badge.adapted";
		if (state.lockedId().isEmpty()) {
			if (state.lastContactId().isEmpty())
				return "ui.kagurabachi_craft.adaptation.badge.no_target";
			return "ui.kagurabachi_craft.adaptation.badge.detected";
		}
		if (state.nextTurnReadyTick() > now)
			return "ui.kagurabachi_craft.adaptation.badge.cooldown";
		return "ui.kagurabachi_craft.adaptation.badge.locked";
	}

	private static boolean isAdapted(ClientAdaptationState.VisualState state) {
		return state.requiredTurns() > 0 && state.turns() >= state.requiredTurns();
	}

	/**
	 * With the 130-px rows (panel width 184 minus 54), an overlong string is cut to 130 px minus
	 * the ellipsis width, then the ellipsis is appended.
	 */
	private static String fitText(Minecraft mc, Component component, int maxWidth) {
		String text = component.getString();
		if (mc.font.width(text) <= maxWidth)
			return text;
		String ellipsis = "...";
		int trimmedWidth = Math.max(0, maxWidth - mc.font.width(ellipsis));
		return mc.font.plainSubstrByWidth(text, trimmedWidth) + ellipsis;
	}
}
