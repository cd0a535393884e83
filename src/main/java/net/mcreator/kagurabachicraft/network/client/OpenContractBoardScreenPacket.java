/*
 * Client-bound payload that opens the contract board screen for a faction, a preselected contract
 * and the board's block position. The two strings and the BlockPos are written and read in the
 * same order. The client handler builds the screen from them on the main thread.
 */
package net.mcreator.kagurabachicraft.network.client;

import net.mcreator.kagurabachicraft.client.screens.ContractBoardScreen;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenContractBoardScreenPacket(String factionId, String selectedContractId,
		BlockPos boardPos) implements CustomPacketPayload {

	public static final Type<OpenContractBoardScreenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "open_contract_board_screen"));
	/**
	 * The decoder must read in write order: faction id, then selected contract id, then board
	 * position. Reordering the two strings would swap them silently, because both have the same
	 * type.
	 */
	public static final StreamCodec<FriendlyByteBuf, OpenContractBoardScreenPacket> STREAM_CODEC = StreamCodec.of(
		(buffer, packet) -> {
			buffer.writeUtf(packet.factionId);
			buffer.writeUtf(packet.selectedContractId);
			buffer.writeBlockPos(packet.boardPos);
		},
		buffer -> new OpenContractBoardScreenPacket(buffer.readUtf(), buffer.readUtf(), buffer.readBlockPos()));

	@Override
	public Type<OpenContractBoardScreenPacket> type() {
		return TYPE;
	}

	public static void handle(OpenContractBoardScreenPacket packet, IPayloadContext context) {
		if (!ModNetworking.isClientbound(context)) {
			return;
		}

		context.enqueueWork(() -> {
			Minecraft client = Minecraft.getInstance();
			// Without a local player the screen is not opened.
			if (client.player == null) {
				return;
			}

			// Unlike the lineage and origin packets, this makes no check for an already open
			// screen. Each packet replaces whatever screen is showing, including an existing
			// contract board.
			client.setScreen(new ContractBoardScreen(packet.factionId, packet.selectedContractId, packet.boardPos));
		});
	}
}
