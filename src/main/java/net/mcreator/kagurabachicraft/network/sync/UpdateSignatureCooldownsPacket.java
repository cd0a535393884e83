/*
 * Builds, on the server, a snapshot of four signature technique cooldowns as remaining ticks read
 * from the player's persistent data, and applies it on the client through
 * ClientStyleState.updateCooldowns. forPlayer samples the level's game time once and measures each
 * cooldown against it. The codec sends the four longs in a fixed order, and handleData pairs them
 * with the client's own game time. Sending durations instead of the server's absolute end ticks
 * keeps the values meaningful even when client and server game times differ.
 */
package net.mcreator.kagurabachicraft.network.sync;

import net.mcreator.kagurabachicraft.client.ClientStyleState;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateSignatureCooldownsPacket(
        long iaiCooldownRemainingTicks,
        long executionCooldownRemainingTicks,
        long hiruhikoCooldownRemainingTicks,
        long cigaretteCooldownRemainingTicks
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateSignatureCooldownsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_signature_cooldowns"));

    /**
     * Each cooldown goes out as an 8-byte long in record order (iai, execution, hiruhiko,
     * cigarette), and the reader relies on that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSignatureCooldownsPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeLong(packet.iaiCooldownRemainingTicks);
                        buf.writeLong(packet.executionCooldownRemainingTicks);
                        buf.writeLong(packet.hiruhikoCooldownRemainingTicks);
                        buf.writeLong(packet.cigaretteCooldownRemainingTicks);
                    },
                    buf -> new UpdateSignatureCooldownsPacket(
                            buf.readLong(),
                            buf.readLong(),
                            buf.readLong(),
                            buf.readLong()
                    )
            );

    /**
     * Reads game time once so all four cooldowns are measured against the same tick. The technique
     * ids passed here must match the keys built by SorceryNbtKeys.styleSignatureCooldownUntil
     * where the end ticks are stored; otherwise the lookup finds nothing and reports 0.
     */
    public static UpdateSignatureCooldownsPacket forPlayer(ServerPlayer player) {
        long now = player.level().getGameTime();
        return new UpdateSignatureCooldownsPacket(
                remainingCooldown(player, "iai", now),
                remainingCooldown(player, "execution", now),
                remainingCooldown(player, "hiruhiko", now),
                remainingCooldown(player, "cigarette_cross_slash", now)
        );
    }

    /**
     * Subtracts now from the stored end tick and clamps at zero. An end tick of 1200 at now 1000
     * gives 200, while an expired end of 900 gives 0. A missing key reads as 0 from
     * CompoundTag.getLong, which also clamps to 0.
     */
    private static long remainingCooldown(ServerPlayer player, String techniqueId, long now) {
        long cooldownUntil = player.getPersistentData().getLong(SorceryNbtKeys.styleSignatureCooldownUntil(techniqueId));
        return Math.max(0L, cooldownUntil - now);
    }

    @Override
    public CustomPacketPayload.Type<UpdateSignatureCooldownsPacket> type() {
        return TYPE;
    }

    public static void handleData(final UpdateSignatureCooldownsPacket packet, final IPayloadContext context) {
        if (ModNetworking.isClientbound(context)) {
            context.enqueueWork(() -> {
                Minecraft mc = Minecraft.getInstance();
                // Falls back to tick 0 when no client level is loaded, so the cooldowns are still
                // applied instead of dereferencing a null level.
                long clientNowTick = mc.level != null ? mc.level.getGameTime() : 0L;
                ClientStyleState.updateCooldowns(
                        clientNowTick,
                        packet.iaiCooldownRemainingTicks,
                        packet.executionCooldownRemainingTicks,
                        packet.hiruhikoCooldownRemainingTicks,
                        packet.cigaretteCooldownRemainingTicks
                );
            });
        }
    }
}
