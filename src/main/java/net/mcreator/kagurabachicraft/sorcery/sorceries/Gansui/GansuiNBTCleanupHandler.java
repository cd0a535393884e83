/*
 * Stops a player's Gansui ability data in persistent NBT from lingering or growing without bound.
 * The login, logout and dimension-change hooks each strip the Gansui keys silently. A server-side
 * tick hook samples the data every CHECK_INTERVAL ticks and estimates its size from the text form
 * of four block collections. Past NBT_SIZE_LIMIT it strips the same keys and warns the player in
 * red. All removal goes through cleanupGansuiData, which takes the tag itself rather than the
 * player.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles NBT cleanup to prevent data bloat in Gansui ability data.
 */
public class GansuiNBTCleanupHandler {
    
    /**
     * Compared against a sum of toString character counts, not bytes. For example, a platform tag
     * printing 4,000,000 characters plus a wall list printing 6,000,001 gives 10,000,001, which is
     * over the limit and triggers cleanup.
     */
    private static final int NBT_SIZE_LIMIT = 10000000; // Limit for the estimated size of Gansui data
    /**
     * Used as a modulo on the player's own tickCount, so checks fall on that player's ticks 0,
     * 100, 200 and so on.
     */
    private static final int CHECK_INTERVAL = 100; // Check every 5 seconds
    
