// Stand-in for the host (Minecraft 1.21.1): living entity
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
