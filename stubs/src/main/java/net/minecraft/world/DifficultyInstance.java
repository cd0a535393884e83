// Stand-in for the host (Minecraft 1.21.1): the difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
	private final Difficulty base;
	private final long levelTime;

	public DifficultyInstance(Difficulty base, long levelTime) {
		this.base = base;
		this.levelTime = levelTime;
	}

	public Difficulty getDifficulty() {
		return base;
	}
}
