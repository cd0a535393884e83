/*
 * Fixed numbers for the gravity sorcery, held as static constants that the runtime reads directly,
 * for example search ranges and radii, base damage that the special's multiplier scales,
 * velocities set on targets and the awakening cap.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi;

/**
 * Tuning values for the Kurotsuchi (gravity) sorcery: costs, cooldowns, ranges,
 * damage and timings for each ability slot, the special and the awakening.
 */
public final class KurotsuchiConfig {
	private KurotsuchiConfig() {
	}

	// ---- Primary: Gravity Crush ----
	public static final double PRIMARY_COST = 300.0;
	public static final int PRIMARY_COOLDOWN_TICKS = 30;
	/**
	 * The look-target search steps 0.5 blocks at a time from 1.0 out to this range, so 14.0 gives
	 * 27 probe points, and it stops at the first point that finds anyone.
	 */
	public static final double PRIMARY_RANGE = 14.0;
	public static final double PRIMARY_RADIUS = 2.0;
	public static final float PRIMARY_DAMAGE = 9.0F;
	public static final int PRIMARY_ACTION_LOCK_TICKS = 8;
	public static final int PRIMARY_SLOWNESS_TICKS = 40;
	public static final int PRIMARY_SLOWNESS_AMP = 3;
	/**
	 * Applied only to airborne targets, and their horizontal speed is cut to 30%.
	 */
	public static final double PRIMARY_SLAM_VELOCITY = -1.4;

	// ---- Secondary: Gravity Hurl (falling-block boulder) ----
	public static final double SECONDARY_COST = 450.0;
	public static final int SECONDARY_COOLDOWN_TICKS = 70;
	public static final double SECONDARY_RANGE = 26.0;
	public static final double SECONDARY_RADIUS = 4.0;
	public static final float SECONDARY_DAMAGE = 12.0F;
	public static final double SECONDARY_BOULDER_SPEED = 4.2;
	/**
	 * Each boulder block sits 0.52 to one side of the look line, and the upper pair is raised
	 * 1.04.
	 */
	public static final double SECONDARY_BLOCK_HALF_SPACING = 0.52;

	// ---- Utility: aerial dash ----
	public static final double UTILITY_COST = 250.0;
	public static final int UTILITY_COOLDOWN_TICKS = 25;
	public static final double UTILITY_DASH_SPEED = 1.7;
	/**
	 * The vertical dash speed is max(0.42, look.y × 1.7 + 0.42), so looking straight down (−1.28)
	 * still lifts the caster by 0.42.
	 */
	public static final double UTILITY_HOVER_UPLIFT = 0.42;
	public static final int UTILITY_HOVER_TICKS = 50;

	// ---- Supportive 1: Gravity Well ----
	public static final double SUPPORTIVE1_COST = 500.0;
	public static final int SUPPORTIVE1_COOLDOWN_TICKS = 160;
	public static final double SUPPORTIVE1_RANGE = 20.0;
	public static final double SUPPORTIVE1_RADIUS = 6.0;
	public static final float SUPPORTIVE1_DAMAGE = 4.0F;
	public static final int SUPPORTIVE1_PIN_TICKS = 60;
	/**
	 * The pull is normalized to this speed unless the target is within 0.01 of the well centre.
	 */
	public static final double SUPPORTIVE1_PULL_STRENGTH = 0.55;

	// ---- Supportive 2: launch and float ----
	public static final double SUPPORTIVE2_COST = 350.0;
	public static final int SUPPORTIVE2_COOLDOWN_TICKS = 110;
	public static final double SUPPORTIVE2_RADIUS = 4.5;
	public static final double SUPPORTIVE2_LAUNCH_VELOCITY = 1.25;
	public static final int SUPPORTIVE2_FLOAT_TICKS = 40;

	// ---- Special ----
	public static final double SPECIAL_COST = 0.0;
	public static final int SPECIAL_COOLDOWN_TICKS = 20;
	public static final float SPECIAL_DAMAGE_MULTIPLIER = 1.2F;
	/**
	 * The drain is 40 SE per second at 20 ticks per second, and the special ends once SE falls
	 * below 2.
	 */
	public static final double SPECIAL_SE_COST_PER_TICK = 2.0;
	public static final float SPECIAL_SELF_POWER_BONUS_PERCENT = 20.0F;
	public static final double SPECIAL_LANDING_BURST_RADIUS = 5.0;
	public static final double SPECIAL_LANDING_BURST_PUSH = 1.25;
	public static final double SPECIAL_LANDING_BURST_UPWARD = 0.45;

	// ---- Awakening: Island Breaker ----
	public static final float AWAKEN_PROGRESS_MAX = 100.0F;
	public static final float AWAKEN_PROGRESS_PER_PRIMARY = 9.0F;
	public static final float AWAKEN_PROGRESS_PER_HURL = 14.0F;
	public static final double ISLAND_BREAKER_RADIUS = 12.0;
	public static final float ISLAND_BREAKER_DAMAGE = 34.0F;
	public static final double ISLAND_BREAKER_SLAM_VELOCITY = -3.0;
	public static final int ISLAND_BREAKER_CRATER_DEPTH = 4;
}
