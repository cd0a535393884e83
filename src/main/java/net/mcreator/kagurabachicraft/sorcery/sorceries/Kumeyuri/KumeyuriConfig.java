/*
 * Holds compile-time constants that tune Kumeyuri Onba, grouped by ability: banquet depth and
 * decay, per-ability costs, cooldowns, ranges and damage, field sizes, visual timings and
 * intoxication scaling. Durations are in game ticks, 20 per second at normal speed, and every
 * value named as a chance lies between 0 and 1. The class has no state or behaviour, so callers
 * read the public static final fields directly. Being compile-time constants, they are inlined
 * into the classes that use them, so a changed value only takes effect once those classes are
 * recompiled.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

/**
 * Centralized tuning knobs for Kumeyuri Onba.
 */
public final class KumeyuriConfig {
	// Passive Banquet
	// Depth 6 is the ceiling.
	public static final int BANQUET_MAX_DEPTH = 6;
	/**
	 * 80 ticks is four seconds; the 40-tick step below is two seconds, half that delay.
	 */
	public static final int BANQUET_DECAY_DELAY_TICKS = 80;
	public static final int BANQUET_DECAY_STEP_TICKS = 40;
	/**
	 * 120 ticks is six seconds.
	 */
	public static final int BANQUET_FALSE_SCENE_COOLDOWN_TICKS = 120;
	public static final double BANQUET_COUNTER_RESIST_CHANCE = 0.50D;
	public static final double BANQUET_COUNTER_DECAY_ACCELERATION = 2.00D;
	/**
	 * The overdrink counterparts are smaller than the plain values: 0.30 against 0.50 here, and
	 * 1.50 against 2.00 on the next line.
	 */
	public static final double BANQUET_COUNTER_RESIST_CHANCE_OVERDRINK = 0.30D;
	public static final double BANQUET_COUNTER_DECAY_ACCELERATION_OVERDRINK = 1.50D;

	// Primary
	public static final double PRIMARY_COST = 120.0D;
	/**
	 * 40 ticks is two seconds.
	 */
	public static final int PRIMARY_COOLDOWN_TICKS = 40;
	public static final float PRIMARY_BASE_DAMAGE = 0.75f;
	public static final double PRIMARY_RANGE = 7.0D;
	public static final double PRIMARY_CONE_RANGE = 4.0D;
	public static final double PRIMARY_CONE_DOT = 0.82D;
	/**
	 * Lower than PRIMARY_CONE_DOT's 0.82. Read as a minimum dot product between unit vectors, 0.82
	 * is roughly a 35-degree half-angle and 0.58 roughly 55 degrees.
	 */
	public static final double PRIMARY_GEISHA_CONE_DOT = 0.58D;
	public static final double PRIMARY_GEISHA_PROJECTION_SPEED = 2.0D;
	public static final int PRIMARY_GEISHA_PROJECTION_TICKS = 12;
	public static final double PRIMARY_GEISHA_SPAWN_OFFSET = 0.90D;
	/**
	 * Applied to the 0.75 base damage, a 0.45 multiplier would leave about 0.34.
	 */
	public static final float PRIMARY_BLOCKING_DAMAGE_MULTIPLIER = 0.45f;
	public static final float PRIMARY_IMPACT_FORCE = 1.0f;
	public static final float PRIMARY_BLOCKING_IMPACT_FORCE = 0.6f;
	public static final double PRIMARY_DOUBLE_STACK_NON_BLOCKING_CHANCE = 0.55D;

	// Secondary
	public static final int SECONDARY_COOLDOWN_TICKS = 0;
	public static final double SECONDARY_TAP_COST = 280.0D;
	/**
	 * The hold cost is roughly 2.7 times the 280 tap cost.
	 */
	public static final double SECONDARY_HOLD_COST = 760.0D;
	/**
	 * 90 ticks is 4.5 seconds; the hold cooldown of 150 is 7.5 seconds.
	 */
	public static final int SECONDARY_TAP_COOLDOWN_TICKS = 90;
	public static final int SECONDARY_HOLD_COOLDOWN_TICKS = 150;
	/**
	 * 20 ticks is one second of holding.
	 */
	public static final int SECONDARY_HOLD_TICKS = 20;
	public static final double SECONDARY_TARGET_RANGE = 13.0D;
	public static final int SECONDARY_HOLD_TARGET_CAP = 4;
	public static final float SECONDARY_BASE_DAMAGE = 4.2f;
	/**
	 * If added to the 4.2 base, a held cast reaches 5.8.
	 */
	public static final float SECONDARY_HOLD_DAMAGE_BONUS = 1.6f;
	public static final double SECONDARY_ENV_RADIUS_TAP = 1.9D;
	public static final double SECONDARY_ENV_RADIUS_HOLD = 2.5D;
	public static final double SECONDARY_ENV_FORCE_TAP = 1.45D;
	public static final double SECONDARY_ENV_FORCE_HOLD = 1.95D;
	/**
	 * 24 ticks is 1.2 seconds.
	 */
	public static final int SECONDARY_ENV_HURT_TICKS = 24;

