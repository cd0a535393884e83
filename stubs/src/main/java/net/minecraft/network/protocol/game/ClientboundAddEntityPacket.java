// Stand-in for the host (Minecraft 1.21.1): tells the client an entity was added.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
	private final Entity entity;
	private final int data;

	public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
		this(entity, serverEntity, 0);
	}

	/**
	 * Ignores serverEntity, which Minecraft's packet reads position and rotation from.
	 */
	public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity, int data) {
		this.entity = entity;
		this.data = data;
	}

	public Entity getEntity() {
		return entity;
	}

	public int getData() {
		return data;
	}
}
