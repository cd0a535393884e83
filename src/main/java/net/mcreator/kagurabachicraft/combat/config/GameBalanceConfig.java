/*
 * Holds damage-balance constants and pure static helpers that shape values. Resource counts and
 * charge times past a threshold count at a reduced rate, and damage can be clamped between a floor
 * and a ceiling or squeezed by an exponential soft cap. The helpers keep no state and read only
 * the constants above.
 */
package net.mcreator.kagurabachicraft.combat.config;

public final class GameBalanceConfig {
    private GameBalanceConfig() {
    }

    public static final float MAX_BASE_DAMAGE = 50.0f;
    public static final float MAX_FINAL_DAMAGE = 150.0f;
    public static final float MIN_DAMAGE = 1.0f;

    public static final int STACKING_RESOURCE_THRESHOLD = 5;
    public static final float STACKING_DIMINISHING_MULTIPLIER = 0.5f;

    public static final int CHARGE_TIME_THRESHOLD_TICKS = 40;
    public static final float CHARGE_DIMINISHING_MULTIPLIER = 0.6f;

    public static final float ENTEN_SECONDARY_DAMAGE_PER_FISH = 1.5f;
    public static final int ENTEN_SECONDARY_MAX_EFFECTIVE_FISH = 10;
    public static final float ENTEN_SECONDARY_MAX_BASE_DAMAGE = 18.0f;

    public static final float ISOU_SECONDARY_BASE_DAMAGE = 8.0f;
    public static final float ISOU_SECONDARY_MAX_CHARGE_MULTIPLIER = 2.0f;
    public static final float ISOU_SECONDARY_MAX_BASE_DAMAGE = 29.0f;

    public static final float COMBO_FINISHER_MULTIPLIER = 1.25f;
    public static final float LIGHT_ATTACK_FINISHER_MAX_DAMAGE = 12.0f;

    public static final float STYLE_ABILITY_DAMAGE_MULTIPLIER = 1.0f;
    public static final float STYLE_ABILITY_MAX_DAMAGE = 100.0f;

    public static final int MAX_MASTERY_LEVEL = 10;
    public static final float MAX_MASTERY_MULTIPLIER = 2.0f;
    public static final float MAX_SE_BONUS = 5.0f;

    /**
     * Counts up to the threshold of 5 count in full, and each one beyond counts half; for example,
     * 8 resources give 5 + 3 × 0.5 = 6.5.
     */
    public static float calculateEffectiveResourceCount(int actualCount) {
        if (actualCount <= STACKING_RESOURCE_THRESHOLD) {
            return actualCount;
        }
        int fullValueCount = STACKING_RESOURCE_THRESHOLD;
        int diminishedCount = actualCount - STACKING_RESOURCE_THRESHOLD;
        return fullValueCount + (diminishedCount * STACKING_DIMINISHING_MULTIPLIER);
    }

    /**
     * The first 40 ticks count in full and later ticks count at 0.6 weight, capped at 1.0; with
     * maxChargeTicks 100 and 60 ticks, 0.4 + 0.2 × 0.6 = 0.52. Below the threshold the ratio is
     * returned uncapped.
     */
    public static float calculateEffectiveChargeRatio(long chargeTicks, int maxChargeTicks) {
        if (chargeTicks <= CHARGE_TIME_THRESHOLD_TICKS) {
            return (float) chargeTicks / maxChargeTicks;
        }
        float baseRatio = (float) CHARGE_TIME_THRESHOLD_TICKS / maxChargeTicks;
        long extraTicks = chargeTicks - CHARGE_TIME_THRESHOLD_TICKS;
        float extraRatio = ((float) extraTicks / maxChargeTicks) * CHARGE_DIMINISHING_MULTIPLIER;
        return Math.min(1.0f, baseRatio + extraRatio);
    }

    /**
     * MIN_DAMAGE is applied last, so it wins when maxDamage is below 1.0: the result is then 1.0.
     */
    public static float applyDamageCap(float damage, float maxDamage) {
        return Math.max(MIN_DAMAGE, Math.min(damage, maxDamage));
    }

    // Damage above half the soft cap approaches the soft cap asymptotically
    public static float applySoftCap(float damage, float softCap) {
        if (damage <= softCap * 0.5f) {
            return damage;
        }
        // Excess over half the cap is scaled by 1 − e^(−excess/half); with softCap 100 and damage
        // 100 this gives 50 + 50 × 0.632 ≈ 81.6.
        float excess = damage - softCap * 0.5f;
        float maxExcess = softCap * 0.5f;
        float scaledExcess = maxExcess * (1.0f - (float) Math.exp(-excess / maxExcess));
        return softCap * 0.5f + scaledExcess;
    }
}