	// Fan Dance
	public static final double FAN_DANCE_COST = 180.0D;
	/**
	 * 80 ticks is four seconds.
	 */
	public static final int FAN_DANCE_COOLDOWN_TICKS = 80;
	public static final float FAN_DANCE_BASE_DAMAGE = 3.5f;
	public static final float FAN_DANCE_STABILITY_MULTIPLIER = 1.2f;
	public static final double FAN_DANCE_RANGE = 8.0D;
	public static final double FAN_DANCE_CONE_DOT = 0.65D;
	public static final double FAN_DANCE_KNOCKBACK = 0.35D;

	// Removed Face (Bind)
	public static final double BIND_COST = 260.0D;
	public static final int BIND_COOLDOWN_TICKS = 120;
	/**
	 * These run 40 ticks (two seconds), 20 ticks (one second) and 50 ticks (2.5 seconds).
	 */
	public static final int BIND_BLOCK_TICKS = 40;
	public static final int BIND_JUMP_BLOCK_TICKS = 20;
	public static final int BIND_SLOW_TICKS = 50;
	/**
	 * If passed as a Minecraft effect amplifier, which counts from zero, 1 means level II.
	 */
	public static final int BIND_SLOW_AMPLIFIER = 1;
	public static final double BIND_RANGE = 7.0D;

	// Break-It Rhythm
	public static final double BREAK_COST = 320.0D;
	public static final int BREAK_COOLDOWN_TICKS = 140;
	public static final float BREAK_BASE_DAMAGE = 6.0f;
	/**
	 * At the depth ceiling of 6, a per-depth bonus added to the 6.0 base gives 6 + 6 × 1.0 = 12.
	 */
	public static final float BREAK_BONUS_DAMAGE_PER_DEPTH = 1.0f;
	public static final float BREAK_STABILITY_MULTIPLIER = 1.9f;
	public static final float BREAK_STABILITY_MULTIPLIER_DEEP = 2.4f;
	public static final double BREAK_RANGE = 3.2D;

	// Supportive utility entry
	public static final double UTILITY_COST = 1000.0D;
	/**
	 * 800 ticks is 40 seconds; the 300-tick window is 15 seconds.
	 */
	public static final int UTILITY_COOLDOWN_TICKS = 800;
	public static final int UTILITY_WINDOW_TICKS = 300;
	public static final int UTILITY_POWER_REDUCTION_TICKS = 60;
	/**
	 * Written as a fraction, 0.30, whereas PRIVATE_ROOM_POWER_REDUCTION_PERCENT is written as
	 * 10.0, so the two percent literals are not on the same scale.
	 */
	public static final float UTILITY_REVIVE_HEALTH_PERCENT = 0.30f;
	public static final double UTILITY_AOE_RADIUS = 7.5D;
	public static final int UTILITY_AOE_STACK_GAIN = 2;

