/*
 * Holds the fixed tuning numbers for the Tobimune sorcery in a holder that cannot be instantiated.
 * It covers resource costs, cooldowns and charge times counted in ticks, burn times in seconds,
 * ranges, radii and damage values, plus the Black Flames gauge scale and multipliers. Every value
 * is a static final primitive set from a constant expression, so Java inlines it into the classes
 * that read it. After changing a value, those classes must be recompiled as well.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

public final class TobimuneConfig {
	/**
	 * Suffixes give the unit: _TICKS values count game ticks and _SECONDS values count seconds. At
	 * the usual 20 ticks per second, PRIMARY_MAX_CHARGE_TICKS of 60 is three seconds.
	 */
	public static final double PRIMARY_COST = 100;
	public static final int PRIMARY_COOLDOWN_TICKS = 30;
	public static final int PRIMARY_MAX_CHARGE_TICKS = 60;
	public static final double PRIMARY_TELEPORT_DAMAGE = 4.0;
	public static final int IGNITE_DURATION_SECONDS = 1;

	public static final double SECONDARY_COST_PER_TICK = 10.0;
	public static final int SECONDARY_MAX_DURATION_TICKS = 70;
	public static final int SECONDARY_COOLDOWN_TICKS = 400;
	public static final int SECONDARY_QUICK_COOLDOWN_TICKS = 120;
	public static final int SECONDARY_HOLD_COOLDOWN_TICKS = 180;
	/**
	 * By these numbers, a reserve of 300 ticks split into steps of 20 takes 15 steps of 60 ticks
	 * each, 900 ticks in all, to go from empty to full.
	 */
	public static final int SECONDARY_RESERVE_MAX_TICKS = 300;
	public static final int SECONDARY_RESERVE_REGEN_INTERVAL_TICKS = 60;
	public static final int SECONDARY_RESERVE_REGEN_AMOUNT_TICKS = 20;
	public static final int SECONDARY_MIN_READY_RESERVE_TICKS = 1;
	public static final int SECONDARY_RUNTIME_COOLDOWN_TICKS = 0;
	public static final double SECONDARY_BASE_DAMAGE = 4.0;
	public static final double UTILITY_COST_PER_TICK = 15.0;
	public static final int UTILITY_TOGGLE_COOLDOWN = 10;
	/**
	 * A fraction from 0 to 1, here 40 percent.
	 */
	public static final double PHOENIX_EVASION_TELEPORT_CHANCE = 0.40;
	public static final int PHOENIX_EVASION_FEATHER_COUNT = 15;
	public static final double PHOENIX_EVASION_TP_DAMAGE = 4.0;

	public static final double UTILITY_TAP_COST = 300.0;
	public static final int UTILITY_TAP_COOLDOWN_TICKS = 80;
	public static final double UTILITY_MASS_COST = 1500.0;
	public static final int UTILITY_MASS_COOLDOWN_TICKS = 240;

	public static final double UTILITY_COST = 300.0;
	public static final int UTILITY_COOLDOWN_TICKS = 80;
	public static final double UTILITY_EXTERNAL_CROW_RADIUS = 40.0;
	public static final int UTILITY_EXTERNAL_CROW_TARGET_CAP = 80;
	public static final int UTILITY_CHARGE_THRESHOLD_TICKS = 10;
	public static final int UTILITY_CHARGE_MAX_TICKS = 10;
	public static final double UTILITY_TAP_TARGET_RANGE = 64.0;
	public static final double UTILITY_ZONE_START_RADIUS = 2.75;
	public static final double UTILITY_ZONE_MAX_RADIUS = 24.0;
	public static final double UTILITY_ZONE_EXPAND_PER_TICK = 0.09;
	public static final double UTILITY_ZONE_RELOCATE_RANGE = 30.0;
	public static final double UTILITY_ZONE_VERTICAL_RADIUS = 4.0;
	public static final int UTILITY_ZONE_BLOCK_TRANSFER_MAX = 256;
	public static final double UTILITY_SUZAKU_EXPLOSION_RADIUS = 16.0;
	public static final float UTILITY_SUZAKU_EXPLOSION_DAMAGE = 8.5f;
	public static final double UTILITY_SUZAKU_PUSH = 3.8;
	public static final int UTILITY_SUZAKU_BURN_SECONDS = 4;

	public static final double SPECIAL_COST_PER_TICK = 50;
	public static final int SPECIAL_ACTIVATION_COOLDOWN_TICKS = 60;
	public static final int SPECIAL_DEACTIVATION_COOLDOWN_TICKS = 60;
	public static final double SPECIAL_MIN_ACTIVATION_SE = 1000.0;

	public static final double SUZAKU_ALLY_RADIUS = 20.0;
	public static final int SUZAKU_EFFECT_DURATION_BUFFER = 40;
	public static final int SUZAKU_REPAIR_BLOCKS_PER_TICK = 2;
	public static final int SUZAKU_REPAIR_START_DELAY_TICKS = 20;
	public static final int SUZAKU_REPAIR_QUEUE_CAP = 256;
	public static final int SUZAKU_REPAIR_PRE_ACTIVATION_WINDOW_TICKS = 200;
	public static final double SUZAKU_REPAIR_RADIUS = 20;

	public static final double SUPPORTIVE1_COST = 150;
	public static final int SUPPORTIVE1_CHARGE_COOLDOWN_TICKS = 140;
	public static final int SUPPORTIVE1_COOLDOWN_TICKS = 140;
	public static final int SUPPORTIVE1_TAP_COOLDOWN_TICKS = 100;
	public static final int SUPPORTIVE1_MAX_CHARGE_TICKS = 60;

	public static final double SUPPORTIVE1_CROSS_BASE_DAMAGE = 10.0;
	public static final double SUPPORTIVE1_CROSS_RANGE = 45.0;
	public static final int SUPPORTIVE1_CROSS_BURN_SECONDS = 4;
	public static final int SUPPORTIVE1_TAP_THRESHOLD_TICKS = 10;
	public static final int SUPPORTIVE1_NO_SUZAKU_COOLDOWN_TICKS = 300;
	public static final int SUPPORTIVE1_SUZAKU_COOLDOWN_TICKS = 120;
	public static final int SUPPORTIVE1_DELAY_TICKS = 10;
	public static final double SUPPORTIVE1_TELEPORT_RANGE = 64.0;
	public static final float SUPPORTIVE1_AUTO_STRIKE_BASE_DAMAGE = 7.0f;
	public static final double SUPPORTIVE1_SUZAKU_CROSS_RANGE = 180.0;
	public static final float SUPPORTIVE1_SUZAKU_CROSS_BASE_DAMAGE = 12.0f;
	public static final int SUPPORTIVE1_SUZAKU_CROSS_BURN_SECONDS = 6;

	/**
	 * BLACK_FLAMES_MAX_PROGRESS is the ceiling that TobimuneBlackFlamesRuntime clamps progress to
	 * and requires before activation. The gain values are added per HP point of damage and per
	 * Suzaku passive call.
	 */
	public static final float BLACK_FLAMES_MAX_PROGRESS = 100.0f;
	public static final float BLACK_FLAMES_GAIN_PER_INCOMING_HP_DAMAGE = 0.30f;
	public static final float BLACK_FLAMES_PASSIVE_GAIN_PER_SUZAKU_TICK = 0.025f;
	/**
	 * 20 × 60 = 1200 ticks. While active, progress drains linearly over this span.
	 */
	public static final int BLACK_FLAMES_DURATION_TICKS = 20 * 60;
	/**
	 * These three are full-strength values. The runtime scales the damage and radius bonuses by
	 * mode effectiveness, and it treats a repair multiplier below 1 as 1.
	 */
	public static final float BLACK_FLAMES_SUZAKU_DAMAGE_MULTIPLIER = 2.0f;
	public static final double BLACK_FLAMES_SUZAKU_RADIUS_MULTIPLIER = 2.5;
	public static final int BLACK_FLAMES_SUZAKU_REPAIR_BLOCKS_MULTIPLIER = 2;
	public static final float BLACK_FLAMES_EXTRA_HEAL_PER_TICK = 0.35f;
	/**
	 * Red, green, blue and alpha components of a highlight colour, kept as four separate ints.
	 */
	public static final int RAVENS_NEST_HIGHLIGHT_RED = 100;
	public static final int RAVENS_NEST_HIGHLIGHT_GREEN = 50;
	public static final int RAVENS_NEST_HIGHLIGHT_BLUE = 150;
	public static final int RAVENS_NEST_HIGHLIGHT_ALPHA = 180;

	private TobimuneConfig() {
	}
}
