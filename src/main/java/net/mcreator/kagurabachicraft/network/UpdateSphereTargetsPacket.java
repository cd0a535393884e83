/*
 * Sends a list of entity ids to the client, where it is passed to
 * SphereOutlineRenderer.updateTargetIds. The codec writes a varint count and then each id as a
 * four-byte int, and reads them back into a new ArrayList.
 */
package net.mcreator.kagurabachicraft.network;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.procedures.SphereOutlineRenderer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateSphereTargetsPacket(List<Integer> targetIds) implements CustomPacketPayload {

    public static final Type<UpdateSphereTargetsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_sphere_targets"));

    /**
     * For example, ids [5, 12] become a count of 2 followed by 8 bytes, and an empty list sends
     * only the zero count. The Integer values are unboxed for writeInt, so a null element throws.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSphereTargetsPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeCollection(packet.targetIds, (buf, val) -> buf.writeInt(val)),
            (buffer) -> new UpdateSphereTargetsPacket(buffer.readCollection(ArrayList::new, buf -> buf.readInt()))
    );

    @Override
    public Type<UpdateSphereTargetsPacket> type() {
        return TYPE;
    }

    public static void handleData(final UpdateSphereTargetsPacket message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                // The renderer receives the freshly decoded list, on the client's main thread.
                SphereOutlineRenderer.updateTargetIds(message.targetIds);
            });
        }
    }
}
