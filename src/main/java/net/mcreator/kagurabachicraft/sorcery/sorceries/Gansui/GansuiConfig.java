/*
 * Holds fixed costs, cooldowns in ticks and a few limits for the Gansui abilities, grouped by
 * ability slot.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

public final class GansuiConfig {
    public static final double PRIMARY_COST = 20.0;
    public static final int PRIMARY_COOLDOWN_TICKS = 60;

    public static final double SECONDARY_COST = 250.0;
    public static final int SECONDARY_COOLDOWN_TICKS = 100;
    public static final int SECONDARY_PILLAR_MAX_HEIGHT = 8;

    public static final double SPECIAL_COST = 100.0;
    /**
     * 2400 ticks is two minutes at the game's normal 20 ticks per second.
     */
    public static final int SPECIAL_COOLDOWN_TICKS = 2400;
    public static final int SPECIAL_MAX_CHARGE_TICKS = 100;

    public static final double UTILITY_COST = 35.0;
    public static final int UTILITY_COOLDOWN_TICKS = 100;

    public static final double SUPPORTIVE_1_COST = 220.0;
    public static final int SUPPORTIVE_1_COOLDOWN_TICKS = 120;
    public static final int SUPPORTIVE_1_MAX_CHARGE_TICKS = 60;

    public static final double SUPPORTIVE_2_COST = 650.0;
    public static final int SUPPORTIVE_2_COOLDOWN_TICKS = 200;
    /**
     * Radius in blocks; at 0.5 per tick it would take 24 ticks to reach.
     */
    public static final double SUPPORTIVE_2_WAVE_MAX_RADIUS = 12.0;
    public static final double SUPPORTIVE_2_WAVE_SPEED = 0.5;
    public static final float SUPPORTIVE_2_DAMAGE = 15.0f;
    public static final double SUPPORTIVE_2_KNOCKBACK_STRENGTH = 2.0;
    public static final int SUPPORTIVE_2_LAYER_HEIGHT = 1;

    /**
     * Private so the class is never instantiated.
     */
    private GansuiConfig() {
    }
}
