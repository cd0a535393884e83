// Stand-in for the host (Minecraft 1.21.1): reasons an entity was spawned
package net.minecraft.world.entity;

/**
 * The game has more reasons, such as BREEDING and CONVERSION.
 */
public enum MobSpawnType {
    NATURAL,
    SPAWNER,
    TRIAL_SPAWNER,
    SPAWN_EGG,
    COMMAND,
    MOB_SUMMONED,
    BUCKET,
    DISPENSER;

    public static boolean isSpawner(MobSpawnType type) {
        return type == SPAWNER || type == TRIAL_SPAWNER;
    }
}