	// Supportive I (Curtain Call)
	public static final double SUPPORTIVE1_COST = 0.0D;
	/**
	 * Zero here, like SUPPORTIVE1_COST; the tap and hold entries below carry the actual costs and
	 * cooldowns of 220 and 360 ticks.
	 */
	public static final int SUPPORTIVE1_COOLDOWN_TICKS = 0;
	public static final double SUPPORTIVE1_TAP_COST = 500.0D;
	public static final double SUPPORTIVE1_HOLD_COST = 920.0D;
	public static final int SUPPORTIVE1_TAP_COOLDOWN_TICKS = 220;
	public static final int SUPPORTIVE1_HOLD_COOLDOWN_TICKS = 360;
	public static final int SUPPORTIVE1_HOLD_TICKS = 24;
	public static final double SUPPORTIVE1_MARK_RANGE = 16.0D;
	public static final int SUPPORTIVE1_HOLD_TARGET_CAP = 3;
	/**
	 * The tap duration of 260 ticks is longer than the hold duration of 180.
	 */
	public static final int SUPPORTIVE1_TAP_DURATION_TICKS = 260;
	public static final int SUPPORTIVE1_HOLD_DURATION_TICKS = 180;
	public static final int SUPPORTIVE1_OPENING_COOLDOWN_TICKS = 100;
	public static final int SUPPORTIVE1_OPENING_ACTION_BLOCK_TICKS = 18;
	public static final float SUPPORTIVE1_OPENING_DAMAGE = 5.5f;
	public static final float SUPPORTIVE1_OPENING_IMPACT = 1.95f;
	/**
	 * A 0.22 chance, a little under one in four.
	 */
	public static final double SUPPORTIVE1_FALSE_CUE_CHANCE = 0.22D;
	// Living Geisha actor
	public static final int GEISHA_DURATION_TICKS = 600;
	public static final double GEISHA_SPAWN_DISTANCE = 2.75D;
	public static final double SUPPORTIVE1_STACK_AURA_RADIUS = 6.0D;
	public static final int SUPPORTIVE1_STACK_GAIN = 1;

	// Supportive II
	public static final double SUPPORTIVE2_COST = 0.0D;
	/**
	 * Zero here, like SUPPORTIVE2_COST; the tap and hold entries carry the real values, both with
	 * 800 ticks (40 seconds) of cooldown.
	 */
	public static final int SUPPORTIVE2_COOLDOWN_TICKS = 0;
	public static final double SUPPORTIVE2_TAP_COST = 900.0D;
	public static final double SUPPORTIVE2_HOLD_COST = 1500.0D;
	public static final int SUPPORTIVE2_TAP_COOLDOWN_TICKS = 800;
	public static final int SUPPORTIVE2_HOLD_COOLDOWN_TICKS = 800;
	public static final int SUPPORTIVE2_HOLD_TICKS = 30;
	public static final double SUPPORTIVE2_CAST_RANGE = 42.0D;
	/**
	 * The vertical offset band spans 6 blocks, from 2 below to 4 above.
	 */
	public static final double SUPPORTIVE2_CENTER_MIN_OFFSET_Y = -2.0D;
	public static final double SUPPORTIVE2_CENTER_MAX_OFFSET_Y = 4.0D;
	public static final double SUPPORTIVE2_DAMAGE_MULTIPLIER = 0.35D;
	public static final int SUPPORTIVE2_TAP_DURATION_TICKS = 200;
	public static final int SUPPORTIVE2_HOLD_DURATION_TICKS = 260;
	/**
	 * A 200-tick tap duration holds 100 two-tick intervals; the 260-tick hold duration holds 130.
	 */
	public static final int SUPPORTIVE2_PULSE_INTERVAL_TICKS = 2;
	public static final double SUPPORTIVE2_TAP_RADIUS = 12.0D;
	public static final double SUPPORTIVE2_HOLD_RADIUS = 18.0D;
	/**
	 * Each hold value here is double the tap value: 2100 against 4200, and 13000 against 26000.
	 */
	public static final int SUPPORTIVE2_BREAK_BLOCKS_TAP = 2100;
	public static final int SUPPORTIVE2_BREAK_BLOCKS_HOLD = 4200;
	public static final int SUPPORTIVE2_BREAK_TARGET_TOTAL_TAP = 13000;
	public static final int SUPPORTIVE2_BREAK_TARGET_TOTAL_HOLD = 26000;
	public static final double SUPPORTIVE2_BREAK_HEIGHT_TAP = 50.0D;
	public static final double SUPPORTIVE2_BREAK_HEIGHT_HOLD = 50.0D;
	public static final double SUPPORTIVE2_DEBRIS_SPEED_TAP = 1.35D;
	public static final double SUPPORTIVE2_DEBRIS_SPEED_HOLD = 1.75D;
	public static final double SUPPORTIVE2_DEBRIS_LIFT_TAP = 0.30D;
	public static final double SUPPORTIVE2_DEBRIS_LIFT_HOLD = 0.44D;
	public static final int SUPPORTIVE2_PHYSICAL_DEBRIS_TAP = 220;
	public static final int SUPPORTIVE2_PHYSICAL_DEBRIS_HOLD = 420;
	public static final double SUPPORTIVE2_SKY_GEISHA_HEIGHT_TAP = 18.0D;
	public static final double SUPPORTIVE2_SKY_GEISHA_HEIGHT_HOLD = 30.0D;
	public static final float SUPPORTIVE2_SKY_GEISHA_SCALE_TAP = 5.8f;
	public static final float SUPPORTIVE2_SKY_GEISHA_SCALE_HOLD = 9.2f;
	/**
	 * Both sky durations are 100 ticks, five seconds, so only height and scale tell tap and hold
	 * apart.
	 */
	public static final int SUPPORTIVE2_SKY_GEISHA_DURATION_TAP = 100;
	public static final int SUPPORTIVE2_SKY_GEISHA_DURATION_HOLD = 100;
	public static final int SUPPORTIVE2_BURSTS_TAP = 2;
	public static final int SUPPORTIVE2_BURSTS_HOLD = 4;
	public static final float SUPPORTIVE2_PULSE_DAMAGE = 2.8f;
	public static final float SUPPORTIVE2_PULSE_DAMAGE_HOLD_BONUS = 1.2f;
	public static final double SUPPORTIVE2_OBJECT_RADIUS = 2.2D;
	public static final int SUPPORTIVE2_OBJECT_HURT_TICKS = 28;

