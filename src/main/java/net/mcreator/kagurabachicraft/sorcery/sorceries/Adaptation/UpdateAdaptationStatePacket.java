/*
 * Carries one player's adaptation state from the server to that player's client. sync builds a
 * packet from the server player's persistent NBT and from AdaptationRuntime.isAdaptationSelected,
 * then sends it to that same player. clear sends the same shape with every field zeroed, false or
 * empty. STREAM_CODEC turns the eleven record fields into bytes and back, and on receipt
 * handleData passes the decoded packet to ClientAdaptationState.update.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import java.util.UUID;

import net.mcreator.kagurabachicraft.client.ui.ClientAdaptationState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateAdaptationStatePacket(
        UUID playerId,
        boolean active,
        String lastContactId,
        String lockedId,
        int turns,
        int requiredTurns,
        long nextTurnReadyTick,
        boolean swordDrawn,
        long focusUntilTick,
        long lastTurnTick,
        long lastAdaptedTick
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateAdaptationStatePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_adaptation_state")
    );
    /**
     * The writer and the reader must list the fields in the same order and with the same types,
     * because nothing on the wire names them; adding or moving a field in only one lambda shifts
     * every later read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateAdaptationStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeUUID(packet.playerId);
                buf.writeBoolean(packet.active);
                // The strings here come either from CompoundTag.getString or from the literal
                // empty strings in clear.
                buf.writeUtf(packet.lastContactId);
                buf.writeUtf(packet.lockedId);
                buf.writeInt(packet.turns);
                buf.writeInt(packet.requiredTurns);
                buf.writeLong(packet.nextTurnReadyTick);
                buf.writeBoolean(packet.swordDrawn);
                buf.writeLong(packet.focusUntilTick);
                buf.writeLong(packet.lastTurnTick);
                buf.writeLong(packet.lastAdaptedTick);
            },
            buf -> new UpdateAdaptationStatePacket(
                    buf.readUUID(),
                    buf.readBoolean(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readLong()
            )
    );

    @Override
    public CustomPacketPayload.Type<UpdateAdaptationStatePacket> type() {
        return TYPE;
    }

    public static void handleData(UpdateAdaptationStatePacket message, IPayloadContext context) {
        // enqueueWork defers the client update from the network thread to the main game thread,
        // which is the thread that should touch client state.
        context.enqueueWork(() -> ClientAdaptationState.update(message));
    }

    public static void sync(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Missing keys read back as 0, false or an empty string from these getters, so a player
        // who never adapted syncs zeros just as clear does, except that active may still be true.
        CompoundTag nbt = player.getPersistentData();
        UpdateAdaptationStatePacket packet = new UpdateAdaptationStatePacket(
                player.getUUID(),
                AdaptationRuntime.isAdaptationSelected(player),
                nbt.getString(AdaptationNbtKeys.LAST_CONTACT_ID),
                nbt.getString(AdaptationNbtKeys.LOCKED_ID),
                nbt.getInt(AdaptationNbtKeys.LOCKED_TURNS),
                nbt.getInt(AdaptationNbtKeys.LOCKED_REQUIRED_TURNS),
                nbt.getLong(AdaptationNbtKeys.NEXT_TURN_READY_TICK),
                nbt.getBoolean(AdaptationNbtKeys.SWORD_DRAWN),
                nbt.getLong(AdaptationNbtKeys.FOCUS_UNTIL_TICK),
                nbt.getLong(AdaptationNbtKeys.LAST_TURN_TICK),
                nbt.getLong(AdaptationNbtKeys.LAST_ADAPTED_TICK)
        );
        // The packet goes only to the player whose state it describes.
        PacketDistributor.sendToPlayer(player, packet);
    }

    /**
     * Only the client's copy is reset; the persistent NBT is not modified, so a later sync sends
     * the stored values again.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UpdateAdaptationStatePacket packet = new UpdateAdaptationStatePacket(
                player.getUUID(),
                false,
                "",
                "",
                0,
                0,
                0L,
                false,
                0L,
                0L,
                0L
        );
        PacketDistributor.sendToPlayer(player, packet);
    }
}
