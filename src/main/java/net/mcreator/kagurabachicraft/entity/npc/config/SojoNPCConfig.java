package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Single place for Sojo NPC tuning.
 * Any new scaling should be done here instead of editing goal/entity logic.
 * Scaled for level 12 coop combat.
 */
public final class SojoNPCConfig {
	/**
	 * Not instantiable; these are static constants only.
	 */
	private SojoNPCConfig() {
	}

	// Base stats - scaled for level 12 coop combat
	public static final double MAX_HEALTH = 75.0D;
	public static final int RECOMMENDED_LEVEL = 12;
	public static final double ATTACK_DAMAGE = 7.0D;
	public static final double MOVEMENT_SPEED = 0.4D;
	public static final double ARMOR = 2.0D;
	public static final double FOLLOW_RANGE = 256.0D;
	public static final double STEP_HEIGHT = 0.6D;

	// Combat ranges / cooldowns
	public static final double MELEE_RANGE = 5.0D;
	/**
	 * Equals MELEE_RANGE, so the dash band of 5-15 blocks touches melee range at its lower end.
	 */
	public static final double DASH_MIN_RANGE = 5.0D;
	public static final double DASH_MAX_RANGE = 15.0D;
	public static final int LIGHT_ATTACK_COOLDOWN = 18;
	public static final int SPECIAL_COOLDOWN = 60;
	public static final int DASH_COOLDOWN = 30;

	// Defense
	public static final float CLOAKED_MEI_HP_THRESHOLD = 0.25F;

	// Light attack damage table
	public static final double[] LIGHT_ATTACK_SWORD_DAMAGE = {1.12D, 1.12D, 1.40D, 1.68D, 2.80D};
	public static final double HEAVY_ATTACK_RANDOM_SLASH_DAMAGE = 4.20D;
	public static final double HEAVY_ATTACK_DASH_DAMAGE = 7.00D;

	// Ability damage
	public static final float THUNDER_STRIKE_BASE_DAMAGE = 2.8F;
	/**
	 * Added per charge on top of the base: at 3 charges, 2.8 + 3 x 1.68 = 7.84.
	 */
	public static final float THUNDER_STRIKE_CHARGE_BONUS = 1.68F;
	public static final float MASSIVE_STORM_BASE_DAMAGE = 9.8F;
	/**
	 * Added per thunder on top of the 9.8 base: two thunders give 9.8 + 5.6 = 15.4.
	 */
	public static final float MASSIVE_STORM_DAMAGE_PER_THUNDER = 2.8F;
	public static final float ICE_SPIKES_DAMAGE = 5.6F;
	public static final float COLD_STREAM_DAMAGE = 5.6F;
}
