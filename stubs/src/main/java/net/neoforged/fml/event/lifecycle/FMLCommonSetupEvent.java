// Stand-in for the host (NeoForge 1.21.1): common setup, fired on the mod bus after registration
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
