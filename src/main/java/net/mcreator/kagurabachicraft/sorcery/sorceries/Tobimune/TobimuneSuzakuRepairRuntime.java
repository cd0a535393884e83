/*
 * Records blocks removed without drops in each dimension and, for players whose Suzaku flag is
 * set, queues those blocks to be put back after a 20-tick delay. Block-break and Kumeyuri-move
 * hooks feed a per-dimension buffer of recent breaks and per-player ordered repair queues.
 * Activation seeds a player's queue from the recent buffer, and each active tick restores a
 * bounded number of due entries. All state lives in static maps shared across every level and
 * player, keyed by dimension or UUID.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class TobimuneSuzakuRepairRuntime {
    /**
     * Floor for the recent-break buffer size; trimRecent takes the larger of this and 256 * 4 =
     * 1024, so the cap in effect is 1024.
     */
    private static final int RECENT_BUFFER_MIN_CAP = 512;

    /**
     * Each deque holds breaks in the order they were recorded, oldest first, which is what lets
     * pruneRecent and trimRecent drop from the front only.
     */
    private static final Map<ResourceKey<Level>, ArrayDeque<RecentBreakEntry>> RECENT_BREAKS = new HashMap<>();
    /**
     * LinkedHashMap insertion order makes the earliest-enqueued entry the first restored and the
     * first evicted once a queue passes 256.
     */
    private static final Map<UUID, LinkedHashMap<QueueKey, RepairEntry>> PLAYER_REPAIR_QUEUES = new HashMap<>();

    private TobimuneSuzakuRepairRuntime() {
    }

    /**
     * The break is buffered whether or not anyone has Suzaku active, so a later activation can
     * still pick it up; it is also queued at once for each active player whose radius reaches the
     * block centre.
     */
    public static void onGameplayBlockBroken(ServerLevel level, BlockPos pos, BlockState originalState, boolean dropItems) {
        if (dropItems || originalState.isAir()) {
            return;
        }

        long now = level.getGameTime();
        ResourceKey<Level> dimension = level.dimension();
        ArrayDeque<RecentBreakEntry> recent = RECENT_BREAKS.computeIfAbsent(dimension, ignored -> new ArrayDeque<>());
        pruneRecent(recent, now);
        recent.addLast(new RecentBreakEntry(pos.immutable(), originalState, now));
        trimRecent(recent);

        for (ServerPlayer player : level.players()) {
            if (!isSuzakuActive(player)) {
                continue;
            }
            // Radius is 20 times the player's multiplier, e.g. 1.5 gives 30 and radiusSqr 900; a
            // non-positive multiplier clamps to 0 and the player is skipped.
            double radius = Math.max(0.0D, 20.0D * TobimuneBlackFlamesRuntime.getSuzakuRadiusMultiplier(player));
            double radiusSqr = radius * radius;
            if (radiusSqr <= 0.0D || distanceToCenterSqr(player, pos) > radiusSqr) {
                continue;
            }
            enqueueForPlayer(player.getUUID(), dimension, pos, originalState, now);
        }
    }

    /**
     * Queues each non-air state in the map at its position for every active player in range.
     * Unlike gameplay breaks, nothing here enters the recent buffer, so a later activation cannot
     * replay these.
     */
    public static void onKumeyuriManipulatedBlocks(ServerLevel level, Map<BlockPos, BlockState> movedBlocks) {
        if (level == null || movedBlocks == null || movedBlocks.isEmpty()) {
            return;
        }

        // Active owners are gathered once so the per-block loop does not rescan every player.
        List<ServerPlayer> activeSuzakuOwners = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (isSuzakuActive(player)) {
                activeSuzakuOwners.add(player);
            }
        }
        if (activeSuzakuOwners.isEmpty()) {
            return;
        }

        long now = level.getGameTime();
        ResourceKey<Level> dimension = level.dimension();
        for (Map.Entry<BlockPos, BlockState> entry : movedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            if (pos == null || state == null || state.isAir()) {
                continue;
            }
            BlockPos immutablePos = pos.immutable();
            for (ServerPlayer owner : activeSuzakuOwners) {
                double ownerRadius = Math.max(0.0D, 20.0D * TobimuneBlackFlamesRuntime.getSuzakuRadiusMultiplier(owner));
                double ownerRadiusSqr = ownerRadius * ownerRadius;
                if (ownerRadiusSqr <= 0.0D || distanceToCenterSqr(owner, immutablePos) > ownerRadiusSqr) {
                    continue;
                }
                enqueueForPlayer(owner.getUUID(), dimension, immutablePos, state, now);
            }
        }
    }

    /**
     * A fresh cast clears the player's queue, then replays buffered breaks within a flat 20-block
     * radius, with no multiplier applied here.
     */
    public static void onSuzakuActivated(net.minecraft.world.entity.player.Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) {
            return;
        }

        UUID playerId = serverPlayer.getUUID();
        LinkedHashMap<QueueKey, RepairEntry> queue = PLAYER_REPAIR_QUEUES.computeIfAbsent(playerId, ignored -> new LinkedHashMap<>());
        // Fresh cast replaces previous queue.
        queue.clear();

        ArrayDeque<RecentBreakEntry> recent = RECENT_BREAKS.get(level.dimension());
        if (recent == null || recent.isEmpty()) {
            return;
        }

        long now = level.getGameTime();
        pruneRecent(recent, now);
        if (recent.isEmpty()) {
            // Drops the dimension's deque once pruning empties it, so stale dimensions do not keep
            // empty buffers.
            RECENT_BREAKS.remove(level.dimension());
            return;
        }

        double radius = Math.max(0.0D, 20.0D);
        double radiusSqr = radius * radius;
        if (radiusSqr <= 0.0D) {
            return;
        }

        for (RecentBreakEntry entry : recent) {
            if (distanceToCenterSqr(serverPlayer, entry.pos()) > radiusSqr) {
                continue;
            }
            // Passing the original brokenTick keeps the delay relative to the break: a block
            // broken 30 ticks ago is already due.
            enqueueForPlayer(playerId, level.dimension(), entry.pos(), entry.originalState(), entry.brokenTick());
        }
        // enqueueForPlayer may never have run, leaving the empty map made by computeIfAbsent;
        // removing it keeps the map holding only live queues.
        if (queue.isEmpty()) {
            PLAYER_REPAIR_QUEUES.remove(playerId);
        }
    }

    /**
     * Walks the queue in insertion order and restores up to max(1, 2 * multiplier) due entries,
     * e.g. multiplier 3 gives 6.
     */
    public static void tickActive(net.minecraft.world.entity.player.Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) {
            return;
        }

        UUID playerId = serverPlayer.getUUID();
        LinkedHashMap<QueueKey, RepairEntry> queue = PLAYER_REPAIR_QUEUES.get(playerId);
        if (queue == null || queue.isEmpty()) {
            return;
        }

        // A cleared flag discards the whole queue, so nothing is restored after Suzaku ends.
        if (!isSuzakuActive(serverPlayer)) {
            PLAYER_REPAIR_QUEUES.remove(playerId);
            return;
        }

        int repairMultiplier = TobimuneBlackFlamesRuntime.getSuzakuRepairBlocksMultiplier(serverPlayer);
        int restoresPerTick = Math.max(1, 2 * repairMultiplier);

        double radius = Math.max(0.0D, 20.0D * TobimuneBlackFlamesRuntime.getSuzakuRadiusMultiplier(serverPlayer));
        double radiusSqr = radius * radius;
        long now = level.getGameTime();

        Iterator<Map.Entry<QueueKey, RepairEntry>> iterator = queue.entrySet().iterator();
        while (iterator.hasNext() && restoresPerTick > 0) {
            RepairEntry entry = iterator.next().getValue();
            BlockPos pos = entry.pos();

            // Entries from another dimension, now outside the radius, or in unloaded chunks are
            // discarded rather than kept for later.
            if (!entry.dimension().equals(level.dimension())) {
                iterator.remove();
                continue;
            }
            if (radiusSqr <= 0.0D || distanceToCenterSqr(serverPlayer, pos) > radiusSqr) {
                iterator.remove();
                continue;
            }
            if (!level.isLoaded(pos)) {
                iterator.remove();
                continue;
            }
            // Not-yet-due entries stay queued and use none of the budget; the scan goes on to
            // later entries.
            if (now < entry.restoreAfterTick()) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            // Blocks whose entity is a Container are never overwritten, so inventories are not
            // replaced.
            if (blockEntity instanceof Container) {
                iterator.remove();
                continue;
            }

            BlockState currentState = level.getBlockState(pos);
            if (!currentState.equals(entry.originalState())) {
                // Flag 3 notifies neighbours and sends the change to clients. An entry whose state
                // already matches is still removed and still counts against the budget.
                level.setBlock(pos, entry.originalState(), 3);
            }
            iterator.remove();
            restoresPerTick--;
        }

        if (queue.isEmpty()) {
            PLAYER_REPAIR_QUEUES.remove(playerId);
        }
    }

    public static void onSuzakuDeactivated(net.minecraft.world.entity.player.Player player) {
        if (player == null) {
            return;
        }
        PLAYER_REPAIR_QUEUES.remove(player.getUUID());
    }

    private static void enqueueForPlayer(UUID playerId, ResourceKey<Level> dimension, BlockPos pos, BlockState originalState, long brokenTick) {
        LinkedHashMap<QueueKey, RepairEntry> queue = PLAYER_REPAIR_QUEUES.computeIfAbsent(playerId, ignored -> new LinkedHashMap<>());
        QueueKey key = new QueueKey(dimension, pos.immutable());
        // Every entry becomes due 20 ticks after its break tick.
        long restoreAfterTick = brokenTick + Math.max(0, 20);
        // Removing first moves a re-queued position to the end, since put on an existing key keeps
        // its old place, and the new state and delay replace the old ones.
        queue.remove(key);
        queue.put(key, new RepairEntry(dimension, key.pos(), originalState, restoreAfterTick));
        trimQueue(queue);
    }

    private static void trimQueue(LinkedHashMap<QueueKey, RepairEntry> queue) {
        // Overflow past 256 evicts from the front, dropping the oldest pending repairs.
        int queueCap = Math.max(1, 256);
        while (queue.size() > queueCap) {
            Iterator<QueueKey> iterator = queue.keySet().iterator();
            if (!iterator.hasNext()) {
                return;
            }
            iterator.next();
            iterator.remove();
        }
    }

    private static void pruneRecent(ArrayDeque<RecentBreakEntry> recent, long now) {
        // Keeps the last 200 ticks: at now = 1000, entries broken before tick 800 are dropped,
        // while tick 800 itself stays.
        long expireTicks = Math.max(1, 200);
        long oldestAllowedTick = now - expireTicks;
        while (!recent.isEmpty() && recent.peekFirst().brokenTick() < oldestAllowedTick) {
            recent.removeFirst();
        }
    }

    private static void trimRecent(ArrayDeque<RecentBreakEntry> recent) {
        // Overflow drops the oldest breaks first, after pruning has already removed expired ones.
        int recentCap = Math.max(RECENT_BUFFER_MIN_CAP, Math.max(1, 256) * 4);
        while (recent.size() > recentCap) {
            recent.removeFirst();
        }
    }

    private static boolean isSuzakuActive(net.minecraft.world.entity.player.Player player) {
        // A missing key reads as false, so players without the tag count as inactive.
        return player.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
    }

    /**
     * Measured from the player's position, at the feet, to the block centre, so height differences
     * count in full.
     */
    private static double distanceToCenterSqr(net.minecraft.world.entity.player.Player player, BlockPos pos) {
        double dx = player.getX() - (pos.getX() + 0.5D);
        double dy = player.getY() - (pos.getY() + 0.5D);
        double dz = player.getZ() - (pos.getZ() + 0.5D);
        return dx * dx + dy * dy + dz * dz;
    }

    private record RecentBreakEntry(BlockPos pos, BlockState originalState, long brokenTick) {
    }

    /**
     * Equality covers dimension and position, so one coordinate in two dimensions gives two
     * separate queue entries.
     */
    private record QueueKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record RepairEntry(ResourceKey<Level> dimension, BlockPos pos, BlockState originalState, long restoreAfterTick) {
    }
}
