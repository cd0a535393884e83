// Stand-in for the host (NeoForge 1.21.1): fired before (Pre) and after (Post) each client tick, by Minecraft.tick().
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
