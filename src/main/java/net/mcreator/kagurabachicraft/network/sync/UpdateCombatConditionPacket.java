/*
 * Carries three combat condition floats (adrenaline, fatigue, guard stress) as a custom payload
 * and, when it arrives in the clientbound direction, hands the whole record to
 * ClientCombatConditionState on the main thread.
 */
package net.mcreator.kagurabachicraft.network.sync;

import net.mcreator.kagurabachicraft.client.ui.ClientCombatConditionState;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateCombatConditionPacket(float adrenaline, float fatigue, float guardStress) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateCombatConditionPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_combat_condition"));

    /**
     * Writes the three floats in record order, 12 bytes in all. The reader's three readFloat calls
     * run left to right in the same order, so reordering either side would swap values without any
     * error.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateCombatConditionPacket> STREAM_CODEC = StreamCodec.of((buf, pkt) -> {
        buf.writeFloat(pkt.adrenaline);
        buf.writeFloat(pkt.fatigue);
        buf.writeFloat(pkt.guardStress);
    }, buf -> new UpdateCombatConditionPacket(buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public CustomPacketPayload.Type<UpdateCombatConditionPacket> type() {
        return TYPE;
    }

    /**
     * Skips the update unless ModNetworking.isClientbound accepts the context. enqueueWork defers
     * the state change to the main thread rather than the network thread.
     */
    public static void handleData(final UpdateCombatConditionPacket message, final IPayloadContext context) {
        if (ModNetworking.isClientbound(context)) {
            context.enqueueWork(() -> ClientCombatConditionState.update(message));
        }
    }
}
