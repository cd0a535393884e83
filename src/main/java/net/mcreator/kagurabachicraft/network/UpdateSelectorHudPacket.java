/*
 * Pushes the selector options inside a SelectorInfo to the client HUD state. The codec reuses
 * SelectorInfo's own codec and only wraps and unwraps it, so the wire format is exactly
 * SelectorInfo's. On receipt the options replace
 * ClientDirectionalAttackState.currentSelectorOptions.
 */
package net.mcreator.kagurabachicraft.network;

import java.util.Collections;

import net.mcreator.kagurabachicraft.client.ClientDirectionalAttackState;
import net.mcreator.kagurabachicraft.sorcery.SelectorInfo;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateSelectorHudPacket(SelectorInfo selectorInfo) implements CustomPacketPayload {

    public static final Type<UpdateSelectorHudPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_selector_hud"));

    /**
     * map converts a decoded SelectorInfo into the packet and a packet back into its SelectorInfo
     * for encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSelectorHudPacket> STREAM_CODEC = SelectorInfo.STREAM_CODEC
            .map(UpdateSelectorHudPacket::new, UpdateSelectorHudPacket::selectorInfo);

    @Override
    public Type<UpdateSelectorHudPacket> type() {
        return TYPE;
    }

    public static void handle(final UpdateSelectorHudPacket message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                // A null SelectorInfo clears the selector with an empty immutable map instead of
                // storing null.
                if (message.selectorInfo != null) {
                    ClientDirectionalAttackState.currentSelectorOptions = message.selectorInfo.options();
                } else {
                    ClientDirectionalAttackState.currentSelectorOptions = Collections.emptyMap();
                }
            });
        }
    }
}
