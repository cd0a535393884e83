/*
 * Holds the fixed tuning numbers for the pine-tree sorcery as public static constants, grouped by
 * primary, secondary, utility, the two supportive slots and special. The procedures read costs,
 * hold thresholds and cooldowns from here. Examples are SECONDARY_COST and UTILITY_COST for
 * refunds on failure, and the supportive hold, cost and cooldown values chosen on release. The
 * class keeps no state and cannot be instantiated.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

public final class PineTreeConfig {

    /**
     * Costs here are ints; the supportive procedures store them in a double seCost before charging
     * or refunding SE.
     */
    public static final int PRIMARY_COST = 180;
    /**
     * 35 ticks is 1.75 seconds at the standard 20 game ticks per second.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 35;
    public static final double PRIMARY_RANGE = 12.5D;
    public static final int PRIMARY_SEGMENTS = 7;
    public static final float PRIMARY_DAMAGE = 9.25F;
    public static final float PRIMARY_STABILITY_MULTIPLIER = 1.28F;
    public static final double PRIMARY_SPIRAL_RADIUS = 0.9D;
    public static final int PRIMARY_CONSTRUCT_DURATION_TICKS = 55;

    /**
     * The secondary procedure refunds this amount in full when the seed shot fails.
     */
    public static final int SECONDARY_COST = 320;
    public static final int SECONDARY_COOLDOWN_TICKS = 34;
    public static final double SECONDARY_SEED_SPEED = 1.35D;
    /**
     * Flight ticks (28) are far fewer than the TTL (220): 1.4 seconds against 11.
     */
    public static final int SECONDARY_SEED_FLIGHT_TICKS = 28;
    public static final int SECONDARY_SEED_TTL_TICKS = 220;
    public static final int SECONDARY_MAX_ACTIVE_SEEDS = 24;
    public static final double SECONDARY_SHOT_RANGE = 22.0D;

    /**
     * The utility procedure refunds this amount in full when the bastion wall cannot be built.
     */
    public static final int UTILITY_COST = 480;
    public static final int UTILITY_COOLDOWN_TICKS = 120;
    /**
     * Width 5 and height 4 sit well inside the lateral and height scan limits of 16 below.
     */
    public static final int UTILITY_WIDTH = 5;
    public static final int UTILITY_HEIGHT = 4;
    public static final int UTILITY_DURATION_TICKS = 130;
    public static final double UTILITY_CAST_DISTANCE = 12.0D;
    public static final int UTILITY_MAX_LATERAL_SCAN = 16;
    public static final int UTILITY_MAX_HEIGHT_SCAN = 16;
    public static final int UTILITY_GROWTH_INTERVAL_TICKS = 1;
    public static final int UTILITY_GROWTH_WIDTH_STEP = 1;
    public static final int UTILITY_GROWTH_HEIGHT_STEP = 1;

    /**
     * The supportive 1 procedure picks between tap and mass on release. A hold of at least
     * SUPPORTIVE_1_MASS_HOLD_TICKS (30 ticks, 1.5 seconds) selects the MASS cost and cooldown;
     * anything shorter selects TAP.
     */
    public static final int SUPPORTIVE_1_TAP_COST = 260;
    /**
     * Mass costs 920 against 260 for a tap, about 3.5 times as much, and its cooldown is 180
     * against 75 ticks (9 seconds against 3.75).
     */
    public static final int SUPPORTIVE_1_MASS_COST = 920;
    public static final int SUPPORTIVE_1_TAP_COOLDOWN_TICKS = 75;
    public static final int SUPPORTIVE_1_MASS_COOLDOWN_TICKS = 180;
    public static final int SUPPORTIVE_1_MASS_HOLD_TICKS = 30;
    /**
     * As a cosine, 0.55 is about 56.6 degrees.
     */
    public static final double SUPPORTIVE_1_LOOK_CONE_DOT = 0.55D;
    public static final float SUPPORTIVE_1_BASE_DAMAGE = 9.75F;
    public static final float SUPPORTIVE_1_STACK_DAMAGE_BONUS = 2.0F;
    public static final float SUPPORTIVE_1_STABILITY_MULTIPLIER = 1.30F;
    public static final double SUPPORTIVE_1_BASE_RADIUS = 3.1D;
    public static final double SUPPORTIVE_1_EXTRA_RADIUS_PER_STACK = 0.45D;
    /**
     * Branch and segment bounds come as min/max pairs (6 to 18, 2 to 5). Throughout this class
     * each minimum sits below its maximum; keep that order when tuning.
     */
    public static final int SUPPORTIVE_1_MIN_BRANCHES = 6;
    public static final int SUPPORTIVE_1_MAX_BRANCHES = 18;
    public static final int SUPPORTIVE_1_MIN_SEGMENTS = 2;
    public static final int SUPPORTIVE_1_MAX_SEGMENTS = 5;
    public static final int SUPPORTIVE_1_BURST_CONSTRUCT_DURATION_TICKS = 55;
    public static final double SUPPORTIVE_1_HOMING_TARGET_RADIUS = 16.0D;
    public static final int SUPPORTIVE_1_HOMING_STEPS_MIN = 4;
    public static final int SUPPORTIVE_1_HOMING_STEPS_MAX = 12;
    public static final double SUPPORTIVE_1_HOMING_STEP_RADIUS = 1.25D;
    public static final float SUPPORTIVE_1_FALLBACK_DAMAGE_MULTIPLIER = 0.60F;
    public static final float SUPPORTIVE_1_FINAL_HIT_MULTIPLIER = 1.20F;

    /**
     * The supportive 2 procedure picks between tap and hold on release. A hold of 34 ticks or more
     * (1.7 seconds) takes the HOLD cost and cooldown, and anything shorter takes TAP. A hold costs
     * 1200 against 360 and waits 240 against 120 ticks, which is 12 seconds against 6.
     */
    public static final int SUPPORTIVE_2_TAP_COST = 360;
    public static final int SUPPORTIVE_2_HOLD_COST = 1_200;
    public static final int SUPPORTIVE_2_TAP_COOLDOWN_TICKS = 120;
    public static final int SUPPORTIVE_2_HOLD_COOLDOWN_TICKS = 240;
    public static final int SUPPORTIVE_2_HOLD_TICKS = 34;
    public static final int SUPPORTIVE_2_TAP_SEED_LIMIT = 3;
    public static final float SUPPORTIVE_2_BASE_DAMAGE = 8.8F;
    public static final float SUPPORTIVE_2_STACK_DAMAGE_BONUS = 1.4F;
    public static final float SUPPORTIVE_2_STABILITY_MULTIPLIER = 1.18F;
    public static final double SUPPORTIVE_2_DAMAGE_RADIUS = 5.8D;
    public static final int SUPPORTIVE_2_MAX_TARGETS = 9;
    public static final int SUPPORTIVE_2_CHAOS_DURATION_TICKS = 90;
    /**
     * The chaos base sizes give 8 × 12 × 5 = 480, which is below this 520 limit.
     */
    public static final int SUPPORTIVE_2_CHAOS_MAX_CONSTRUCTS = 520;
    public static final int SUPPORTIVE_2_CHAOS_BASE_WIDTH = 8;
    public static final int SUPPORTIVE_2_CHAOS_BASE_DEPTH = 12;
    public static final int SUPPORTIVE_2_CHAOS_BASE_HEIGHT = 5;
    public static final double SUPPORTIVE_2_CHAOS_STACK_SCALE = 0.55D;

    /**
     * 80 ticks is 4 seconds, shorter than both the tap and hold cooldowns above.
     */
    public static final int SUPPORTIVE_2_COOLDOWN_TICKS = 80;
    public static final int SUPPORTIVE_2_TOGGLE_START_COST = 220;
    public static final int SUPPORTIVE_2_DRAIN_PER_TICK = 9;
    public static final int SUPPORTIVE_2_GROWTH_INTERVAL_TICKS = 3;
    public static final int SUPPORTIVE_2_SUPPORT_DURATION_TICKS = 40;
    public static final int SUPPORTIVE_2_MAX_SUPPORTS_PER_GROWTH = 3;
    public static final double SUPPORTIVE_2_MIN_HORIZONTAL_PROGRESS = 0.28D;
    /**
     * As a squared value, 0.0016 is a speed of 0.04.
     */
    public static final double SUPPORTIVE_2_MIN_HORIZONTAL_SPEED_SQR = 0.00160D;
    public static final int SUPPORTIVE_2_MAX_VERTICAL_STEP = 1;
    public static final int SUPPORTIVE_2_GROUP_LIFETIME_TICKS = 120;
    /**
     * All chance values in this class lie between 0 and 1. This includes 0.50 here and the step,
     * braid, leaf density and point share values in the special group.
     */
    public static final float SUPPORTIVE_2_SIDE_SEGMENT_CHANCE = 0.50F;
    public static final int SUPPORTIVE_2_MAX_ACTIVE_GROUPS = 4;
    public static final int SUPPORTIVE_2_MAX_GROWTH_ATTEMPTS = 6;
    public static final double SUPPORTIVE_2_ROUTE_RANGE = 18.0D;
    public static final int SUPPORTIVE_2_SURFACE_SCAN_RADIUS = 3;
    public static final int SUPPORTIVE_2_MAX_ACTIVE_NODES = 180;
    public static final int SUPPORTIVE_2_PLACEMENTS_PER_TICK = 18;
    /**
     * Node TTL 60 and branch TTL 34 ticks are 3 and 1.7 seconds.
     */
    public static final int SUPPORTIVE_2_NODE_TTL_TICKS = 60;
    public static final int SUPPORTIVE_2_BRANCH_TTL_TICKS = 34;
    public static final int SUPPORTIVE_2_BRIDGE_MAX_SPAN = 8;
    public static final int SUPPORTIVE_2_CONTROL_PULSE_INTERVAL_TICKS = 8;
    public static final float SUPPORTIVE_2_CONTROL_DAMAGE = 2.8F;
    public static final float SUPPORTIVE_2_CONTROL_STABILITY_MULTIPLIER = 0.92F;
    public static final double SUPPORTIVE_2_BURST_RADIUS = 3.25D;
    public static final float SUPPORTIVE_2_BURST_DAMAGE = 4.6F;
    public static final int SUPPORTIVE_2_BURST_COOLDOWN_TICKS = 8;

    /**
     * The highest cost in this class at 1350, with a 600-tick (30 second) cooldown.
     */
    public static final int SPECIAL_COST = 1_350;
    public static final int SPECIAL_COOLDOWN_TICKS = 600;
    public static final double SPECIAL_RANGE = 80.0D;
    public static final double SPECIAL_RADIUS = 80.0D;
    public static final float SPECIAL_DAMAGE = 3.30F;
    public static final float SPECIAL_STABILITY_MULTIPLIER = 1.34F;
    /**
     * Construct duration 320 outlasts runtime duration 200 by 120 ticks, or 6 seconds.
     */
    public static final int SPECIAL_CONSTRUCT_DURATION_TICKS = 320;
    public static final int SPECIAL_RUNTIME_DURATION_TICKS = 200;
    public static final int SPECIAL_RUNTIME_POINTS_PER_TICK = 4;
    public static final double SPECIAL_RUNTIME_TARGET_POINT_SHARE = 0.35D;
    /**
     * The radii run from inner safe 4.0 through start 6.0 up to max 100.0. The target scan radius
     * of 110.0 reaches 10 past that max.
     */
    public static final double SPECIAL_RUNTIME_START_RADIUS = 6.0D;
    public static final double SPECIAL_RUNTIME_MAX_RADIUS = 100.0D;
    public static final double SPECIAL_RUNTIME_INNER_SAFE_RADIUS = 4.0D;
    public static final double SPECIAL_RUNTIME_RING_THICKNESS = 14.0D;
    public static final double SPECIAL_RUNTIME_FRONT_EXPONENT = 0.42D;
    public static final int SPECIAL_RUNTIME_TARGET_MAX = 8;
    public static final int SPECIAL_RUNTIME_TARGET_POINTS_PER_TARGET = 3;
    public static final double SPECIAL_RUNTIME_TARGET_SCAN_RADIUS = 110.0D;
    public static final double SPECIAL_RUNTIME_TARGET_STEER_WEIGHT = 0.58D;
    /**
     * Up bounds run 4 to 7 and down bounds 1 to 4; like every MIN/MAX pair below, each minimum
     * stays under its maximum.
     */
    public static final int SPECIAL_RUNTIME_MIN_UP = 4;
    public static final int SPECIAL_RUNTIME_MAX_UP = 7;
    public static final int SPECIAL_RUNTIME_MIN_DOWN = 1;
    public static final int SPECIAL_RUNTIME_MAX_DOWN = 4;
    public static final int SPECIAL_RUNTIME_BRANCH_ARMS_MIN = 4;
    public static final int SPECIAL_RUNTIME_BRANCH_ARMS_MAX = 7;
    public static final int SPECIAL_RUNTIME_BRANCH_SEGMENTS_MIN = 3;
    public static final int SPECIAL_RUNTIME_BRANCH_SEGMENTS_MAX = 6;
    public static final double SPECIAL_RUNTIME_TARGET_SURROUND_RADIUS_MIN = 2.2D;
    public static final double SPECIAL_RUNTIME_TARGET_SURROUND_RADIUS_MAX = 5.8D;
    public static final double SPECIAL_RUNTIME_TARGET_SAMPLE_SPREAD = 8.5D;
    public static final double SPECIAL_RUNTIME_TARGET_FRONT_JITTER = 9.0D;
    /**
     * 52 degrees is about 0.908 radians.
     */
    public static final double SPECIAL_RUNTIME_TARGET_ANGLE_FAN_DEGREES = 52.0D;
    public static final double SPECIAL_RUNTIME_UPWARD_STEP_CHANCE = 0.52D;
    public static final double SPECIAL_RUNTIME_DOWNWARD_STEP_CHANCE = 0.14D;
    public static final double SPECIAL_RUNTIME_BRAID_LATERAL_WEIGHT = 0.72D;
    public static final double SPECIAL_RUNTIME_BRAID_TARGET_STEER_WEIGHT = 0.42D;
    public static final double SPECIAL_RUNTIME_BRAID_RANDOM_STEER_WEIGHT = 0.20D;
    public static final float SPECIAL_RUNTIME_BRAID_SIDE_BRANCH_CHANCE = 0.72F;
    public static final float SPECIAL_RUNTIME_BRAID_GROUND_RUNNER_CHANCE = 0.28F;
    public static final float SPECIAL_RUNTIME_BRAID_CHILD_BRANCH_CHANCE = 0.22F;
    public static final int SPECIAL_RUNTIME_MAX_ACTIVE_BRANCHES = 64;
    public static final int SPECIAL_RUNTIME_CROWN_SPIRES_MIN = 2;
    public static final int SPECIAL_RUNTIME_CROWN_SPIRES_MAX = 4;
    public static final int SPECIAL_RUNTIME_CROWN_SPIRE_HEIGHT_MIN = 1;
    public static final int SPECIAL_RUNTIME_CROWN_SPIRE_HEIGHT_MAX = 3;
    public static final double SPECIAL_RUNTIME_IMPACT_RADIUS = 2.45D;
    /**
     * 1600 divided by the 78 placements per tick below is about 20.5, so roughly 21 ticks at that
     * rate.
     */
    public static final int SPECIAL_MAX_CONSTRUCTS = 1_600;
    public static final int SPECIAL_RUNTIME_PLACEMENTS_PER_TICK = 78;
    public static final int SPECIAL_RUNTIME_CLUSTERS_PER_TICK = 5;
    public static final int SPECIAL_RUNTIME_MAX_ACTIVE_CLUSTERS = 42;
    public static final int SPECIAL_RUNTIME_CLUSTER_TRUNK_MIN = 3;
    public static final int SPECIAL_RUNTIME_CLUSTER_TRUNK_MAX = 5;
    public static final int SPECIAL_RUNTIME_CLUSTER_BRANCH_MIN = 3;
    public static final int SPECIAL_RUNTIME_CLUSTER_BRANCH_MAX = 5;
    public static final int SPECIAL_RUNTIME_CLUSTER_BRANCH_LENGTH_MIN = 3;
    public static final int SPECIAL_RUNTIME_CLUSTER_BRANCH_LENGTH_MAX = 6;
    public static final int SPECIAL_RUNTIME_CLUSTER_LEAF_RADIUS = 2;
    public static final float SPECIAL_RUNTIME_CLUSTER_LEAF_DENSITY = 0.62F;
    /**
     * Lifetime 48 is exactly six pulse intervals of 8 ticks.
     */
    public static final int SPECIAL_RUNTIME_CLUSTER_LIFETIME_TICKS = 48;
    public static final int SPECIAL_RUNTIME_CLUSTER_PULSE_INTERVAL_TICKS = 8;
    public static final double SPECIAL_RUNTIME_CLUSTER_PULSE_RADIUS = 5.8D;

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private PineTreeConfig() {
    }
}
