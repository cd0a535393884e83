package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

/**
 * Global balance constants for the Twilight Wave sorcery.
 */
public final class TwilightWaveConfig {
	private TwilightWaveConfig() {}

	// Primary
	public static final double PRIMARY_COST = 350.0;
	/**
	 * All durations are in server ticks, at 20 per second.
	 */
	public static final int PRIMARY_COOLDOWN_TICKS = 20; // 1s

	// Secondary (Ray): charged beam
	public static final double SECONDARY_COST_PER_TICK = 60.0;
	public static final int SECONDARY_MAX_CHARGE_TICKS = 80; // 4s
	public static final int SECONDARY_COOLDOWN_TICKS = 80; // 4s

	// Utility (Burst): charged area blast
	public static final int UTILITY_MAX_CHARGE_TICKS = 60; // 3s
	public static final double UTILITY_BASE_COST = 500.0;
	/**
	 * Utility cost runs from 500 up to 5000 at the 60-tick full charge.
	 */
	public static final double UTILITY_MAX_ADDITIONAL_COST = 4500.0;
	public static final int UTILITY_COOLDOWN_TICKS = 100; // 5s

	// Special (Heat Blast): minimum investment
	public static final double SPECIAL_MIN_COST = 2500.0;
	public static final int SPECIAL_COOLDOWN_TICKS = 200; // 10s

	// Supportive-1: SE cost and heat gain per second
	public static final double SUPPORTIVE_1_SE_COST_PER_SECOND = 100.0;
	public static final double SUPPORTIVE_1_HEAT_GAIN_PER_SECOND = 100.0;
	public static final int SUPPORTIVE_1_COOLDOWN_TICKS = 20; // 1s
}
