// Stand-in for the host (Minecraft 1.21.1): the difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
	private final long levelTime;

	public DifficultyInstance(Difficulty base, long levelTime) {
		// Base is ignored here, unlike Minecraft.
		this.levelTime = levelTime;
	}
}
