/*
 * Server side of the settings key. handleData accepts only serverbound packets and queues
 * pressAction on the game thread. A press opens SettingsMenu at the player's block position, which
 * is written into the server menu's buffer and passed to openMenu for the client. A failure in the
 * queued work disconnects the client.
 */
package net.mcreator.kagurabachicraft.network;

import io.netty.buffer.Unpooled;
import net.mcreator.kagurabachicraft.world.inventory.SettingsMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Key event from the client; eventType 0 (pressed) opens the settings menu, and pressedms is not used.
 */
public record OpenSettingsMessage(int eventType, int pressedms) implements CustomPacketPayload {
    public static final Type<OpenSettingsMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_open_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSettingsMessage> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, OpenSettingsMessage message) -> {
				// Same layout as the other key messages: eventType first, then pressedms.
				buffer.writeInt(message.eventType);
				buffer.writeInt(message.pressedms);
			},
            (RegistryFriendlyByteBuf buffer) -> new OpenSettingsMessage(buffer.readInt(), buffer.readInt()));

	@Override
	public CustomPacketPayload.Type<OpenSettingsMessage> type() {
		return TYPE;
	}

	public static void handleData(final OpenSettingsMessage message, final IPayloadContext context) {
		// A packet arriving on the client is ignored.
		if (ModNetworking.isServerbound(context)) {
            // Menus must be opened on the game thread, not the network thread that delivers the
            // payload.
            context.enqueueWork(() -> pressAction(ModNetworking.serverPlayer(context), message.eventType, message.pressedms)).exceptionally(e -> {
				// The disconnect reason is the exception's own message.
				context.connection().disconnect(Component.literal(e.getMessage()));
				return null;
			});
        }
	}

	public static void pressAction(Player entity, int type, int pressedms) {
		// A null or non-server player returns at once, since instanceof is false for both.
		if (!(entity instanceof ServerPlayer player))
			return;
		Level world = entity.level();
		// The menu stays closed while the player's block is outside the loaded chunks.
		if (!world.hasChunkAt(entity.blockPosition()))
			return;
		// Both the press and the release land here; only eventType 0 acts, so holding and
		// releasing the key opens settings once.
		if (type == 0) {
			BlockPos pos = entity.blockPosition();
			player.openMenu(new MenuProvider() {
				@Override
				public Component getDisplayName() {
					return Component.literal("Settings");
				}

				@Override
				public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
					// The server menu gets the same single BlockPos that openMenu sends to the
					// client.
					return new SettingsMenu(id, inventory, new FriendlyByteBuf(Unpooled.buffer()).writeBlockPos(pos));
				}
			}, pos);
		}
	}
}
