package net.mcreator.kagurabachicraft.combat.config;

/**
 * Configuration settings for the combo system.
 */
public final class ComboConfig {
    private ComboConfig() {
    }

    /**
     * Each combo step adds 5%, so the 25% cap is reached at the fifth step.
     */
    public static final double COMBO_DAMAGE_BONUS_PER_STEP = 0.05;  // 5% damage boost
    public static final double COMBO_MAX_BONUS = 0.25;              // Max 25% bonus
    public static final int COMBO_DECAY_TICKS = 10;
    public static final int COMBO_PULSE_DURATION_TICKS = 10;
    public static final float COMBO_PULSE_SCALE = 1.3f;
}
