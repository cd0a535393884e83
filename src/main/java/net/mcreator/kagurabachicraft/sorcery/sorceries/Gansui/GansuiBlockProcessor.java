/*
 * Lifts a stored region of blocks over many server ticks, driven by a state machine kept in the
 * player's persistent NBT. Each call to tick handles one slice of one chunk list. Phase 1 walks
 * the process lists and turns unprotected positions into air. Phase 2 walks the lift lists and
 * places each saved block state at its new position. After the last chunk of phase 2,
 * finalizeProcessing teleports the recorded entities upward and merges every lift list into one
 * platform record. It then clears all processing keys, so tick does nothing further until new job
 * keys are written.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GansuiBlockProcessor {
    /**
     * Budget of list entries read per tick call, counting protected entries that are skipped; a
     * chunk list of 120000 entries takes three calls, at offsets 0, 50000 and 100000.
     */
    private static final int BLOCKS_PER_TICK = 50000; // Process 50000 blocks per tick
    
    /**
     * Advances the job by one step and must be called again on later ticks until it finalizes; it
     * returns early, changing nothing, when the player is not in a server level or no total-chunk
     * key exists.
     */
    public static void tick(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel)) return;
        
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.TOTAL_CHUNKS) && !nbt.contains("gansuiTotalChunks")) return;
        
        // Each counter prefers the GansuiNbtKeys name and falls back to the older literal name,
        // which reads as 0 when absent; every write below uses only the GansuiNbtKeys names.
        int phase = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_PHASE) ? nbt.getInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_PHASE) : nbt.getInt("gansuiProcessPhase");
        int currentChunk = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.CURRENT_CHUNK) ? nbt.getInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.CURRENT_CHUNK) : nbt.getInt("gansuiCurrentChunk");
        int totalChunks = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.TOTAL_CHUNKS) ? nbt.getInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.TOTAL_CHUNKS) : nbt.getInt("gansuiTotalChunks");
        int offset = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_OFFSET) ? nbt.getInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_OFFSET) : nbt.getInt("gansuiProcessOffset");
        
        // Phase 1 never reaches this, because finishing its last chunk resets the chunk to 0 for
        // phase 2; with totalChunks of 0 it finalizes on the first call.
        if (currentChunk >= totalChunks) {
            // Processing complete, finalize
            finalizeProcessing(player, serverLevel);
            return;
        }
        
        // Phase 1 reads the process lists; any other phase value reads the lift lists.
        String chunkKey = phase == 1 ? net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.blocksToProcessChunk(currentChunk) : net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.blocksToLiftChunk(currentChunk);
        String legacyChunkKey = phase == 1 ? net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.legacyBlocksToProcessChunk(currentChunk) : net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.legacyBlocksToLiftChunk(currentChunk);
        if (!nbt.contains(chunkKey)) {
            if (nbt.contains(legacyChunkKey)) {
                chunkKey = legacyChunkKey;
            } else {
                // No blocks in this chunk, move to next
                nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.CURRENT_CHUNK, currentChunk + 1);
                nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_OFFSET, 0);
                // The same phase switch as below, needed here too so that a trailing empty chunk
                // still hands over to phase 2.
                if (currentChunk + 1 >= totalChunks && phase == 1) {
                    // Switch to phase 2
                    nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_PHASE, 2);
                    nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.CURRENT_CHUNK, 0);
                }
                return;
            }
        }
        
        // 10 is the NBT compound tag type, so each entry is read as a compound.
        ListTag currentChunkData = nbt.getList(chunkKey, 10);
        
        // A phase other than 1 or 2 touches no blocks but still moves the offset and chunk along.
        if (phase == 1) {
            // Phase 1: Remove blocks from world
            processRemoveBlocks(serverLevel, player, currentChunkData, offset, BLOCKS_PER_TICK);
        } else if (phase == 2) {
            // Phase 2: Place blocks in platform
            processPlaceBlocks(serverLevel, currentChunkData, offset, BLOCKS_PER_TICK);
        }
        
        // The offset is advanced by the full budget even when fewer entries remained, so the check
        // below compares against the list size rather than counting entries done.
        offset += BLOCKS_PER_TICK;
        
        if (offset >= currentChunkData.size()) {
            // Chunk complete, move to next. The lift lists stay until finalizeProcessing has read
            // them into the platform record.
            if (phase == 1) nbt.remove(chunkKey);
            nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.CURRENT_CHUNK, currentChunk + 1);
            nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_OFFSET, 0);
            
            // Check if we need to switch phases
            if (currentChunk + 1 >= totalChunks && phase == 1) {
                // Switch to phase 2
                nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_PHASE, 2);
                nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.CURRENT_CHUNK, 0);
            }
        } else {
            // Unfinished chunk: the next call resumes from this offset in the same list.
            nbt.putInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_OFFSET, offset);
        }
    }
    
    /**
     * Sets air at the x, y, z of each entry from offset up to offset plus count, stopping at the
     * list end.
     */
    private static void processRemoveBlocks(ServerLevel level, Player player, ListTag blocks, int offset, int count) {
        int processed = 0;
        for (int i = offset; i < Math.min(offset + count, blocks.size()); i++) {
            CompoundTag blockTag = blocks.getCompound(i);
            BlockPos pos = new BlockPos(blockTag.getInt("x"), blockTag.getInt("y"), blockTag.getInt("z"));
            
            // Skip protected blocks
            if (!net.mcreator.kagurabachicraft.util.FloorProtectionRules.shouldProtectDestruction(level, player, pos, 1, 2)) {
                // Flag 3 both updates neighbours and sends the change to clients.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                processed++;
            }
        }
    }
    
    /**
     * Places each entry's saved state at its newX, newY, newZ, from offset up to offset plus
     * count; unlike removal it makes no protection check and overwrites whatever is there.
     */
    private static void processPlaceBlocks(ServerLevel level, ListTag blocks, int offset, int count) {
        int placed = 0;
        for (int i = offset; i < Math.min(offset + count, blocks.size()); i++) {
            CompoundTag liftTag = blocks.getCompound(i);
            BlockPos newPos = new BlockPos(
                liftTag.getInt("newX"),
                liftTag.getInt("newY"),
                liftTag.getInt("newZ")
            );
            
            // Restore block state
            BlockState blockState = Blocks.STONE.defaultBlockState();
            // If the saved state cannot be read, the exception is swallowed and stone is placed
            // instead, so a bad entry never stops the slice.
            try {
                blockState = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), liftTag.getCompound("state"));
            } catch (Exception e) {
                // Use stone as fallback
            }
            level.setBlock(newPos, blockState, 3);
            placed++;
        }
    }
    
    /**
     * Runs once, when phase 2 has passed its last chunk, and turns the job state into the active
     * platform state.
     */
    private static void finalizeProcessing(Player player, ServerLevel level) {
        CompoundTag nbt = player.getPersistentData();
        
        // Teleport entities
        if (nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.ENTITIES_TO_TELEPORT) || nbt.contains("gansuiEntitiesToTeleport")) {
            String entitiesKey = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.ENTITIES_TO_TELEPORT) ? net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.ENTITIES_TO_TELEPORT : "gansuiEntitiesToTeleport";
            ListTag entitiesToTeleport = nbt.getList(entitiesKey, 10);
            int liftHeight = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.LIFT_HEIGHT) ? nbt.getInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.LIFT_HEIGHT) : nbt.getInt("gansuiLiftHeight");
            
            for (int i = 0; i < entitiesToTeleport.size(); i++) {
                CompoundTag entityTag = entitiesToTeleport.getCompound(i);
                UUID entityUUID = entityTag.getUUID("uuid");
                // Entities not loaded in this level are skipped without error.
                Entity entity = level.getEntity(entityUUID);
                if (entity != null) {
                    // The target comes from the recorded position, not the entity's current one: a
                    // recorded y of 64 with a lift height of 20 gives 64 + 20 + 5 = 89.
                    double newY = entityTag.getDouble("y") + liftHeight + 5.0;
                    entity.teleportTo(entityTag.getDouble("x"), newY, entityTag.getDouble("z"));
                }
            }
        }
        
        // Collect all blocks to lift
        ListTag allPlatformBlocks = new ListTag();
        int totalChunks = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.TOTAL_CHUNKS) ? nbt.getInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.TOTAL_CHUNKS) : nbt.getInt("gansuiTotalChunks");
        int liftHeight = nbt.contains(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.LIFT_HEIGHT) ? nbt.getInt(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.LIFT_HEIGHT) : nbt.getInt("gansuiLiftHeight");
        
        // Joins the lift lists in chunk order, taking for each chunk the GansuiNbtKeys name when
        // present and otherwise the legacy name.
        for (int i = 0; i < totalChunks; i++) {
            String chunkKey = net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.blocksToLiftChunk(i);
            if (!nbt.contains(chunkKey)) {
                chunkKey = net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.legacyBlocksToLiftChunk(i);
            }
            if (nbt.contains(chunkKey)) {
                ListTag chunkBlocks = nbt.getList(chunkKey, 10);
                for (int j = 0; j < chunkBlocks.size(); j++) {
                    allPlatformBlocks.add(chunkBlocks.get(j));
                }
            }
        }
        
        // Set platform active
        nbt.putBoolean(GansuiSorcery.PLATFORM_ACTIVE_KEY, true);
        nbt.put(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PLATFORM_BLOCKS, allPlatformBlocks);
        nbt.putLong(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PLATFORM_START_TIME, level.getGameTime());
        nbt.putDouble(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PLATFORM_CENTER_X, player.getX());
        // The centre uses the player's position at finalize time, raised by the lift height, not
        // where the player stood when the job began.
        nbt.putDouble(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PLATFORM_CENTER_Y, player.getY() + liftHeight);
        nbt.putDouble(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PLATFORM_CENTER_Z, player.getZ());
        
        // Clean up processing data
        nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.TOTAL_CHUNKS);
        nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.CURRENT_CHUNK);
        nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_PHASE);
        nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.PROCESS_OFFSET);
        nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.ENTITIES_TO_TELEPORT);
        nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.LIFT_HEIGHT);
        nbt.remove("gansuiTotalChunks");
        nbt.remove("gansuiCurrentChunk");
        nbt.remove("gansuiProcessPhase");
        nbt.remove("gansuiProcessOffset");
        nbt.remove("gansuiEntitiesToTeleport");
        nbt.remove("gansuiLiftHeight");
        // Removes both key forms of every process and lift list, so no chunk data outlives the
        // job.
        for (int i = 0; i < totalChunks; i++) {
            nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.blocksToProcessChunk(i));
            nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.blocksToLiftChunk(i));
            nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.legacyBlocksToProcessChunk(i));
            nbt.remove(net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys.legacyBlocksToLiftChunk(i));
        }
        
        // The 90 seconds is only text in this message; nothing in this method enforces it.
        player.sendSystemMessage(Component.literal("Platform active with " + allPlatformBlocks.size() + " blocks (90 seconds)").withStyle(ChatFormatting.DARK_GRAY));
    }
}
