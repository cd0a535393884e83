/*
 * Holds the fixed tuning numbers for every Jikai ability as constants, grouped by slot, then
 * awakening and its enhanced variants, the MRI scan, and sand stacks. Costs are in SE, the amounts
 * handed to the consume and refund helpers. Durations and cooldowns are game ticks, at 20 per
 * second, added to the current game time to form ready ticks. All of these are static final
 * primitives or strings, so Java compiles their values into the classes that read them, and a
 * change needs those classes rebuilt too.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

public final class JikaiConfig {
	private JikaiConfig() {
	}

	/**
	 * Primary tap: 190 SE and an 18-tick cooldown. Outside awakening, a hold that reaches 20 ticks
	 * is released automatically by the primary procedure.
	 */
	public static final double PRIMARY_COST = 190.0D;
	public static final int PRIMARY_COOLDOWN_TICKS = 18;
	public static final int PRIMARY_MAX_CHARGE_TICKS = 20;
	public static final int PRIMARY_BLADE_COUNT = 8;
	public static final double PRIMARY_RANGE = 18.0D;
	public static final float PRIMARY_DAMAGE = 12.4F;
	public static final float PRIMARY_SPREAD_DEGREES = 9.5F;

	/**
	 * Secondary: 440 SE and an 84-tick (4.2 s) cooldown.
	 */
	public static final double SECONDARY_COST = 440.0D;
	public static final int SECONDARY_COOLDOWN_TICKS = 84;
	public static final double SECONDARY_RANGE = 24.0D;
	public static final double SECONDARY_PULL_RADIUS = 18.0D;
	public static final double SECONDARY_PULL_STRENGTH = 2.85D;
	public static final float SECONDARY_PULL_VERTICAL = 0.34F;
	public static final int SECONDARY_PULL_DURATION_TICKS = 8;

	public static final double UTILITY_COST = 250.0D;
	public static final int UTILITY_COOLDOWN_TICKS = 72;
	public static final double UTILITY_RADIUS = 11.0D;
	public static final double UTILITY_PUSH_STRENGTH = 2.36D;
	public static final float UTILITY_PUSH_UP = 0.24F;
	public static final float UTILITY_DAMAGE = 3.6F;

	/**
	 * Supportive 1: holds of 8 ticks or more take the hold branch. Both branches cost 420 SE and
	 * wait 90 ticks (4.5 s).
	 */
	public static final double SUPPORTIVE_1_COST = 420.0D;
	public static final int SUPPORTIVE_1_COOLDOWN_TICKS = 90;
	public static final int SUPPORTIVE_1_HOLD_THRESHOLD_TICKS = 8;
	public static final double SUPPORTIVE_1_RANGE = 128.0D;
	public static final double SUPPORTIVE_1_FOV_DOT = 0.6D;
	public static final float SUPPORTIVE_1_DAMAGE = 8.5F;
	public static final double SUPPORTIVE_1_PUSH_STRENGTH = 2.35D;
	public static final double SUPPORTIVE_1_PULL_STRENGTH = 2.65D;
	public static final float SUPPORTIVE_1_VERTICAL_IMPULSE = 0.22F;

	public static final double SUPPORTIVE_2_COST = 240.0D;
	public static final int SUPPORTIVE_2_COOLDOWN_TICKS = 70;
	public static final double SUPPORTIVE_2_RANGE = 64.0D;
	public static final double SUPPORTIVE_2_FOV_DOT = 0.6D;
	/**
	 * Radius and damage come as base, per-stack and cap values, while knockback has only base and
	 * per-stack values.
	 */
	public static final double SUPPORTIVE_2_RADIUS_BASE = 2.5D;
	public static final double SUPPORTIVE_2_RADIUS_PER_STACK = 0.30D;
	public static final double SUPPORTIVE_2_RADIUS_CAP = 7.0D;
	public static final float SUPPORTIVE_2_DAMAGE_BASE = 5.0F;
	public static final float SUPPORTIVE_2_DAMAGE_PER_STACK = 1.6F;
	public static final float SUPPORTIVE_2_DAMAGE_CAP = 30.0F;
	public static final float SUPPORTIVE_2_SPLASH_MULTIPLIER = 0.65F;
	public static final double SUPPORTIVE_2_KNOCKBACK_BASE = 0.55D;
	public static final double SUPPORTIVE_2_KNOCKBACK_PER_STACK = 0.08D;

	// Special: Iron-Sand upkeep (toggle) + MRI Scan (awakening only)
	public static final double SPECIAL_COST = 0.0D;
	/**
	 * SPECIAL_COOLDOWN_TICKS is defined as the toggle cooldown, so both read 8 ticks and change
	 * together.
	 */
	public static final int SPECIAL_TOGGLE_CD_TICKS = 8;
	public static final int SPECIAL_COOLDOWN_TICKS = SPECIAL_TOGGLE_CD_TICKS;
	/**
	 * At 12 SE per tick, the drain comes to 240 SE over one second of 20 ticks.
	 */
	public static final double IRON_SAND_SE_DRAIN_PER_TICK = 12.0D;
	public static final int IRON_SAND_ATTACK_INTERVAL_TICKS = 60;
	public static final double IRON_SAND_ATTACK_RADIUS = 7.5D;
	public static final float IRON_SAND_ATTACK_DAMAGE = 4.8F;
	public static final float IRON_SAND_DAMAGE_REDUCTION = 0.24F;

	// Awakening
	public static final float AWAKENING_MAX = 100.0F;
	public static final float AWAKENING_GAIN_PER_HIT = 6.5F;
	/**
	 * Three minutes: 20 × 60 × 3 = 3600 ticks.
	 */
	public static final int AWAKENING_DURATION_TICKS_DEFAULT = 20 * 60 * 3;

	public static final int AWAKEN_PRIMARY_BOLT_COUNT = 16;
	public static final float AWAKEN_PRIMARY_DAMAGE = 9.2F;
	public static final float AWAKEN_PRIMARY_SPREAD = 20.0F;

	/**
	 * Read only when awakened: a release held 4 ticks or more becomes the charge branch, at 700 SE
	 * with a 160-tick (8 s) cooldown, instead of the 190 SE tap.
	 */
	public static final int AWAKEN_PRIMARY_CHARGE_THRESHOLD_TICKS = 4;
	public static final double AWAKEN_PRIMARY_CHARGE_COST = 700.0D;
	public static final int AWAKEN_PRIMARY_CHARGE_COOLDOWN_TICKS = 160;
	public static final int AWAKEN_PRIMARY_CHARGE_SUSTAIN_TICKS = 30;
	public static final double AWAKEN_PRIMARY_CHARGE_RANGE = 72.0D;
	public static final double AWAKEN_PRIMARY_CHARGE_RADIUS = 1.05D;
	public static final float AWAKEN_PRIMARY_CHARGE_DAMAGE_PER_TICK = 4.2F;
	public static final int AWAKEN_PRIMARY_CHARGE_DAMAGE_INTERVAL_TICKS = 2;

	public static final String AWAKEN_SECONDARY_MAG_PULL = "mag_pull";
	public static final String AWAKEN_SECONDARY_AIR_BEAM = "air_beam";
	public static final String AWAKEN_SECONDARY_SAND_CONE = "sand_cone";
	public static final float AWAKEN_SECONDARY_BEAM_DAMAGE = 9.5F;
	public static final double AWAKEN_SECONDARY_BEAM_RANGE = 22.0D;
	public static final float AWAKEN_SECONDARY_CONE_DAMAGE = 8.2F;
	public static final double AWAKEN_SECONDARY_CONE_RANGE = 10.0D;
	public static final float AWAKEN_SECONDARY_CONE_ANGLE = 58.0F;

	public static final float AWAKEN_UTILITY_SPIKE_DAMAGE = 6.0F;
	public static final int AWAKEN_UTILITY_SPIKE_COUNT = 14;

	/**
	 * MRI scan: 1200 SE, active for 120 ticks (6 s), with a 1200-tick (60 s) cooldown.
	 */
	public static final double AWAKEN_MRI_SCAN_COST = 1200.0D;
	public static final int AWAKEN_MRI_SCAN_DURATION_TICKS = 20 * 6;
	public static final int AWAKEN_MRI_COOLDOWN_TICKS = 20 * 60;
	public static final double AWAKEN_MRI_RANGE = 192.0D;
	public static final double AWAKEN_MRI_TRUE_DAMAGE_RANGE = 30.0D;
	public static final float AWAKEN_MRI_STABILITY_MULTIPLIER = 2.2F;
	public static final float AWAKEN_MRI_DAMAGE = 44.0F;

	public static final float AWAKENING_GAIN_PER_GENERIC_HP_DAMAGE = 0.06F;
	public static final float AWAKENING_GAIN_PER_GENERIC_STABILITY_DAMAGE = 0.08F;
	public static final float AWAKENING_GAIN_FROM_GENERIC_DAMAGE_MAX = 5.0F;

	// Sand stacks
	public static final int SAND_STACK_MAX = 12;
	public static final int SAND_STACK_DECAY_EVERY_TICKS = 40;
	public static final float SAND_STACK_DAMAGE_REDUCTION_PER_STACK = 0.035F;
	public static final float SAND_STACK_DAMAGE_REDUCTION_MAX = 0.45F;
	public static final int SAND_STACK_SLOW_MAX_AMPLIFIER = 3;
}
