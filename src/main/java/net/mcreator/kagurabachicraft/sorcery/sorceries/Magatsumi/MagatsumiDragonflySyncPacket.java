/*
 * Carries a single boolean over the network that says whether the Magatsumi dragonfly state is on;
 * the codec writes and reads that one boolean in matching order. When the packet arrives,
 * handleData defers to the game thread and stores the flag in the receiving player's persistent
 * data under MAGATSUMI_DRAGONFLY_ACTIVE.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MagatsumiDragonflySyncPacket(boolean active) implements CustomPacketPayload {
    /**
     * This id names the payload for registration, so the sending and receiving sides must use the
     * same namespace and path.
     */
    public static final Type<MagatsumiDragonflySyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "magatsumi_dragonfly_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MagatsumiDragonflySyncPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBoolean(msg.active),
                    buf -> new MagatsumiDragonflySyncPacket(buf.readBoolean())
            );

    @Override
    public Type<MagatsumiDragonflySyncPacket> type() {
        return TYPE;
    }

    public static void handleData(MagatsumiDragonflySyncPacket message, IPayloadContext context) {
        // enqueueWork runs the update on the main game thread rather than the network thread, so
        // entity data is not touched concurrently; the write is skipped when the context has no
        // player.
        context.enqueueWork(() -> {
            if (context.player() != null) {
                context.player().getPersistentData().putBoolean(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE, message.active);
            }
        });
    }
}
