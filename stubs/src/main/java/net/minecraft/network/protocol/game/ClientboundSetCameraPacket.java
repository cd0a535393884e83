// Stand-in for the host (Minecraft 1.21.1): sets the entity the client's camera follows.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetCameraPacket(Entity camera) implements Packet<ClientGamePacketListener> {
}
