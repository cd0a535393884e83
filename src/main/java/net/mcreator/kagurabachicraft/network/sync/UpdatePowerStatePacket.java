/*
 * Sends an entity id with a power percent. For clientbound packets only, the handler queues
 * ClientPowerState.update with the whole record on the main thread.
 */
package net.mcreator.kagurabachicraft.network.sync;

import net.mcreator.kagurabachicraft.client.ui.ClientPowerState;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S→C: sends the power percent of an entity. */
public record UpdatePowerStatePacket(int entityId, float powerPercent) implements CustomPacketPayload
{
    public static final CustomPacketPayload.Type<UpdatePowerStatePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_power_state"));

    /**
     * Encodes a 4-byte int id, then a 4-byte float, 8 bytes in all. The decoder reads them in the
     * same order, which both sides must keep. The id is a plain int, not a var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdatePowerStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> { buf.writeInt(pkt.entityId); buf.writeFloat(pkt.powerPercent); },
            buf -> new UpdatePowerStatePacket(buf.readInt(), buf.readFloat())
    );

    @Override
    public CustomPacketPayload.Type<UpdatePowerStatePacket> type() { return TYPE; }

    /**
     * Returns without queuing anything when ModNetworking.isClientbound is false. Otherwise the
     * client state is updated on the main thread.
     */
    public static void handleData(final UpdatePowerStatePacket message, final IPayloadContext context)
    {
        if (ModNetworking.isClientbound(context))
            context.enqueueWork(() -> ClientPowerState.update(message));
    }
}
