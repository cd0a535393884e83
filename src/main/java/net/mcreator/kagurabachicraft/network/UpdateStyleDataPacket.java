/*
 * Sends the player's style points from the server to the client, where
 * ClientStyleState.updatePoints receives them.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.client.ClientStyleState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateStyleDataPacket(double stylePoints) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UpdateStyleDataPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_style_data"));

    /**
     * The value travels as one 8-byte double, so it keeps full precision.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateStyleDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeDouble(packet.stylePoints),
            (buf) -> new UpdateStyleDataPacket(buf.readDouble())
    );

    @Override
    public CustomPacketPayload.Type<UpdateStyleDataPacket> type() {
        return TYPE;
    }

    public static void handleData(final UpdateStyleDataPacket packet, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            // Serverbound copies are ignored, and the update is deferred to the main thread.
            context.enqueueWork(() -> ClientStyleState.updatePoints(packet.stylePoints));
        }
    }
}
