/*
 * A clientbound payload carrying a list of entity ids to highlight. The codec writes the count and
 * then each id as a VarInt, and the decoder reads them back in the same order. On receipt the list
 * is handed to the highlight renderer on the client's main thread.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.client.renderer.RavensNestHighlightRenderer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateRavensNestTargetsPacket(List<Integer> entityIds) implements CustomPacketPayload {
    public static final Type<UpdateRavensNestTargetsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_ravens_nest_targets"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateRavensNestTargetsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.entityIds.size());
                for (int id : msg.entityIds) {
                    buf.writeVarInt(id);
                }
            },
            buf -> {
                // The element count comes straight from the wire, and the list grows as each id is
                // read.
                int size = buf.readVarInt();
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    ids.add(buf.readVarInt());
                }
                return new UpdateRavensNestTargetsPacket(ids);
            }
    );

    @Override
    public Type<UpdateRavensNestTargetsPacket> type() {
        return TYPE;
    }

    public static void handleData(final UpdateRavensNestTargetsPacket message, final IPayloadContext context) {
        // Payloads arriving in any other direction are ignored.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            // enqueueWork defers the renderer update to the main thread instead of running it on
            // the network thread.
            context.enqueueWork(() -> {
                RavensNestHighlightRenderer.setHighlightedEntities(message.entityIds);
            });
        }
    }
}
