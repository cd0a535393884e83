/*
 * Tells the client whether to show the clash QTE HUD and where its success zone sits. The record's
 * fields go over the wire as one boolean and two floats and are read back in the same order. The
 * client handler always updates the overlay's visibility. It pushes the zone start and width to
 * ClashHudOverlay only when show is true, so the zone values in a hide packet are ignored.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.client.gui.ClashHudOverlay;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 剣劇押し合いQTE表示パケット
 */
public record ClashQTEPacket(boolean show, float successZoneStart, float successZoneWidth) implements CustomPacketPayload {

    public static final Type<ClashQTEPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clash_qte"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClashQTEPacket> STREAM_CODEC = 
        StreamCodec.of(
            (buffer, message) -> {
                // Write order must match the read order below: show, then zone start, then zone
                // width. Swapping either side would mix up the two floats or misread the flag.
                buffer.writeBoolean(message.show);
                buffer.writeFloat(message.successZoneStart);
                buffer.writeFloat(message.successZoneWidth);
            },
            (buffer) -> new ClashQTEPacket(
                buffer.readBoolean(),
                buffer.readFloat(),
                buffer.readFloat()
            )
        );

    @Override
    public Type<ClashQTEPacket> type() {
        return TYPE;
    }

    /**
     * Client-only because it touches the HUD overlay. The work is queued so the overlay changes on
     * the client's main thread.
     */
    @OnlyIn(Dist.CLIENT)
    public static void handleData(final ClashQTEPacket message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // ClashHudOverlayにQTE表示状態を通知
            ClashHudOverlay.setVisible(message.show);
            
            if (message.show) {
                ClashHudOverlay.setQTEParameters(message.successZoneStart, message.successZoneWidth);
            }
        });
    }
}
