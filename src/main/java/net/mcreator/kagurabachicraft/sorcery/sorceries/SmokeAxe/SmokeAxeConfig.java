/*
 * Holds fixed tuning values for the four smoke-axe abilities: primary dash, secondary held
 * slashes, utility field and supportive crosscut. Durations are in game ticks, 20 per second.
 * Distances are in blocks. Costs are in SE, compared against and taken from the player's
 * currentSE. Of these, the supportive procedure reads only the SUPPORTIVE1 group and
 * SUPPORTIVE1_BREACH_RADIUS.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

public final class SmokeAxeConfig {
    private SmokeAxeConfig() {
    }

    public static final double PRIMARY_SE_COST = 420.0;
    /**
     * 40 ticks is two seconds; the 15-tick dash fits well inside it.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 40;
    public static final int PRIMARY_DASH_DURATION_TICKS = 15;
    public static final double PRIMARY_DASH_SPEED = 2.4;
    public static final double PRIMARY_STEER_LERP = 0.34;
    public static final double PRIMARY_HIT_WIDTH = 4.4;
    public static final float PRIMARY_BASE_DAMAGE = 13.25f;
    public static final double PRIMARY_KNOCKBACK = 1.85;
    public static final double PRIMARY_BREACH_RADIUS = 2.35;
    public static final double PRIMARY_BREACH_LENGTH = 2.15;

    /**
     * A 100-tick hold divided by a 10-tick interval gives ten intervals in a full hold.
     */
    public static final int SECONDARY_MAX_HOLD_TICKS = 100;
    public static final int SECONDARY_SLASH_INTERVAL_TICKS = 10;
    public static final double SECONDARY_SLASH_SE_COST = 130.0;
    public static final int SECONDARY_COOLDOWN_TICKS = 130;
    public static final double SECONDARY_SLASH_RANGE = 28.0;
    public static final double SECONDARY_SLASH_WIDTH = 5.8;
    public static final float SECONDARY_SLASH_BASE_DAMAGE = 7.2f;
    public static final double SECONDARY_SLASH_KNOCKBACK = 0.8;
    public static final double SECONDARY_SLASH_BREACH_RADIUS = 2.1;
    public static final double SECONDARY_SLASH_RANDOM_PITCH_DEGREES = 13.0;
    public static final double SECONDARY_SLASH_RANDOM_YAW_DEGREES = 18.0;

    public static final double UTILITY_SE_COST = 700.0;
    public static final int UTILITY_COOLDOWN_TICKS = 180;
    public static final int UTILITY_DURATION_TICKS = 100;
    public static final double UTILITY_RADIUS = 8.0;
    public static final double UTILITY_FIELD_HEIGHT = 3.5;
    /**
     * The value is negative, so it describes a reduction of 0.18.
     */
    public static final double UTILITY_SPEED_PENALTY_MULTIPLIER = -0.18;

    /**
     * Supportive values in order: the cost checked before casting, a 6-second cooldown, the search
     * range for lock-on and the look ray, and the delay before the stored deadline.
     */
    public static final double SUPPORTIVE1_SE_COST = 620.0;
    public static final int SUPPORTIVE1_COOLDOWN_TICKS = 120;
    public static final double SUPPORTIVE1_TARGET_RANGE = 32.0;
    public static final int SUPPORTIVE1_TELEGRAPH_TICKS = 8;
    /**
     * How far beyond the target's feet the player is teleported.
     */
    public static final double SUPPORTIVE1_PASS_DISTANCE = 6.2;
    /**
     * Halved to 1.6 for the horizontal padding of the slash box.
     */
    public static final double SUPPORTIVE1_WIDTH = 3.2;
    public static final float SUPPORTIVE1_BASE_DAMAGE = 12.0f;
    public static final double SUPPORTIVE1_KNOCKBACK = 1.3;
    public static final double SUPPORTIVE1_BREACH_RADIUS = 1.9;
}
