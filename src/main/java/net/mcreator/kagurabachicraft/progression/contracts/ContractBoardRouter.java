/*
 * Server-side entry point for contract board blocks. handleUse sends a server player a packet that
 * opens the board screen for the board's faction, with an empty contract id and the block
 * position. When the client sends an action back, handleBoardAction first calls
 * isValidBoardInteraction, which checks that the player is within 8 blocks of the block's centre
 * and that the block at pos really is a board linked to the claimed faction. Only then does it
 * dispatch to the membership or progression services. typeForBlock and FactionBoardType supply the
 * faction ids that ContractDefinitions and ContractStateHelper also key on.
 */
package net.mcreator.kagurabachicraft.progression.contracts;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModBlocks;
import net.mcreator.kagurabachicraft.network.client.OpenContractBoardScreenPacket;
import net.mcreator.kagurabachicraft.progression.FactionMembershipService;
import net.mcreator.kagurabachicraft.progression.FactionProgressionService;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ContractBoardRouter {
	/**
	 * Compared against squared distance, so 64 allows at most 8 blocks from the block centre
	 * without taking a square root.
	 */
	private static final double MAX_BOARD_DISTANCE_SQUARED = 64D;

	private ContractBoardRouter() {
	}

	public static void handleUse(Player player, FactionBoardType boardType, BlockPos pos) {
		if (player instanceof ServerPlayer serverPlayer) {
			PacketDistributor.sendToPlayer(serverPlayer, new OpenContractBoardScreenPacket(boardType.factionId(), "", pos));
		}
	}

	public static boolean handleBoardAction(ServerPlayer player, String factionId, String contractId, ContractBoardAction action, BlockPos pos) {
		if (!isValidBoardInteraction(player, factionId, pos))
			return false;

		// Each branch returns the service's own success flag; a failed validation returns false
		// before any service runs.
		return switch (action) {
			case JOIN_FACTION -> FactionMembershipService.join(player, factionId);
			case ACCEPT_CONTRACT -> FactionProgressionService.acceptContract(player, factionId, contractId);
			case SUBMIT_ITEMS -> FactionProgressionService.submitContractItems(player, factionId);
			case ABANDON_CONTRACT -> FactionProgressionService.abandonContract(player, factionId);
		};
	}

	/**
	 * A null board type falls back to the Kamunabi faction id.
	 */
	public static String factionId(@Nullable FactionBoardType boardType) {
		if (boardType == null)
			return "kagurabachi_craft:kamunabi";
		return boardType.factionId();
	}

	public static boolean isValidBoardInteraction(ServerPlayer player, String factionId, BlockPos pos) {
		if (player == null || factionId == null || factionId.isBlank() || pos == null)
			return false;
		if (player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > MAX_BOARD_DISTANCE_SQUARED)
			return false;
		// The faction is taken from the block actually placed at pos, so a request naming a
		// different faction than that board's is rejected.
		FactionBoardType linked = typeForBlock(player.level().getBlockState(pos).getBlock());
		return linked != null && linked.factionId().equals(factionId);
	}

	@Nullable
	private static FactionBoardType typeForBlock(Block block) {
		// Two different blocks both open the Kamunabi board.
		if (block == KagurabachiCraftModBlocks.KAMUNABI_CONTRACT_BOARD.get() || block == KagurabachiCraftModBlocks.SORCERY_BUREAU_BOARD.get())
			return FactionBoardType.KAMUNABI;
		if (block == KagurabachiCraftModBlocks.HISHAKU_CONTRACT_BOARD.get())
			return FactionBoardType.HISHAKU;
		if (block == KagurabachiCraftModBlocks.TEAM_CHIHIRO_CONTRACT_BOARD.get())
			return FactionBoardType.TEAM_CHIHIRO;
		if (block == KagurabachiCraftModBlocks.MERCENARY_CONTRACT_BOARD.get())
			return FactionBoardType.MERCENARIES;
		return null;
	}

	public enum FactionBoardType {
		KAMUNABI("kagurabachi_craft:kamunabi"),
		HISHAKU("kagurabachi_craft:hishaku"),
		/**
		 * This spelling must match the faction id used by the Team Chihiro entries in
		 * ContractDefinitions, or forFaction would find none for this board.
		 */
		TEAM_CHIHIRO("kagurabachi_craft:team_chichiro"),
		MERCENARIES("kagurabachi_craft:mercenaries");

		private final String factionId;

		FactionBoardType(String factionId) {
			this.factionId = factionId;
		}

		public String factionId() {
			return factionId;
		}
	}
}
