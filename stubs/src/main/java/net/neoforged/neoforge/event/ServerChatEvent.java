// Stand-in for the host (NeoForge 1.21.1): a player sent a chat line to the server; cancelling drops it
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Carries no player or message, unlike NeoForge.
 */
public class ServerChatEvent extends Event implements ICancellableEvent {
}
