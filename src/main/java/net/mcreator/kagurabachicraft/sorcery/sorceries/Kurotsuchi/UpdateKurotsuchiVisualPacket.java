/*
 * Network payload that tells clients whether Kurotsuchi visuals are active for the player with the
 * given UUID. The server builds it, STREAM_CODEC serialises it, and on receipt handleData stores
 * the flag in ClientKurotsuchiVisualState.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi;

import java.util.UUID;

import net.mcreator.kagurabachicraft.client.ui.ClientKurotsuchiVisualState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateKurotsuchiVisualPacket(UUID playerId, boolean active) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UpdateKurotsuchiVisualPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_kurotsuchi_visual"));

    /**
     * The encoder writes the UUID and then the boolean, and the decoder reads them in that same
     * order. Both sides must keep the same field order or the decoded values will be wrong.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateKurotsuchiVisualPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeUUID(packet.playerId);
                buf.writeBoolean(packet.active);
            },
            buf -> new UpdateKurotsuchiVisualPacket(buf.readUUID(), buf.readBoolean())
    );

    @Override public CustomPacketPayload.Type<UpdateKurotsuchiVisualPacket> type() { return TYPE; }

    public static void handleData(UpdateKurotsuchiVisualPacket message, IPayloadContext context) {
        // enqueueWork defers the update to the main client thread instead of running it on the
        // network thread.
        context.enqueueWork(() -> ClientKurotsuchiVisualState.setActive(message.playerId, message.active));
    }
}
