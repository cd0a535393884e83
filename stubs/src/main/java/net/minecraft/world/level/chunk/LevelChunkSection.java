// Stand-in for the host (Minecraft 1.21.1): a 16-block-high part of a chunk column.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
	private int nonEmptyBlockCount;

	public void count(BlockState state) {
		if (!state.isAir())
			nonEmptyBlockCount++;
	}

	public boolean hasOnlyAir() {
		return nonEmptyBlockCount == 0;
	}
}
