// Stand-in for the host (Minecraft 1.21.1): data shared by mobs spawned as a group
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
