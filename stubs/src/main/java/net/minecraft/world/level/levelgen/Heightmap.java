// Stand-in for the host (Minecraft 1.21.1): which blocks count for the top height of a column.
package net.minecraft.world.level.levelgen;

public class Heightmap {
	public enum Types {
		/** The highest block that blocks motion or holds fluid. */
		MOTION_BLOCKING
	}
}
