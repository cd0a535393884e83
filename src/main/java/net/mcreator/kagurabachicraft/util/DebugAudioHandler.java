package net.mcreator.kagurabachicraft.util;

import javax.annotation.Nullable;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Debug Audio Handler
 * No-op method kept for compatibility with legacy call sites.
 */
@EventBusSubscriber
public class DebugAudioHandler {

	/**
	 * Legacy no-op entrypoint kept for compatibility.
	 */
	public static void execute() {
		execute((Event) null);
	}

	private static void execute(@Nullable Event event) {
		// No-op
	}

	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		execute(event);
	}
}
