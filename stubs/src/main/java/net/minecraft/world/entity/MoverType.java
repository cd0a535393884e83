// Stand-in for the host (Minecraft 1.21.1): causes of an entity move
package net.minecraft.world.entity;

/**
 * The game also has PLAYER, PISTON and shulker causes.
 */
public enum MoverType {
    SELF
}
