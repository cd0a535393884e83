/*
 * Carries one player's Sumika visual flags, whether the special and the awakening are active, to
 * the client. There handleData stores them in ClientSumikaVisualState, keyed by the player's UUID.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika;

import java.util.UUID;

import net.mcreator.kagurabachicraft.client.ui.ClientSumikaVisualState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateSumikaVisualPacket(UUID playerId, boolean specialActive, boolean awakeningActive) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<UpdateSumikaVisualPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_sumika_visual"));

	/**
	 * The writer and the reader must keep the same field order, UUID then special then awakening,
	 * because the two booleans carry no labels in the buffer.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSumikaVisualPacket> STREAM_CODEC = StreamCodec.of((buf, msg) -> {
		buf.writeUUID(msg.playerId);
		buf.writeBoolean(msg.specialActive);
		buf.writeBoolean(msg.awakeningActive);
	}, buf -> new UpdateSumikaVisualPacket(buf.readUUID(), buf.readBoolean(), buf.readBoolean()));

	@Override
	public CustomPacketPayload.Type<UpdateSumikaVisualPacket> type() {
		return TYPE;
	}

	public static void handleData(UpdateSumikaVisualPacket msg, IPayloadContext context) {
		// enqueueWork moves the state update onto the main thread instead of running it on the
		// network thread.
		context.enqueueWork(() -> ClientSumikaVisualState.setState(msg.playerId(), msg.specialActive(), msg.awakeningActive()));
	}
}
