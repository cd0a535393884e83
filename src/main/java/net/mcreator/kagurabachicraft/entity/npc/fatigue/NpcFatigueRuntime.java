/*
 * Keeps a 0–100 fatigue value in each tracked NPC's persistent data and turns it into longer
 * cooldowns, lower chances and weaker effects. A server tick handler adds combat fatigue once per
 * second while the mob has a live target and otherwise lets it decay, and abilities add more
 * through the add*Fatigue methods. Every scaling method reads the same stored value as a 0–1 ratio
 * and interpolates from 1 toward the profile's limit.
 */
package net.mcreator.kagurabachicraft.entity.npc.fatigue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber
public final class NpcFatigueRuntime {

    private static final float MIN_VALUE = 0.0F;
    private static final float MAX_VALUE = 100.0F;
    private static final long UPDATE_INTERVAL_TICKS = 20L;

    private NpcFatigueRuntime() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) return;
        if (!isTrackedNpc(mob)) return;

        long now = mob.level().getGameTime();
        // The check uses world game time rather than a per-entity counter, so all tracked NPCs
        // update on the same tick, and each update counts as one second of the per-second rates.
        if (now % UPDATE_INTERVAL_TICKS != 0L) return;

        LivingEntity target = mob.getTarget();
        if (target != null && target.isAlive()) {
            addFatigue(mob, NpcFatigueProfiles.forEntity(mob).combatGainPerSecond(), now);
            // The tick is written here as well because addFatigue returns before recording it when
            // the combat gain is zero or less, and decay must still wait out the combat.
            mob.getPersistentData().putLong(NpcFatigueNbtKeys.LAST_COMBAT_TICK, now);
        } else {
            decayFatigue(mob, now);
        }
    }

    public static float getFatigue(LivingEntity entity) {
        if (entity == null) return MIN_VALUE;
        // A missing key reads as 0, and clamping keeps stored values outside 0–100 from leaking
        // into the ratios.
        return clamp(entity.getPersistentData().getFloat(NpcFatigueNbtKeys.FATIGUE));
    }

    public static float getFatigueRatio(LivingEntity entity) {
        return getFatigue(entity) / MAX_VALUE;
    }

    public static void addLightFatigue(LivingEntity entity, long now) {
        addFatigue(entity, NpcFatigueProfiles.forEntity(entity).lightGain(), now);
    }

    public static void addHeavyFatigue(LivingEntity entity, long now) {
        addFatigue(entity, NpcFatigueProfiles.forEntity(entity).heavyGain(), now);
    }

    public static void addSpecialFatigue(LivingEntity entity, long now) {
        addFatigue(entity, NpcFatigueProfiles.forEntity(entity).specialGain(), now);
    }

    public static void addSignatureFatigue(LivingEntity entity, long now) {
        addFatigue(entity, NpcFatigueProfiles.forEntity(entity).signatureGain(), now);
    }

    public static void addModeFatigue(LivingEntity entity, long now) {
        // Callers may invoke this every tick; only ticks divisible by 20 add gain, so
        // modeGainPerSecond acts as a per-second rate when now is game time.
        if (entity == null || now % UPDATE_INTERVAL_TICKS != 0L) return;
        addFatigue(entity, NpcFatigueProfiles.forEntity(entity).modeGainPerSecond(), now);
    }

    public static int scaleCooldown(LivingEntity entity, int baseTicks) {
        return (int) scaleCooldown(entity, (long) baseTicks);
    }

    /**
     * The multiplier runs from 1 at no fatigue to maxCooldownMultiplier at 100. For DEFAULT at
     * fatigue 50 it is 1.375, which turns 40 ticks into 55. Results never drop below 1, and
     * non-positive bases return unchanged.
     */
    public static long scaleCooldown(LivingEntity entity, long baseTicks) {
        if (entity == null || baseTicks <= 0L) return baseTicks;
        NpcFatigueProfile profile = NpcFatigueProfiles.forEntity(entity);
        float multiplier = lerp(1.0F, profile.maxCooldownMultiplier(), getFatigueRatio(entity));
        return Math.max(1L, Math.round(baseTicks * multiplier));
    }

    /**
     * Example: HIRUHIKO at full fatigue has a scalar of 0.45, so a base chance of 0.4 becomes
     * 0.18.
     */
    public static double scaleChance(LivingEntity entity, double baseChance) {
        if (entity == null || baseChance <= 0.0D) return baseChance;
        NpcFatigueProfile profile = NpcFatigueProfiles.forEntity(entity);
        float scalar = lerp(1.0F, profile.minChanceScalar(), getFatigueRatio(entity));
        return Math.max(0.0D, Math.min(1.0D, baseChance * scalar));
    }

    public static float getPotencyScalar(LivingEntity entity) {
        if (entity == null) return 1.0F;
        NpcFatigueProfile profile = NpcFatigueProfiles.forEntity(entity);
        return lerp(1.0F, profile.minPotencyScalar(), getFatigueRatio(entity));
    }

    public static int scaleDuration(LivingEntity entity, int baseTicks) {
        // Durations of 0 or 1 tick pass through. Longer ones shrink by the potency scalar but stay
        // at least 1; for example, SOJO at full fatigue turns 100 ticks into 66.
        if (baseTicks <= 1) return baseTicks;
        return Math.max(1, Math.round(baseTicks * getPotencyScalar(entity)));
    }

    public static float scalePotency(LivingEntity entity, float baseValue) {
        return baseValue * getPotencyScalar(entity);
    }

    /**
     * Carries the fractional part across calls in the bank so it is not lost. With 3 stacks at
     * scalar 0.7, each call gives 2 and banks about 0.1, so roughly every tenth call yields 3.
     */
    public static int rollEffectiveStacks(LivingEntity entity, int baseStacks) {
        if (entity == null || baseStacks <= 0) return 0;
        float effective = baseStacks * getPotencyScalar(entity);
        int guaranteed = (int) Math.floor(effective);
        float fractional = effective - guaranteed;
        CompoundTag nbt = entity.getPersistentData();
        float bank = nbt.getFloat(NpcFatigueNbtKeys.FRACTIONAL_STACK_BANK) + fractional;
        int banked = (int) Math.floor(bank);
        bank -= banked;
        nbt.putFloat(NpcFatigueNbtKeys.FRACTIONAL_STACK_BANK, bank);
        int total = guaranteed + banked;
        // With nothing guaranteed or banked yet, the fraction is not banked; a random roll instead
        // grants one stack with probability equal to the scaled amount, so small values are not
        // always zero.
        if (total <= 0) {
            // Here guaranteed and banked are both 0, so subtracting fractional puts back the
            // bank's previous value.
            nbt.putFloat(NpcFatigueNbtKeys.FRACTIONAL_STACK_BANK, bank - fractional);
            return entity.getRandom().nextFloat() < effective ? 1 : 0;
        }
        return Math.max(0, total);
    }

    /**
     * Every gain also stamps LAST_COMBAT_TICK, so any ability use delays decay just as combat
     * does.
     */
    private static void addFatigue(LivingEntity entity, float amount, long now) {
        if (entity == null || amount <= 0.0F) return;
        CompoundTag nbt = entity.getPersistentData();
        nbt.putFloat(NpcFatigueNbtKeys.FATIGUE, clamp(getFatigue(entity) + amount));
        nbt.putLong(NpcFatigueNbtKeys.LAST_COMBAT_TICK, now);
    }

    private static void decayFatigue(LivingEntity entity, long now) {
        if (entity == null || getFatigue(entity) <= 0.0F) return;
        CompoundTag nbt = entity.getPersistentData();
        long lastCombatTick = nbt.getLong(NpcFatigueNbtKeys.LAST_COMBAT_TICK);
        // Decay waits 80 ticks after the last combat or fatigue gain, and a stored 0 lets it start
        // at once. After that, DEFAULT sheds 2 points per update, so 100 fatigue clears in 50
        // seconds.
        if (lastCombatTick > 0L && now - lastCombatTick < 80L) return;
        nbt.putLong(NpcFatigueNbtKeys.LAST_DECAY_TICK, now);
        nbt.putFloat(NpcFatigueNbtKeys.FATIGUE, clamp(getFatigue(entity) - NpcFatigueProfiles.forEntity(entity).decayPerSecond()));
    }

    private static boolean isTrackedNpc(LivingEntity entity) {
        return entity != null && entity.getPersistentData().contains("RecommendedLevel");
    }

    private static float clamp(float value) {
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
    }

    private static float lerp(float start, float end, float amount) {
        return start + (end - start) * Math.max(0.0F, Math.min(1.0F, amount));
    }
}