    /**
     * Clean up Gansui NBT data on player login
     */
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Unlike the login hook in GansuiNBTCleanup, this one has no server-side filter and sends
        // no message; keys are removed without first checking that they exist.
        if (event.getEntity() != null) {
            Player player = event.getEntity();
            cleanupGansuiData(player.getPersistentData());
        }
    }
    
    /**
     * Clean up Gansui NBT data on player logout  
     */
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            Player player = event.getEntity();
            cleanupGansuiData(player.getPersistentData());
        }
    }
    
    /**
     * Clean up Gansui NBT data on dimension change
     */
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() != null) {
            Player player = event.getEntity();
            cleanupGansuiData(player.getPersistentData());
        }
    }
    
    /**
     * Periodically check NBT size and clean if needed
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Skipping the client keeps the check and the warning on the server's copy of the data.
        if (player == null || player.level().isClientSide()) return;
        
        // Only check every 100 ticks (5 seconds) to save performance
        if (player.tickCount % CHECK_INTERVAL != 0) return;
        
        CompoundTag nbt = player.getPersistentData();
        
        // Estimate NBT size (rough calculation)
        int nbtSize = estimateNBTSize(nbt);
        
        // The test is strictly greater, so an estimate exactly equal to NBT_SIZE_LIMIT leaves the
        // data in place.
        if (nbtSize > NBT_SIZE_LIMIT) {
            // Critical: Remove large data immediately
            cleanupGansuiData(nbt);
            player.sendSystemMessage(Component.literal("[Gansui] Emergency cleanup performed - NBT data was too large!")
                .withStyle(ChatFormatting.RED));
        }
    }
    
    /**
     * Rough estimation of NBT size
     */
    private static int estimateNBTSize(CompoundTag nbt) {
        // Only the four entries that can hold many blocks are counted; scalar keys add nothing.
        // Any exception yields 0, which is below the limit, so a failed estimate never triggers
        // cleanup.
        try {
            // VERY rough estimation - count nested data
            int totalSize = 0;
            
            // Check major Gansui data
            if (nbt.contains(GansuiNbtKeys.PLATFORM_BLOCKS)) {
                CompoundTag platformData = nbt.getCompound(GansuiNbtKeys.PLATFORM_BLOCKS);
                totalSize += platformData.toString().length();
            }
            
            if (nbt.contains(GansuiNbtKeys.BLOCKS_TO_PROCESS)) {
                // If the key holds something other than a list of compounds, getList returns an
                // empty list, whose short text adds almost nothing to the total.
                ListTag blocks = nbt.getList(GansuiNbtKeys.BLOCKS_TO_PROCESS, 10); // 10 = CompoundTag type
                totalSize += blocks.toString().length();
            }
            
            if (nbt.contains(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE)) {
                ListTag blocks = nbt.getList(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE, 10);
                totalSize += blocks.toString().length();
            }
            
            if (nbt.contains(GansuiNbtKeys.WALL_BLOCKS)) {
                ListTag blocks = nbt.getList(GansuiNbtKeys.WALL_BLOCKS, 10);
                totalSize += blocks.toString().length();
            }
            
            return totalSize;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Clean up all Gansui-related NBT data
     */
    public static void cleanupGansuiData(CompoundTag nbt) {
        // Platform abilities
        nbt.remove(GansuiSorcery.PLATFORM_ACTIVE_KEY);
        // Removing an absent key does nothing, so every key is removed unconditionally and the
        // method can run from each hook without checks.
        nbt.remove("gansuiPlatformActive");
        nbt.remove(GansuiNbtKeys.PLATFORM_BLOCKS);
        nbt.remove(GansuiNbtKeys.PLATFORM_DURATION);
        nbt.remove(GansuiNbtKeys.PLATFORM_CENTER_X);
        nbt.remove(GansuiNbtKeys.PLATFORM_CENTER_Y);
        nbt.remove(GansuiNbtKeys.PLATFORM_CENTER_Z);
        nbt.remove(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE);
        nbt.remove(GansuiNbtKeys.DROP_OFFSET);
        
        // Charge ability
        nbt.remove(GansuiSorcery.CHARGE_START_TICK_KEY);
        nbt.remove("gansuiChargeStart");
        nbt.remove(GansuiNbtKeys.BLOCKS_TO_PROCESS);
        nbt.remove(GansuiNbtKeys.BLOCKS_REMOVED);
        nbt.remove(GansuiNbtKeys.PROCESS_PHASE);
        nbt.remove(GansuiNbtKeys.ENTITIES_TO_TELEPORT);
        
        // Wall ability
        nbt.remove(GansuiNbtKeys.WALL_BUILDING);
        nbt.remove(GansuiNbtKeys.WALL_BLOCKS);
        nbt.remove(GansuiNbtKeys.WALL_INDEX);
        nbt.remove(GansuiNbtKeys.WALL_YAW);
        nbt.remove(GansuiNbtKeys.WALL_DURATION);
        
        // Boulder throw
        nbt.remove(GansuiNbtKeys.BOULDER_CHARGE_START);
        nbt.remove(GansuiNbtKeys.BOULDER_PROJECTILE);
        
        // Pillar ability
        nbt.remove(GansuiNbtKeys.PILLAR_ACTIVE);
        // This key set differs from GansuiNBTCleanup.cleanupGansuiNBT. The durations, platform
        // centre, BLOCKS_REMOVED and pillar base, height, target-UUID and owner keys appear only
        // here. PLATFORM_START_TIME, LIFTED_BLOCKS, WALL_SOURCE_BLOCKS, PILLAR_TARGET,
        // PILLAR_BLOCKS and the two boulder literals appear only there. A key meant to be cleared
        // by every hook has to be listed in both.
        nbt.remove(GansuiNbtKeys.PILLAR_TARGET_UUID);
        nbt.remove(GansuiNbtKeys.PILLAR_BASE_X);
        nbt.remove(GansuiNbtKeys.PILLAR_BASE_Y);
        nbt.remove(GansuiNbtKeys.PILLAR_BASE_Z);
        nbt.remove(GansuiNbtKeys.PILLAR_CURRENT_HEIGHT);
        nbt.remove(GansuiNbtKeys.PILLAR_MAX_HEIGHT);
        nbt.remove(GansuiNbtKeys.PILLAR_OWNER_UUID);
        
        // Shockwave technique
        nbt.remove(GansuiNbtKeys.SHOCKWAVE_X);
        nbt.remove(GansuiNbtKeys.SHOCKWAVE_Y);
        nbt.remove(GansuiNbtKeys.SHOCKWAVE_Z);
        nbt.remove(GansuiNbtKeys.SHOCKWAVE_START_TICK);
        nbt.remove(GansuiNbtKeys.SHOCKWAVE_INDEX);
        nbt.remove(GansuiNbtKeys.SHOCKWAVE_OWNER);
    }
}
