// Stand-in for the host (NeoForge 1.21.1): the items and experience a broken block drops
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockDropsEvent extends BlockEvent implements ICancellableEvent {
	private final List<ItemEntity> drops;
	private int droppedExperience;

	public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, List<ItemEntity> drops, int droppedExperience) {
		super(level, pos, state);
		this.drops = drops;
		this.droppedExperience = droppedExperience;
	}

	@Override
	public ServerLevel getLevel() {
		return (ServerLevel) super.getLevel();
	}

	public List<ItemEntity> getDrops() {
		return drops;
	}

	public void setDroppedExperience(int droppedExperience) {
		this.droppedExperience = droppedExperience;
	}
}
