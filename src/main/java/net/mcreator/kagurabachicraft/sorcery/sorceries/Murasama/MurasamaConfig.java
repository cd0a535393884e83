/*
 * Tuning constants for the Murasama abilities: SE costs, charge limits, cooldowns in ticks at 20
 * per second, and the Supportive 1 taunt values. The procedures read values from here, for example
 * the 40-tick dash charge and the 16-block taunt radius.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama;

public final class MurasamaConfig {

	// Primary
	public static final double PRIMARY_CHARGE_COST_PER_TICK = 20.0;
	public static final double PRIMARY_COST_PER_SLASH = 150.0;
	/**
	 * 60 ticks, or 3 seconds.
	 */
	public static final int PRIMARY_MAX_CHARGE_TICKS = 3 * 20;
	public static final int PRIMARY_COOLDOWN_TICKS = 8 * 20;

	// Secondary (DASH)
	public static final double SECONDARY_CHARGE_COST_PER_TICK = 30.0;
	public static final int SECONDARY_COOLDOWN_TICKS = 15 * 20;
	/**
	 * Divisor for the dash charge progress, which reaches 1.0 at 40 ticks held.
	 */
	public static final int SECONDARY_MAX_CHARGE_TICKS = 2 * 20;
	// Utility
	public static final double UTILITY_COST = 500.0;
	public static final int UTILITY_COOLDOWN_TICKS = 200;
	// Supportive 1 (Reaper Mode)
	public static final double SUPPORTIVE_1_COST = 1500.0;
	public static final int SUPPORTIVE_1_COOLDOWN_TICKS = 600; // 30 secondi
	public static final int SUPPORTIVE_1_TAUNT_DURATION_TICKS = 20 * 20; // 20 Secondi Killing Intent
	public static final double SUPPORTIVE_1_TAUNT_RADIUS = 16.0;
	public static final int SUPPORTIVE_1_STRENGTH_DURATION_TICKS = 20 * 10; // 10 Secondi Bonus Danno
	public static final int SUPPORTIVE_1_STRENGTH_AMPLIFIER = 0; // Strength I
	public static final float SUPPORTIVE_1_COUNTER_DAMAGE = 12.0f;

	/**
	 * The private constructor stops instances; the class only holds constants.
	 */
	private MurasamaConfig() {
	}
}
