/*
 * Describes the mod's custom game rules as data: one list of on/off rule ids and one list of
 * numeric rule ids with their min, max and default, filled once in the static initializer. Callers
 * read the lists through read-only views, look up a numeric rule's metadata by id, build
 * translation keys from an id, and map an id string to the registered GameRules.Key held in
 * KagurabachiCraftModGameRules. The string ids are the only link between these pieces, so list
 * entries and switch cases must stay in step.
 */
package net.mcreator.kagurabachicraft.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.world.level.GameRules;

/**
 * Holds only static members; the lists are filled once when the class initializes, and no method
 * here changes them afterwards.
 */
public final class KBCGameruleMeta {
	/**
	 * Entry for an on/off rule; the id alone is enough because the key and both translation
	 * strings are derived from it.
	 */
	public record BooleanEntry(String id) {}
	/**
	 * Entry for a numeric rule. min, max and defaultValue are stored as metadata only; nothing in
	 * this class clamps or validates a value against them. Example: kbcParryCooldownTicks allows 0
	 * to 200 and starts at 100.
	 */
	public record IntegerEntry(String id, int min, int max, int defaultValue) {}

	/**
	 * Lists keep insertion order, so anyone iterating getBooleanRules or getIntegerRules sees the
	 * rules in the order they are added below.
	 */
	private static final List<BooleanEntry> BOOLEAN_RULES = new ArrayList<>();
	private static final List<IntegerEntry> INTEGER_RULES = new ArrayList<>();

