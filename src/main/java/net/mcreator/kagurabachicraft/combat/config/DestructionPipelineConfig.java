/*
 * Static, uninstantiable holder of destruction tuning constants: a look-direction dot cutoff, a
 * path sampling step, per-attack path radii, and ratios for shaping floor rings and burst shells.
 */
package net.mcreator.kagurabachicraft.combat.config;

public final class DestructionPipelineConfig {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private DestructionPipelineConfig() {
    }

    // Dot gating
    public static final double LOOK_DOWN_DRILL_CUTOFF = -0.5;

    // Path sampling
    public static final double PATH_STEP = 0.3;
    public static final double LIGHT_PATH_RADIUS = 0.65;
    public static final double DASH_PATH_RADIUS = 1.15;
    public static final double BEAM_PATH_RADIUS = 0.65;

    // Spatial shaping
    public static final double FLOOR_RING_INNER_RATIO = 0.35;
    public static final double FLOOR_RING_OUTER_BIAS = 1.0;
    public static final double BURST_SHELL_INNER_RATIO = 0.42;
}
