// Stand-in for the host (Minecraft 1.21.1): pathfinding mob
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
