/*
 * Sends an empty signal from the client to the server, reporting one clash QTE input. The codec
 * writes no bytes and decoding just builds a fresh instance, so the packet's type id alone carries
 * the event. On arrival the handler queues work on the main thread and passes the sending player
 * to ClashManagerProcedure.onQTEInput.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.procedures.ClashManagerProcedure;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 剣劇押し合いQTE入力パケット（クライアントからサーバーへの入力報告）
 */
public record ClashQTEInputPacket() implements CustomPacketPayload {

    public static final Type<ClashQTEInputPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clash_qte_input"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClashQTEInputPacket> STREAM_CODEC = 
        StreamCodec.of(
            (buffer, message) -> {
                // パケットデータなし（空のパケット）
            },
            (buffer) -> new ClashQTEInputPacket()
        );

    @Override
    public Type<ClashQTEInputPacket> type() {
        return TYPE;
    }

    public static void handleData(final ClashQTEInputPacket message, final IPayloadContext context) {
        // enqueueWork moves the call onto the main game thread, where game state can be touched.
        // The instanceof check skips the call whenever the context player is not a ServerPlayer.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // サーバーサイドでQTE入力を処理
                ClashManagerProcedure.onQTEInput(player);
            }
        });
    }
}
