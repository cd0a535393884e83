// Stand-in for the host (Minecraft 1.21.1): entity type
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
