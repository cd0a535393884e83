/*
 * Holds Sojo AI tuning as constants: per-ability use chances, thunder charge counts, dodge, parry
 * and block windows, chances and distances, combo timing and chances, and a health fraction for
 * the third phase.
 */
package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Sojo AI system balancing values.
 * Scaled for level 12 coop combat.
 */
public final class SojoAIConfig {
    private SojoAIConfig() {
    }

    // Ability Usage Probabilities
    public static final double THUNDER_STRIKE_CHANCE = 0.40;
    public static final int THUNDER_STRIKE_MIN_CHARGES = 1;
    public static final int THUNDER_STRIKE_MAX_CHARGES = 3;
    public static final double CHAIN_LIGHTNING_CHANCE = 0.30;
    public static final double MASSIVE_STORM_CHANCE = 0.50;
    public static final double COLD_STREAM_CHANCE = 0.30;
    public static final double ICE_SPIKES_CHANCE = 0.25;
    public static final double FOG_CHANCE = 0.20;
    public static final double RAIN_CHANCE = 0.30;

    // Defensive Behavior
    public static final int DODGE_REACTION_WINDOW_TICKS = 8;
    public static final int PARRY_WINDOW_TICKS = 5;
    public static final double DODGE_SUCCESS_CHANCE = 0.70;
    public static final double DODGE_MIN_DISTANCE = 3.0;
    public static final double DODGE_MAX_DISTANCE = 12.0;
    public static final int DODGE_COOLDOWN_TICKS = 40;
    public static final double PARRY_ATTEMPT_CHANCE = 0.60;
    public static final int PARRY_COOLDOWN_TICKS = 60;
    public static final int PARRY_ACTIVATION_TICKS = 3;
    public static final double BLOCK_CHANCE_MELEE = 0.50;
    /**
     * The block range covers 0.0 to 5.0 and overlaps the dodge band (3.0 to 12.0) between 3.0 and
     * 5.0.
     */
    public static final double BLOCK_MIN_DISTANCE = 0.0;
    public static final double BLOCK_MAX_DISTANCE = 5.0;
    public static final int BLOCK_DURATION_TICKS = 20;

    // Combo Attacks
    public static final int COMBO_COOLDOWN_TICKS = 60; // 3s
    public static final double COMBO_CHANCE_PHASE_2 = 0.60;
    public static final double COMBO_CHANCE_PHASE_3 = 0.80;
    public static final double COMBO_MIN_DISTANCE = 3.0;
    public static final double COMBO_MAX_DISTANCE = 15.0;

    // Phase transitions
    public static final float PHASE_3_DESPERATION_THRESHOLD = 0.20F;
}
