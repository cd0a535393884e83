package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.progression.ClanRegistryBoardService;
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

/**
 * Board where a player picks a clan lineage; ClanRegistryBoardService opens the selection screen
 * for the user.
 */
public class ClanRegistryBoardBlock extends Block {
	public ClanRegistryBoardBlock() {
		// A single strength value sets both the break time and the blast resistance to 2.5.
		super(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.5f).sound(SoundType.WOOD));
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The client only reports success for the arm swing; the service runs on the server.
		if (level.isClientSide())
			return InteractionResult.SUCCESS;
		// Reached only on the server. The service gets the player who clicked and this board's
		// position.
		ClanRegistryBoardService.handleBoardUse(player, pos);
		// CONSUME ends handling of this click on the server without a second arm swing.
		return InteractionResult.CONSUME;
	}
}
