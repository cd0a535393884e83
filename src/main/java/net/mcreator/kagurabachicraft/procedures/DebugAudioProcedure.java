/*
 * Subscribes to server chat events and hands each one to execute, whose body is empty, so chat
 * messages pass through unchanged; the no-argument overload reaches the same empty body with a
 * null event.
 */
package net.mcreator.kagurabachicraft.procedures;

import javax.annotation.Nullable;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

@EventBusSubscriber
public class DebugAudioProcedure {
	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		execute(event);
	}

	public static void execute() {
		execute(null);
	}

	private static void execute(@Nullable Event event) {
	}
}
