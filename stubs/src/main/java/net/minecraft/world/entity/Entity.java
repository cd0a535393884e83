// Stand-in for the host (Minecraft 1.21.1): base entity
package net.minecraft.world.entity;

public abstract class Entity {
}
