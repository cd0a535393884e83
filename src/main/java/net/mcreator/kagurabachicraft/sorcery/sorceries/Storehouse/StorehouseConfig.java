/*
 * Tuning constants for the Storehouse abilities, read as static fields. Costs are doubles, and
 * cooldowns and durations are in game ticks (20 per second at normal speed). Within this code,
 * setClaim reads CLAIM_DURATION_TICKS and the second supportive ability reads
 * INSIDE_FALSE_CORRIDOR_RADIUS.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

/**
 * Storehouse cooldowns/costs/tuning.
 */
public final class StorehouseConfig {
    // Primary
    public static final double PRIMARY_COST = 240.0D;
    /**
     * 34 ticks is 1.7 seconds.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 34;

    // Secondary
    public static final double SECONDARY_COST = 360.0D;
    public static final int SECONDARY_COOLDOWN_TICKS = 70;

    // Utility (Enter/Exit)
    public static final double UTILITY_COST = 650.0D;
    /**
     * 120 ticks is 6 seconds.
     */
    public static final int UTILITY_COOLDOWN_TICKS = 120;

    // Special
    public static final double SPECIAL_COST = 900.0D;
    /**
     * 160 ticks is 8 seconds.
     */
    public static final int SPECIAL_COOLDOWN_TICKS = 160;

    // Supportive 1
    public static final double SUPPORTIVE1_COST = 180.0D;
    public static final int SUPPORTIVE1_COOLDOWN_TICKS = 45;

    // Supportive 2
    public static final double SUPPORTIVE2_COST = 320.0D;
    public static final int SUPPORTIVE2_COOLDOWN_TICKS = 80;

    // Outside combat tuning
    public static final double OUTSIDE_PRIMARY_RANGE = 9.0D;
    /**
     * As a dot-product threshold, 0.78 is the cosine of about 38.7 degrees.
     */
    public static final double OUTSIDE_PRIMARY_CONE_DOT = 0.78D;
    public static final float OUTSIDE_PRIMARY_DAMAGE = 7.5F;
    public static final double OUTSIDE_SECONDARY_RANGE = 14.0D;
    /**
     * setClaim adds this to the current tick, so a claim lasts 8 seconds.
     */
    public static final int CLAIM_DURATION_TICKS = 160;
    public static final double CLAIM_RANGE = 24.0D;
    public static final double EMERGENCY_PULL_RANGE = 16.0D;

    // Outside special tuning
    public static final int SPECIAL_PROJECTION_DURATION_TICKS = 120;

    // Inside tuning
    public static final double INSIDE_PRIMARY_RANGE = 12.0D;
    public static final float INSIDE_PRIMARY_DAMAGE = 8.5F;
    public static final int INSIDE_PRIMARY_SEGMENTS = 4;
    public static final int INSIDE_AISLE_WALL_LENGTH = 5;
    public static final int INSIDE_AISLE_WALL_HEIGHT = 3;
    public static final int INSIDE_AISLE_DURATION_TICKS = 90;
    public static final int INSIDE_AUCTION_DURATION_TICKS = 120;
    public static final double INSIDE_DOOR_JUMP_RANGE = 16.0D;
    /**
     * Used as the horizontal half-width of the Slowness box, which makes it 8 blocks wide around
     * the effect centre.
     */
    public static final double INSIDE_FALSE_CORRIDOR_RADIUS = 4.0D;

    // Registry / safety
    public static final int MAX_REGISTERED_ITEMS = 100;
    public static final int MAX_REGISTERED_ENTITIES = 50;
    public static final int MAX_REGISTERED_BLOCKS = 200;
    public static final int ISLAND_BASE_SIZE = 32;
    public static final int ISLAND_HEIGHT = 16;
    public static final int ISLAND_SPACING = 2000;

    private StorehouseConfig() {
    }
}
