// Stand-in for the host (Minecraft 1.21.1): spawn reasons
package net.minecraft.world.entity;

public enum MobSpawnType {
}
