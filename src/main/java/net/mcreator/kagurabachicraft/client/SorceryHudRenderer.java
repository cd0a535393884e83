/*
 * Draws a row of six sorcery ability icons just left of the hotbar before the GUI renders, but
 * only while the player is alive, has the "CombatMode" flag in persistent data, and the registry
 * yields a handler with HUD info for the client's current sorcery type. Each slot's cooldown tick
 * and usable flag come from ClientSorceryState, and drawAbilityIcon turns them into a tint, a
 * charge bar or a cooldown countdown. The first two slots share one charge timer, and the first
 * three also need sorcery mode to be active to count as usable.
 */
package net.mcreator.kagurabachicraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(Dist.CLIENT)
public class SorceryHudRenderer {

	@SubscribeEvent(priority = EventPriority.NORMAL)
	public static void onRenderGui(RenderGuiEvent.Pre event) {
		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;

		if (mc.options.hideGui || mc.level == null || player == null || player.isDeadOrDying() || !player.getPersistentData().getBoolean("CombatMode")) {
			return;
		}

		ISorcery handler = SorceryRegistry.get(ClientSorceryState.sorceryType);
		if (handler == null) {
			return;
		}

		SorceryHudInfo hudInfo = handler.getHudInfo();
		if (hudInfo == null) {
			return;
		}

		GuiGraphics guiGraphics = event.getGuiGraphics();
		long currentTime = mc.level.getGameTime();

		// Положение HUD: слева от хотбара
        int HUD_WIDTH = 120; // Будет единым для всех
		// The vanilla hotbar is 182 wide and centred, so 91 is its half width; the row ends 5
		// pixels before it. With a GUI width of 480, hudX = 240 - 91 - 120 - 5 = 24, and six slots
		// 20 apart fill the 120 pixels.
		int hudX = (guiGraphics.guiWidth() / 2) - 91 - HUD_WIDTH - 5;
		int hudY = guiGraphics.guiHeight() - 22;

		// A start tick of 0 means no charge is running, so chargeDuration stays 0.
		boolean isCharging = ClientSorceryState.sorceryChargeStartTick > 0;
		long chargeDuration = isCharging ? currentTime - ClientSorceryState.sorceryChargeStartTick : 0;
		boolean isEnabled = ClientSorceryState.isSorceryModeActive;

		// Рисуем ячейки HUD
		drawAbilityIcon(guiGraphics, hudInfo.getPrimaryIcon(), hudX, hudY, ClientSorceryState.sorceryPrimaryReadyTick, ClientSorceryState.sorceryPrimaryCanUse && isEnabled, currentTime, isCharging,
				chargeDuration);
		drawAbilityIcon(guiGraphics, hudInfo.getSecondaryIcon(), hudX + 20, hudY, ClientSorceryState.sorcerySecondaryReadyTick, ClientSorceryState.sorcerySecondaryCanUse && isEnabled, currentTime,
				isCharging, chargeDuration);
		drawAbilityIcon(guiGraphics, hudInfo.getUtilityIcon(), hudX + 40, hudY, ClientSorceryState.sorceryUtilityReadyTick, ClientSorceryState.sorceryUtilityCanUse && isEnabled, currentTime, false, 0);
		// These last three slots use their usable flags as they are, without isEnabled, so they
		// can show as usable while sorcery mode is off.
		drawAbilityIcon(guiGraphics, hudInfo.getSpecialIcon(), hudX + 60, hudY, ClientSorceryState.sorcerySpecialReadyTick, ClientSorceryState.sorcerySpecialCanUse, currentTime, false, 0);
		drawAbilityIcon(guiGraphics, hudInfo.getSupportive1Icon(), hudX + 80, hudY, ClientSorceryState.sorcerySupportive1ReadyTick, ClientSorceryState.sorcerySupportive1CanUse, currentTime, false, 0);
		drawAbilityIcon(guiGraphics, hudInfo.getSupportive2Icon(), hudX + 100, hudY, ClientSorceryState.sorcerySupportive2ReadyTick, ClientSorceryState.sorcerySupportive2CanUse, currentTime, false, 0);
	}

	/**
	 * Вспомогательный метод для отрисовки одной иконки
	 */
	private static void drawAbilityIcon(GuiGraphics guiGraphics, ItemStack icon, int x, int y, long readyTick, boolean canUse, long currentTime, boolean isCharging, long chargeDuration) {
		// Returning before pushPose keeps the push in step with the pop in the finally block.
		if (icon == null || icon.isEmpty())
			return;

		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();
		RenderSystem.enableBlend();

		try {
			Font font = Minecraft.getInstance().font;
			// For example, readyTick 1000 at game time 950 leaves 50 ticks, which is 2.5 seconds
			// of cooldown; zero or less means ready.
			long remainingTicks = readyTick - currentTime;
			boolean isReady = remainingTicks <= 0;
			if (isReady && canUse) {
				RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
			} else if (isReady && !canUse) {
				if (!ClientSorceryState.isSorceryModeActive) {
					// Ready but unusable shows grey while sorcery mode is off, and a red pulse
					// while it is on.
					RenderSystem.setShaderColor(0.3F, 0.3F, 0.3F, 0.8F);
				} else {
					// The abs(sin) keeps pulse between 0.6 and 1.0, so green and blue dip while
					// red stays full.
					float pulse = (float) (0.6F + Math.abs(Math.sin(currentTime * 0.25F)) * 0.4F);
					RenderSystem.setShaderColor(1.0F, pulse, pulse, 1.0F);
				}
			} else {
				RenderSystem.setShaderColor(0.5F, 0.5F, 0.5F, 0.7F);
			}

			guiGraphics.renderItem(icon, x, y);
			guiGraphics.renderItemDecorations(font, icon, x, y);
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

			if (isReady && isCharging) {
				// The charge fills over 60 ticks: 30 ticks gives progress 0.5, a bar 8 pixels high
				// from y + 8 to y + 16, filling from the bottom.
				float progress = Mth.clamp(chargeDuration / 60.0F, 0.0F, 1.0F);
				int progressHeight = Mth.ceil(16 * progress);
				int progressY = y + 16 - progressHeight;
				int color = progress >= 1.0F ? 0xAAFF5555 : 0xAAFFFFFF;
				guiGraphics.fill(x, progressY, x + 16, y + 16, color);
				if (progress >= 1.0F) {
					float pulse = (float) (0.85 + Math.sin(currentTime * 0.4) * 0.15);
					RenderSystem.setShaderColor(1.0F, pulse, pulse, 1.0F);
				}
			} else if (!isReady) {
				poseStack.pushPose();
				// Raising z by 200 draws the countdown above the item model.
				poseStack.translate(0, 0, 200); // Небольшое смещение для кулдауна
				float seconds = remainingTicks / 20.0F;
				// Above 10 seconds whole seconds are shown (12.4 gives "12"); at or below, one
				// decimal ("2.5"), with the decimal mark taken from the default locale.
				String cooldownText = seconds > 10 ? String.valueOf((int) seconds) : String.format("%.1f", seconds);
				int textWidth = font.width(cooldownText);
				// Centres the text on the 16-pixel icon, whose middle is x + 8.
				int textX = x + 8 - textWidth / 2;
				int textY = y + 4;
				guiGraphics.drawString(font, cooldownText, textX, textY, 0xFFFFFFFF, true);
				poseStack.popPose(); // Возвращаем матрицу
			}

		} finally {
			RenderSystem.disableBlend();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
			poseStack.popPose(); // Восстанавливаем исходную матрицу
		}
	}
}
