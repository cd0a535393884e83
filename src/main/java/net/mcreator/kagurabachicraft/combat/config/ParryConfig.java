package net.mcreator.kagurabachicraft.combat.config;

public final class ParryConfig {
    private ParryConfig() {
    }

    // Parry Counter Bonus: Time-based window for bonus damage on sequential light attacks
    public static final double PARRY_COUNTER_DAMAGE_MULTIPLIER = 1.5;  // 150% damage during counter window
    public static final double PARRY_CHAIN_BONUS_2 = 0.10;  // +10% per successful parry
    public static final double PARRY_CHAIN_BONUS_3 = 0.20;
    /**
     * Chain bonus levels up to the fourth parry; from then on it stays at +30%.
     */
    public static final double PARRY_CHAIN_BONUS_4_PLUS = 0.30;  // Caps at +30%
    public static final int PARRY_WINDOW_INDICATOR_DURATION_TICKS = 5;
}
