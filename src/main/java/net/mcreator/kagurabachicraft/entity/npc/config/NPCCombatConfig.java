package net.mcreator.kagurabachicraft.entity.npc.config;

/**
 * Shared cooldowns in ticks (20 per second); per-character values may reuse the STANDARD_ ones.
 */
public class NPCCombatConfig {

	// --- GENERAL VALUES (Default value for all NPCs) ---
	public static final int STANDARD_LIGHT_ATTACK_CD = 10; // Light attack cooldown
	public static final int STANDARD_SPECIAL_CD = 60;      // Special ability cooldown
	public static final int STANDARD_DASH_CD = 30;         // Dash cooldowns

	// --- SOJO (MELEE & EXPLOSIONS) ---
	public static final int SOJO_LIGHT_ATTACK_INTERVAL_TICKS = STANDARD_LIGHT_ATTACK_CD;
	/**
	 * 80 ticks is 4 s between heavy attacks.
	 */
	public static final int SOJO_HEAVY_ATTACK_INTERVAL_TICKS = 80; // More powerful attack (slower)
	public static final int SOJO_ABILITY_INTERVAL_TICKS = 40; // Cooldown between abilities
	public static final int SOJO_DASH_INTERVAL_TICKS = 30; // Dash cooldown
	public static final int SOJO_LIGHTNING_INTERVAL_TICKS = 80; // Thunder special

	// --- HIYUKI (MOBILITY & FLAMES) ---
	public static final int HIYUKI_LIGHT_ATTACK_INTERVAL_TICKS = 10;
	public static final int HIYUKI_HEAVY_ATTACK_INTERVAL_TICKS = 60;
	public static final int HIYUKI_ABILITY_INTERVAL_TICKS = 60;
	public static final int HIYUKI_DASH_INTERVAL_TICKS = 40; // Dash cooldown

	// --- SHIBA (STEALTH & TELEPORT) ---
	public static final int SHIBA_LIGHT_ATTACK_INTERVAL_TICKS = 10;
	public static final int SHIBA_HEAVY_ATTACK_INTERVAL_TICKS = 60;
	public static final int SHIBA_TELEPORT_INTERVAL_TICKS = 40; // Teleport cooldown

	// --- CHICHIRO (DEFENSE & TANKY) ---
	public static final int CHICHIRO_LIGHT_ATTACK_INTERVAL_TICKS = 10;
	public static final int CHICHIRO_HEAVY_ATTACK_INTERVAL_TICKS = 50;
	public static final int CHICHIRO_ABILITY_INTERVAL_TICKS = 50;
	public static final int CHICHIRO_DASH_INTERVAL_TICKS = 35; // Dash cooldown
}
