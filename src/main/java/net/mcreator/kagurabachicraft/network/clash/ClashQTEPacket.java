/*
 * Client-bound payload that shows or hides the clash quick-time-event HUD and, when showing it,
 * passes the success zone's start and width. The boolean and the two floats are written and read
 * in the same order. The handler applies them to ClashHudOverlay on the main thread.
 */
package net.mcreator.kagurabachicraft.network.clash;

import net.mcreator.kagurabachicraft.client.gui.ClashHudOverlay;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClashQTEPacket(boolean show, float successZoneStart, float successZoneWidth)
		implements CustomPacketPayload {
	public static final Type<ClashQTEPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clash_qte"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ClashQTEPacket> STREAM_CODEC = StreamCodec.of(
			(RegistryFriendlyByteBuf buffer, ClashQTEPacket message) -> {
				buffer.writeBoolean(message.show);
				buffer.writeFloat(message.successZoneStart);
				buffer.writeFloat(message.successZoneWidth);
			},
			(RegistryFriendlyByteBuf buffer) ->
				new ClashQTEPacket(buffer.readBoolean(), buffer.readFloat(), buffer.readFloat()));

	@Override
	public Type<ClashQTEPacket> type() {
		return TYPE;
	}

	public static void handleData(final ClashQTEPacket message, final IPayloadContext context) {
		// Acts only when received on the client side.
		if (!ModNetworking.isClientbound(context)) {
			return;
		}

		context.enqueueWork(() -> {
			// Show/hide the QTE interface
			ClashHudOverlay.setVisible(message.show);
			
			// Set QTE parameters if showing
			if (message.show) {
				// The zone values are applied only when the HUD is shown. A hide packet still
				// carries two floats, but they are discarded, so the overlay keeps whatever zone
				// it last received.
				ClashHudOverlay.setQTEParameters(
					message.successZoneStart,
					message.successZoneWidth
				);
			}
		});
	}
}
