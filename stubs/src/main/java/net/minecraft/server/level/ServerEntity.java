// Stand-in for the host (Minecraft 1.21.1): the server's tracker of one entity for clients.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerEntity {
	private final Entity entity;

	public ServerEntity(Entity entity) {
		this.entity = entity;
	}
}
