/*
 * On a server-side use of the clan registry board, makes sure the player's progression is
 * initialised, then tells that player's client to open the lineage selection screen for the
 * board's position.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.network.client.OpenClanLineageSelectionScreenPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClanRegistryBoardService {
	private ClanRegistryBoardService() {
	}

	public static void handleBoardUse(Player player, BlockPos boardPos) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide())
			return;
		PlayerProgressionService.ensureInitialized(player);
		PacketDistributor.sendToPlayer(serverPlayer, new OpenClanLineageSelectionScreenPacket(boardPos));
	}
}
