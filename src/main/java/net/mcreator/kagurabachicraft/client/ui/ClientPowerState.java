/*
 * Caches the last power percentage received for each entity network id, stamped with the game time
 * it arrived. getPowerPercent reads the cache, and pruneInvalidEntries removes entries whose
 * entity is missing, dead or older than STALE_TICKS. Old values stay until that prune runs.
 */
package net.mcreator.kagurabachicraft.client.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.mcreator.kagurabachicraft.network.sync.UpdatePowerStatePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class ClientPowerState {
    private ClientPowerState() {}

    public static final class PowerSnapshot {
        public final float powerPercent;
        public final long clientTick;

        public PowerSnapshot(float powerPercent, long clientTick) {
            this.powerPercent = powerPercent;
            this.clientTick = clientTick;
        }
    }

    private static final Map<Integer, PowerSnapshot> SNAPSHOTS = new HashMap<>();
    /**
     * Entries are compared with strict greater-than, so one stamped at tick 1000 survives a prune
     * at 1040 and is removed at 1041.
     */
    private static final long STALE_TICKS = 40L;

    public static void update(UpdatePowerStatePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded the stamp is 0, so the first prune in a level removes the entry
        // once game time passes 40.
        long tick = minecraft.level != null ? minecraft.level.getGameTime() : 0L;
        SNAPSHOTS.put(packet.entityId(), new PowerSnapshot(packet.powerPercent(), tick));
    }

    /**
     * Returns a boxed Float so a null (no data) can be told apart from a stored 0.
     */
    public static Float getPowerPercent(int entityId) {
        PowerSnapshot snapshot = SNAPSHOTS.get(entityId);
        return snapshot == null ? null : snapshot.powerPercent;
    }

    public static void clear() {
        SNAPSHOTS.clear();
    }

    public static void pruneInvalidEntries() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level, entities can't be looked up, so every entry is dropped.
        if (minecraft.level == null) {
            clear();
            return;
        }

        long now = minecraft.level.getGameTime();
        Iterator<Map.Entry<Integer, PowerSnapshot>> iterator = SNAPSHOTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PowerSnapshot> entry = iterator.next();
            Entity entity = minecraft.level.getEntity(entry.getKey());
            if (entity == null || !entity.isAlive() || (now - entry.getValue().clientTick) > STALE_TICKS) {
                iterator.remove();
            }
        }
    }
}
