/*
 * Keeps per-player combat statistics in the PLAYER_VARIABLES attachment, while still honouring
 * older values stored under persistent NBT keys. Every write is server-only: it first folds the
 * NBT values in with migrateLegacyNbt, then changes the attached variables and calls sync. Record
 * and increment methods add to a stat, while ensure methods only raise one to a floor. Getters for
 * the five older stats return the larger of the variable and the NBT value, so legacy numbers show
 * even before any write has migrated them; the newer counters have no NBT source.
 */
package net.mcreator.kagurabachicraft.combat.stats;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Tracks combat statistics for players in player variables, taking over legacy values from persistent NBT.
 */
public class CombatStatsTracker {
	/**
	 * Legacy persistent-NBT keys; they are only read here, never written or removed, so migration
	 * must stay idempotent.
	 */
	private static final String TOTAL_DAMAGE_DEALT_KEY = "kbc_stats_total_damage_dealt";
	private static final String TOTAL_DAMAGE_TAKEN_KEY = "kbc_stats_total_damage_taken";
	private static final String MAX_COMBO_KEY = "kbc_stats_max_combo";
	private static final String PARRY_COUNT_KEY = "kbc_stats_parry_count";
	private static final String DODGE_COUNT_KEY = "kbc_stats_dodge_count";

	/**
	 * Raises each stat to its NBT value with Math.max rather than copying it, so running this
	 * before every write is harmless: parries of 6 in variables and 5 in NBT stay 6, while 3 and 5
	 * become 5. It does not call sync itself and relies on the caller's sync.
	 */
	public static void migrateLegacyNbt(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = vars(player);
		CompoundTag nbt = player.getPersistentData();
		vars.combatDamageDealt = Math.max(vars.combatDamageDealt, nbt.getDouble(TOTAL_DAMAGE_DEALT_KEY));
		vars.combatDamageTaken = Math.max(vars.combatDamageTaken, nbt.getDouble(TOTAL_DAMAGE_TAKEN_KEY));
		vars.combatMaxCombo = Math.max(vars.combatMaxCombo, nbt.getInt(MAX_COMBO_KEY));
		vars.combatParries = Math.max(vars.combatParries, nbt.getInt(PARRY_COUNT_KEY));
		vars.combatDodges = Math.max(vars.combatDodges, nbt.getInt(DODGE_COUNT_KEY));
	}

	public static void recordDamageDealt(Player player, float damage) {
		if (player == null || player.level().isClientSide())
			return;
		migrateLegacyNbt(player);
		// Negative damage is clamped to zero, so the total never drops; the float is added to the
		// stored running total.
		KagurabachiCraftModVariables.PlayerVariables vars = vars(player); vars.combatDamageDealt += Math.max(0.0f, damage); sync(player, vars);
	}

	public static void recordDamageTaken(Player player, float damage) {
		if (player == null || player.level().isClientSide())
			return;
		migrateLegacyNbt(player);
		KagurabachiCraftModVariables.PlayerVariables vars = vars(player); vars.combatDamageTaken += Math.max(0.0f, damage); sync(player, vars);
	}

	public static void updateMaxCombo(Player player, int currentCombo) {
		if (player == null || player.level().isClientSide())
			return;
		migrateLegacyNbt(player);
		KagurabachiCraftModVariables.PlayerVariables vars = vars(player);
		// Only a new best is stored and synced: with a best of 7, a combo of 5 changes nothing and
		// a combo of 9 replaces it.
		if (currentCombo > vars.combatMaxCombo) { vars.combatMaxCombo = currentCombo; sync(player, vars); }
	}

	public static void incrementParryCount(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		migrateLegacyNbt(player);
		KagurabachiCraftModVariables.PlayerVariables vars = vars(player); vars.combatParries++; sync(player, vars);
	}

