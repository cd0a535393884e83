/*
 * Sends a snapshot of the player's sorcery HUD from the server to the client. It holds the
 * combat-mode and sorcery-mode flags, the sorcery type and a charge start tick, plus a ready value
 * and a can-use flag for each of six ability slots. On receipt the whole message goes to
 * ClientSorceryState.update on the main thread. The record also registers itself: at common setup
 * it passes its type, codec and handler to KagurabachiCraftMod.addNetworkMessage.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Subscribing to the mod bus is what makes registerMessage run; without it this class registers
 * nothing.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public record UpdateSorceryHudPacket(
        boolean isCombatModeActive, String sorceryType, boolean isSorceryModeActive, long chargeStartTick,
        long primaryReady, boolean primaryCanUse,
        long secondaryReady, boolean secondaryCanUse,
        long utilityReady, boolean utilityCanUse,
        long specialReady, boolean specialCanUse,
        long supportive1Ready, boolean supportive1CanUse,
        long supportive2Ready, boolean supportive2CanUse
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UpdateSorceryHudPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_sorcery_hud"));

    /**
     * Writes and reads are matched only by position. Apart from the length-prefixed sorceryType,
     * the payload is fixed: 7 longs (56 bytes) and 8 booleans (8 bytes).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSorceryHudPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBoolean(msg.isCombatModeActive);
                buf.writeUtf(msg.sorceryType);
                buf.writeBoolean(msg.isSorceryModeActive);
                buf.writeLong(msg.chargeStartTick);
                buf.writeLong(msg.primaryReady);
                buf.writeBoolean(msg.primaryCanUse);
                buf.writeLong(msg.secondaryReady);
                buf.writeBoolean(msg.secondaryCanUse);
                buf.writeLong(msg.utilityReady);
                buf.writeBoolean(msg.utilityCanUse);
                buf.writeLong(msg.specialReady);
                buf.writeBoolean(msg.specialCanUse);
                buf.writeLong(msg.supportive1Ready);
                buf.writeBoolean(msg.supportive1CanUse);
                buf.writeLong(msg.supportive2Ready);
                buf.writeBoolean(msg.supportive2CanUse);
            },
            (buf) -> new UpdateSorceryHudPacket(
                    buf.readBoolean(), buf.readUtf(), buf.readBoolean(), buf.readLong(),
                    buf.readLong(), buf.readBoolean(),
                    buf.readLong(), buf.readBoolean(),
                    buf.readLong(), buf.readBoolean(),
                    buf.readLong(), buf.readBoolean(),
                    buf.readLong(), buf.readBoolean(),
                    buf.readLong(), buf.readBoolean()
            )
    );

    @Override
    public Type<UpdateSorceryHudPacket> type() {
        return TYPE;
    }

    public static void handleData(final UpdateSorceryHudPacket message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            // Clientbound only; the update runs later on the client's main thread.
            context.enqueueWork(() -> ClientSorceryState.update(message));
        }
    }

    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        KagurabachiCraftMod.addNetworkMessage(TYPE, STREAM_CODEC, UpdateSorceryHudPacket::handleData);
    }
}
