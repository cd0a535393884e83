/*
 * Sends a title with its fade timings to one server player, or to every server player near a
 * point. The radius overload gathers server players in a box around the center and keeps those
 * inside the sphere of that radius. It then hands each one to the per-player sender, which sends a
 * timing packet and then the text packet. The shorter overloads pass fixed timings of 10, 40 and
 * 10 ticks.
 */
package net.mcreator.kagurabachicraft.util;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lightweight helpers for sending on-screen titles from server logic.
 */
public final class TitleUtils {

    private TitleUtils() {
    }

    /**
     * Sends a title to nearby players using default timings.
     */
    public static void sendTitleToNearbyPlayers(ServerLevel serverLevel, Vec3 center, Component title, int radius) {
        sendTitleToNearbyPlayers(serverLevel, center, title, radius, 10, 40, 10);
    }

    public static void sendTitleToNearbyPlayers(
        ServerLevel serverLevel,
        Vec3 center,
        Component title,
        int radius,
        int fadeInTicks,
        int stayTicks,
        int fadeOutTicks
    ) {
        if (serverLevel == null || title == null) {
            return;
        }
        // The box is only a coarse search area: with radius 5 it spans 10 blocks per side, and the
        // predicate below drops its corners so only players within 5 blocks of the center are
        // kept.
        AABB area = new AABB(center, center).inflate(radius);
        List<ServerPlayer> players = serverLevel.getEntitiesOfClass(
            ServerPlayer.class,
            area,
            player -> player.position().distanceToSqr(center) <= radius * radius
        );
        for (ServerPlayer player : players) {
            sendTitle(player, title, fadeInTicks, stayTicks, fadeOutTicks);
        }
    }

    public static void sendTitle(ServerPlayer player, Component title) {
        sendTitle(player, title, 10, 40, 10);
    }

    public static void sendTitle(ServerPlayer player, Component title, int fadeInTicks, int stayTicks, int fadeOutTicks) {
        // A null player or title sends nothing.
        if (player == null || title == null) {
            return;
        }
        // The timing packet goes out before the text packet that displays the title.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeInTicks, stayTicks, fadeOutTicks));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }
}