	public static void incrementDodgeCount(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		migrateLegacyNbt(player);
		KagurabachiCraftModVariables.PlayerVariables vars = vars(player); vars.combatDodges++; sync(player, vars);
	}
	/**
	 * One-line wrappers route to incrementCounter, which does the side check, migration, bump and
	 * sync.
	 */
	public static void incrementLightAttackCount(Player player)  { incrementCounter(player, Counter.LIGHT_ATTACK); }
	public static void incrementHeavyAttackCount(Player player)  { incrementCounter(player, Counter.HEAVY_ATTACK); }
	public static void incrementDashAttackCount(Player player)   { incrementCounter(player, Counter.DASH_ATTACK); }
	/**
	 * Sorcery, signature and awakening uses each bump their own counter and the shared TECHNIQUE
	 * counter, through two separate incrementCounter calls that each migrate and sync.
	 */
	public static void incrementSorceryUseCount(Player player)   { incrementCounter(player, Counter.SORCERY); incrementCounter(player, Counter.TECHNIQUE); }
	public static void incrementSignatureTechniqueUseCount(Player player) { incrementCounter(player, Counter.SIGNATURE); incrementCounter(player, Counter.TECHNIQUE); }
	public static void incrementAwakeningUseCount(Player player) { incrementCounter(player, Counter.AWAKENING); incrementCounter(player, Counter.TECHNIQUE); }
	/**
	 * Reading the max of variable and NBT keeps legacy totals visible on either side, since these
	 * getters skip the client-side check and do not migrate.
	 */
	public static double getTotalDamageDealt(Player player) { if (player == null) return 0.0; return Math.max(vars(player).combatDamageDealt, player.getPersistentData().getDouble(TOTAL_DAMAGE_DEALT_KEY)); }
	public static double getTotalDamageTaken(Player player) { if (player == null) return 0.0; return Math.max(vars(player).combatDamageTaken, player.getPersistentData().getDouble(TOTAL_DAMAGE_TAKEN_KEY)); }
	public static int getMaxCombo(Player player)            { if (player == null) return 0; return Math.max(vars(player).combatMaxCombo, player.getPersistentData().getInt(MAX_COMBO_KEY)); }
	public static int getParryCount(Player player)          { if (player == null) return 0; return Math.max(vars(player).combatParries, player.getPersistentData().getInt(PARRY_COUNT_KEY)); }
	public static int getDodgeCount(Player player)          { if (player == null) return 0; return Math.max(vars(player).combatDodges, player.getPersistentData().getInt(DODGE_COUNT_KEY)); }
	/**
	 * Newer counters exist only in the player variables, so these getters have no NBT fallback.
	 */
	public static int getLightAttackCount(Player player)    { return player == null ? 0 : vars(player).combatLightAttacksUsed; }
	public static int getHeavyAttackCount(Player player)    { return player == null ? 0 : vars(player).combatHeavyAttacksUsed; }
	public static int getDashAttackCount(Player player)     { return player == null ? 0 : vars(player).combatDashAttacksUsed; }
	public static int getTechniqueUseCount(Player player)   { return player == null ? 0 : vars(player).combatTechniquesUsed; }
	public static int getSorceryUseCount(Player player)     { return player == null ? 0 : vars(player).combatSorceriesUsed; }
	public static int getSignatureTechniqueUseCount(Player player) { return player == null ? 0 : vars(player).combatSignatureTechniquesUsed; }
	public static int getAwakeningUseCount(Player player)   { return player == null ? 0 : vars(player).combatAwakeningsUsed; }
	/**
	 * Ensure methods raise a stat to at least the given minimum and never lower it; negative
	 * minimums count as zero.
	 */
	public static void ensureLightAttackCount(Player player, int minimum)    { ensureCounter(player, Counter.LIGHT_ATTACK, minimum); }
	public static void ensureHeavyAttackCount(Player player, int minimum)    { ensureCounter(player, Counter.HEAVY_ATTACK, minimum); }
	public static void ensureSorceryUseCount(Player player, int minimum)     { ensureCounter(player, Counter.SORCERY, minimum); }
	public static void ensureSignatureTechniqueUseCount(Player player, int minimum) { ensureCounter(player, Counter.SIGNATURE, minimum); }
	public static void ensureAwakeningUseCount(Player player, int minimum)   { ensureCounter(player, Counter.AWAKENING, minimum); }
	/**
	 * The floor is clamped here before being passed on; the boolean selects parries when true and
	 * dodges when false.
	 */
	public static void ensureDodgeCount(Player player, int minimum)          { ensureLegacyCounter(player, Math.max(0, minimum), false); }
	public static void ensureParryCount(Player player, int minimum)          { ensureLegacyCounter(player, Math.max(0, minimum), true); }
	/**
	 * Unlike updateMaxCombo, this syncs even when the stored value is already at or above the
	 * floor.
	 */
	public static void ensureMaxCombo(Player player, int minimum) { if (player == null || player.level().isClientSide()) return; migrateLegacyNbt(player); KagurabachiCraftModVariables.PlayerVariables vars = vars(player); vars.combatMaxCombo = Math.max(vars.combatMaxCombo, Math.max(0, minimum)); sync(player, vars); }
	public static void ensureDamageDealt(Player player, double minimum) { if (player == null || player.level().isClientSide()) return; migrateLegacyNbt(player); KagurabachiCraftModVariables.PlayerVariables vars = vars(player); vars.combatDamageDealt = Math.max(vars.combatDamageDealt, Math.max(0.0, minimum)); sync(player, vars); }
	/**
	 * Exactly one field is incremented per call, chosen by the Counter value; TECHNIQUE is not
	 * bumped here, so the public wrappers make the second call.
	 */
	private static void incrementCounter(Player player, Counter counter) { if (player == null || player.level().isClientSide()) return; migrateLegacyNbt(player); KagurabachiCraftModVariables.PlayerVariables vars = vars(player); switch (counter) { case LIGHT_ATTACK -> vars.combatLightAttacksUsed++; case HEAVY_ATTACK -> vars.combatHeavyAttacksUsed++; case DASH_ATTACK -> vars.combatDashAttacksUsed++; case TECHNIQUE -> vars.combatTechniquesUsed++; case SORCERY -> vars.combatSorceriesUsed++; case SIGNATURE -> vars.combatSignatureTechniquesUsed++; case AWAKENING -> vars.combatAwakeningsUsed++; } sync(player, vars); }
	/**
	 * For sorcery, signature and awakening, the TECHNIQUE counter gets the same floor, so it is
	 * never left below any of them: ensuring 10 sorcery uses with sorceries 4 and techniques 6
	 * sets both to 10, while techniques of 12 would stay 12.
	 */
	private static void ensureCounter(Player player, Counter counter, int minimum) { if (player == null || player.level().isClientSide()) return; migrateLegacyNbt(player); KagurabachiCraftModVariables.PlayerVariables vars = vars(player); int target = Math.max(0, minimum); switch (counter) { case LIGHT_ATTACK -> vars.combatLightAttacksUsed = Math.max(vars.combatLightAttacksUsed, target); case HEAVY_ATTACK -> vars.combatHeavyAttacksUsed = Math.max(vars.combatHeavyAttacksUsed, target); case DASH_ATTACK -> vars.combatDashAttacksUsed = Math.max(vars.combatDashAttacksUsed, target); case TECHNIQUE -> vars.combatTechniquesUsed = Math.max(vars.combatTechniquesUsed, target); case SORCERY -> { vars.combatSorceriesUsed = Math.max(vars.combatSorceriesUsed, target); vars.combatTechniquesUsed = Math.max(vars.combatTechniquesUsed, target); } case SIGNATURE -> { vars.combatSignatureTechniquesUsed = Math.max(vars.combatSignatureTechniquesUsed, target); vars.combatTechniquesUsed = Math.max(vars.combatTechniquesUsed, target); } case AWAKENING -> { vars.combatAwakeningsUsed = Math.max(vars.combatAwakeningsUsed, target); vars.combatTechniquesUsed = Math.max(vars.combatTechniquesUsed, target); } } sync(player, vars); }
	/**
	 * Shares the flow of ensureCounter but targets the two stats that also have legacy NBT keys.
	 */
	private static void ensureLegacyCounter(Player player, int minimum, boolean parry) { if (player == null || player.level().isClientSide()) return; migrateLegacyNbt(player); KagurabachiCraftModVariables.PlayerVariables vars = vars(player); if (parry) vars.combatParries = Math.max(vars.combatParries, minimum); else vars.combatDodges = Math.max(vars.combatDodges, minimum); sync(player, vars); }
	/**
	 * Every method mutates the returned object in place and never stores it back before sync.
	 */
	private static KagurabachiCraftModVariables.PlayerVariables vars(Player player) { return player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES); }
	/**
	 * Each server-side write ends here; updateMaxCombo skips it when no new best is set.
	 */
	private static void sync(Player player, KagurabachiCraftModVariables.PlayerVariables vars) { vars.syncPlayerVariables(player); }
	/**
	 * Private selector for the use counters held only in player variables; it is never exposed to
	 * callers.
	 */
	private enum Counter { LIGHT_ATTACK, HEAVY_ATTACK, DASH_ATTACK, TECHNIQUE, SORCERY, SIGNATURE, AWAKENING }
}
