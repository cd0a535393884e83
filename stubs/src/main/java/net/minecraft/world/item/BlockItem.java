// Stand-in for the host (Minecraft 1.21.1): the item form of a block; used on a block face it places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
	}

	/**
	 * Places the block in the clicked position if that can be replaced, else against the clicked
	 * face; the place event fires after it is set (a cancelled event puts the old block back), and
	 * one item is used up unless the player is in creative mode.
	 */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		if (!level.getBlockState(pos).canBeReplaced())
			pos = pos.relative(context.getClickedFace());
		BlockState old = level.getBlockState(pos);
		if (!old.canBeReplaced())
			return InteractionResult.FAIL;
		// Always the default state, with no survival or entity-collision check, unlike Minecraft.
		BlockState placed = block.defaultBlockState();
		if (!level.setBlock(pos, placed, Block.UPDATE_ALL))
			return InteractionResult.FAIL;
		Player player = context.getPlayer();
		if (!level.isClientSide() && NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, player)).isCanceled()) {
			level.setBlock(pos, old, Block.UPDATE_ALL);
			return InteractionResult.FAIL;
		}
		if (player == null || !player.isCreative())
			context.getItemInHand().shrink(1);
		return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
	}
}
