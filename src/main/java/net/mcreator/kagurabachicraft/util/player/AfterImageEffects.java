/*
 * Builds an after-image trigger packet on the server and sends it to the clients that draw it. The
 * dash methods carry a duration, and the teleport methods carry a start and end position. The
 * player variants mark the packet with the PLAYER target mode, and the living-entity variants mark
 * it with HUMANOID_ENTITY. All four return early on null or on the client side, then go through
 * one shared sender. That sender reaches every player tracking the source, plus the source itself
 * when it is a server player.
 */
package net.mcreator.kagurabachicraft.util.player;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.network.visual.TriggerAfterImagePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Centralized helper for triggering player after-image effects.
 */
public final class AfterImageEffects {

    private AfterImageEffects() {
    }

    /**
     * Triggers an in-place after-image effect (dash / quick move).
     */
    public static void createDash(Player player, AfterImageConfig config, int durationTicks) {
        // Only the server side sends these packets, so a call made from client code does nothing.
        if (player == null || player.level().isClientSide()) {
            return;
        }

        // The packet names the source by entity id, so receivers look the entity up on their side
        // rather than receiving its data.
        TriggerAfterImagePacket packet = new TriggerAfterImagePacket(
                player.getId(),
                TriggerAfterImagePacket.TargetMode.PLAYER,
                config,
                durationTicks
        );
        sendToTrackingAndSelf(player, packet);
    }

    /**
     * Triggers an after-image trail between two positions (teleport / flash step).
     */
    public static void createTeleport(Player player, Vec3 startPos, Vec3 endPos, AfterImageConfig config) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        TriggerAfterImagePacket packet = new TriggerAfterImagePacket(
                player.getId(),
                TriggerAfterImagePacket.TargetMode.PLAYER,
                config,
                startPos,
                endPos
        );
        sendToTrackingAndSelf(player, packet);
    }

    /**
     * Triggers an in-place after-image effect for a living entity.
     */
    public static void createDashEntity(LivingEntity entity, AfterImageConfig config, int durationTicks) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }

        TriggerAfterImagePacket packet = new TriggerAfterImagePacket(
                entity.getId(),
                TriggerAfterImagePacket.TargetMode.HUMANOID_ENTITY,
                config,
                durationTicks
        );
        sendToTrackingAndSelf(entity, packet);
    }

    /**
     * Triggers an after-image trail between two positions for a living entity.
     */
    public static void createTeleportEntity(LivingEntity entity, Vec3 startPos, Vec3 endPos, AfterImageConfig config) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }

        TriggerAfterImagePacket packet = new TriggerAfterImagePacket(
                entity.getId(),
                TriggerAfterImagePacket.TargetMode.HUMANOID_ENTITY,
                config,
                startPos,
                endPos
        );
        sendToTrackingAndSelf(entity, packet);
    }

    /**
     * Players tracking an entity do not include the entity itself, so without the second send a
     * player would not see their own after-image; non-player entities need only the first send.
     */
    private static void sendToTrackingAndSelf(LivingEntity source, TriggerAfterImagePacket packet) {
        PacketDistributor.sendToPlayersTrackingEntity(source, packet);
        if (source instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, packet);
        }
    }
}
