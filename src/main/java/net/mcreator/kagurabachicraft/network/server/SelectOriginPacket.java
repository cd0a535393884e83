/*
 * Carries a client's chosen origin id to the server and applies it there. The codec writes the id
 * as a single UTF string. The handler drops the packet unless the context is serverbound. On the
 * main thread it then resolves the sending player, checks with PlayerProgressionService that an
 * origin choice is still pending, and passes the id to applyOriginChoice.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectOriginPacket(String originId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SelectOriginPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "select_origin"));

    /**
     * The encoder and decoder touch the one string field, so the wire form is just that string.
     */
    public static final StreamCodec<FriendlyByteBuf, SelectOriginPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, packet) -> buffer.writeUtf(packet.originId),
                    buffer -> new SelectOriginPacket(buffer.readUtf()));

    @Override
    public Type<SelectOriginPacket> type() {
        return TYPE;
    }

    public static void handle(SelectOriginPacket packet, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context))
            return;

        context.enqueueWork(() -> {
            ServerPlayer player = ModNetworking.serverPlayer(context);
            if (player == null)
                return;

            // A packet that arrives while the service reports no pending selection is dropped
            // here, so the id reaches applyOriginChoice only during selection.
            if (!PlayerProgressionService.needsOriginSelection(player))
                return;

            PlayerProgressionService.applyOriginChoice(player, packet.originId);
        });
    }
}
