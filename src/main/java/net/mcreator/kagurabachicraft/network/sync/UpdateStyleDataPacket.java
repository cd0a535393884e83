/*
 * Sends a style point total as a double to the client, where the handler stores it with
 * ClientStyleState.updatePoints on the main thread.
 */
package net.mcreator.kagurabachicraft.network.sync;

import net.mcreator.kagurabachicraft.client.ClientStyleState;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateStyleDataPacket(double stylePoints) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateStyleDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_style_data"));

    /**
     * The single double is written and read as 8 bytes, so the fractional part of the points is
     * kept.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateStyleDataPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeDouble(packet.stylePoints),
                    buf -> new UpdateStyleDataPacket(buf.readDouble())
            );

    @Override
    public CustomPacketPayload.Type<UpdateStyleDataPacket> type() {
        return TYPE;
    }

    /**
     * Ignores the packet unless ModNetworking.isClientbound is true, then defers the update with
     * enqueueWork so client state changes on the main thread.
     */
    public static void handleData(final UpdateStyleDataPacket packet, final IPayloadContext context) {
        if (ModNetworking.isClientbound(context)) {
            context.enqueueWork(() -> ClientStyleState.updatePoints(packet.stylePoints));
        }
    }
}
