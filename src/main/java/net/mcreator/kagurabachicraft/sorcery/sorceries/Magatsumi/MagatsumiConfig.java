/*
 * Holds the fixed tuning numbers for the Magatsumi sorcery as static constants: costs, cooldowns,
 * damage, ranges and timings for each technique, plus the rules for infection stacks and how
 * counters affect them. The class has no state and cannot be instantiated, so other classes read
 * these compile-time constants directly. Within this document, MagatsumiInfectionManager reads the
 * per-hit gain, the damage divisor and the amplifier cap, and MagatsumiCounterPolicy reads the
 * countered decay interval, the Suzaku decay interval and the Suzaku gain multiplier. Names ending
 * in TICKS count game ticks, which Minecraft runs at 20 per second.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

public final class MagatsumiConfig {
    /**
     * The private constructor keeps this a pure constant holder with no instances.
     */
    private MagatsumiConfig() {
    }

    // Primary costs (p_magatsumi)
    public static final double PRIMARY_COST = 500D;
    public static final double PRIMARY_COST_PER_TICK = 0D;
    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 100;

    // Dragonfly
    public static final double DRAGONFLY_BASE_DAMAGE = 10D;
    public static final double DRAGONFLY_RANGE = 12D;
    public static final double DRAGONFLY_WIDTH = 1.5D;
    public static final double DRAGONFLY_KNOCKBACK = 0.8D;

    // Secondary (sheathed/unsheathed charge)
    public static final double SECONDARY_COST_PER_TICK = 50D;
    /**
     * The sheathed charge cap of 15 ticks is 0.75 seconds, against 10 ticks, or 0.5 seconds, for
     * the unsheathed cap below.
     */
    public static final int CENTIPEDE_MAX_CHARGE_SHEATHED_TICKS = 15;
    public static final int CENTIPEDE_MAX_CHARGE_UNSHEATHED_TICKS = 10;
    /**
     * Written as seconds times ticks per second: 15 * 20 = 300 ticks.
     */
    public static final int SECONDARY_COOLDOWN_TICKS = 15 * 20;

    // Centipede
    public static final double CENTIPEDE_BASE_DAMAGE = 12D;
    public static final double CENTIPEDE_MAX_DAMAGE = 20D;
    public static final double CENTIPEDE_ENHANCED_DAMAGE_MULTIPLIER = 1.5D;
    public static final double CENTIPEDE_RADIUS_SHEATHED = 36D;
    public static final double CENTIPEDE_RADIUS_UNSHEATHED = 128D;
    public static final double CENTIPEDE_RADIUS_PER_TICK = 1.2D;
    public static final int CENTIPEDE_MAX_BLOCKS_PER_TICK = 60;
    public static final double CENTIPEDE_SAFE_ZONE_ANGLE = 60D;
    public static final double CENTIPEDE_KNOCKBACK = 2.0D;
    public static final double CENTIPEDE_DAMAGE_CYLINDER_HEIGHT = 3.0D;

    // Utility
    public static final double UTILITY_COST = 200D;
    /**
     * 400 ticks is 20 seconds.
     */
    public static final int UTILITY_COOLDOWN_TICKS = 400;
    public static final int SPIDER_WEB_DURATION_TICKS = 80;
    public static final double SPIDER_WEB_RADIUS = 9D;
    public static final double SPIDER_WEB_EFFECT_HEIGHT = 3D;
    /**
     * Effect amplifiers are zero-based, so 9 is level X in the standard effect display.
     */
    public static final int SPIDER_SLOWNESS_AMPLIFIER = 9;

    // Special
    public static final double SPECIAL_COST = 900D;
    /**
     * 1200 ticks is 60 seconds.
     */
    public static final int SPECIAL_COOLDOWN_TICKS = 1200;
    public static final double BUTTERFLY_BASE_DAMAGE = 140D;
    public static final double BUTTERFLY_RANGE = 260D;
    public static final double BUTTERFLY_WIDTH = 32D;
    public static final double BUTTERFLY_KNOCKBACK = 6.0D;
    public static final int BUTTERFLY_SHADER_DURATION_TICKS = 60;
    public static final int BUTTERFLY_DESTRUCTION_DELAY_TICKS = 10;
    public static final double BUTTERFLY_SHADER_RADIUS = 160D;
    public static final double BUTTERFLY_PLANE_HALF_HEIGHT = 4D;
    public static final double BUTTERFLY_PLANE_THICKNESS = 2.5D;
    public static final double BUTTERFLY_MAX_PITCH_DEGREES = 12D;
    public static final int BUTTERFLY_TITLE_RADIUS = 160;
    public static final int BUTTERFLY_TITLE_FADE_IN_TICKS = 2;
    public static final int BUTTERFLY_TITLE_STAY_TICKS = 12;
    public static final int BUTTERFLY_TITLE_FADE_OUT_TICKS = 4;
    public static final int BUTTERFLY_MAX_DEBRIS = 64;
    public static final double BUTTERFLY_DEBRIS_HORIZONTAL_SPEED = 0.7D;
    public static final double BUTTERFLY_DEBRIS_VERTICAL_SPEED = 0.4D;

    // Bee
    public static final double BEE_COST = 70D;
    public static final int BEE_FULL_CHARGE_TICKS = 10;
    /**
     * 900 ticks is 45 seconds.
     */
    public static final int BEE_COOLDOWN_TICKS = 900;
    public static final double BEE_BASE_DAMAGE = 110D;
    public static final double BEE_KNOCKBACK = 2.5D;
    public static final double BEE_RANGE = 50D;
    public static final double BEE_START_RADIUS = 15D;
    public static final double BEE_END_RADIUS = 15D;
    public static final int BEE_TELEPORT_DELAY_TICKS = 4;
    public static final int BEE_RUNTIME_TICKS = 180;
    public static final int BEE_BLOCK_BREAKS_PER_TICK = 420;
    public static final int BEE_RING_COUNT = 6;
    public static final double BEE_RING_BACK_STEP = 2.5D;
    public static final double BEE_RING_MIN_RADIUS = 2.5D;
    public static final double BEE_RING_MAX_RADIUS = 15D;

    // Shinuchi
    public static final double SHINUCHI_UNSHEATHED_SE_DRAIN_PER_TICK = 3.0D;
    public static final int SHINUCHI_WITHER_ROSE_INTERVAL_TICKS = 10;
    public static final int SHINUCHI_WITHER_ROSE_DECAY_TICKS = 40;
    public static final double SHINUCHI_WITHER_AURA_RADIUS = 16D;
    public static final int SHINUCHI_WITHER_AURA_INTERVAL_TICKS = 20;
    /**
     * 400 ticks is 20 seconds; an amplifier of 0 on the next line is level I.
     */
    public static final int SHINUCHI_WITHER_DURATION_TICKS = 400;
    public static final int SHINUCHI_WITHER_AMPLIFIER = 0;
    public static final double SHINUCHI_COOLDOWN_MULTIPLIER = 1.5D;

    public static final int MAGATSUMI_STACK_TIME_INTERVAL_TICKS = 40;
    public static final int MAGATSUMI_DECAY_INTERVAL_TICKS = 40;
    /**
     * When Nishiki or black flames is active, resolveDecayInterval returns this in place of the
     * default it is given; 20 is half the 40 ticks of MAGATSUMI_DECAY_INTERVAL_TICKS.
     */
    public static final int MAGATSUMI_COUNTERED_DECAY_INTERVAL_TICKS = 20;
    /**
     * An active hit gains floor(damage / 6) stacks, with MAGATSUMI_STACK_GAIN_PER_HIT as the
     * floor: 20 damage gives floor(3.33) = 3, while 4 damage gives 0, which is lifted to 1.
     */
    public static final float MAGATSUMI_STACK_GAIN_DAMAGE_DIVISOR = 6.0F;
    public static final int MAGATSUMI_STACK_GAIN_PER_HIT = 1;
    /**
     * This caps the zero-based MAGATSUMI amplifier, so no target carries more than 10 levels; a
     * hit that would pass it is clipped to 9.
     */
    public static final int MAGATSUMI_MAX_AMPLIFIER = 9;
    public static final int MAGATSUMI_DAMAGE_INTERVAL_TICKS = 40;
    public static final double MAGATSUMI_BASE_DAMAGE = 2.5D;
    public static final double MAGATSUMI_DOT_DAMAGE_MULTIPLIER = 0.03D;
    public static final double MAGATSUMI_DAMAGE_MULTIPLIER_PER_LEVEL = 0.35D;

    public static final double CENTIPEDE_ENHANCED_RADIUS_MULTIPLIER = 1.5D;
    public static final double SPIDER_ENHANCED_SCALE_MULTIPLIER = 10D;
    public static final double DRAGONFLY_BLOCKED_KNOCKBACK_MULTIPLIER = 2.5D;

    /**
     * Under Suzaku, resolveDecayInterval returns 30 ticks, which lies between the countered 20 and
     * the default 40.
     */
    public static final int MAGATSUMI_SUZAKU_DECAY_INTERVAL_TICKS = 30;
    /**
     * Under Suzaku, active gain is multiplied by this value and floored, but never drops below 1:
     * a gain of 3 becomes floor(2.25) = 2, and a gain of 1 becomes 0, which is raised to 1.
     */
    public static final float MAGATSUMI_SUZAKU_ACTIVE_GAIN_MULTIPLIER = 0.75F;

    public static final int SHINUCHI_ENVIRONMENT_RADIUS_BLOCKS = 24;
    public static final int SHINUCHI_ENVIRONMENT_VERTICAL_RADIUS_BLOCKS = 8;
    public static final int SHINUCHI_ENVIRONMENT_SAMPLE_ATTEMPTS = 24;
    public static final int SHINUCHI_ENVIRONMENT_BLOCKS_PER_TICK = 1;
    public static final int SHINUCHI_WITHER_ROSE_SPAWN_RADIUS_BLOCKS = 10;
    public static final int SHINUCHI_WITHER_ROSE_MIN_SPAWN_DISTANCE_BLOCKS = 4;
    public static final int SHINUCHI_WITHER_ROSE_SPAWNS_PER_INTERVAL = 2;
    public static final int SHINUCHI_WITHER_ROSE_MAX_PER_OWNER = 48;
    public static final int SHINUCHI_WITHER_ROSE_PLACEMENT_ATTEMPTS = 8;
    public static final int SHINUCHI_WITHER_ROSE_SURFACE_SCAN_ATTEMPTS = 10;
    public static final double SHINUCHI_WITHER_ROSE_PROXIMITY_RADIUS = 1.75D;

    public static final double SUZAKU_WITHER_CLEANSE_RADIUS = 6D;
    public static final int SUZAKU_WITHER_ROSE_CLEANSE_LIMIT_PER_TICK = 24;
    public static final int SUZAKU_SOUL_SAND_RESTORE_LIMIT_PER_TICK = 8;
    public static final double NISHIKI_WITHER_ROSE_CLEANSE_RADIUS = 4.5D;
    public static final int NISHIKI_WITHER_ROSE_CLEANSE_LIMIT_PER_TICK = 16;
}
