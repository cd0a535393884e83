/*
 * Turns a dance key press into an animation broadcast from the server. handleData logs the packet
 * and queues pressAction on the server thread. pressAction checks the player and the chunk, then
 * on eventType 0 sends an animation message carrying ANIMATION_ID and the player's entity id to
 * every player in the same dimension. It then asks PlayerAnimationUtils to cancel the animation
 * after ANIMATION_DURATION_TICKS. Each early exit is logged as a warning, and a failure in the
 * queued work disconnects the client.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DanceMessage(int eventType, int pressedms) implements CustomPacketPayload {
    private static final String ANIMATION_ID = "fortnite_dance";
    /**
     * This value is passed as the delay to PlayerAnimationUtils.requestCancelAfterTicks; the
     * broadcast message itself carries no duration.
     */
    private static final int ANIMATION_DURATION_TICKS = 157;
    public static final Type<DanceMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_dance"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DanceMessage> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, DanceMessage message) -> {
				buffer.writeInt(message.eventType);
				buffer.writeInt(message.pressedms);
			},
            (RegistryFriendlyByteBuf buffer) -> new DanceMessage(buffer.readInt(), buffer.readInt()));

	@Override
	public CustomPacketPayload.Type<DanceMessage> type() {
		return TYPE;
	}

	public static void handleData(final DanceMessage message, final IPayloadContext context) {
		if (ModNetworking.isServerbound(context)) {
            context.enqueueWork(() -> {
				// serverPlayer is looked up once for the null check and again for the name. A null
				// player is logged as the text null, and pressAction then ignores it.
				KagurabachiCraftMod.LOGGER.info("[Dance] server packet received: eventType={}, pressedMs={}, player={}",
						message.eventType, message.pressedms,
						ModNetworking.serverPlayer(context) != null ? ModNetworking.serverPlayer(context).getGameProfile().getName() : "null");
				pressAction(ModNetworking.serverPlayer(context), message.eventType, message.pressedms);
			}).exceptionally(e -> {
				context.connection().disconnect(Component.literal(e.getMessage()));
				return null;
			});
        }
	}

	public static void pressAction(Player entity, int type, int pressedms) {
		if (entity == null) {
			KagurabachiCraftMod.LOGGER.warn("[Dance] ignored: player is null");
			return;
		}
		Level world = entity.level();
		if (!world.hasChunkAt(entity.blockPosition())) {
			KagurabachiCraftMod.LOGGER.warn("[Dance] ignored for {}: chunk is not loaded at {}",
					entity.getGameProfile().getName(), entity.blockPosition());
			return;
		}
		if (type == 0) {
			// Only a ServerLevel can be handed to sendToPlayersInDimension, so any other level is
			// logged and skipped.
			if (world instanceof ServerLevel serverLevel) {
				KagurabachiCraftMod.LOGGER.info("[Dance] broadcasting animation '{}' for {} in {}",
						ANIMATION_ID, entity.getGameProfile().getName(), serverLevel.dimension().location());
				// Recipients include the dancing player, because the send targets every player in
				// the dimension.
				PacketDistributor.sendToPlayersInDimension(serverLevel,
						new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(ANIMATION_ID, entity.getId(), true));
				PlayerAnimationUtils.requestCancelAfterTicks(entity, ANIMATION_DURATION_TICKS);
			} else {
				KagurabachiCraftMod.LOGGER.warn("[Dance] ignored for {}: not a ServerLevel ({})",
						entity.getGameProfile().getName(), world.getClass().getName());
			}
		}
	}
}
