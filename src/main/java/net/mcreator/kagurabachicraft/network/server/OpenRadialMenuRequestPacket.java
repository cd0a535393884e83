/*
 * Asks the server to open the radial menu for one ability slot, encoded as a single enum. On the
 * queued task, handle drops the request in three cases: the player cannot be resolved, a PRIMARY,
 * SECONDARY or UTILITY slot is requested while the persistent "kbc_sorcery_mode" flag is false, or
 * PlayerActionFlags.isSorcerySlotAllowed refuses the slot. Only a request that passes every check
 * reaches SorceryDispatcher.onRadialMenuRequest. A rejected request gets no reply.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.sorcery.SorceryDispatcher;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenRadialMenuRequestPacket(AbilitySlot slot) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenRadialMenuRequestPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "open_radial_menu_request"));

    public static final StreamCodec<FriendlyByteBuf, OpenRadialMenuRequestPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeEnum(msg.slot),
            buf -> new OpenRadialMenuRequestPacket(buf.readEnum(AbilitySlot.class))
    );

    @Override
    public CustomPacketPayload.Type<OpenRadialMenuRequestPacket> type() {
        return TYPE;
    }

    public static void handle(OpenRadialMenuRequestPacket message, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) {
            return;
        }
        context.enqueueWork(() -> {
            ServerPlayer serverPlayer = ModNetworking.serverPlayer(context);
            if (serverPlayer == null) {
                return;
            }
            // Any slot not listed here skips the sorcery-mode check and goes straight to the slot
            // permission check.
            boolean requiresSorceryMode = switch (message.slot()) {
                case PRIMARY, SECONDARY, UTILITY -> true;
                default -> false;
            };
            // CompoundTag.getBoolean returns false for a missing key, so a player who never had
            // the flag set counts as out of sorcery mode.
            if (requiresSorceryMode && !serverPlayer.getPersistentData().getBoolean("kbc_sorcery_mode")) {
                return;
            }
            if (!PlayerActionFlags.isSorcerySlotAllowed(serverPlayer, message.slot())) {
                return;
            }
            SorceryDispatcher.onRadialMenuRequest(serverPlayer, message.slot());
        });
    }
}
