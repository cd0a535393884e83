// Stand-in for the host (NeoForge 1.21.1): mod-bus event to add HUD layers (the mod registers none).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * No registration methods, unlike NeoForge.
 */
public class RegisterGuiLayersEvent extends Event {
}
