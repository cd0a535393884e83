/*
 * Holds Shiba NPC tuning as constants: base attributes, melee, strafe and teleport ranges, five
 * tick cooldowns and one attack probability.
 */
package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Shiba NPC configuration.
 * Scaled for level 16 coop combat.
 */
public final class ShibaNPCConfig {
	private ShibaNPCConfig() {
	}

	// --- BASIC STATS
	public static final double MAX_HEALTH = 125.0D;
	public static final double ATTACK_DAMAGE = 7.0D;
	public static final double MOVEMENT_SPEED = 0.6D;
	public static final double ARMOR = 0.0D;
	public static final int RECOMMENDED_LEVEL = 16;
	public static final double FOLLOW_RANGE = 512.0D;

	// --- BEHAVIOR & RANGES
	public static final double MELEE_RANGE = 4.0D;
	/**
	 * The ranges rise from MELEE_RANGE 4.0 to STRAFE_MIN_RANGE 6.0 to TELEPORT_MAX_RANGE 32.0, all
	 * well inside FOLLOW_RANGE 512.0.
	 */
	public static final double STRAFE_MIN_RANGE = 6.0D;
	public static final double TELEPORT_MAX_RANGE = 32.0D;

	// --- COOLDOWNS (In Ticks: 20 ticks = 1 second)
	public static final int LIGHT_ATTACK_COOLDOWN = 15;
	public static final int HEAVY_ATTACK_COOLDOWN = 60;
	public static final int TELEPORT_PRIMARY_COOLDOWN = 40;
	/**
	 * 120 ticks is 6 seconds, three times TELEPORT_PRIMARY_COOLDOWN.
	 */
	public static final int TELEPORT_SECONDARY_COOLDOWN = 120;
	public static final int TELEPORT_TO_ENTITY_COOLDOWN = 80;

	// --- PROBABILITIES (0.0 -> 1.0)
	public static final double PROBABILITY_SECONDARY_ATTACK = 0.3D;
}
