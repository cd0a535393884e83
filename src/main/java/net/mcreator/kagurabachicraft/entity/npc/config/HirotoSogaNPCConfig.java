/*
 * Holds fixed tuning numbers for the Hiroto Soga NPC as compile-time constants: base attributes,
 * range bands, cooldowns, and per-ability values grouped under PRIMARY, SECONDARY, UTILITY,
 * SUPPORTIVE and BURST prefixes. The class has no state or logic, and callers read the fields
 * directly.
 */
package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Hiroto Soga NPC tuning.
 * Scaled for level 18 coop combat.
 */
public final class HirotoSogaNPCConfig {
	/**
	 * The private constructor keeps the class from being instantiated from outside, so the fields
	 * are reached only statically.
	 */
	private HirotoSogaNPCConfig() {
	}

	public static final double MAX_HEALTH = 120.0D;
	public static final int RECOMMENDED_LEVEL = 18;
	public static final double ATTACK_DAMAGE = 6.3D;
	public static final double MOVEMENT_SPEED = 0.4D;
	public static final double ARMOR = 1.0D;

	public static final double FOLLOW_RANGE = 256.0D;
	public static final double STEP_HEIGHT = 0.6D;
	public static final double MELEE_RANGE = 5.0D;
	/**
	 * This starts one unit past MELEE_RANGE (5.0), which leaves a gap from 5.0 to 6.0 between
	 * melee reach and the 6.0 to 20.0 dash band.
	 */
	public static final double DASH_MIN_RANGE = 6.0D;
	public static final double DASH_MAX_RANGE = 20.0D;
	public static final int LIGHT_ATTACK_COOLDOWN = 18;
	public static final int SPECIAL_COOLDOWN = 60;
	public static final int DASH_COOLDOWN = 35;
	/**
	 * As a fraction of MAX_HEALTH, 0.50 is 60 of 120 health.
	 */
	public static final float SPHERE_ENABLE_HP_THRESHOLD = 0.50F;
	public static final double GRAVITY_WELL_MIN_TARGET_RANGE = 7.0D;
	public static final double PRIMARY_RANGE = 14.0D;
	public static final float PRIMARY_DAMAGE = 9.0F;
	public static final int PRIMARY_SLOWNESS_TICKS = 40;
	public static final int PRIMARY_SLOWNESS_AMP = 3;
	/**
	 * The value is negative, so it points downward when applied to vertical motion.
	 */
	public static final double PRIMARY_SLAM_VELOCITY = -1.25D;

	public static final double SECONDARY_RANGE = 26.0D;
	public static final float SECONDARY_DAMAGE = 12.0F;
	public static final double SECONDARY_BOULDER_SPEED = 1.85D;
	public static final double SECONDARY_KNOCKBACK = 0.70D;

	public static final double UTILITY_DASH_SPEED = 1.55D;
	public static final double UTILITY_HOVER_UPLIFT = 0.36D;
	public static final int UTILITY_HOVER_TICKS = 24;

	public static final double SUPPORTIVE_RADIUS = 6.0D;
	public static final float SUPPORTIVE_DAMAGE = 4.0F;
	public static final int SUPPORTIVE_PIN_TICKS = 50;
	public static final double SUPPORTIVE_PULL_STRENGTH = 0.50D;

	public static final double BURST_RADIUS = 4.5D;
	public static final double BURST_LAUNCH_VELOCITY = 1.15D;
	public static final int BURST_FLOAT_TICKS = 35;

	/**
	 * This is a factor of 1.2; applied to PRIMARY_DAMAGE, for example, it gives 9.0 × 1.2 = 10.8.
	 */
	public static final float SPECIAL_DAMAGE_MULTIPLIER = 1.2F;

	public static final double HEAVY_ATTACK_RANDOM_SLASH_DAMAGE = 5.2D;
	public static final double HEAVY_ATTACK_DASH_DAMAGE = 8.6D;
}