	// Private Room field
	public static final int PRIVATE_ROOM_DURATION_TICKS = 200;
	/**
	 * A 200-tick field with a 40-tick interval spans five intervals.
	 */
	public static final int PRIVATE_ROOM_PULSE_INTERVAL_TICKS = 40;
	public static final double PRIVATE_ROOM_RADIUS = 6.0D;
	public static final int PRIVATE_ROOM_POWER_REDUCTION_TICKS = 50;
	public static final float PRIVATE_ROOM_POWER_REDUCTION_PERCENT = 10.0f;
	/**
	 * Sits in the Private Room group although its name carries the SUPPORTIVE2 prefix.
	 */
	public static final int SUPPORTIVE2_ON_CAST_STACK_GAIN = 1;

	// Visual timings
	public static final int VISUAL_MARK_DURATION_TICKS = 30;
	public static final int VISUAL_ROOM_PULSE_DURATION_TICKS = 20;
	public static final int VISUAL_CURTAIN_CALL_DURATION_TICKS = 24;

	// Intoxication sync
	public static final int INTOX_SYNC_INTERVAL_TICKS = 5;

	// Intoxication phase scaling
	public static final boolean INTOX_DISABLE_DASH_REMAP = true;
	/**
	 * Depth thresholds rise from input lag at 3, through camera at 4 and chaos at 5, to dash remap
	 * at 7.
	 */
	public static final int INTOX_DASH_REMAP_MIN_DEPTH = 7;
	public static final int INTOX_INPUT_LAG_MIN_DEPTH = 3;
	public static final int INTOX_CAMERA_MIN_DEPTH = 4;
	public static final int INTOX_CHAOS_DEPTH = 5;
	/**
	 * The remap chance rises with each depth from 2 to 5: 0.35, 0.50, 0.72, 0.90.
	 */
	public static final double INTOX_DASH_REMAP_CHANCE_DEPTH_2 = 0.35D;
	public static final double INTOX_DASH_REMAP_CHANCE_DEPTH_3 = 0.50D;
	public static final double INTOX_DASH_REMAP_CHANCE_DEPTH_4 = 0.72D;
	public static final double INTOX_DASH_REMAP_CHANCE_DEPTH_5 = 0.90D;
	/**
	 * Each depth's lag range starts higher and ends higher than the one before it: 2 to 5, 4 to 8,
	 * then 6 to 11.
	 */
	public static final int INTOX_INPUT_LAG_MIN_DEPTH_3 = 2;
	public static final int INTOX_INPUT_LAG_MAX_DEPTH_3 = 5;
	public static final int INTOX_INPUT_LAG_MIN_DEPTH_4 = 4;
	public static final int INTOX_INPUT_LAG_MAX_DEPTH_4 = 8;
	public static final int INTOX_INPUT_LAG_MIN_DEPTH_5 = 6;
	public static final int INTOX_INPUT_LAG_MAX_DEPTH_5 = 11;
	/**
	 * 14 sits above every per-depth maximum; the highest of them is 11.
	 */
	public static final int INTOX_INPUT_LAG_HARD_CAP = 14;
	/**
	 * The same depth as INTOX_CHAOS_DEPTH.
	 */
	public static final int INTOX_OVERDRINK_DEPTH = 5;
	public static final int INTOX_DEBUG_DEFAULT_DURATION_TICKS = 240; // Default debug simulation duration.

	/**
	 * A private constructor keeps the holder from being instantiated.
	 */
	private KumeyuriConfig() {
	}
}
