/*
 * Holds Samura NPC tuning as constants: base attributes, range bands and cooldowns, a
 * phoenix-evasion health threshold, a five-step light-attack table, heavy-attack damage, teleport
 * and dash ability values, and windup, range, cooldown and hit sizes for the iai strike and
 * Suzaku.
 */
package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Single place for Samura NPC gameplay tuning.
 * Scaled for level 16 coop combat.
 */
public final class SamuraNPCConfig {
	private SamuraNPCConfig() {
	}

	// Base stats
	public static final double MAX_HEALTH = 125.0D;
	public static final int RECOMMENDED_LEVEL = 16;
	public static final double ATTACK_DAMAGE = 6.3D;
	public static final double MOVEMENT_SPEED = 0.40D;
	public static final double ARMOR = 1.0D;
	public static final double FOLLOW_RANGE = 256.0D;
	public static final double STEP_HEIGHT = 0.6D;

	// Combat ranges / cooldowns
	public static final double MELEE_RANGE = 5.0D;
	public static final double DASH_MIN_RANGE = 5.0D;
	public static final double DASH_MAX_RANGE = 20.0D;
	public static final int LIGHT_ATTACK_COOLDOWN = 18;
	public static final int SPECIAL_COOLDOWN = 60;
	public static final int DASH_COOLDOWN = 35;

	// Defense
	public static final float PHOENIX_EVASION_HP_THRESHOLD = 0.30F;

	// Light attack damage table
	public static final double[] LIGHT_ATTACK_SWORD_DAMAGE = {0.84D, 0.84D, 1.12D, 1.40D, 2.10D};

	public static final double HEAVY_ATTACK_RANDOM_SLASH_DAMAGE = 4.20D;
	public static final double HEAVY_ATTACK_DASH_DAMAGE = 7.00D;

	// --- Abilities
	public static final float PRIMARY_TELEPORT_DAMAGE = 7.0F;
	public static final double PRIMARY_MAX_TELEPORT_DISTANCE = 12.0D;
	public static final double PRIMARY_TELEPORT_RANGE = 2.5D;

	public static final float SECONDARY_DASH_DAMAGE = 6.86F;
	public static final double SECONDARY_DASH_SPEED = 1.5D;
	public static final double SECONDARY_DASH_RANGE = 3.0D;

	// Iai strike
	public static final int IAI_WINDUP_TICKS = 10;
	public static final int IAI_COOLDOWN_TICKS = 160;
	/**
	 * At 20 ticks per second, 60 is 3 seconds, against 8 seconds for IAI_COOLDOWN_TICKS (160).
	 */
	public static final int IAI_INTERRUPTED_COOLDOWN_TICKS = 60;
	public static final double IAI_MIN_RANGE = 5.0D;
	/**
	 * The iai band runs from 5.0 to 18.0, and IAI_DASH_RANGE (11.0) lies inside it.
	 */
	public static final double IAI_MAX_RANGE = 18.0D;
	public static final double IAI_DASH_RANGE = 11.0D;
	public static final double IAI_PATH_RADIUS = 0.65D;
	public static final double IAI_HIT_RADIUS = 1.15D;
	public static final float IAI_BASE_DAMAGE = 8.40F;

	// Suzaku
	public static final int SUZAKU_POOL_TICKS = 20;
	/**
	 * At 20 ticks per second, 600 is 30 seconds.
	 */
	public static final int SUZAKU_COOLDOWN_TICKS = 600;
}
