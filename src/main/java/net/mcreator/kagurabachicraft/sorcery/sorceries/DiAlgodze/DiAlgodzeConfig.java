/*
 * Holds the tuning constants for the DiAlgodze abilities: costs, cooldowns, ranges, damage and
 * stack gains. Tick values are game ticks, so 20 make a second. In the shown code DiAlgodzeSorcery
 * compares the SE costs with the player's currentSE and returns the max charge times from
 * getMaxChargeTime. It registers most abilities with zero cost and zero cooldown, so those checks
 * are the gate it shows.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

public final class DiAlgodzeConfig {
	private DiAlgodzeConfig() {
	}

	/**
	 * The special ability needs 100 stacks, which equals the target stack cap, so it is only
	 * reachable once a target is fully stacked.
	 */
	public static final float GILD_PROGRESS_MAX = 100.0F;
	public static final int TARGET_GILD_STACKS_MAX = 100;
	public static final int SPECIAL_REQUIRED_STACKS = 100;

	/**
	 * Primary is the only ability whose cost and cooldown go straight into its Ability record; 28
	 * ticks is 1.4 seconds.
	 */
	public static final double PRIMARY_SE_COST = 260.0D;
	public static final int PRIMARY_COOLDOWN_TICKS = 28;
	public static final double PRIMARY_RANGE = 7.0D;
	public static final double PRIMARY_RADIUS = 1.8D;
	public static final float PRIMARY_DAMAGE = 11.0F;
	public static final int PRIMARY_STACK_GAIN = 2;
	public static final float PRIMARY_PROGRESS_GAIN = 4.0F;

	/**
	 * Secondary charge is capped at 20 ticks through getMaxChargeTime. The tap and charge forms
	 * have separate costs and cooldowns: 420 SE for 70 ticks against 900 SE for 160 ticks.
	 */
	public static final int SECONDARY_CHARGE_THRESHOLD_TICKS = 10;
	public static final int SECONDARY_MAX_CHARGE_TICKS = 20;
	public static final double SECONDARY_TAP_SE_COST = 420.0D;
	public static final int SECONDARY_TAP_COOLDOWN_TICKS = 70;
	public static final float SECONDARY_TAP_DAMAGE = 10.5F;
	public static final double SECONDARY_TAP_RANGE = 38.0D;
	public static final double SECONDARY_TAP_RADIUS = 1.8D;
	public static final int SECONDARY_TAP_STACK_GAIN = 3;
	public static final double SECONDARY_CHARGE_SE_COST = 900.0D;
	public static final int SECONDARY_CHARGE_COOLDOWN_TICKS = 160;
	public static final float SECONDARY_CHARGE_DAMAGE = 18.0F;
	public static final double SECONDARY_CHARGE_RANGE = 60.0D;
	public static final double SECONDARY_CHARGE_RADIUS = 3.2D;
	public static final int SECONDARY_CHARGE_STACK_GAIN = 6;
	public static final int SECONDARY_MIN_VOLLEY_COUNT = 2;
	public static final int SECONDARY_MAX_VOLLEY_COUNT = 8;
	public static final double SECONDARY_PROJECTILE_SPEED = 1.95D;
	public static final double SECONDARY_PROJECTILE_RANGE = 54.0D;
	public static final int SECONDARY_PROJECTILE_MAX_LIFE_TICKS = 36;
	public static final double SECONDARY_PROJECTILE_SPREAD = 0.18D;
	public static final double SECONDARY_AOE_RADIUS_MIN = 2.0D;
	public static final double SECONDARY_AOE_RADIUS_MAX = 6.0D;

	/**
	 * Utility charge caps at 30 ticks; the 180-tick cooldown is 9 seconds.
	 */
	public static final double UTILITY_SE_COST = 700.0D;
	public static final int UTILITY_COOLDOWN_TICKS = 180;
	public static final int UTILITY_DURATION_TICKS = 90;
	public static final double UTILITY_RADIUS = 6.0D;
	public static final double UTILITY_BLOCK_RADIUS = 5.0D;
	public static final int UTILITY_MAX_CHARGE_TICKS = 30;
	public static final double UTILITY_RADIUS_MIN = 8.0D;
	public static final double UTILITY_RADIUS_MAX = 16.0D;
	public static final int UTILITY_GOLD_STUN_MIN_TICKS = 12;
	public static final int UTILITY_GOLD_STUN_MAX_TICKS = 40;
	public static final int UTILITY_STACK_GAIN = 5;

	/**
	 * Supportive 1 is usable only with at least 540 SE once its cooldown has passed; its charge
	 * also caps at 30 ticks.
	 */
	public static final double SUPPORTIVE1_SE_COST = 540.0D;
	public static final int SUPPORTIVE1_COOLDOWN_TICKS = 110;
	public static final double SUPPORTIVE1_RANGE = 36.0D;
	public static final float SUPPORTIVE1_DAMAGE = 9.0F;
	public static final double SUPPORTIVE1_PULL_STRENGTH = 1.18D;
	public static final int SUPPORTIVE1_LOCK_TICKS = 20;
	public static final int SUPPORTIVE1_MAX_CHARGE_TICKS = 30;
	public static final double SUPPORTIVE1_TARGET_RANGE = 64.0D;
	public static final int SUPPORTIVE1_STACK_GAIN_MIN = 2;
	public static final int SUPPORTIVE1_STACK_GAIN_MAX = 10;
	public static final double SUPPORTIVE1_ENTITY_GOLD_RADIUS_MIN = 2.0D;
	public static final double SUPPORTIVE1_ENTITY_GOLD_RADIUS_MAX = 7.0D;
	public static final double SUPPORTIVE1_BLOCK_GOLD_RADIUS_MIN = 2.0D;
	public static final double SUPPORTIVE1_BLOCK_GOLD_RADIUS_MAX = 9.0D;

	/**
	 * Supportive 2 costs 220 SE only when it is used while the sword is not equipped.
	 */
	public static final double SUPPORTIVE2_SE_COST = 220.0D;
	public static final int SUPPORTIVE2_COOLDOWN_TICKS = 80;
	public static final float SUPPORTIVE2_SWORD_ATTACK_DAMAGE = 8.0F;

	/**
	 * The special ability needs 950 SE, the highest single cost here.
	 */
	public static final double SPECIAL_SE_COST = 950.0D;
	public static final int SPECIAL_COOLDOWN_TICKS = 240;
	public static final double SPECIAL_RANGE = 48.0D;

	/**
	 * An awakening lasts 600 ticks, which is 30 seconds, after a 32-tick precast.
	 */
	public static final int AWAKE_PRECAST_TICKS = 32;
	public static final int AWAKE_DURATION_TICKS = 600;
	public static final double AWAKE_POWER_MULTIPLIER = 1.50D;
	public static final int AWAKE_SHARD_DAMAGE_TICK_INTERVAL = 10;
	public static final double AWAKE_SHARD_RANGE = 30.0D;
	public static final double AWAKE_SHARD_RADIUS = 4.2D;
	public static final float AWAKE_SHARD_DAMAGE = 3.0F;
}
