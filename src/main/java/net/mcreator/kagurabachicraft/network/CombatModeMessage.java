/*
 * Relays a combat-mode key event to the server and forwards it to CombatModeOnKeyPressedProcedure
 * for the sending player. The two ints are written and read in the same order. handleData queues
 * pressAction on the server thread and disconnects the client with the exception text on failure.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.combat.state.CombatModeOnKeyPressedProcedure;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CombatModeMessage(int eventType, int pressedms) implements CustomPacketPayload {
    public static final Type<CombatModeMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_combat_mode"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CombatModeMessage> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, CombatModeMessage message) -> {
				buffer.writeInt(message.eventType);
				buffer.writeInt(message.pressedms);
			},
            (RegistryFriendlyByteBuf buffer) -> new CombatModeMessage(buffer.readInt(), buffer.readInt()));

	@Override
	public CustomPacketPayload.Type<CombatModeMessage> type() {
		return TYPE;
	}

	public static void handleData(final CombatModeMessage message, final IPayloadContext context) {
		if (ModNetworking.isServerbound(context)) {
            context.enqueueWork(() -> pressAction(ModNetworking.serverPlayer(context), message.eventType, message.pressedms)).exceptionally(e -> {
				context.connection().disconnect(Component.literal(e.getMessage()));
				return null;
			});
        }
	}

	/**
	 * Returns early for a null player or when the chunk at the player's block position is not
	 * loaded.
	 */
	public static void pressAction(Player entity, int type, int pressedms) {
		if (entity == null)
			return;
		Level world = entity.level();
		if (!world.hasChunkAt(entity.blockPosition()))
			return;
		// Unlike the other key messages, every event type reaches the procedure: 0 is passed as
		// pressed and any other value as not pressed.
		boolean isPressed = type == 0;
		CombatModeOnKeyPressedProcedure.execute(entity, isPressed);
	}
}
