// Stand-in for the host (Minecraft 1.21.1): a level's time and rules as the level reports them.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

public interface LevelData {
	long getGameTime();

	long getDayTime();

	GameRules getGameRules();
}
