/*
 * Holds the fixed tuning numbers for the five Light abilities, grouped by ability slot. Durations
 * and cooldowns are in game ticks at 20 per second, and distances are in blocks. LightSorcery
 * passes the primary and special cost and cooldown straight into ability registration.
 * LightSorceryGui prints the costs, but its cooldown text is typed by hand and does not follow
 * these values.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

public final class LightConfig {
    private LightConfig() {
    }

    public static final double PRIMARY_COST = 200.0D;
    /**
     * 15 ticks is the 0.75s shown in the GUI, so changing this value means editing that string as
     * well.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 15;
    public static final float PRIMARY_DAMAGE = 12.0F;
    public static final double PRIMARY_RANGE = 32.0D;
    public static final double PRIMARY_SPEED = 2.75D;
    /**
     * 7 * 20 gives 140 ticks, which is seven seconds.
     */
    public static final int PRIMARY_STICK_DURATION_TICKS = 7 * 20;
    public static final float PRIMARY_BLOCK_BREAK_POWER = 6.0F;

    public static final float PRIMARY_RADIUS = 0.12F;
    public static final float PRIMARY_LENGTH = 1.8F;

    public static final double SECONDARY_INITIAL_COST = 0.0D;
    /**
     * At this rate, a full 100-tick hold (SECONDARY_MAX_HOLD_TICKS) would total 100 × 55 = 5500
     * SE.
     */
    public static final double SECONDARY_SE_DRAIN_PER_TICK = 55.0D;
    public static final int SECONDARY_MAX_HOLD_TICKS = 100;
	/**
	 * 300 ticks. The SECONDARY ability is registered with a cooldown of 0, so registration does
	 * not apply this value.
	 */
	public static final int SECONDARY_COOLDOWN_TICKS = 15 * 20;
    public static final float SECONDARY_DAMAGE = 5.5F;
    public static final float SECONDARY_LOCKED_DAMAGE = 7.5F;
    public static final double SECONDARY_RANGE = 16.0D;
    public static final float SECONDARY_RADIUS = 0.65F;
    public static final int SECONDARY_GROWTH_TICKS = 6;
    public static final int SECONDARY_DAMAGE_INTERVAL_TICKS = 4;
    public static final double SECONDARY_SNAP_RANGE = 6.0D;
    public static final double SECONDARY_SNAP_LENGTH = 8.0D;
    public static final double SECONDARY_FORWARD_OFFSET = 0.62D;
    public static final double SECONDARY_BODY_HEIGHT_RATIO = 0.58D;

    /**
     * UTILITY is registered with zero cost and cooldown, so registration neither charges this cost
     * nor applies this cooldown.
     */
    public static final double UTILITY_COST = 260.0D;
    public static final int UTILITY_COOLDOWN_TICKS = 10 * 20;
    public static final int UTILITY_IMPALE_TICKS = 50;
    public static final float UTILITY_DAMAGE = 11.0F;
    public static final double UTILITY_RANGE = 18.0D;
    public static final int UTILITY_MIN_RODS = 5;
    public static final int UTILITY_MAX_RODS = 7;
    public static final float UTILITY_ROD_MIN_LENGTH = 1.4F;
    public static final float UTILITY_ROD_MAX_LENGTH = 2.1F;
    public static final float UTILITY_ROD_THICKNESS = 0.14F;
    public static final float UTILITY_ROD_VISUAL_HEIGHT = 0.14F;
    public static final int UTILITY_SLOW_AMPLIFIER = 5;

    /**
     * SUPPORTIVE_1 is also registered with zero cost and cooldown. Its 30 charge ticks are what
     * getMaxChargeTime reports for that slot.
     */
    public static final double SUPPORTIVE1_COST = 500.0D;
    public static final int SUPPORTIVE1_COOLDOWN_TICKS = 9 * 20;
    public static final int SUPPORTIVE1_CHARGE_TICKS = 30;
    public static final int SUPPORTIVE1_RUSH_TICKS = 12;
    public static final double SUPPORTIVE1_MAX_DISTANCE = 22.0D;
    public static final float SUPPORTIVE1_DAMAGE = 24.0F;
    public static final float SUPPORTIVE1_STOP_BEFORE_TARGET = 1.2F;
	public static final float SUPPORTIVE1_TARGET_SEARCH_RADIUS = 0.85F;
    public static final float SUPPORTIVE1_KNOCKBACK_HORIZONTAL = 2.35F;
    public static final float SUPPORTIVE1_KNOCKBACK_VERTICAL = 0.7F;

    public static final double SPECIAL_COST = 1500.0D;
	public static final int SPECIAL_COOLDOWN_TICKS = 25 * 20;
    /**
     * Three waves of 12 make 36 beams in total.
     */
    public static final int SPECIAL_WAVES = 3;
    public static final int SPECIAL_BEAMS_PER_WAVE = 12;
    public static final int SPECIAL_WAVE_DELAY_TICKS = 3;
    public static final double SPECIAL_RADIUS = 4.5D;
    public static final double SPECIAL_TOP_OFFSET = 20.0D;
    public static final double SPECIAL_BEAM_LENGTH = 22.0D;
    public static final double SPECIAL_FALL_SPEED = 2.6D;
    public static final float SPECIAL_BEAM_RADIUS = 0.16F;
    public static final float SPECIAL_BEAM_DAMAGE = 14.0F;
    public static final int SPECIAL_DAMAGE_INTERVAL_TICKS = 2;
}
