/*
 * Holds Hiyuki NPC tuning as constants: base attributes, range bands and cooldowns, a bone-shield
 * health threshold, a five-step light-attack damage table, heavy-attack values, and damage, radius
 * and fire-duration numbers for three fire abilities.
 */
package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Single place for Hiyuki NPC gameplay tuning.
 * Scaled for level 14 coop combat.
 */
public final class HiyukiNPCConfig {
	/**
	 * The constructor is private, so the class cannot be instantiated from outside.
	 */
	private HiyukiNPCConfig() {
	}

	// Base stats
	public static final double MAX_HEALTH = 125.0D;
	public static final int RECOMMENDED_LEVEL = 14;
	public static final double ATTACK_DAMAGE = 7.0D;
	public static final double MOVEMENT_SPEED = 0.40D;
	public static final double ARMOR = 0.0D;
	public static final double FOLLOW_RANGE = 256.0D;
	public static final double STEP_HEIGHT = 0.6D;

	// Combat ranges / cooldowns
	public static final double MELEE_RANGE = 5.0D;
	/**
	 * The dash band runs from 8.0 to 20.0, starting 3.0 above MELEE_RANGE (5.0).
	 */
	public static final double DASH_MIN_RANGE = 8.0D;
	public static final double DASH_MAX_RANGE = 20.0D;
	public static final int LIGHT_ATTACK_COOLDOWN = 18;
	public static final int SPECIAL_COOLDOWN = 60;
	public static final int DASH_COOLDOWN = 40;

	// Defense
	public static final float BONE_SHIELD_HP_THRESHOLD = 0.40F;

	// Light attack damage table
	public static final double[] LIGHT_ATTACK_SWORD_DAMAGE = {1.12D, 1.12D, 1.40D, 1.68D, 2.80D};
	public static final double HEAVY_ATTACK_RANDOM_SLASH_DAMAGE = 4.20D;
	public static final double HEAVY_ATTACK_DASH_DAMAGE = 7.00D;

	// --- Abilities
	public static final float BONE_BURST_BASE_DAMAGE = 4.2F;
	public static final double BONE_BURST_RADIUS = 3.5D;
	public static final int BONE_BURST_FIRE_DURATION = 6;

	public static final float HEAVY_EXPLOSION_BASE_DAMAGE = 11.2F;
	public static final double HEAVY_EXPLOSION_RADIUS = 6.0D;
	public static final int HEAVY_EXPLOSION_FIRE_DURATION = 12;

	public static final float FLAME_DASH_EXPLOSION_BASE_DAMAGE = 7.0F;
	public static final double FLAME_DASH_DISTANCE = 15.0D;
	public static final double FLAME_DASH_SPEED = 2.0D;
	public static final double FLAME_DASH_EXPLOSION_RADIUS = 4.0D;
	public static final int FLAME_DASH_FIRE_DURATION = 8;
}
