/*
 * Holds fixed tuning values for style-point scoring and for three signature techniques, with
 * nothing read from a file. The scoring group is read by the style runtime: damage becomes points,
 * combo length, new attack types and airborne hits add bonuses, and points drain every tick. Each
 * technique group holds its damage, ranges, tick-based timings, millisecond camera timings and
 * geometry.
 */
package net.mcreator.kagurabachicraft.styles.config;

public final class StylesConfig {
	/**
	 * The four rank thresholds rise from C to S; keep them below MAX_STYLE_POINTS, since totals
	 * are capped there and a higher threshold could never be reached.
	 */
	public static final double RANK_C_THRESHOLD = 0.0;
	public static final double RANK_B_THRESHOLD = 200.0;
	public static final double RANK_A_THRESHOLD = 500.0;
	public static final double RANK_S_THRESHOLD = 1000.0;
	/**
	 * Cap applied on every addition and by the debug fill; at 1100 it leaves 100 points above the
	 * S threshold, which the 0.5-per-tick decay drains in 200 ticks (10 seconds at 20 ticks per
	 * second).
	 */
	public static final double MAX_STYLE_POINTS = RANK_S_THRESHOLD + 100.0;
	public static final double DAMAGE_TO_STYLE_RATIO = 1.0;
	/**
	 * A multiplier rather than a flat bonus: the runtime adds basePoints × (1.25 − 1), so an
	 * airborne 10-damage hit gains 2.5 extra points.
	 */
	public static final double AERIAL_BONUS_MODIFIER = 1.25;
	/**
	 * Counted in game ticks; a gap strictly greater than 40 ticks between hits resets the combo
	 * count and the recorded attack types.
	 */
	public static final double COMBO_TIMEOUT_TICKS = 40.0;
	/**
	 * Scales with the running combo count, so the fourth hit in a chain adds 40% of its base
	 * points.
	 */
	public static final double COMBO_MULTIPLIER = 0.1;
	public static final double POINTS_FOR_PARRY = 250.0;
	/**
	 * Flat points for a hit whose attack type is not yet in the combo's list, including the first
	 * hit after a reset.
	 */
	public static final double DIVERSITY_BONUS = 50.0;
	public static final double IMPACT_BONUS = 150.0;
	public static final double FINISHER_BONUS = 300.0;
	/**
	 * Applied on top of DAMAGE_TO_STYLE_RATIO, so 10 sorcery damage yields 15 points.
	 */
	public static final double SORCERY_BONUS_MULTIPLIER = 1.5;
	public static final double BACKSTAB_BONUS = 200.0;
	/**
	 * Subtracted every server tick while points are above zero, which is 10 points per second.
	 */
	public static final double STYLE_POINTS_DECAY_PER_TICK = 0.5;

	public static final double IAI_WHITE_PURITY_BASE_DAMAGE = 48.0;
	public static final double IAI_WHITE_PURITY_MAX_RANGE = 15.0;
	public static final int IAI_WHITE_PURITY_CAST_DELAY_TICKS = 20;
	public static final long IAI_WHITE_PURITY_CAMERA_EXTRA_MILLIS = 400L;
	public static final double IAI_WHITE_PURITY_CAMERA_OFFSET_DISTANCE = 8.0;
	public static final double IAI_WHITE_PURITY_CAMERA_HEIGHT_OFFSET = 4.0;
	public static final double IAI_WHITE_PURITY_CAMERA_LOOK_AHEAD = 2.0;
	public static final float IAI_WHITE_PURITY_CAMERA_ANGLE_OFFSET = 15.0f;
	public static final double IAI_WHITE_PURITY_PARTICLE_SPACING = 0.1;
	public static final double IAI_WHITE_PURITY_PARTICLE_Y_OFFSET = 1.0;
	public static final double IAI_WHITE_PURITY_PATH_BOX_INFLATE_X = 2.0;
	public static final double IAI_WHITE_PURITY_PATH_BOX_INFLATE_Y = 1.0;
	public static final double IAI_WHITE_PURITY_PATH_BOX_INFLATE_Z = 2.0;
	public static final int IAI_WHITE_PURITY_PIN_DURATION_TICKS = 30;
	public static final int IAI_WHITE_PURITY_INVINCIBILITY_DURATION_TICKS = 40;
	public static final int IAI_WHITE_PURITY_EFFECT_DURATION_TICKS = 25;

	/**
	 * Slam and area damage are floats here, while the crater and area radii are whole-block ints.
	 */
	public static final float VILLAINS_EXECUTION_SLAM_DAMAGE = 40.0f;
	public static final float VILLAINS_EXECUTION_AOE_DAMAGE = 30.0f;
	public static final double VILLAINS_EXECUTION_MAX_TARGETING_RANGE = 30.0;
	public static final int VILLAINS_EXECUTION_CRATER_RADIUS = 4;
	public static final int VILLAINS_EXECUTION_AOE_RADIUS = 5;
	public static final double VILLAINS_EXECUTION_TARGET_SEARCH_INFLATE = 1.5;
	public static final int VILLAINS_EXECUTION_SLAM_DELAY_TICKS = 13;
	public static final int VILLAINS_EXECUTION_PIN_DURATION_TICKS = 23;
	public static final int VILLAINS_EXECUTION_INVINCIBILITY_DURATION_TICKS = 33;
	public static final double VILLAINS_EXECUTION_TELEPORT_HEIGHT_OFFSET = 3.0;
	public static final double VILLAINS_EXECUTION_SLAM_VELOCITY = 5.5;
	public static final double VILLAINS_EXECUTION_CAMERA_OFFSET_DISTANCE = 8.0;
	public static final double VILLAINS_EXECUTION_CAMERA_HEIGHT_OFFSET = 3.5;
	public static final long VILLAINS_EXECUTION_CAMERA_RETURN_MILLIS = 500L;
	public static final long VILLAINS_EXECUTION_CAMERA_CLEANUP_MILLIS = 700L;
	public static final int VILLAINS_EXECUTION_CAMERA_CHECK_POINTS = 10;

	public static final double CIGARRETE_CROSS_SLASH_BASE_DAMAGE = 60.0;
	public static final double CIGARRETE_CROSS_SLASH_MAX_RANGE = 25.0;
	public static final double CIGARRETE_CROSS_SLASH_PROJECTILE_SPEED = 0.3;
	public static final double CIGARRETE_CROSS_SLASH_TARGETING_RADIUS = 5.0;
	public static final int CIGARRETE_CROSS_SLASH_TELEPORT_DELAY_TICKS = 5;
	public static final int CIGARRETE_CROSS_SLASH_ANIMATION_DURATION_TICKS = 40;
	public static final double CIGARRETE_CROSS_SLASH_CAMERA_OFFSET_DISTANCE = 6.0;
	public static final double CIGARRETE_CROSS_SLASH_CAMERA_HEIGHT_OFFSET = 2.0;
	public static final long CIGARRETE_CROSS_SLASH_CAMERA_DURATION_MILLIS = 2_000L;
	public static final double CIGARRETE_CROSS_SLASH_SLASH_WIDTH = 3.0;
	public static final double CIGARRETE_CROSS_SLASH_SLASH_HEIGHT = 3.0;
	public static final double CIGARRETE_CROSS_SLASH_SLASH_DEPTH = 1.5;

	/**
	 * Private constructor, so the class serves only as a holder of constants.
	 */
	private StylesConfig() {
	}
}
