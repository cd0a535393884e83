// Stand-in for the host (Minecraft 1.21.1): a mob that walks by navigation
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * The game's class also scores walk targets for wandering goals.
 */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
