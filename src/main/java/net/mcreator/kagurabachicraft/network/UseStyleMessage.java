/*
 * Forwards a style-key event to the server as two ints, an event type and a pressed duration in
 * milliseconds. The server-side handler queues pressAction on the main thread. pressAction checks
 * for a player and a loaded chunk, then passes both values unchanged to
 * SignatureTechniqueManager.handleInput.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UseStyleMessage(int eventType, int pressedms) implements CustomPacketPayload {
	public static final Type<UseStyleMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_use_style"));
	public static final StreamCodec<RegistryFriendlyByteBuf, UseStyleMessage> STREAM_CODEC = StreamCodec.of(
			(RegistryFriendlyByteBuf buffer, UseStyleMessage message) -> {
				buffer.writeInt(message.eventType);
				buffer.writeInt(message.pressedms);
			},
			(RegistryFriendlyByteBuf buffer) -> new UseStyleMessage(buffer.readInt(), buffer.readInt()));

	@Override
	public Type<UseStyleMessage> type() {
		return TYPE;
	}

	public static void handleData(final UseStyleMessage message, final IPayloadContext context) {
		if (!ModNetworking.isServerbound(context)) {
			return;
		}

		// If the queued work completes exceptionally, the connection is closed with the
		// exception's message as the reason. The lambda returns null, which is all the
		// exceptionally callback needs to return.
		context.enqueueWork(() -> pressAction(ModNetworking.serverPlayer(context), message.eventType, message.pressedms)).exceptionally(e -> {
			context.connection().disconnect(Component.literal(e.getMessage()));
			return null;
		});
	}

	public static void pressAction(Player entity, int type, int pressedms) {
		// A null player ends the action without effect.
		if (entity == null)
			return;
		Level world = entity.level();
		// Input from a player whose block position lies in an unloaded chunk is ignored.
		if (!world.hasChunkAt(entity.blockPosition()))
			return;
		// Delegate to SignatureTechniqueManager
		SignatureTechniqueManager.handleInput(entity, type, pressedms);
	}
}
