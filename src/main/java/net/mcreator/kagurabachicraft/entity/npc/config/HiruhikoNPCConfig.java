/*
 * Holds the Hiruhiko Fukaya NPC tuning as constants: base attributes, range bands, cooldowns, a
 * heavy-attack probability, per-ability damage and effect values, and the low-health curtain-call
 * numbers with two NBT keys for its state. The class has no instances or behavior.
 */
package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Hiruhiko Fukaya NPC tuning.
 * Scaled for level 13 coop combat.
 */
public final class HiruhikoNPCConfig {
	private HiruhikoNPCConfig() {
	}

	public static final double MAX_HEALTH = 100.0D;
	public static final int RECOMMENDED_LEVEL = 13;
	public static final double ATTACK_DAMAGE = 5.5D;
	public static final double MOVEMENT_SPEED = 0.5D;
	public static final double ARMOR = 2.0D;

	public static final double FOLLOW_RANGE = 64.0D;
	public static final double STEP_HEIGHT = 0.6D;
	public static final double MELEE_RANGE = 4.5D;
	/**
	 * This leaves a 0.5 gap above MELEE_RANGE (4.5), so the secondary band runs from 5.0 to 14.0.
	 */
	public static final double SECONDARY_MIN_RANGE = 5.0D;
	public static final double SECONDARY_MAX_RANGE = 14.0D;
	public static final double PUPPET_RIOT_RANGE = 12.0D;
	public static final int LIGHT_ATTACK_COOLDOWN = 20;
	public static final int HEAVY_ATTACK_COOLDOWN = 80;
	public static final int SPECIAL_COOLDOWN = 65;
	public static final int SECONDARY_COOLDOWN = 100;
	public static final int SUPPORTIVE_COOLDOWN = 220;
	/**
	 * At 500 this is the longest cooldown in the class, more than twice SUPPORTIVE_COOLDOWN (220).
	 */
	public static final int PUPPET_RIOT_COOLDOWN = 500;
	public static final double PROB_HEAVY_ATTACK = 0.28D;

	public static final double PRIMARY_RANGE = 5.0D;
	public static final float PRIMARY_DAMAGE = 4.5F;
	public static final int PRIMARY_SLOWNESS_TICKS = 50;
	public static final int PRIMARY_SLOWNESS_AMP = 1;

	public static final double SECONDARY_RANGE = 12.0D;
	/**
	 * Read as a minimum dot product between unit vectors, 0.65 admits directions within about 49
	 * degrees of the facing.
	 */
	public static final double SECONDARY_CONE_DOT = 0.65D;
	public static final float SECONDARY_DAMAGE = 6.5F;
	public static final float SECONDARY_KNOCKBACK = 0.50F;

	public static final double SUPPORTIVE_RANGE = 9.0D;
	public static final int SUPPORTIVE_SLOW_TICKS = 70;
	public static final int SUPPORTIVE_SLOW_AMP = 2;
	public static final int SUPPORTIVE_JUMP_BLOCK_TICKS = 40;
	public static final float SUPPORTIVE_DAMAGE = 3.2F;

	public static final float PUPPET_RIOT_DAMAGE = 7.0F;
	public static final float PUPPET_RIOT_KNOCKBACK = 0.9F;

	/**
	 * As fractions of MAX_HEALTH (100), 0.25 is 25 health, and the 0.15 heal percent below is 15
	 * health.
	 */
	public static final float CURTAIN_CALL_HEALTH_THRESHOLD = 0.25F;
	public static final int CURTAIN_CALL_INVINCIBILITY_TICKS = 60;
	public static final float CURTAIN_CALL_HEAL_PERCENT = 0.15F;
	public static final int CURTAIN_CALL_TELEPORT_RADIUS = 8;
	/**
	 * These strings are storage keys, so renaming one means values saved under the old name are no
	 * longer found.
	 */
	public static final String NBT_CURTAIN_CALL_USED = "kbc_npc_hiruhiko_curtain_call_used";
	public static final String NBT_INVINCIBLE_UNTIL = "kbc_npc_hiruhiko_invincible_until";
}
