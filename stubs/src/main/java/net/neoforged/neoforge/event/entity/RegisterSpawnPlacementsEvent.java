// Stand-in for the host (NeoForge 1.21.1): fired on the mod bus so mods give their entities spawn rules
package net.neoforged.neoforge.event.entity;

import net.neoforged.bus.api.Event;

/**
 * No register method, unlike NeoForge.
 */
public class RegisterSpawnPlacementsEvent extends Event {
}
