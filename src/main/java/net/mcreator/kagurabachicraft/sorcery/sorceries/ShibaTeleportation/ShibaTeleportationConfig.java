/*
 * Holds the costs and cooldowns (in ticks) that ShibaTeleportationSorcery passes to its PRIMARY,
 * SECONDARY, UTILITY and SPECIAL abilities; the two supportive slots use inline zeros instead.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

public final class ShibaTeleportationConfig {

    public static final double PRIMARY_COST = 250.0;
    /**
     * At 20 ticks per second, 60 ticks is 3 seconds.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 60;
    public static final double PRIMARY_MAX_DISTANCE = 12.0;

    public static final double SECONDARY_COST = 500.0;
    public static final int SECONDARY_COOLDOWN_TICKS = 240;

    /** Utility: escape teleport to a random safe spot. */
    public static final double UTILITY_COST = 1000.0;
    public static final int UTILITY_COOLDOWN_TICKS = 300;

    /** Special: mass teleport toggle. */
    public static final double SPECIAL_COST = 0.0;
    public static final int SPECIAL_COOLDOWN_TICKS = 0;

    private ShibaTeleportationConfig() {}
}
