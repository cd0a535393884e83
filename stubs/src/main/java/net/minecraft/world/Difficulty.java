// Stand-in for the host (Minecraft 1.21.1): game difficulty.
package net.minecraft.world;

public enum Difficulty {
	/**
	 * Minecraft also has PEACEFUL, EASY and HARD.
	 */
	NORMAL
}
