/*
 * Fixed tuning numbers for adrenaline and fatigue, which both live on a 0 to 100 scale. The
 * runtime clamps to that range, applies decay on a timed schedule, and scales power, durations and
 * stability regen linearly by each meter's fraction of MAX_VALUE.
 */
package net.mcreator.kagurabachicraft.combat.condition;

/**
 * Central tuning constants for the Adrenaline/Fatigue condition system.
 */
public final class CombatConditionConfig {
    public static final float MIN_VALUE = 0.0f;
    public static final float MAX_VALUE = 100.0f;

    /**
     * Adrenaline does not decay until this many ticks have passed since the later of its last
     * pressure stamp and its last gain stamp.
     */
    public static final long DECAY_GRACE_TICKS = 60L;
    /**
     * Decay runs only on game ticks divisible by this. Steps of 2 points take 100 adrenaline to
     * zero in 500 ticks, and steps of 1 point take 1000 ticks.
     */
    public static final long DECAY_INTERVAL_TICKS = 10L;
    /**
     * Fatigue decay is held off while the last mode upkeep stamp is at most this many ticks old.
     */
    public static final long MODE_ACTIVE_GRACE_TICKS = 25L;
    /**
     * Minimum gap between condition update packets sent to a player.
     */
    public static final long OWNER_SYNC_INTERVAL_TICKS = 5L;

    public static final float ADRENALINE_GAIN_MAX_FROM_HP = 18.0f;
    public static final float ADRENALINE_GAIN_PER_HP_DAMAGE = 1.35f;
    public static final float ADRENALINE_GAIN_MAX_FROM_STABILITY = 10.0f;
    public static final float ADRENALINE_GAIN_PER_STABILITY_DAMAGE = 0.45f;
    public static final float ADRENALINE_GAIN_ON_BREAK = 16.0f;
    public static final float ADRENALINE_GAIN_ON_PARRY = 8.0f;
    public static final float ADRENALINE_GAIN_ON_CLASH_WIN = 6.0f;

    public static final float FATIGUE_GAIN_ON_HEAVY = 2.0f;
    public static final float FATIGUE_GAIN_ON_SIGNATURE = 6.0f;
    public static final float FATIGUE_GAIN_ON_BREAK = 8.0f;
    public static final float FATIGUE_GAIN_ON_PARRY_MISS = 3.0f;

    /**
     * Power delta is points times this rate, capped below. At 100 adrenaline, 100 × 0.18 = 18,
     * which equals the cap.
     */
    public static final float ADRENALINE_POWER_PER_POINT = 0.18f;
    /**
     * At 100 fatigue, 100 × 0.20 = 20, which equals MAX_FATIGUE_POWER_DELTA.
     */
    public static final float FATIGUE_POWER_PER_POINT = 0.20f;
    public static final float MAX_ADRENALINE_POWER_DELTA = 18.0f;
    public static final float MAX_FATIGUE_POWER_DELTA = 20.0f;

    /**
     * These reductions apply in full at 100 adrenaline and shrink linearly. At 50 adrenaline the
     * regen delay drops by 17.5 percent.
     */
    public static final float MAX_REGEN_DELAY_REDUCTION = 0.35f;
    public static final float MAX_BREAK_DURATION_REDUCTION = 0.20f;
    public static final float MAX_CONTROL_DURATION_REDUCTION = 0.25f;

    /**
     * Fatigue penalties, also applied in full at 100 fatigue. At 100 fatigue the regen delay is
     * 1.5 times base and the regen amount is 0.6 times base.
     */
    public static final float MAX_REGEN_DELAY_PENALTY = 0.50f;
    public static final float MAX_REGEN_AMOUNT_PENALTY = 0.40f;
    /**
     * Floor for the mode scalar. The runtime formula 1 − 0.45 × fatigue/100 reaches exactly 0.55
     * at 100 fatigue.
     */
    public static final float MIN_MODE_EFFECTIVENESS_SCALAR = 0.55f;

    /**
     * Rates are in fatigue points per second; addModeFatigue adds its whole per-second amount once
     * every 20 game ticks.
     */
    public static final float JIKAI_SPECIAL_FATIGUE_PER_SECOND = 1.2f;
    public static final float ENTEN_NISHIKI_FATIGUE_PER_SECOND = 1.5f;
    public static final float ENTEN_NISHIKI_SUPPORT_FATIGUE_PER_SECOND = 1.3f;
    public static final float TOBIMUNE_SUZAKU_FATIGUE_PER_SECOND = 1.6f;
    public static final float CLOUD_GOUGER_SPECIAL_FATIGUE_PER_SECOND = 1.9f;
    public static final float COIN_SPECIAL_FATIGUE_PER_SECOND = 1.7f;
    public static final float COIN_SUPPORTIVE2_FATIGUE_PER_SECOND = 1.1f;

    /**
     * Not instantiable; only the constants are used.
     */
    private CombatConditionConfig() {
    }
}
