/*
 * Holds the tuning constants for the flame bone abilities as static finals, grouped by ability,
 * and the procedures here read several of them directly; the private constructor prevents
 * instances.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

public final class FlameBoneConfig {

    public static final double SPECIAL_COST = 50.0;
    public static final int SPECIAL_COOLDOWN_TICKS = 30;

    public static final double PRIMARY_TAP_COST = 350.0;
    public static final int PRIMARY_TAP_COOLDOWN_TICKS = 30;
    public static final double PRIMARY_HOLD_COST = 600.0;
    public static final int PRIMARY_HOLD_COOLDOWN_TICKS = 70;
    public static final int PRIMARY_TAP_THRESHOLD_TICKS = 6;
    public static final int PRIMARY_MAX_CHARGE_TICKS = 10;
    public static final float PRIMARY_TAP_BASE_DAMAGE = 11.5f;
    public static final float PRIMARY_HOLD_BASE_DAMAGE = 18.5f;
    public static final double PRIMARY_TAP_RADIUS = 3.2;
    public static final double PRIMARY_HOLD_RADIUS = 5.0;
    public static final double PRIMARY_TAP_BREACH_DISTANCE = 4.0;
    public static final double PRIMARY_HOLD_BREACH_DISTANCE = 6.0;
    public static final double PRIMARY_TAP_KNOCKBACK = 1.35;
    public static final double PRIMARY_HOLD_KNOCKBACK = 2.25;

    public static final double SECONDARY_COST = 900.0;
    public static final int SECONDARY_COOLDOWN_TICKS = 120;
    /**
     * The secondary procedure multiplies the unit look vector by this, so the thrown hand starts
     * at 2.4 blocks per tick.
     */
    public static final double SECONDARY_SPEED = 2.4;
    public static final double SECONDARY_RETURN_SPEED = 2.9;
    public static final int SECONDARY_MAX_LIFETIME_TICKS = 34;
    public static final double SECONDARY_MAX_RANGE = 128.0;
    public static final int SECONDARY_RETURN_DURATION_TICKS = 26;
    public static final float SECONDARY_BASE_DAMAGE = 16.5f;
    public static final double SECONDARY_IMPACT_RADIUS = 4.2;
    public static final double SECONDARY_HIT_RADIUS = 1.1;
    public static final double SECONDARY_BREACH_RADIUS = 1.7;
    public static final int SECONDARY_BREACH_MAX_BLOCKS_PER_TICK = 64;
    public static final double SECONDARY_TURN_RATE = 0.22;

    public static final double SUPPORTIVE1_COST = 1000.0;
    public static final int SUPPORTIVE1_COOLDOWN_TICKS = 220;
    public static final float SUPPORTIVE1_DAMAGE = 14.0f;
    public static final int SUPPORTIVE1_BURN_TICKS = 130;
    public static final int SUPPORTIVE1_TTL_TICKS = 80;
    public static final double SUPPORTIVE1_RANGE = 26.0;
    public static final int SUPPORTIVE1_ROWS = 4;
    public static final int SUPPORTIVE1_COLUMNS = 7;
    public static final int SUPPORTIVE1_DEPTH = 5;
    public static final int SUPPORTIVE1_TRIGGER_DELAY_TICKS = 8;

    public static final double SUPPORTIVE2_COST = 1200.0;
    public static final int SUPPORTIVE2_COOLDOWN_TICKS = 300;
    public static final float SUPPORTIVE2_DAMAGE = 10.0f;
    public static final int SUPPORTIVE2_BURN_TICKS = 110;
    public static final int SUPPORTIVE2_TTL_TICKS = 120;
    public static final int SUPPORTIVE2_ROWS = 3;
    public static final int SUPPORTIVE2_RING_RADIUS = 4;
    public static final int SUPPORTIVE2_BASTION_DURATION_TICKS = 120;

    /**
     * PRIMARY_COST repeats the tap cost of 350, and PRIMARY_COOLDOWN_TICKS is defined as
     * PRIMARY_TAP_COOLDOWN_TICKS, so it follows that value if it changes.
     */
    @Deprecated
    public static final double PRIMARY_COST = 350.0;
    @Deprecated
    public static final int PRIMARY_COOLDOWN_TICKS = PRIMARY_TAP_COOLDOWN_TICKS;

    /**
     * The jump procedure applies this as a vertical velocity of 2.0 per tick, not as a height in
     * blocks.
     */
    public static final double SECONDARY_JUMP_HEIGHT = 2.0;
    /**
     * Jump radius and base damage are copied into persistent data on cast and read back on
     * landing, where the damage is scaled by DamageHelper.
     */
    public static final float SECONDARY_JUMP_EXPLOSION_RADIUS = 5.0f;
    public static final float SECONDARY_JUMP_DAMAGE = 8.0f;
    /**
     * The slam uses this radius directly and scales this damage at the moment of the slam.
     */
    public static final float SECONDARY_SLAM_RADIUS = 6.0f;
    public static final float SECONDARY_SLAM_DAMAGE = 8.0f;
    public static final double SECONDARY_DASH_SPEED = 3.0;
    public static final float SECONDARY_DASH_EXPLOSION_RADIUS = 5.0f;
    public static final float SECONDARY_DASH_DAMAGE = 8.0f;

    private FlameBoneConfig() {
    }
}
