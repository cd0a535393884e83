/*
 * Carries the client's view of a copied ability from server to client. On the server, syncFromNbt
 * builds the packet from the player's persistent NBT, and clear sends an empty inactive one. The
 * stream codec writes seven fields in a fixed order and reads them back in that same order. On
 * receipt, handleData passes the values to ClientEntenCopyState.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateEntenCopiedAbilityStatePacket(boolean active, String copiedSorceryId, String copiedSlot, String copiedActivationType, String copiedRadialOptionId, long copiedExpiresAtTick, int copyDurationTicks) implements CustomPacketPayload {
    /**
     * The namespace and path identify this payload on the wire, so both sides must use the same
     * pair.
     */
    public static final Type<UpdateEntenCopiedAbilityStatePacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_enten_copied_ability_state"));
    /**
     * The reader must consume fields in exactly the order the writer emits them: boolean, four
     * strings, long, int. Moving one field on either side shifts every field read after it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateEntenCopiedAbilityStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.active);
                // writeUtf cannot take null, so senders pass empty strings for the four text
                // fields rather than null.
                buf.writeUtf(packet.copiedSorceryId);
                buf.writeUtf(packet.copiedSlot);
                buf.writeUtf(packet.copiedActivationType);
                buf.writeUtf(packet.copiedRadialOptionId);
                buf.writeLong(packet.copiedExpiresAtTick);
                buf.writeInt(packet.copyDurationTicks);
            },
            buf -> new UpdateEntenCopiedAbilityStatePacket(
                    buf.readBoolean(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readLong(),
                    buf.readInt()
            )
    );

    public Type<UpdateEntenCopiedAbilityStatePacket> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the update to the game thread instead of running it on the network thread
     * that received the packet.
     */
    public static void handleData(UpdateEntenCopiedAbilityStatePacket message, IPayloadContext context) {
        context.enqueueWork(() -> ClientEntenCopyState.update(
                message.active,
                message.copiedSorceryId,
                message.copiedSlot,
                message.copiedActivationType,
                message.copiedRadialOptionId,
                message.copiedExpiresAtTick,
                message.copyDurationTicks
        ));
    }

    /**
     * The state counts as active only when the sorcery id, slot, activation type and expiry keys
     * are all present. The radial option key is not required, so getString returns "" when it is
     * absent. A negative duration is clamped, so -5 is sent as 0. A null player sends nothing.
     */
    public static void syncFromNbt(ServerPlayer player, int copyDurationTicks) {
        if (player == null) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        boolean active = nbt.contains(SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID)
                && nbt.contains(SorceryNbtKeys.ENTEN_COPIED_ABILITY_SLOT)
                && nbt.contains(SorceryNbtKeys.ENTEN_COPIED_ACTIVATION_TYPE)
                && nbt.contains(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK);
        // When inactive, the strings are blanked and the expiry is 0L, so the client receives the
        // same shape of packet as from clear, apart from the duration.
        PacketDistributor.sendToPlayer(player, new UpdateEntenCopiedAbilityStatePacket(
                active,
                active ? nbt.getString(SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID) : "",
                active ? nbt.getString(SorceryNbtKeys.ENTEN_COPIED_ABILITY_SLOT) : "",
                active ? nbt.getString(SorceryNbtKeys.ENTEN_COPIED_ACTIVATION_TYPE) : "",
                active ? nbt.getString(SorceryNbtKeys.ENTEN_COPIED_RADIAL_OPTION_ID) : "",
                active ? nbt.getLong(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK) : 0L,
                Math.max(0, copyDurationTicks)
        ));
    }

    /**
     * Sends an inactive packet with blank fields and zero ticks, and leaves the player's NBT
     * unchanged.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new UpdateEntenCopiedAbilityStatePacket(false, "", "", "", "", 0L, 0));
    }
}
