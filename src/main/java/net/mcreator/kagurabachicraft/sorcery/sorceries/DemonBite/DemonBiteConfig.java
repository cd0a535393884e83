/*
 * Holds fixed tuning numbers for the DemonBite sorcery: the gauge limit and gain rates, and the
 * cost, cooldown, damage, knockback and reach of each ability. It also sets the limits and
 * behaviour of the summoned charms. Everything is a compile-time constant.
 * SECONDARY_MAX_CHARGE_TICKS is the only value defined in terms of another.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

public final class DemonBiteConfig {
	/**
	 * The private constructor keeps the class from being instantiated; it only groups constants.
	 */
	private DemonBiteConfig() {
	}

	/**
	 * Upper bound of the gauge; the two gain rates below are the per-unit amounts named for
	 * stability and HP.
	 */
	public static final float GAUGE_MAX = 100.0F;
	public static final float GAUGE_GAIN_PER_STABILITY = 1.0F;
	public static final float GAUGE_GAIN_PER_HP = 2.0F;

	public static final double PRIMARY_SE_COST = 250.0D;
	/**
	 * Zero, so the primary ability's gauge cost takes nothing from the gauge.
	 */
	public static final float PRIMARY_GAUGE_COST = 0.0F;
	public static final int PRIMARY_COOLDOWN_TICKS = 30;
	public static final double PRIMARY_RANGE = 6.0D;
	public static final float PRIMARY_DAMAGE = 14.0F;
	public static final float PRIMARY_KNOCKBACK = 0.9F;
	/**
	 * The tap and charge secondary variants are tuned as a pair; the charged form costs exactly
	 * twice the SE (900 vs 450) and gauge (30 vs 15).
	 */
	public static final double SECONDARY_TAP_SE_COST = 450.0D;
	public static final float SECONDARY_TAP_GAUGE_COST = 15.0F;
	public static final int SECONDARY_TAP_COOLDOWN_TICKS = 45;
	public static final float SECONDARY_TAP_DAMAGE = 12.0F;
	public static final float SECONDARY_TAP_KNOCKBACK = 1.0F;
	public static final float SECONDARY_TAP_IMPACT_RADIUS = 2.8F;
	public static final double SECONDARY_TAP_SPEED = 1.4D;
	public static final double SECONDARY_TAP_RANGE = 40.0D;
	public static final double SECONDARY_TAP_HIT_RADIUS = 2.1D;
	public static final double SECONDARY_CHARGE_SE_COST = 900.0D;
	public static final float SECONDARY_CHARGE_GAUGE_COST = 30.0F;
	public static final int SECONDARY_CHARGE_COOLDOWN_TICKS = 120;
	public static final float SECONDARY_CHARGE_DAMAGE = 20.0F;
	public static final float SECONDARY_CHARGE_KNOCKBACK = 1.5F;
	public static final float SECONDARY_CHARGE_IMPACT_RADIUS = 5.4F;
	public static final double SECONDARY_CHARGE_SPEED = 1.25D;
	public static final double SECONDARY_CHARGE_RANGE = 52.0D;
	public static final double SECONDARY_CHARGE_HIT_RADIUS = 3.1D;
	/**
	 * The path and impact break values apply only to the charged secondary; the tap variant has no
	 * equivalents here.
	 */
	public static final double SECONDARY_CHARGE_PATH_BREAK_RADIUS = 1.3D;
	public static final int SECONDARY_CHARGE_PATH_BREAK_BUDGET = 20;
	public static final int SECONDARY_CHARGE_IMPACT_BREAK_BUDGET = 110;
	public static final int SECONDARY_FULL_CHARGE_TICKS = 10;
	/**
	 * Defined as the full-charge value, so both are 10 and changing SECONDARY_FULL_CHARGE_TICKS
	 * changes this too.
	 */
	public static final int SECONDARY_MAX_CHARGE_TICKS = SECONDARY_FULL_CHARGE_TICKS;

	public static final double SUPPORTIVE1_SE_COST = 600.0D;
	public static final float SUPPORTIVE1_GAUGE_COST = 25.0F;
	public static final int SUPPORTIVE1_COOLDOWN_TICKS = 100;
	public static final double UTILITY_SE_COST = 1400.0D;
	public static final float UTILITY_GAUGE_COST = 55.0F;
	public static final int UTILITY_COOLDOWN_TICKS = 240;
	public static final int SUPPORTIVE1_SUMMON_COUNT = 3;
	public static final double SUPPORTIVE1_LOCK_RANGE = 64.0D;
	public static final int SUPPORTIVE1_PIN_BLOCK_TICKS = 8;
	public static final int UTILITY_SUMMON_COUNT = 4;

	/**
	 * The charm settings start here; CHARM_OWNER_CAP sets eight as the per-owner limit.
	 */
	public static final int CHARM_OWNER_CAP = 8;
	public static final int CHARM_TTL_TICKS = 440;
	public static final float CHARM_HEALTH = 1.0F;
	public static final float CHARM_SHOT_HEALTH = 1.0F;
	public static final float CHARM_DAMAGE = 0.85F;
	public static final float CHARM_KNOCKBACK = 0.55F;
	public static final int CHARM_ATTACK_COOLDOWN_TICKS = 14;
	public static final double CHARM_FOLLOW_RADIUS = 28.0D;
	public static final double CHARM_ATTACK_RADIUS = 17.0D;
	public static final double CHARM_SPEED = 0.58D;
	public static final double CHARM_IDLE_SPEED = 0.44D;
	/**
	 * This penalty and CHARM_KILL_SPEED_MULTIPLIER are stored as negative numbers, so the sign is
	 * part of the value when tuning.
	 */
	public static final float CHARM_KILL_POWER_PENALTY_PER_STACK = -2.0F;
	public static final int CHARM_KILL_STACK_DURATION_TICKS = 240;
	public static final float CHARM_KILL_SPEED_MULTIPLIER = -0.08F;
	/**
	 * The dash threshold of 6 stacks is below the jump threshold of 9.
	 */
	public static final int CHARM_KILL_DASH_BLOCK_STACKS = 6;
	public static final int CHARM_KILL_JUMP_BLOCK_STACKS = 9;
}
