/*
 * Carries the HUD state of one ability slot from server to client: toggle and channel flags,
 * activation type, timed-activation window, readiness ticks, charge counts and end ticks. The
 * codec serializes the eighteen record components in declaration order. For clientbound packets,
 * the handler passes them in that same order to ClientSorceryState.update on the main thread.
 * Adding a field means changing the record, the writer, the reader and the handler call together.
 */
package net.mcreator.kagurabachicraft.network.sync;

import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: sends HUD state for one slot.
 */
public record UpdateSorceryHudPacket(
        AbilitySlot slot,
        boolean toggled,
        boolean channeling,
        long channelStart,
        int maxChargeTime,
        ActivationType activationType,
        boolean isTimedActive,
        long timedStartTick,
        int maxTimedDuration,
        boolean canUse,
        long readyTick,
        long tapReadyTick,
        long chargeReadyTick,
        int currentCharges,
        int maxCharges,
        long nextChargeRestoreTick,
        long toggleEndTick,
        long channelEndTick
) implements CustomPacketPayload
{
    public static final CustomPacketPayload.Type<UpdateSorceryHudPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_sorcery_hud"));

    /**
     * writeEnum sends the constant's ordinal as a var-int and readEnum maps it back. AbilitySlot
     * and ActivationType must therefore list their constants in the same order on both sides;
     * otherwise a different slot or type is decoded silently.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSorceryHudPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeEnum(msg.slot);
                buf.writeBoolean(msg.toggled);
                buf.writeBoolean(msg.channeling);
                buf.writeLong(msg.channelStart);
                buf.writeInt(msg.maxChargeTime);
                buf.writeEnum(msg.activationType);
                buf.writeBoolean(msg.isTimedActive);
                buf.writeLong(msg.timedStartTick);
                buf.writeInt(msg.maxTimedDuration);
                buf.writeBoolean(msg.canUse);
                buf.writeLong(msg.readyTick);
                buf.writeLong(msg.tapReadyTick);
                buf.writeLong(msg.chargeReadyTick);
                buf.writeInt(msg.currentCharges);
                buf.writeInt(msg.maxCharges);
                buf.writeLong(msg.nextChargeRestoreTick);
                buf.writeLong(msg.toggleEndTick);
                buf.writeLong(msg.channelEndTick);
            },
            buf -> new UpdateSorceryHudPacket(
                    buf.readEnum(AbilitySlot.class),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readInt(),
                    buf.readEnum(ActivationType.class),
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readLong()
            )
    );

    @Override public CustomPacketPayload.Type<UpdateSorceryHudPacket> type() { return TYPE; }

    public static void handleData(final UpdateSorceryHudPacket message, final IPayloadContext context)
    {
        // Drops the packet early when the context is not clientbound, so only clientbound packets
        // reach the queued update.
        if (!ModNetworking.isClientbound(context)) return;
        // Runs on the main thread via enqueueWork. The arguments are positional, so their order
        // must match the parameter order of ClientSorceryState.update.
        context.enqueueWork(() -> ClientSorceryState.update(
                message.slot,
                message.toggled,
                message.channeling,
                message.channelStart,
                message.maxChargeTime,
                message.activationType,
                message.isTimedActive,
                message.timedStartTick,
                message.maxTimedDuration,
                message.canUse,
                message.readyTick,
                message.tapReadyTick,
                message.chargeReadyTick,
                message.currentCharges,
                message.maxCharges,
                message.nextChargeRestoreTick,
                message.toggleEndTick,
                message.channelEndTick
        ));
    }
}
