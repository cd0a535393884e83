/*
 * Wipes a player's Gansui ability state from their persistent NBT when they log in, so no
 * half-finished platform, charge, wall, boulder, pillar or shockwave data carries over from an
 * earlier session. The login hook accepts only server-side players and hands them to the cleanup
 * method. That method checks each key in turn, removes it if present and records whether anything
 * went. Only when at least one key was actually deleted does the player get a single green chat
 * notice.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class GansuiNBTCleanup {

    /**
     * The ServerPlayer pattern match skips any player entity that is not a ServerPlayer, so the
     * cleanup and its chat message run only for server-side players.
     */
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cleanupGansuiNBT(player);
        }
    }

    /**
     * Public, so it can be called with any player and not only from the login hook. It edits the
     * tag returned by getPersistentData in place, so removals land in the player's saved data with
     * no separate write-back step.
     */
    public static void cleanupGansuiNBT(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // Stays false unless some key was found and removed. It gates the message at the end, so a
        // player with no Gansui data sees nothing.
        boolean cleaned = false;
        
        // Clean up ALL Gansui-related NBT keys
        
        // Platform related
        if (nbt.contains(GansuiNbtKeys.PLATFORM_BLOCKS)) {
            // Each removal sits behind contains so that cleaned flips only for keys that were
            // really there; calling remove alone would give no such signal.
            nbt.remove(GansuiNbtKeys.PLATFORM_BLOCKS);
            cleaned = true;
        }
        if (nbt.contains(GansuiSorcery.PLATFORM_ACTIVE_KEY)) {
            nbt.remove(GansuiSorcery.PLATFORM_ACTIVE_KEY);
            cleaned = true;
        }
        // Literal key names are checked alongside the constant-based ones. If a literal equals its
        // constant, the earlier removal has already taken the key and this check is false, so
        // nothing is counted twice.
        if (nbt.contains("gansuiPlatformActive")) {
            nbt.remove("gansuiPlatformActive");
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.PLATFORM_START_TIME)) {
            nbt.remove(GansuiNbtKeys.PLATFORM_START_TIME);
            cleaned = true;
        }
        
        // Block dropping related
        if (nbt.contains(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE)) {
            nbt.remove(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.DROP_OFFSET)) {
            nbt.remove(GansuiNbtKeys.DROP_OFFSET);
            cleaned = true;
        }
        
        // Charge related
        if (nbt.contains(GansuiNbtKeys.BLOCKS_TO_PROCESS)) {
            nbt.remove(GansuiNbtKeys.BLOCKS_TO_PROCESS);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.LIFTED_BLOCKS)) {
            nbt.remove(GansuiNbtKeys.LIFTED_BLOCKS);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.PROCESS_PHASE)) {
            nbt.remove(GansuiNbtKeys.PROCESS_PHASE);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.ENTITIES_TO_TELEPORT)) {
            nbt.remove(GansuiNbtKeys.ENTITIES_TO_TELEPORT);
            cleaned = true;
        }
        if (nbt.contains(GansuiSorcery.CHARGE_START_TICK_KEY)) {
            nbt.remove(GansuiSorcery.CHARGE_START_TICK_KEY);
            cleaned = true;
        }
        if (nbt.contains("gansuiChargeStart")) {
            nbt.remove("gansuiChargeStart");
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.BOULDER_CHARGE_START)) {
            nbt.remove(GansuiNbtKeys.BOULDER_CHARGE_START);
            cleaned = true;
        }
        if (nbt.contains("gansuiBoulderChargeStart")) {
            nbt.remove("gansuiBoulderChargeStart");
            cleaned = true;
        }
        
        // Wall related
        if (nbt.contains(GansuiNbtKeys.WALL_BUILDING)) {
            nbt.remove(GansuiNbtKeys.WALL_BUILDING);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.WALL_BLOCKS)) {
            nbt.remove(GansuiNbtKeys.WALL_BLOCKS);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.WALL_SOURCE_BLOCKS)) {
            nbt.remove(GansuiNbtKeys.WALL_SOURCE_BLOCKS);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.WALL_INDEX)) {
            nbt.remove(GansuiNbtKeys.WALL_INDEX);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.WALL_YAW)) {
            nbt.remove(GansuiNbtKeys.WALL_YAW);
            cleaned = true;
        }
        
        // Boulder related
        if (nbt.contains(GansuiNbtKeys.BOULDER_PROJECTILE)) {
            nbt.remove(GansuiNbtKeys.BOULDER_PROJECTILE);
            cleaned = true;
        }
        if (nbt.contains("gansuiBoulderProjectile")) {
            nbt.remove("gansuiBoulderProjectile");
            cleaned = true;
        }
        
        // Pillar related
        if (nbt.contains(GansuiNbtKeys.PILLAR_ACTIVE)) {
            nbt.remove(GansuiNbtKeys.PILLAR_ACTIVE);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.PILLAR_TARGET)) {
            nbt.remove(GansuiNbtKeys.PILLAR_TARGET);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.PILLAR_BLOCKS)) {
            nbt.remove(GansuiNbtKeys.PILLAR_BLOCKS);
            cleaned = true;
        }
        
        // Shockwave related
        if (nbt.contains(GansuiNbtKeys.SHOCKWAVE_X)) {
            nbt.remove(GansuiNbtKeys.SHOCKWAVE_X);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.SHOCKWAVE_Y)) {
            nbt.remove(GansuiNbtKeys.SHOCKWAVE_Y);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.SHOCKWAVE_Z)) {
            nbt.remove(GansuiNbtKeys.SHOCKWAVE_Z);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.SHOCKWAVE_START_TICK)) {
            nbt.remove(GansuiNbtKeys.SHOCKWAVE_START_TICK);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.SHOCKWAVE_INDEX)) {
            nbt.remove(GansuiNbtKeys.SHOCKWAVE_INDEX);
            cleaned = true;
        }
        if (nbt.contains(GansuiNbtKeys.SHOCKWAVE_OWNER)) {
            nbt.remove(GansuiNbtKeys.SHOCKWAVE_OWNER);
            cleaned = true;
        }
        
        // One message per call however many keys went; for example, removing both WALL_BLOCKS and
        // WALL_INDEX still yields a single notice.
        if (cleaned) {
            // Send message to player about cleanup
            player.sendSystemMessage(Component.literal("[Gansui] Cleaned up ability data to prevent world corruption.")
                .withStyle(ChatFormatting.GREEN));
        }
    }
}
