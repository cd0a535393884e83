/*
 * Draws the local player's Magatsumi effect level, as amplifier plus one out of 10, in the
 * top-left corner before the GUI renders. It keeps the last known level on screen for a few render
 * events after the effect disappears, so a brief gap in the effect doesn't make the text flicker.
 * The two static fields carry that state from one frame to the next.
 */
package net.mcreator.kagurabachicraft.client.screens;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(value = Dist.CLIENT)
public class MagatsumiInfectionDebugOverlay {
	private static final int TEXT_COLOR = 0xFFE6D0FF;
	private static final int MISSING_GRACE_TICKS = 4;
	private static int missingTicks = 0;
	private static int cachedLevel = 0;

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Pre event) {
		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;
		if (player == null || mc.options.hideGui)
			return;

		MobEffectInstance effect = player.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
		if (effect != null) {
			cachedLevel = effect.getAmplifier() + 1;
			missingTicks = 0;
		} else if (cachedLevel <= 0 || missingTicks >= MISSING_GRACE_TICKS) {
			cachedLevel = 0;
			missingTicks = 0;
			return;
		} else {
			missingTicks++;
		}

		GuiGraphics guiGraphics = event.getGuiGraphics();
		guiGraphics.drawString(mc.font, "Magatsumi Infection: " + cachedLevel + "/10", 5, 5, TEXT_COLOR, true);
	}
}
