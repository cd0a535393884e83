/*
 * Syncs an entity's stability values, three flags and an ordered list of status ids from server to
 * client. The compact constructor makes the list an immutable copy. The codec writes a var-int
 * count followed by each id, and readStatusIds rebuilds the list from that. For clientbound
 * packets, the handler gives the record to ClientStabilityState on the main thread.
 */
package net.mcreator.kagurabachicraft.network.sync;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.client.ui.ClientStabilityState;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S→C: sends stability state and ordered status ids for an entity. */
public record UpdateStabilityPacket(
        int entityId,
        float currentStability,
        float maxStability,
        boolean broken,
        boolean trueWound,
        boolean inCombatMode,
        List<String> orderedStatusIds
) implements CustomPacketPayload
{
    public static final CustomPacketPayload.Type<UpdateStabilityPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_stability"));

    /**
     * Fixed-size fields go first, then the list length as a var-int, then the ids in list order.
     * For ["a","b"] that is 2 followed by two strings, and the reader consumes them in the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateStabilityPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeInt(pkt.entityId);
                buf.writeFloat(pkt.currentStability);
                buf.writeFloat(pkt.maxStability);
                buf.writeBoolean(pkt.broken);
                buf.writeBoolean(pkt.trueWound);
                buf.writeBoolean(pkt.inCombatMode);
                buf.writeVarInt(pkt.orderedStatusIds.size());
                for (String statusId : pkt.orderedStatusIds) buf.writeUtf(statusId);
            },
            buf -> new UpdateStabilityPacket(
                    buf.readInt(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    readStatusIds(buf)
            )
    );

    /**
     * Replaces a null list with an empty one and otherwise stores an immutable copy, so later
     * changes to the caller's list do not alter the packet. List.copyOf throws if any element is
     * null.
     */
    public UpdateStabilityPacket
    {
        orderedStatusIds = orderedStatusIds == null ? List.of() : List.copyOf(orderedStatusIds);
    }

    @Override
    public CustomPacketPayload.Type<UpdateStabilityPacket> type() { return TYPE; }

    public static void handleData(final UpdateStabilityPacket message, final IPayloadContext context)
    {
        if (ModNetworking.isClientbound(context))
            context.enqueueWork(() -> ClientStabilityState.update(message));
    }

    /**
     * Reads the count, then exactly that many strings; a count of 0 yields an empty list. The
     * result goes through the compact constructor, which copies it again into an immutable list.
     */
    private static List<String> readStatusIds(RegistryFriendlyByteBuf buf)
    {
        int size = buf.readVarInt();
        List<String> statusIds = new ArrayList<>(size);
        for (int index = 0; index < size; index++) statusIds.add(buf.readUtf());
        return statusIds;
    }
}
