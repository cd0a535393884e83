package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModScreens;
import net.mcreator.kagurabachicraft.world.inventory.StorehouseMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client update of one named element of an open menu. The state is a String or a
 * Boolean; anything else travels as its string form.
 */
public record MenuStateUpdateMessage(int elementType, String name, Object elementState) implements CustomPacketPayload {
	/**
	 * These tag values must match on both the encode and decode side.
	 */
	private static final int STATE_STRING = 0;
	private static final int STATE_BOOLEAN = 1;

	public static final Type<MenuStateUpdateMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "menu_state_update"));
	/**
	 * Element type, name, then a one-int tag saying how the state was written.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MenuStateUpdateMessage> STREAM_CODEC = StreamCodec.of(
			(RegistryFriendlyByteBuf buffer, MenuStateUpdateMessage message) -> {
				buffer.writeInt(message.elementType);
				buffer.writeUtf(message.name);
				// Booleans are checked first; everything else, null included, is sent through
				// String.valueOf, so null arrives as "null".
				if (message.elementState instanceof Boolean flag) {
					buffer.writeInt(STATE_BOOLEAN);
					buffer.writeBoolean(flag);
				} else {
					buffer.writeInt(STATE_STRING);
					buffer.writeUtf(String.valueOf(message.elementState));
				}
			},
			(RegistryFriendlyByteBuf buffer) -> {
				int elementType = buffer.readInt();
				String name = buffer.readUtf();
				// Any tag other than STATE_BOOLEAN is read back as a string.
				Object elementState = buffer.readInt() == STATE_BOOLEAN ? (Object) buffer.readBoolean() : buffer.readUtf();
				return new MenuStateUpdateMessage(elementType, name, elementState);
			});

	@Override
	public CustomPacketPayload.Type<MenuStateUpdateMessage> type() {
		return TYPE;
	}

	/**
	 * The state goes into the open menu's map under "elementType:name", then to the open screen,
	 * so a screen drawn later and one already showing both see it.
	 */
	public static void handleMenuState(final MenuStateUpdateMessage message, final IPayloadContext context) {
		// A copy arriving on the server is dropped.
		if (!ModNetworking.isClientbound(context))
			return;
		// Menu and screen state are touched only on the client main thread.
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			// Nothing is stored when no player exists yet.
			if (minecraft.player == null)
				return;
			// Only a StorehouseMenu keeps the map, e.g. elementType 0 and name "mode" give the key
			// "0:mode".
			if (minecraft.player.containerMenu instanceof StorehouseMenu menu)
				menu.getMenuState().put(message.elementType + ":" + message.name, message.elementState);
			// Other screens get the update only if they implement ScreenAccessor.
			if (minecraft.screen instanceof KagurabachiCraftModScreens.ScreenAccessor accessor)
				accessor.updateMenuState(message.elementType, message.name, message.elementState);
		});
	}
}
