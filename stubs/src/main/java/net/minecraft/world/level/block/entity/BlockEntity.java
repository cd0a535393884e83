// Stand-in for the host (Minecraft 1.21.1): extra data a block keeps at its position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
	protected final BlockPos worldPosition;

	protected BlockEntity(BlockPos pos, BlockState blockState) {
		// Unlike vanilla, the state isn't kept.
		this.worldPosition = pos.immutable();
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}
}
