/*
 * Keeps a queue per dimension of block positions to put back to a remembered state at a set game
 * tick, and puts due ones back on each server level's post-tick. Scheduling appends an entry; the
 * ticker scans that dimension's whole list, since entries are not kept in tick order.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class CloudGougerIceRestoreManager {
    private static final class IceRestoreEntry {
        final BlockPos pos;

        final BlockState originalState;

        final long restoreAtTick;

        IceRestoreEntry(BlockPos pos, BlockState originalState, long restoreAtTick) {
            this.pos = pos;

            this.originalState = originalState;

            this.restoreAtTick = restoreAtTick;
        }
    }

    /**
     * Keyed by dimension, so one level's tick only examines positions scheduled in that level.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, List<IceRestoreEntry>> PENDING_RESTORES = new ConcurrentHashMap<>();

    public static void scheduleRestore(ServerLevel level, BlockPos pos, BlockState originalState, int restoreTicks) {
        long restoreAtTick = level.getGameTime() + restoreTicks;

        // immutable() stops a caller's reused mutable position from changing the stored entry.
        // Example: scheduled at game time 1000 with 200 ticks, the entry falls due on the first
        // tick at or after 1200.
        PENDING_RESTORES.computeIfAbsent(level.dimension(), k -> new ArrayList<>()).add(new IceRestoreEntry(pos.immutable(), originalState, restoreAtTick));
    }

    public static class IceRestoreTicker {
        public static void onLevelTick(LevelTickEvent.Post event) {
            if (!(event.getLevel() instanceof ServerLevel level))
                return;

            List<IceRestoreEntry> entries = PENDING_RESTORES.get(level.dimension());

            if (entries == null || entries.isEmpty())
                return;

            long currentTick = level.getGameTime();

            Iterator<IceRestoreEntry> iter = entries.iterator();

            while (iter.hasNext()) {
                IceRestoreEntry entry = iter.next();

                if (currentTick >= entry.restoreAtTick) {
                    // Only restore if the block is still the placed ice
                    if (level.isLoaded(entry.pos)) {
                        BlockState current = level.getBlockState(entry.pos);

                        // Any other block means the spot has changed since, so it is left alone
                        // and the entry is still dropped; flag 3 updates neighbours and sends the
                        // change to clients.
                        if (current.is(Blocks.PACKED_ICE) || current.is(Blocks.BLUE_ICE))
                            level.setBlock(entry.pos, entry.originalState, 3);

                        // A due entry whose chunk is unloaded stays until the chunk loads again.
                        iter.remove();
                    }
                }
            }
        }
    }
}
