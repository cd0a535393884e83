// Stand-in for the host (Minecraft 1.21.1): what handles vanilla packets.
package net.minecraft.network;

public interface PacketListener {
}
