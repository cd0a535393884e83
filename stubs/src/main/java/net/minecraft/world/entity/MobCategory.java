// Stand-in for the host (Minecraft 1.21.1): spawn categories of entity types
package net.minecraft.world.entity;

/**
 * The game's enum has more categories, each with a spawn cap.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
