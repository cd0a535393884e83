/*
 * Server-to-client payload that tells clients whether a given player's Jikai awakening visual is
 * active. It encodes the player's UUID and a flag, and on receipt stores them in the client-side
 * visual state.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import java.util.UUID;

import net.mcreator.kagurabachicraft.client.ui.ClientJikaiVisualState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateJikaiAwakeningVisualPacket(UUID playerId, boolean active) implements CustomPacketPayload {
	public static final Type<UpdateJikaiAwakeningVisualPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_jikai_awakening_visual"));

	/**
	 * Writes the UUID and then the boolean; the decoder must read them in the same order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateJikaiAwakeningVisualPacket> STREAM_CODEC = StreamCodec.of(
			(buffer, packet) -> {
				buffer.writeUUID(packet.playerId);
				buffer.writeBoolean(packet.active);
			},
			buffer -> new UpdateJikaiAwakeningVisualPacket(buffer.readUUID(), buffer.readBoolean()));

	@Override
	public Type<UpdateJikaiAwakeningVisualPacket> type() {
		return TYPE;
	}

	/**
	 * Runs the state update through enqueueWork rather than on the network thread. The state is
	 * keyed by player UUID, so a client can track several players at once.
	 */
	public static void handleData(UpdateJikaiAwakeningVisualPacket message, IPayloadContext context) {
		context.enqueueWork(() -> ClientJikaiVisualState.setAwakeningActive(message.playerId, message.active));
	}
}
