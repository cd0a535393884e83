/*
 * Sends a selected signature technique id from client to server. The string-only codec rebuilds
 * the record on arrival. The handler ignores anything not serverbound, then defers to the main
 * thread, looks up the sending player and hands the id to
 * SignatureTechniqueManager.onSelectorSelection without checking the id itself.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SignatureTechniqueSelectionPacket(String selectedTechniqueId) implements CustomPacketPayload {
	public static final Type<SignatureTechniqueSelectionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "signature_technique_selection"));

	public static final StreamCodec<FriendlyByteBuf, SignatureTechniqueSelectionPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> buf.writeUtf(packet.selectedTechniqueId),
			buf -> new SignatureTechniqueSelectionPacket(buf.readUtf()));

	@Override
	public Type<SignatureTechniqueSelectionPacket> type() {
		return TYPE;
	}

	public static void handle(SignatureTechniqueSelectionPacket message, IPayloadContext context) {
		if (!ModNetworking.isServerbound(context))
			return;

		// The player lookup and the manager call run inside enqueueWork, so they happen on the
		// main game thread rather than the network thread. A null player ends the task without
		// doing anything.
		context.enqueueWork(() -> {
			ServerPlayer serverPlayer = ModNetworking.serverPlayer(context);
			if (serverPlayer != null) {
				SignatureTechniqueManager.onSelectorSelection(serverPlayer, message.selectedTechniqueId);
			}
		});
	}
}
