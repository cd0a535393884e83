/*
 * Client-only subscriber that forwards every post-tick player event to the Tobimune client
 * handler; Dist.CLIENT keeps it from registering on a dedicated server.
 */
package net.mcreator.kagurabachicraft.sorcery;

import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneClientHandler;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class SorceryClientEventRouter {
	private SorceryClientEventRouter() {
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		TobimuneClientHandler.onPlayerTick(event);
	}
}