	static {
		// Each id added here must also appear as a case in getBooleanKey, otherwise the key lookup
		// for that rule returns null.
		BOOLEAN_RULES.add(new BooleanEntry("kbcShowDamageInChat"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcBuffsFromSEMastery"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcKeepEnchantedBladesContractAfterDeath"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcResetAdaptationOnDeath"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcBackstabDamage"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcAirCombo"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcCinematicDestruction"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcCombatModeGlowing"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcTargetLockEnabled"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcAwakeningsEnabled"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcInfiniteAwakenings"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcPerformanceMode"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcDisableAutoMobSpawns"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcDisableSpawners"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcDisableBlockDrops"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcDisableMobLoot"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcDisableExperienceDrops"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcSuppressItemEntities"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcSuppressExperienceOrbs"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcNpcFarTickThrottling"));
		BOOLEAN_RULES.add(new BooleanEntry("kbcUseAbsoluteDestructionFloor"));

		// Same pairing rule as above, but with getIntegerKey. Example: the backstab modifier
		// defaults to 25 within the range 0 to 200.
		INTEGER_RULES.add(new IntegerEntry("kbcBackstabDamageModifier", 0, 200, 25));
		INTEGER_RULES.add(new IntegerEntry("kbcAuraFarmingAmount", 0, 100, 10));
		INTEGER_RULES.add(new IntegerEntry("kbcNpcResistanceLevel", 0, 5, 0));
		INTEGER_RULES.add(new IntegerEntry("kbcHeavyAttackCooldownTicks", 0, 400, 160));
		INTEGER_RULES.add(new IntegerEntry("kbcDashAttackCooldownTicks", 0, 400, 160));
		INTEGER_RULES.add(new IntegerEntry("kbcParryCooldownTicks", 0, 200, 100));
		INTEGER_RULES.add(new IntegerEntry("kbcLightAttackCooldownTicks", 0, 20, 8));
		INTEGER_RULES.add(new IntegerEntry("kbcComboTimeoutTicks", 0, 120, 30));
		INTEGER_RULES.add(new IntegerEntry("kbcDodgeCooldownTicks", 0, 40, 10));
		INTEGER_RULES.add(new IntegerEntry("kbcDodgeChargeRegenTicks", 0, 200, 100));
		INTEGER_RULES.add(new IntegerEntry("kbcEntenAkaStanceDurationTicks", 0, 200, 60));
		INTEGER_RULES.add(new IntegerEntry("kbcSamuraSuzakuCooldownTicks", 0, 2400, 600));
		INTEGER_RULES.add(new IntegerEntry("kbcCoinSpecialSelfDamage", 0, 200, 1));
		// The interval's lower bound is 1, unlike the self-damage amount on the line above, which
		// may be 0.
		INTEGER_RULES.add(new IntegerEntry("kbcCoinSpecialSelfDamageIntervalTicks", 1, 1200, 100));
		// Bounds are in game ticks; the default 3600 is three minutes at the standard 20 ticks per
		// second, and the minimum of 20 is one second.
		INTEGER_RULES.add(new IntegerEntry("kbcAwakeningDurationTicks", 20, 36000, 3600));
		INTEGER_RULES.add(new IntegerEntry("kbcNpcFarTickRadius", 16, 256, 64));
		INTEGER_RULES.add(new IntegerEntry("kbcNpcFarTickInterval", 1, 40, 6));
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionMaxDepth", 0, 10, 2));
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionBlocksPerLayer", 0, 20, 6));
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionBudgetSlash", 0, 32, 3));
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionBudgetImpact", 0, 48, 8));
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionBudgetMajor", 0, 96, 14));
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionBudgetUltimate", 0, 128, 18));
		// This per-tick block cap also has a lower bound of 1, while the four destruction budgets
		// above it may each be set to 0.
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionMaxBlocksPerAttackerPerTick", 1, 128, 20));
		// The only entry with a negative lower bound, ranging from -64 to 320 with 0 as the
		// default.
		INTEGER_RULES.add(new IntegerEntry("kbcDestructionFloorY", -64, 320, 0));
	}

	/**
	 * Both getters wrap the backing list in a new read-only view on each call, so callers cannot
	 * add or remove rules; attempts throw UnsupportedOperationException.
	 */
	public static List<BooleanEntry> getBooleanRules() { return Collections.unmodifiableList(BOOLEAN_RULES); }
	public static List<IntegerEntry> getIntegerRules() { return Collections.unmodifiableList(INTEGER_RULES); }
	/**
	 * Linear scan in list order, returning the first entry whose id matches exactly and
	 * case-sensitively. An unknown id, a null id or an on/off rule id returns null, so callers
	 * must check the result before reading min or max.
	 */
	public static IntegerEntry getIntegerMeta(String id) { for (IntegerEntry e : INTEGER_RULES) if (e.id().equals(id)) return e; return null; }
	/**
	 * Builds a translation key by prefix, so kbcAirCombo gives gamerule.kbcAirCombo; no check is
	 * made that the id is a known rule.
	 */
	public static String getNameKey(String id) { return "gamerule." + id; }
	/**
	 * Appends .description to the same prefix, so kbcAirCombo gives
	 * gamerule.kbcAirCombo.description.
	 */
	public static String getDescriptionKey(String id) { return "gamerule." + id + ".description"; }
	/**
	 * Maps an id to its registered on/off rule key. A switch on a String throws
	 * NullPointerException for a null id, unlike getIntegerMeta, which returns null.
	 */
	public static GameRules.Key<GameRules.BooleanValue> getBooleanKey(String id) { return switch (id) {
		case "kbcShowDamageInChat" -> KagurabachiCraftModGameRules.KBC_SHOW_DAMAGE_IN_CHAT;
		case "kbcBuffsFromSEMastery" -> KagurabachiCraftModGameRules.KBC_BUFFS_FROM_SE_MASTERY;
		case "kbcKeepEnchantedBladesContractAfterDeath" -> KagurabachiCraftModGameRules.KBC_KEEP_ENCHANTED_BLADES_CONTRACT_AFTER_DEATH;
		case "kbcResetAdaptationOnDeath" -> KagurabachiCraftModGameRules.KBC_RESET_ADAPTATION_ON_DEATH;
		case "kbcBackstabDamage" -> KagurabachiCraftModGameRules.KBC_BACKSTAB_DAMAGE;
		case "kbcAirCombo" -> KagurabachiCraftModGameRules.KBC_AIR_COMBO;
		case "kbcCinematicDestruction" -> KagurabachiCraftModGameRules.KBC_CINEMATIC_DESTRUCTION;
		case "kbcCombatModeGlowing" -> KagurabachiCraftModGameRules.KBC_COMBAT_MODE_GLOWING;
		case "kbcTargetLockEnabled" -> KagurabachiCraftModGameRules.KBC_TARGET_LOCK_ENABLED;
		case "kbcAwakeningsEnabled" -> KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED;
		case "kbcInfiniteAwakenings" -> KagurabachiCraftModGameRules.KBC_INFINITE_AWAKENINGS;
		case "kbcPerformanceMode" -> KagurabachiCraftModGameRules.KBC_PERFORMANCE_MODE;
		case "kbcDisableAutoMobSpawns" -> KagurabachiCraftModGameRules.KBC_DISABLE_AUTO_MOB_SPAWNS;
		case "kbcDisableSpawners" -> KagurabachiCraftModGameRules.KBC_DISABLE_SPAWNERS;
		case "kbcDisableBlockDrops" -> KagurabachiCraftModGameRules.KBC_DISABLE_BLOCK_DROPS;
		case "kbcDisableMobLoot" -> KagurabachiCraftModGameRules.KBC_DISABLE_MOB_LOOT;
		case "kbcDisableExperienceDrops" -> KagurabachiCraftModGameRules.KBC_DISABLE_EXPERIENCE_DROPS;
		case "kbcSuppressItemEntities" -> KagurabachiCraftModGameRules.KBC_SUPPRESS_ITEM_ENTITIES;
		case "kbcSuppressExperienceOrbs" -> KagurabachiCraftModGameRules.KBC_SUPPRESS_EXPERIENCE_ORBS;
		case "kbcNpcFarTickThrottling" -> KagurabachiCraftModGameRules.KBC_NPC_FAR_TICK_THROTTLING;
		case "kbcUseAbsoluteDestructionFloor" -> KagurabachiCraftModGameRules.KBC_USE_ABSOLUTE_DESTRUCTION_FLOOR;
		// Unknown ids, including numeric rule ids, fall through to null rather than throwing, so
		// callers must null-check before reading the rule.
		default -> null;
	}; }
	/**
	 * Same contract as getBooleanKey, but for numeric rules; passing an on/off rule id here yields
	 * null, and a null id throws.
	 */
	public static GameRules.Key<GameRules.IntegerValue> getIntegerKey(String id) { return switch (id) {
		case "kbcBackstabDamageModifier" -> KagurabachiCraftModGameRules.KBC_BACKSTAB_DAMAGE_MODIFIER;
		case "kbcAuraFarmingAmount" -> KagurabachiCraftModGameRules.KBC_AURA_FARMING_AMOUNT;
		case "kbcNpcResistanceLevel" -> KagurabachiCraftModGameRules.KBC_NPC_RESISTANCE_LEVEL;
		case "kbcHeavyAttackCooldownTicks" -> KagurabachiCraftModGameRules.KBC_HEAVY_ATTACK_COOLDOWN_TICKS;
		case "kbcDashAttackCooldownTicks" -> KagurabachiCraftModGameRules.KBC_DASH_ATTACK_COOLDOWN_TICKS;
		case "kbcParryCooldownTicks" -> KagurabachiCraftModGameRules.KBC_PARRY_COOLDOWN_TICKS;
		case "kbcLightAttackCooldownTicks" -> KagurabachiCraftModGameRules.KBC_LIGHT_ATTACK_COOLDOWN_TICKS;
		case "kbcComboTimeoutTicks" -> KagurabachiCraftModGameRules.KBC_COMBO_TIMEOUT_TICKS;
		case "kbcDodgeCooldownTicks" -> KagurabachiCraftModGameRules.KBC_DODGE_COOLDOWN_TICKS;
		case "kbcDodgeChargeRegenTicks" -> KagurabachiCraftModGameRules.KBC_DODGE_CHARGE_REGEN_TICKS;
		case "kbcEntenAkaStanceDurationTicks" -> KagurabachiCraftModGameRules.KBC_ENTEN_AKA_STANCE_DURATION_TICKS;
		case "kbcSamuraSuzakuCooldownTicks" -> KagurabachiCraftModGameRules.KBC_SAMURA_SUZAKU_COOLDOWN_TICKS;
		case "kbcCoinSpecialSelfDamage" -> KagurabachiCraftModGameRules.KBC_COIN_SPECIAL_SELF_DAMAGE;
		case "kbcCoinSpecialSelfDamageIntervalTicks" -> KagurabachiCraftModGameRules.KBC_COIN_SPECIAL_SELF_DAMAGE_INTERVAL_TICKS;
		case "kbcAwakeningDurationTicks" -> KagurabachiCraftModGameRules.KBC_AWAKENING_DURATION_TICKS;
		case "kbcNpcFarTickRadius" -> KagurabachiCraftModGameRules.KBC_NPC_FAR_TICK_RADIUS;
		case "kbcNpcFarTickInterval" -> KagurabachiCraftModGameRules.KBC_NPC_FAR_TICK_INTERVAL;
		case "kbcDestructionMaxDepth" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_MAX_DEPTH;
		case "kbcDestructionBlocksPerLayer" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_BLOCKS_PER_LAYER;
		case "kbcDestructionBudgetSlash" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_SLASH;
		case "kbcDestructionBudgetImpact" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_IMPACT;
		case "kbcDestructionBudgetMajor" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_MAJOR;
		case "kbcDestructionBudgetUltimate" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_ULTIMATE;
		case "kbcDestructionMaxBlocksPerAttackerPerTick" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_MAX_BLOCKS_PER_ATTACKER_PER_TICK;
		case "kbcDestructionFloorY" -> KagurabachiCraftModGameRules.KBC_DESTRUCTION_FLOOR_Y;
		// An id that appears in INTEGER_RULES but has no case here still gets metadata from
		// getIntegerMeta, yet returns null at this point.
		default -> null;
	}; }
}
