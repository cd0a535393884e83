/*
 * Base class for wooden contract-board blocks. A server-side empty-hand use is passed to
 * ContractBoardRouter.handleUse together with the clicked position and a board type fixed by each
 * subclass. Subclasses supply only the map colour and that board type.
 */
package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardRouter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class FactionContractBoardBlock extends Block {
	/**
	 * Set once in the constructor; it selects which board the router serves for this block.
	 */
	private final ContractBoardRouter.FactionBoardType boardType;

	protected FactionContractBoardBlock(MapColor mapColor, ContractBoardRouter.FactionBoardType boardType) {
		super(BlockBehaviour.Properties.of().mapColor(mapColor).strength(2.5f).sound(SoundType.WOOD));
		this.boardType = boardType;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The router is only called on the server; the client just returns success.
		if (level.isClientSide())
			return InteractionResult.SUCCESS;
		ContractBoardRouter.handleUse(player, boardType, pos);
		return InteractionResult.CONSUME;
	}
}
