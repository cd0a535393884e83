/*
 * Empty server-bound payload that signals a clash quick-time-event press. The server handler
 * resolves the sending player on the main thread and passes that player to
 * ClashManager.onQTEInput, which decides what the press means.
 */
package net.mcreator.kagurabachicraft.network.clash;

import net.mcreator.kagurabachicraft.combat.clash.ClashManager;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClashQTEInputPacket() implements CustomPacketPayload {
	public static final Type<ClashQTEInputPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clash_qte_input"));
	/**
	 * Both codec halves are empty, so the payload carries no bytes and every decoded instance is
	 * equal. The packet type alone carries the meaning.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ClashQTEInputPacket> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, ClashQTEInputPacket message) -> {
		// No data to write
	}, (RegistryFriendlyByteBuf buffer) -> new ClashQTEInputPacket());

	@Override
	public Type<ClashQTEInputPacket> type() {
		return TYPE;
	}

	public static void handleData(final ClashQTEInputPacket message, final IPayloadContext context) {
		// Ignored unless it is received on the server side.
		if (!ModNetworking.isServerbound(context)) {
			return;
		}

		context.enqueueWork(() -> {
			ServerPlayer player = ModNetworking.serverPlayer(context);

			// Without a resolved server player no input is recorded.
			if (player == null) {
				return;
			}

			// Handle the player's QTE input
			ClashManager.onQTEInput(player);
		});
	}
}
