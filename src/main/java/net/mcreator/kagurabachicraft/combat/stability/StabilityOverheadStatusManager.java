/*
 * Works out which overhead combat statuses an entity currently shows and orders them newest first.
 * For each of six statuses it checks a live condition and keeps, in the entity's persistent NBT,
 * the tick at which that status was first seen active. It deletes that tick once the status goes
 * inactive. It then sorts the active statuses by that tick and returns only the status values.
 * Callers pass the current game tick, and every call both reads and rewrites the since-tick keys.
 */
package net.mcreator.kagurabachicraft.combat.stability;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Light.LightImpaleManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class StabilityOverheadStatusManager {

    private StabilityOverheadStatusManager() {
    }

    /**
     * Not a pure query: each call writes or removes one since-tick key per status, so the first
     * tick a status is observed becomes its start time.
     */
    public static List<StabilityOverheadStatus> collectOrderedStatuses(LivingEntity entity, long now) {
        CompoundTag nbt = entity.getPersistentData();
        List<ActiveStatus> activeStatuses = new ArrayList<>(5);
        collectStatus(nbt, now, activeStatuses, StabilityOverheadStatus.BREAK, StabilityManager.isBroken(entity), "kbc_combat_status_break_since_tick");
        collectStatus(nbt, now, activeStatuses, StabilityOverheadStatus.TRUE_WOUND, StabilityManager.isTrueWound(entity), "kbc_combat_status_true_wound_since_tick");
        collectStatus(nbt, now, activeStatuses, StabilityOverheadStatus.STUN, isStunned(nbt, now), "kbc_combat_status_stun_since_tick");
        collectStatus(nbt, now, activeStatuses, StabilityOverheadStatus.WET, isWet(entity), "kbc_combat_status_wet_since_tick");
        collectStatus(nbt, now, activeStatuses, StabilityOverheadStatus.PIERCED, LightImpaleManager.isImpaledActive(entity, now), "kbc_combat_status_pierced_since_tick");
        collectStatus(nbt, now, activeStatuses, StabilityOverheadStatus.GOLD_STATUE, nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS), DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK);

        // Later start ticks sort first, so a status seen since tick 120 comes before one seen
        // since tick 100. When start ticks are equal, the lower tieBreakPriority comes first.
        activeStatuses.sort((left, right) -> {
            int sinceCompare = Long.compare(right.sinceTick, left.sinceTick);
            if (sinceCompare != 0) {
                return sinceCompare;
            }
            return Integer.compare(left.status.tieBreakPriority(), right.status.tieBreakPriority());
        });

        List<StabilityOverheadStatus> orderedStatuses = new ArrayList<>(activeStatuses.size());
        for (ActiveStatus activeStatus : activeStatuses) {
            orderedStatuses.add(activeStatus.status);
        }
        return orderedStatuses;
    }

    /**
     * When the status is inactive, its key is removed, so a later activation records a fresh start
     * tick instead of reusing an old one. When it is active, the stored first-seen tick is kept
     * unchanged across calls.
     */
    private static void collectStatus(CompoundTag nbt, long now, List<ActiveStatus> activeStatuses, StabilityOverheadStatus status, boolean active, String sinceKey) {
        if (!active) {
            nbt.remove(sinceKey);
            return;
        }
        // On the first active call there is no key yet, so sinceTick is now and the next lines
        // store it.
        long sinceTick = nbt.contains(sinceKey) ? nbt.getLong(sinceKey) : now;
        if (!nbt.contains(sinceKey)) {
            nbt.putLong(sinceKey, now);
        }
        activeStatuses.add(new ActiveStatus(status, sinceTick));
    }

    private static boolean isStunned(CompoundTag nbt, long now) {
        return isCoinStunned(nbt, now) || isCloudGougerStunned(nbt, now);
    }

    /**
     * The coin flag must be set. An until-tick of 0 or less means the stun has no end. Otherwise
     * it holds through the until-tick inclusive, so until 500 is still stunned at now 500.
     */
    private static boolean isCoinStunned(CompoundTag nbt, long now) {
        if (!nbt.getBoolean(SorceryNbtKeys.COIN_STUNNED)) {
            return false;
        }
        long stunnedUntil = nbt.getLong(SorceryNbtKeys.COIN_STUNNED_UNTIL_TICK);
        return stunnedUntil <= 0L || now <= stunnedUntil;
    }

    /**
     * There is no flag here, only the tick. A missing key reads as 0, which means not stunned. A
     * positive tick stuns through that tick inclusive.
     */
    private static boolean isCloudGougerStunned(CompoundTag nbt, long now) {
        long stunnedUntil = nbt.getLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
        return stunnedUntil > 0L && now <= stunnedUntil;
    }

    private static boolean isWet(LivingEntity entity) {
        return entity.hasEffect(KagurabachiCraftModMobEffects.WETNESS);
    }

    /**
     * Pairs a status with its first-seen tick so the sort can use both fields.
     */
    private record ActiveStatus(StabilityOverheadStatus status, long sinceTick) {
    }
}
