/*
 * Keeps server-side adrenaline and fatigue for every living entity in its persistent NBT. Each
 * post-tick, it decays both meters on a fixed schedule and, for server players, periodically sends
 * an update packet with both meters plus guard stress. Other combat code raises the meters through
 * the add methods. It reads them back through helpers that scale power, control and break
 * durations, and stability regen. On player clone, a death clears all condition keys, while any
 * other clone copies them from the old entity.
 */
package net.mcreator.kagurabachicraft.combat.condition;

import net.mcreator.kagurabachicraft.combat.guard.GuardStressRuntime;
import net.mcreator.kagurabachicraft.network.sync.UpdateCombatConditionPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public final class CombatConditionRuntime {

    private CombatConditionRuntime() {
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Only the logical server mutates state, so client-side entities never decay their copy or
        // send packets.
        if (!(entity instanceof LivingEntity living) || living.level().isClientSide()) {
            return;
        }

        long now = living.level().getGameTime();
        decayAdrenaline(living, now);
        decayFatigue(living, now);

        // Only server players have a connection to sync to; other entities just decay.
        if (living instanceof ServerPlayer player) {
            syncOwner(player, now);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // After a death, the clone is wiped so the respawned player starts with both meters at 0.
        if (event.isWasDeath()) {
            clear(event.getEntity());
            return;
        }

        copyPersistentState(event.getOriginal(), event.getEntity());
    }

    public static float getAdrenaline(LivingEntity entity) {
        if (entity == null) return CombatConditionConfig.MIN_VALUE;
        // A missing key reads as 0, so an entity that has never fought has 0 adrenaline.
        return clamp(entity.getPersistentData().getFloat(CombatConditionNbtKeys.ADRENALINE));
    }

    public static float getFatigue(LivingEntity entity) {
        if (entity == null) return CombatConditionConfig.MIN_VALUE;
        return clamp(entity.getPersistentData().getFloat(CombatConditionNbtKeys.FATIGUE));
    }

    public static void addAdrenaline(LivingEntity entity, float amount, long now) {
        // Zero or negative amounts are ignored entirely, so neither the value nor any tick stamp
        // changes; these methods can only raise a meter.
        if (entity == null || amount <= 0f) return;
        var data = entity.getPersistentData();
        // Example: 95 + 10 stores 100, not 105.
        data.putFloat(CombatConditionNbtKeys.ADRENALINE, clamp(getAdrenaline(entity) + amount));
        data.putLong(CombatConditionNbtKeys.LAST_ADRENALINE_GAIN_TICK, now);
        // Every gain also counts as pressure, which restarts the adrenaline decay grace.
        markPressure(entity, now);
    }

    public static void addFatigue(LivingEntity entity, float amount, long now) {
        if (entity == null || amount <= 0f) return;
        var data = entity.getPersistentData();
        data.putFloat(CombatConditionNbtKeys.FATIGUE, clamp(getFatigue(entity) + amount));
        data.putLong(CombatConditionNbtKeys.LAST_FATIGUE_GAIN_TICK, now);
        markPressure(entity, now);
    }

    public static void addModeFatigue(LivingEntity entity, float amountPerSecond, long now) {
        if (entity == null) return;
        // Upkeep is recorded every tick; fatigue itself is applied once per second
        entity.getPersistentData().putLong(CombatConditionNbtKeys.LAST_MODE_FATIGUE_TICK, now);
        // Example: a call at tick 41 only stamps upkeep, while a call at tick 60 also adds the
        // per-second amount.
        if (now % 20L != 0L) return;
        addFatigue(entity, amountPerSecond, now);
    }

    public static void markPressure(LivingEntity entity, long now) {
        if (entity == null) return;
        entity.getPersistentData().putLong(CombatConditionNbtKeys.LAST_PRESSURE_TICK, now);
    }

    public static float getAdrenalinePowerDelta(LivingEntity entity, long now) {
        // Example: 50 adrenaline gives min(18, 50 × 0.18) = 9.
        return Math.min(CombatConditionConfig.MAX_ADRENALINE_POWER_DELTA,
                getAdrenaline(entity) * CombatConditionConfig.ADRENALINE_POWER_PER_POINT);
    }

    public static float getFatiguePowerDelta(LivingEntity entity, long now) {
        return Math.min(CombatConditionConfig.MAX_FATIGUE_POWER_DELTA,
                getFatigue(entity) * CombatConditionConfig.FATIGUE_POWER_PER_POINT);
    }

    public static float getModeEffectivenessScalar(LivingEntity entity) {
        float fatigue = getFatigue(entity);
        // Example: 60 fatigue gives 1 − 0.27 = 0.73, and 100 fatigue gives 0.55, the floor.
        float scale = 1.0f - (0.45f * (fatigue / CombatConditionConfig.MAX_VALUE));
        return Math.max(CombatConditionConfig.MIN_MODE_EFFECTIVENESS_SCALAR, Math.min(1.0f, scale));
    }

    public static int getFatigueTier(LivingEntity entity) {
        float fatigue = getFatigue(entity);
        // Tiers: below 25 is 0, 25 to under 50 is 1, 50 to under 75 is 2, and 75 and up is 3.
        if (fatigue >= 75.0f) return 3;
        if (fatigue >= 50.0f) return 2;
        if (fatigue >= 25.0f) return 1;
        return 0;
    }

    public static int getFatigueParryPenaltyTicks(LivingEntity entity) {
        // One extra tick per fatigue tier, so the penalty ranges from 0 to 3.
        return getFatigueTier(entity);
    }

    public static int scaleControlDuration(LivingEntity entity, int baseTicks) {
        // Non-positive durations are returned untouched rather than raised to 1.
        if (entity == null || baseTicks <= 0) return baseTicks;
        float reduction = CombatConditionConfig.MAX_CONTROL_DURATION_REDUCTION
                * (getAdrenaline(entity) / CombatConditionConfig.MAX_VALUE);
        // Example: 40 ticks at 100 adrenaline gives round(40 × 0.75) = 30. The result never drops
        // below 1.
        return Math.max(1, Math.round(baseTicks * (1.0f - reduction)));
    }

    public static int getEffectiveStabilityRegenDelayTicks(LivingEntity entity, int baseDelayTicks) {
        float adrenalineScale = 1.0f - (CombatConditionConfig.MAX_REGEN_DELAY_REDUCTION * (getAdrenaline(entity) / CombatConditionConfig.MAX_VALUE));
        float fatigueScale = 1.0f + (CombatConditionConfig.MAX_REGEN_DELAY_PENALTY * (getFatigue(entity) / CombatConditionConfig.MAX_VALUE));
        // Both scales multiply. With base 40, 100 adrenaline and 100 fatigue, round(40 × 0.65 ×
        // 1.5) = 39.
        return Math.max(1, Math.round(baseDelayTicks * adrenalineScale * fatigueScale));
    }

    public static float getEffectiveStabilityRegenAmount(LivingEntity entity, float baseAmount) {
        float fatigueScale = 1.0f - (CombatConditionConfig.MAX_REGEN_AMOUNT_PENALTY * (getFatigue(entity) / CombatConditionConfig.MAX_VALUE));
        // At 100 fatigue the amount is base × 0.6. It never returns less than 0.05, even for a
        // base of zero.
        return Math.max(0.05f, baseAmount * fatigueScale);
    }

    public static int getEffectiveBreakRecoveryTicks(LivingEntity entity, int baseTicks) {
        float adrenalineScale = 1.0f - (CombatConditionConfig.MAX_BREAK_DURATION_REDUCTION * (getAdrenaline(entity) / CombatConditionConfig.MAX_VALUE));
        // At 100 adrenaline, recovery takes 80 percent of base; 50 ticks becomes 40.
        return Math.max(1, Math.round(baseTicks * adrenalineScale));
    }

    public static boolean hasRecentModeUpkeep(LivingEntity entity, long now) {
        if (entity == null) return false;
        long lastModeTick = entity.getPersistentData().getLong(CombatConditionNbtKeys.LAST_MODE_FATIGUE_TICK);
        // A stored tick of 0 is treated as "never upkept". Otherwise upkeep counts as recent for
        // up to 25 ticks after the last stamp.
        return lastModeTick > 0L && now - lastModeTick <= CombatConditionConfig.MODE_ACTIVE_GRACE_TICKS;
    }

    /**
     * Removes all eight condition keys, so later reads fall back to 0.
     */
    public static void clear(Player player) {
        if (player == null) return;
        var data = player.getPersistentData();
        data.remove(CombatConditionNbtKeys.ADRENALINE);
        data.remove(CombatConditionNbtKeys.FATIGUE);
        data.remove(CombatConditionNbtKeys.LAST_ADRENALINE_GAIN_TICK);
        data.remove(CombatConditionNbtKeys.LAST_FATIGUE_GAIN_TICK);
        data.remove(CombatConditionNbtKeys.LAST_PRESSURE_TICK);
        data.remove(CombatConditionNbtKeys.LAST_MODE_FATIGUE_TICK);
        data.remove(CombatConditionNbtKeys.LAST_PARITY_SYNC_TICK);
        data.remove(CombatConditionNbtKeys.LAST_PARRY_MISS_PROCESSED_TICK);
    }

    private static void decayAdrenaline(LivingEntity entity, long now) {
        // Runs only on every tenth game tick, and only while adrenaline is positive.
        if (getAdrenaline(entity) <= 0f || now % CombatConditionConfig.DECAY_INTERVAL_TICKS != 0L) return;
        var data = entity.getPersistentData();
        // Uses whichever is later: the last plain markPressure call or the last gain.
        long lastPressure = Math.max(data.getLong(CombatConditionNbtKeys.LAST_PRESSURE_TICK),
                data.getLong(CombatConditionNbtKeys.LAST_ADRENALINE_GAIN_TICK));
        // Example: with pressure at tick 100, decay can begin at tick 160, on the first tenth tick
        // at least 60 ticks later.
        if (now - lastPressure < CombatConditionConfig.DECAY_GRACE_TICKS) return;
        // While the boolean "kbc_combat_mode" flag is set, adrenaline drains 1 point per step
        // instead of 2.
        float decay = entity.getPersistentData().getBoolean("kbc_combat_mode") ? 1.0f : 2.0f;
        data.putFloat(CombatConditionNbtKeys.ADRENALINE, clamp(getAdrenaline(entity) - decay));
    }

    private static void decayFatigue(LivingEntity entity, long now) {
        if (getFatigue(entity) <= 0f || now % CombatConditionConfig.DECAY_INTERVAL_TICKS != 0L) return;
        // Fatigue ignores pressure and pauses only while mode upkeep is recent.
        if (hasRecentModeUpkeep(entity, now)) return;
        float decay = entity.getPersistentData().getBoolean("kbc_combat_mode") ? 1.0f : 2.0f;
        entity.getPersistentData().putFloat(CombatConditionNbtKeys.FATIGUE, clamp(getFatigue(entity) - decay));
    }

    private static void syncOwner(ServerPlayer player, long now) {
        var data = player.getPersistentData();
        // An absent stamp reads 0, so the first eligible tick syncs immediately.
        long lastSync = data.getLong(CombatConditionNbtKeys.LAST_PARITY_SYNC_TICK);
        if (now - lastSync < CombatConditionConfig.OWNER_SYNC_INTERVAL_TICKS) return;
        // The stamp is written before sending, so sends are spaced at least five ticks apart.
        data.putLong(CombatConditionNbtKeys.LAST_PARITY_SYNC_TICK, now);
        PacketDistributor.sendToPlayer(player, new UpdateCombatConditionPacket(
                getAdrenaline(player),
                getFatigue(player),
                GuardStressRuntime.getGuardStress(player)
        ));
    }

    private static void copyPersistentState(Player original, Player clone) {
        if (original == null || clone == null) return;
        CompoundTag source = original.getPersistentData();
        CompoundTag target = clone.getPersistentData();
        copyIfPresent(source, target, CombatConditionNbtKeys.ADRENALINE);
        copyIfPresent(source, target, CombatConditionNbtKeys.FATIGUE);
        copyIfPresent(source, target, CombatConditionNbtKeys.LAST_ADRENALINE_GAIN_TICK);
        copyIfPresent(source, target, CombatConditionNbtKeys.LAST_FATIGUE_GAIN_TICK);
        copyIfPresent(source, target, CombatConditionNbtKeys.LAST_PRESSURE_TICK);
        copyIfPresent(source, target, CombatConditionNbtKeys.LAST_MODE_FATIGUE_TICK);
        copyIfPresent(source, target, CombatConditionNbtKeys.LAST_PARRY_MISS_PROCESSED_TICK);
    }

    private static void copyIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.contains(key)) {
            // Each value is copied with Tag.copy, so the clone's tag does not share an instance
            // with the original's.
            target.put(key, source.get(key).copy());
        }
    }

    private static float clamp(float value) {
        return Math.max(CombatConditionConfig.MIN_VALUE, Math.min(CombatConditionConfig.MAX_VALUE, value));
    }
}
