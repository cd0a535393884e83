package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

/**
 * Constants and balance numbers for The Execute. Edit values here rather than
 * hunting through the individual procedure files.
 */
public final class JobakuConfig {

    private JobakuConfig() {}

    // ── Primary: peg zone ────────────────────────────────────────────────────
    public static final double PRIMARY_COST          = 100.0;
    /**
     * A cooldown of 0 means the primary can be recast on the next tick.
     */
    public static final int    PRIMARY_COOLDOWN_TICKS = 0;
    public static final int    MAX_PEGS              = 4;

    // ── Secondary: Binding Tendrils ──────────────────────────────────────────
    public static final double SECONDARY_INITIAL_COST  = 500.0;
    public static final double SECONDARY_COST_PER_TICK = 15.0;
    public static final int    SECONDARY_COOLDOWN_TICKS = 300;
    /**
     * At 20 ticks per second, 300 ticks is 15 s. At 15 per tick, a full run costs 4,500 on top of
     * the 500 initial cost.
     */
    public static final int    MAX_DURATION_TICKS      = 300;  // 15 seconds

    // ── Utility: Execution Zone ──────────────────────────────────────────────
    public static final double UTILITY_COST           = 50.0;
    public static final int    UTILITY_COOLDOWN_TICKS  = 20;

    // ── Supportive I: Quadrant Deploy ────────────────────────────────────────
    /** Cost and cooldown for Quadrant Deploy. */
    public static final double SUPPORTIVE1_COST            = 600.0;
    /**
     * 100 ticks is a 5-second cooldown.
     */
    public static final int    SUPPORTIVE1_COOLDOWN_TICKS   = 100;

}
