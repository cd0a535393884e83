/*
 * Holds compile-time constant tunables for the signature techniques: input timing, dash ranges and
 * path width, direct and splash damage, knockback, and projectile speed and lifetimes. Callers
 * read these static finals directly, and the private constructor keeps the class from being
 * instantiated.
 */
package net.mcreator.kagurabachicraft.styles.signature;

/**
 * Centralized tunables for SoTG-style combat techniques.
 */
public final class SignatureTechniqueConfig {
	private SignatureTechniqueConfig() {
	}

	public static final int TAB_HOLD_THRESHOLD_MS = 200;
	/**
	 * Names with a MS suffix hold milliseconds and names with a TICKS suffix hold game ticks, so
	 * the two kinds of value can't be swapped without converting.
	 */
	public static final int PRECAST_TICKS = 6;

	public static final double IAI_DASH_RANGE = 11.0D;
	public static final double IAI_PATH_RADIUS = 0.65D;
	public static final float IAI_BASE_DAMAGE = 14.4F;

	public static final double HIRUHIKO_DASH_RANGE = 8.5D;
	public static final float HIRUHIKO_BASE_DAMAGE = 11.0F;
	public static final float HIRUHIKO_BACKSTAB_DAMAGE = 14.0F;

	public static final int EXECUTION_RUNTIME_TICKS = 16;
	public static final double EXECUTION_SPEED = 1.75D;
	public static final double EXECUTION_HIT_RADIUS = 1.10D;
	public static final float EXECUTION_DIRECT_DAMAGE = 13.0F;
	public static final float EXECUTION_SPLASH_DAMAGE = 5.0F;
	public static final double EXECUTION_SPLASH_RADIUS = 4.0D;
	public static final double EXECUTION_KNOCKBACK = 2.4D;
	public static final int EXECUTION_IGNORE_STABILITY_TICKS = 1;

	public static final double CIGARETTE_PROJECTILE_SPEED = 1.35D;
	public static final int CIGARETTE_MAX_LIFETIME_TICKS = 80;
	/**
	 * The block lifetime, 40 ticks, is half the 80-tick maximum lifetime.
	 */
	public static final int CIGARETTE_BLOCK_LIFETIME_TICKS = 40;
	public static final float CIGARETTE_SLASH_BASE_DAMAGE = 11.05F;
	public static final int CIGARETTE_SMOKING_FLAVOR_TICKS = 40;
}
