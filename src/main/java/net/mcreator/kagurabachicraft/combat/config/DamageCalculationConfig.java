package net.mcreator.kagurabachicraft.combat.config;

/**
 * Central damage calculation configuration for stable, non-instakill progression.
 * All dynamic damage values follow base_value × level_multiplier model.
 */
public final class DamageCalculationConfig {
    private DamageCalculationConfig() {
    }

    // Sorcery Level Progression (1-20)
    public static final int MIN_LEVEL = 1;
    /**
     * Every level function below clamps its input to this 1..20 range, so out-of-range levels give
     * the end values.
     */
    public static final int MAX_LEVEL = 20;
    public static final double DAMAGE_BONUS_PER_LEVEL = 0.10;  // 10% increase per level

    // Health Scaling: 20 HP base, 100 HP at level 20
    // Linear: 20 + (level - 1) * HP_PER_LEVEL
    public static final double BASE_HP = 20.0;
    public static final double MAX_HP = 100.0;
    /**
     * Precomputed (100 - 20) / 19 so level 20 lands exactly on MAX_HP; change it whenever BASE_HP,
     * MAX_HP or the level range changes.
     */
    public static final double HP_PER_LEVEL = 4.2105263157894735; // (MAX_HP - BASE_HP) / (MAX_LEVEL - MIN_LEVEL) = (100 - 20) / 19 = 4.21 per level

    // Speed Scaling
    public static final int SPEED_1_LEVEL = 10;  // Fast
    public static final int SPEED_2_LEVEL = 15;  // Faster
    public static final int SPEED_3_LEVEL = 20;  // Fastest

    // Strength Scaling
    public static final double STRENGTH_BONUS_PER_LEVEL = 3.0;  // +3 Strength per level

    // Weakness Calculation (percentage reduction per level)
    public static final double WEAKNESS_REDUCTION_PER_LEVEL = 0.01;  // 1% reduction per level above 0

    // Enchanted Blade damage multiplier (125% of active katana weapon)
    public static final double ENCHANTED_BLADE_DAMAGE_MULTIPLIER = 1.25;
    public static final double ENCHANTED_BLADE_BASE_KATANA_DAMAGE = 1.0;

    /**
     * Calculate damage multiplier for a given sorcery level.
     * Returns 1.0 at level 1, 2.9 at level 20.
     */
    public static double getLevelMultiplier(int level) {
        // Clamped, so level 0 or below yields 1.0 and 25 yields the level 20 value; at 10% per
        // level, level 20 gives 1.0 + 19 × 0.10 = 2.9.
        int clamped = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        return 1.0 + (clamped - MIN_LEVEL) * DAMAGE_BONUS_PER_LEVEL;
    }

    /**
     * Calculate max SE for a given level.
     * Level 1: 2500 SE, +2500 per level, 50000 at level 20.
     */
    public static double getMaxSEForLevel(int level) {
        int clamped = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // Example: level 5 gives 2500 + 4 × 2500 = 10000 SE.
        return 2500.0 + (clamped - MIN_LEVEL) * 2500.0;
    }

    /**
     * Calculate HP for a given level.
     * Linear scaling: BASE_HP at level 1, MAX_HP at level 20.
     */
    public static double getMaxHPForLevel(int level) {
        int clamped = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // Example: level 10 gives 20 + 9 × 4.2105 ≈ 57.9 HP.
        return BASE_HP + (clamped - MIN_LEVEL) * HP_PER_LEVEL;
    }

    /**
     * Get speed amplifier (0, 1, or 2) based on level, or -1 below SPEED_1_LEVEL.
     */
    public static int getSpeedAmplifier(int level) {
        // Not clamped, so levels above 20 still return 2; checked from highest threshold down so
        // the first match wins.
        if (level >= SPEED_3_LEVEL) return 2;
        if (level >= SPEED_2_LEVEL) return 1;
        if (level >= SPEED_1_LEVEL) return 0;
        return -1;  // No speed effect
    }

}
