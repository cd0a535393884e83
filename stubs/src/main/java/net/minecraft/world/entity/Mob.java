// Stand-in for the host (Minecraft 1.21.1): mob with goals
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
