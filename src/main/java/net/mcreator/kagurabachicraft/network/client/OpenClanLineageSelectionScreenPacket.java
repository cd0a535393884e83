/*
 * Client-bound payload that opens the clan lineage selection screen for a board at a given block
 * position. The codec carries only that BlockPos. On the main thread, the client handler opens the
 * screen with it unless such a screen is already showing.
 */
package net.mcreator.kagurabachicraft.network.client;

import net.mcreator.kagurabachicraft.client.screens.ClanLineageSelectionScreen;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenClanLineageSelectionScreenPacket(BlockPos boardPos) implements CustomPacketPayload {

	public static final Type<OpenClanLineageSelectionScreenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "open_clan_lineage_selection_screen"));
	/**
	 * The codec is typed on FriendlyByteBuf because writeBlockPos and readBlockPos need nothing
	 * beyond it.
	 */
	public static final StreamCodec<FriendlyByteBuf, OpenClanLineageSelectionScreenPacket> STREAM_CODEC = StreamCodec.of(
		(buffer, packet) -> buffer.writeBlockPos(packet.boardPos),
		buffer -> new OpenClanLineageSelectionScreenPacket(buffer.readBlockPos())
	);

	@Override
	public Type<OpenClanLineageSelectionScreenPacket> type() {
		return TYPE;
	}

	public static void handle(OpenClanLineageSelectionScreenPacket packet, IPayloadContext context) {
		if (!ModNetworking.isClientbound(context)) {
			return;
		}

		context.enqueueWork(() -> {
			Minecraft client = Minecraft.getInstance();
			// Without a local player the screen is not opened.
			if (client.player == null) {
				return;
			}

			// Skipping when this screen is already open keeps a repeated packet from replacing it
			// and losing its current state, including the board position it was opened with.
			if (!(client.screen instanceof ClanLineageSelectionScreen)) {
				client.setScreen(new ClanLineageSelectionScreen(packet.boardPos));
			}
		});
	}
}
