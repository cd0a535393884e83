/*
 * Holds the cost and cooldown numbers for the three Isou abilities. Cooldowns and charge are
 * counted in game ticks, 20 per second.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Isou;

/**
 * Isou 能力配置常量。
 */
public final class IsouConfig {
    private IsouConfig() {}

    // --- Primary ---
    public static final double PRIMARY_COST = 250.0;
    public static final int PRIMARY_COOLDOWN_TICKS = 35;

    // --- Secondary ---
    public static final double SECONDARY_COST_PER_TICK = 4.0;
    /**
     * 60 ticks is a 3-second full charge.
     */
    public static final int SECONDARY_MAX_CHARGE_TICKS = 60;
    public static final int SECONDARY_COOLDOWN_TICKS = 300;

    // --- Utility ---
    public static final double UTILITY_COST = 500.0;
    public static final int UTILITY_COOLDOWN_TICKS = 80;
}
