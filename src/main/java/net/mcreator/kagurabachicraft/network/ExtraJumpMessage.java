/*
 * Relays an extra-jump key event to the server, which runs ExtraJumpOnKeyPressedProcedure with the
 * player's level and the player on a key press. The codec sends eventType and pressedms as two
 * ints in a fixed order. handleData queues pressAction on the server thread and disconnects the
 * client with the exception message if it throws.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.movement.jump.ExtraJumpOnKeyPressedProcedure;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ExtraJumpMessage(int eventType, int pressedms) implements CustomPacketPayload {
    public static final Type<ExtraJumpMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_extra_jump"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ExtraJumpMessage> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, ExtraJumpMessage message) -> {
				buffer.writeInt(message.eventType);
				buffer.writeInt(message.pressedms);
			},
            (RegistryFriendlyByteBuf buffer) -> new ExtraJumpMessage(buffer.readInt(), buffer.readInt()));

	@Override
	public CustomPacketPayload.Type<ExtraJumpMessage> type() {
		return TYPE;
	}

	public static void handleData(final ExtraJumpMessage message, final IPayloadContext context) {
		if (ModNetworking.isServerbound(context)) {
            context.enqueueWork(() -> pressAction(ModNetworking.serverPlayer(context), message.eventType, message.pressedms)).exceptionally(e -> {
				context.connection().disconnect(Component.literal(e.getMessage()));
				return null;
			});
        }
	}

	/**
	 * Returns early for a null player or when the chunk at the player's block position is not
	 * loaded. Only eventType 0 runs the procedure.
	 */
	public static void pressAction(Player entity, int type, int pressedms) {
		if (entity == null)
			return;
		Level world = entity.level();
		double x = entity.getX();
		double y = entity.getY();
		double z = entity.getZ();
		if (!world.hasChunkAt(entity.blockPosition()))
			return;
		if (type == 0) {

			// Passes the player's own level, so the procedure acts in whichever dimension the
			// player is currently in.
			ExtraJumpOnKeyPressedProcedure.execute(world, entity);
		}
	}
}
