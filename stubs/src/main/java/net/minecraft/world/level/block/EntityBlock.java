// Stand-in for the host (Minecraft 1.21.1): a block that carries a block entity.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
	/** The block entity that the level keeps with the block where it is placed (none for the blocks the stand-in gives none). */
	@Nullable
	default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Vanilla declares this abstract, without default.
		return null;
	}
}
