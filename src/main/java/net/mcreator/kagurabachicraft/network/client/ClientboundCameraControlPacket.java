/*
 * Client-bound payload that drives a side-view camera move between two world points and plays a
 * matching after-image effect. The start and end positions travel as six doubles, followed by a
 * long duration in milliseconds and a double distance, and the decoder reads them in that order.
 * On the client, the handler rebuilds the two Vec3 values on the main thread. It activates the
 * camera through CameraManager and then creates the teleport effect through AfterImageManager,
 * logging any failure instead of rethrowing it.
 */
package net.mcreator.kagurabachicraft.network.client;

import net.mcreator.kagurabachicraft.client.camera.CameraManager;
import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.client.visual.AfterImageManager;
import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The handler builds the start position from sx, sy and sz and the end position from ex, ey and
 * ez.
 */
public record ClientboundCameraControlPacket(double sx, double sy, double sz, double ex, double ey, double ez,
		long durationMillis, double distance) implements CustomPacketPayload {

	public static final Type<ClientboundCameraControlPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clientbound_camera_control"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCameraControlPacket> STREAM_CODEC = StreamCodec.of(
			(RegistryFriendlyByteBuf buf, ClientboundCameraControlPacket msg) -> {
				buf.writeDouble(msg.sx);
				buf.writeDouble(msg.sy);
				buf.writeDouble(msg.sz);
				buf.writeDouble(msg.ex);
				buf.writeDouble(msg.ey);
				buf.writeDouble(msg.ez);
				buf.writeLong(msg.durationMillis);
				buf.writeDouble(msg.distance);
			},
			(RegistryFriendlyByteBuf buf) -> new ClientboundCameraControlPacket(
					buf.readDouble(), buf.readDouble(), buf.readDouble(),
					buf.readDouble(), buf.readDouble(), buf.readDouble(),
					buf.readLong(), buf.readDouble()));

	@Override
	public Type<ClientboundCameraControlPacket> type() {
		return TYPE;
	}

	public static void handleData(final ClientboundCameraControlPacket msg, final IPayloadContext context) {
		if (!ModNetworking.isClientbound(context)) {
			return;
		}

		context.enqueueWork(() -> {
			// Catching Throwable keeps an error in the camera or effect code from escaping the
			// queued task, and the error is logged instead. If camera activation throws, the
			// after-image step is skipped.
			try {
				Player player = ModNetworking.player(context);

				// With no player from the context, neither the camera nor the effect runs.
				if (player == null) {
					return;
				}

				Vec3 start = new Vec3(msg.sx, msg.sy, msg.sz);
				Vec3 end = new Vec3(msg.ex, msg.ey, msg.ez);

				// Activate the camera
				CameraManager.activateSideViewCamera(player, start, end, msg.durationMillis, msg.distance);
				
				// Local after-image effect between start and end
				AfterImageManager.createTeleportEffect(player, start, end,
						new AfterImageConfig(40, 0, new Vec3(1.0, 1.0, 1.0), 0.7F, 10));

			} catch (Throwable t) {
				KagurabachiCraftMod.LOGGER.error("Failed to handle client camera control packet", t);
			}
		});
	}
}
