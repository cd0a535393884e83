/*
 * Carries a debug key event from client to server as two ints, written and read in the same order.
 * The server accepts it only when it arrives serverbound and queues an empty task, so the packet
 * changes no game state. A failure in the queued work would disconnect the client with the
 * exception message.
 */
package net.mcreator.kagurabachicraft.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DebugKeyMessage(int eventType, int pressedms) implements CustomPacketPayload {
    public static final Type<DebugKeyMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_debug_key"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DebugKeyMessage> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, DebugKeyMessage message) -> {
				buffer.writeInt(message.eventType);
				buffer.writeInt(message.pressedms);
			},
            (RegistryFriendlyByteBuf buffer) -> new DebugKeyMessage(buffer.readInt(), buffer.readInt()));

	@Override
	public CustomPacketPayload.Type<DebugKeyMessage> type() {
		return TYPE;
	}

	/**
	 * Keeps the same serverbound check and enqueue-with-disconnect shape as the other key
	 * messages.
	 */
	public static void handleData(final DebugKeyMessage message, final IPayloadContext context) {
		if (ModNetworking.isServerbound(context)) {
            context.enqueueWork(() -> {
				// The debug key has no server-side action
			}).exceptionally(e -> {
				context.connection().disconnect(Component.literal(e.getMessage()));
				return null;
			});
        }
	}
}
