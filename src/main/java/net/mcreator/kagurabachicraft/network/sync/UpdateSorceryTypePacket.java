/*
 * Sends the active sorcery type string to the client, where the handler stores it through
 * ClientSorceryState.setSorceryType on the main thread.
 */
package net.mcreator.kagurabachicraft.network.sync;

import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: sends the active sorcery_type to the client.
 */
public record UpdateSorceryTypePacket(String sorceryType) implements CustomPacketPayload
{
    public static final CustomPacketPayload.Type<UpdateSorceryTypePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_sorcery_type"));

    /**
     * writeUtf prefixes the string with its var-int byte length. readUtf reads it back within its
     * default maximum length, so a longer type string would fail to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSorceryTypePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeUtf(msg.sorceryType);
            },
            buf -> new UpdateSorceryTypePacket(buf.readUtf())
    );

    @Override public CustomPacketPayload.Type<UpdateSorceryTypePacket> type() { return TYPE; }

    /**
     * Defers the store to the main thread through enqueueWork, so client state is not changed from
     * the network thread.
     */
    public static void handleData(final UpdateSorceryTypePacket message, final IPayloadContext context)
    {
        context.enqueueWork(() -> ClientSorceryState.setSorceryType(message.sorceryType));
    }
}
