// Stand-in for the host (Minecraft 1.21.1): a vanilla packet for a listener of type T.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
