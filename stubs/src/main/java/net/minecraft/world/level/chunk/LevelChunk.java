// Stand-in for the host (Minecraft 1.21.1): a chunk column of a level, as read from the level's block map.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
	private final Level level;
	private final ChunkPos pos;
	private final LevelChunkSection[] sections;
	private final Map<BlockPos, BlockEntity> blockEntities;

	public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections, Map<BlockPos, BlockEntity> blockEntities) {
		this.level = level;
		this.pos = pos;
		this.sections = sections;
		this.blockEntities = blockEntities;
	}

	public Level getLevel() {
		return level;
	}

	public ChunkPos getPos() {
		return pos;
	}

	public LevelChunkSection[] getSections() {
		return sections;
	}

	public Map<BlockPos, BlockEntity> getBlockEntities() {
		return blockEntities;
	}
}
