/*
 * Empty client-bound trigger for the over-the-shoulder camera. The codec writes and reads nothing,
 * and the client handler calls CameraManager.toggleOverShoulderCamera on the main thread.
 */
package net.mcreator.kagurabachicraft.network.client;

import net.mcreator.kagurabachicraft.client.camera.CameraManager;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundToggleOverShoulderCameraPacket() implements CustomPacketPayload {

	public static final Type<ClientboundToggleOverShoulderCameraPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clientbound_toggle_camera"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundToggleOverShoulderCameraPacket> STREAM_CODEC = StreamCodec.of(
			(RegistryFriendlyByteBuf buf, ClientboundToggleOverShoulderCameraPacket msg) -> {
				// No data to write - this is just a trigger packet
			},
			(RegistryFriendlyByteBuf buf) -> new ClientboundToggleOverShoulderCameraPacket()
	);

	@Override
	public Type<ClientboundToggleOverShoulderCameraPacket> type() {
		return TYPE;
	}

	public static void handleData(final ClientboundToggleOverShoulderCameraPacket msg, final IPayloadContext context) {
		// Dropped unless received on the client.
		if (!ModNetworking.isClientbound(context)) {
			return;
		}

		context.enqueueWork(() -> {
			// The packet carries no target state, so the result depends entirely on the camera
			// state CameraManager holds when this runs.
			CameraManager.toggleOverShoulderCamera();
		});
	}
}
