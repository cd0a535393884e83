// Stand-in for the host (Minecraft 1.21.1): the block entity of a spawner block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
	public SpawnerBlockEntity(BlockPos pos, BlockState blockState) {
		super(pos, blockState);
	}
}
