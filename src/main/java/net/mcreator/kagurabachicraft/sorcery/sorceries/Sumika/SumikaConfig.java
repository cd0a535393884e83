/*
 * Holds the fixed tuning numbers for the Sumika sorcery as compile-time constants: energy costs,
 * cooldowns, ranges, radii, damage, heal amounts, effect timings and awakening progress values.
 * SumikaSorcery passes each slot's cost and cooldown straight into its Ability registrations.
 * Every tick value counts game ticks, at 20 to a second.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika;

public final class SumikaConfig {
	public static final float AWAKEN_PROGRESS_MAX = 100.0F;
	/**
	 * 360 ticks is 18 seconds at 20 ticks per second.
	 */
	public static final int AWAKEN_DURATION_TICKS = 360;

	public static final float AWAKEN_PROGRESS_PER_DAMAGE = 1.8F;
	public static final float AWAKEN_PROGRESS_SUPPORTIVE_1 = 8.0F;
	public static final float AWAKEN_PROGRESS_SUPPORTIVE_2 = 6.0F;

	/**
	 * Each COST and COOLDOWN_TICKS pair is also written as literal text in SumikaSorceryGui: 80
	 * becomes "80 SE" and 50 ticks becomes "2.5s". A change here therefore needs the matching
	 * string changed there too.
	 */
	public static final double PRIMARY_COST = 80.0D;
	public static final int PRIMARY_COOLDOWN_TICKS = 50;
	public static final double PRIMARY_RANGE = 8.0D;
	public static final double PRIMARY_RADIUS = 1.3D;
	public static final float PRIMARY_DAMAGE = 9.5F;
	public static final float PRIMARY_AWAKEN_DAMAGE_MULTIPLIER = 1.55F;
	public static final int PRIMARY_HIT_SLOW_TICKS = 40;
	public static final double PRIMARY_OWNER_DASH_SPEED = 0.95D;

	public static final double SECONDARY_COST = 120.0D;
	public static final int SECONDARY_COOLDOWN_TICKS = 140;
	public static final double FIELD_CAST_DISTANCE = 3.0D;
	public static final double FIELD_RADIUS = 4.2D;
	public static final double FIELD_AWAKEN_RADIUS = 5.2D;
	public static final int FIELD_DURATION_TICKS = 140;
	public static final int FIELD_SLOW_AMP = 1;
	public static final int FIELD_AWAKEN_SLOW_AMP = 2;
	public static final int FIELD_WEAKNESS_AMP = 0;
	public static final int FIELD_AWAKEN_WEAKNESS_AMP = 1;

	public static final double UTILITY_COST = 65.0D;
	public static final int UTILITY_COOLDOWN_TICKS = 80;
	public static final double UTILITY_DASH_SPEED = 1.45D;
	public static final double UTILITY_UPLIFT = 0.18D;
	public static final int UTILITY_SPEED_TICKS = 30;

	public static final double SUPPORTIVE_1_COST = 110.0D;
	public static final int SUPPORTIVE_1_COOLDOWN_TICKS = 220;
	public static final float SUPPORTIVE_1_INSTANT_HEAL = 5.0F;
	public static final float SUPPORTIVE_1_AWAKEN_INSTANT_HEAL = 8.0F;
	public static final int SUPPORTIVE_1_REGEN_TICKS = 120;
	public static final int SUPPORTIVE_1_REGEN_AMP = 1;
	public static final int SUPPORTIVE_1_AWAKEN_REGEN_AMP = 2;

	public static final double SUPPORTIVE_2_COST = 95.0D;
	public static final int SUPPORTIVE_2_COOLDOWN_TICKS = 120;
	public static final double SUPPORTIVE_2_RANGE = 10.0D;
	public static final double SUPPORTIVE_2_RADIUS = 1.4D;
	public static final float SUPPORTIVE_2_HEAL = 6.0F;
	public static final float SUPPORTIVE_2_AWAKEN_HEAL = 9.0F;

	public static final double SPECIAL_COST = 90.0D;
	public static final int SPECIAL_COOLDOWN_TICKS = 100;
	/**
	 * Together with SPECIAL_DRAIN_PER_INTERVAL this gives 24 units per 20-tick interval, which is
	 * 24 per second.
	 */
	public static final int SPECIAL_DRAIN_INTERVAL_TICKS = 20;
	public static final double SPECIAL_DRAIN_PER_INTERVAL = 24.0D;
	public static final float SPECIAL_SORCERY_DAMAGE_MULTIPLIER = 0.20F;

	public static final float AWAKEN_SORCERY_DAMAGE_MULTIPLIER = 0.0F;

	/**
	 * The private constructor keeps this a pure constant holder that cannot be instantiated.
	 */
	private SumikaConfig() {
	}
}
