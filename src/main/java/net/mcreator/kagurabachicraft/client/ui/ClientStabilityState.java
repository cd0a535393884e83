/*
 * Caches stability snapshots from UpdateStabilityPacket, keyed by entity network id and stamped
 * with the game time they arrived. get and entries read the cache. pruneInvalidEntries removes
 * entries for missing or dead entities and for snapshots older than STALE_TICKS, and clears
 * everything when no level is loaded.
 */
package net.mcreator.kagurabachicraft.client.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mcreator.kagurabachicraft.network.sync.UpdateStabilityPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class ClientStabilityState {
    private ClientStabilityState() {
    }

    /**
     * Read-only copy of one packet; orderedStatusIds is copied into an unmodifiable list, so later
     * changes to the packet's list do not show through.
     */
    public static final class StabilitySnapshot {
        public final float currentStability;
        public final float maxStability;
        public final boolean broken;
        public final boolean trueWound;
        public final boolean inCombatMode;
        public final List<String> orderedStatusIds;
        public final long clientTick;

        public StabilitySnapshot(float currentStability, float maxStability, boolean broken, boolean trueWound, boolean inCombatMode, List<String> orderedStatusIds, long clientTick) {
            this.currentStability = currentStability;
            this.maxStability = maxStability;
            this.broken = broken;
            this.trueWound = trueWound;
            this.inCombatMode = inCombatMode;
            // A null list becomes empty; List.copyOf throws on any null element, so a list that
            // contains null fails here.
            this.orderedStatusIds = orderedStatusIds == null ? List.of() : List.copyOf(orderedStatusIds);
            this.clientTick = clientTick;
        }
    }

    private static final Map<Integer, StabilitySnapshot> SNAPSHOTS = new HashMap<>();
    /**
     * Compared with strict greater-than: an entry stamped at 1000 is kept at 1200 and dropped at
     * 1201.
     */
    private static final long STALE_TICKS = 200L; // 10 seconds

    public static void update(UpdateStabilityPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the stamp is 0, so the entry is pruned on the first pass after game
        // time passes 200.
        long tick = mc.level != null ? mc.level.getGameTime() : 0L;
        SNAPSHOTS.put(packet.entityId(), new StabilitySnapshot(packet.currentStability(), packet.maxStability(), packet.broken(), packet.trueWound(), packet.inCombatMode(), packet.orderedStatusIds(), tick));
    }

    public static StabilitySnapshot get(int entityId) {
        return SNAPSHOTS.get(entityId);
    }

    /**
     * Returns the map's live entry set, so callers see later updates, and removing through it or
     * its iterator removes cached snapshots.
     */
    public static Set<Map.Entry<Integer, StabilitySnapshot>> entries() {
        return SNAPSHOTS.entrySet();
    }

    public static void clear() {
        SNAPSHOTS.clear();
    }

    public static void pruneInvalidEntries() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            clear();
            return;
        }

        long now = mc.level.getGameTime();
        Iterator<Map.Entry<Integer, StabilitySnapshot>> iterator = SNAPSHOTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, StabilitySnapshot> entry = iterator.next();
            Entity entity = mc.level.getEntity(entry.getKey());
            // Any one of the three conditions removes the entry; iterator.remove lets the map
            // shrink during the loop without a ConcurrentModificationException.
            if (entity == null || !entity.isAlive() || (now - entry.getValue().clientTick) > STALE_TICKS) {
                iterator.remove();
            }
        }
    }
}
