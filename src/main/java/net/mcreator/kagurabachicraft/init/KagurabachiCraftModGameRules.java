/*
 * Declares the mod's custom game rules as static keys and registers them during common setup. The
 * fields hold nothing until registerGameRules runs its queued work on the main thread, so anything
 * reading a key before that point gets null. Twenty-one rules are booleans and twenty-five are
 * integers; many of the integer values count ticks, where 20 ticks make one second. Each register
 * call also fixes the rule's category, which groups it in the game rule editing screen, and its
 * default.
 */
package net.mcreator.kagurabachicraft.init;

import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * The mod's game rules. Ids, bounds and integer defaults are the ones util/KBCGameruleMeta lists;
 * the keys stay null until common setup has registered them.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class KagurabachiCraftModGameRules {
	/**
	 * Left non-final because the value only exists after registration in common setup.
	 */
	public static GameRules.Key<GameRules.BooleanValue> KBC_SHOW_DAMAGE_IN_CHAT;
	public static GameRules.Key<GameRules.BooleanValue> KBC_BUFFS_FROM_SE_MASTERY;
	public static GameRules.Key<GameRules.BooleanValue> KBC_KEEP_ENCHANTED_BLADES_CONTRACT_AFTER_DEATH;
	public static GameRules.Key<GameRules.BooleanValue> KBC_RESET_ADAPTATION_ON_DEATH;
	public static GameRules.Key<GameRules.BooleanValue> KBC_BACKSTAB_DAMAGE;
	public static GameRules.Key<GameRules.BooleanValue> KBC_AIR_COMBO;
	public static GameRules.Key<GameRules.BooleanValue> KBC_CINEMATIC_DESTRUCTION;
	public static GameRules.Key<GameRules.BooleanValue> KBC_COMBAT_MODE_GLOWING;
	public static GameRules.Key<GameRules.BooleanValue> KBC_TARGET_LOCK_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> KBC_AWAKENINGS_ENABLED;
	public static GameRules.Key<GameRules.BooleanValue> KBC_INFINITE_AWAKENINGS;
	public static GameRules.Key<GameRules.BooleanValue> KBC_PERFORMANCE_MODE;
	public static GameRules.Key<GameRules.BooleanValue> KBC_DISABLE_AUTO_MOB_SPAWNS;
	public static GameRules.Key<GameRules.BooleanValue> KBC_DISABLE_SPAWNERS;
	public static GameRules.Key<GameRules.BooleanValue> KBC_DISABLE_BLOCK_DROPS;
	public static GameRules.Key<GameRules.BooleanValue> KBC_DISABLE_MOB_LOOT;
	public static GameRules.Key<GameRules.BooleanValue> KBC_DISABLE_EXPERIENCE_DROPS;
	public static GameRules.Key<GameRules.BooleanValue> KBC_SUPPRESS_ITEM_ENTITIES;
	public static GameRules.Key<GameRules.BooleanValue> KBC_SUPPRESS_EXPERIENCE_ORBS;
	public static GameRules.Key<GameRules.BooleanValue> KBC_NPC_FAR_TICK_THROTTLING;
	public static GameRules.Key<GameRules.BooleanValue> KBC_USE_ABSOLUTE_DESTRUCTION_FLOOR;
	/**
	 * create is given only a default here, so the registered integer rule itself accepts any int
	 * value set by command.
	 */
	public static GameRules.Key<GameRules.IntegerValue> KBC_BACKSTAB_DAMAGE_MODIFIER;
	public static GameRules.Key<GameRules.IntegerValue> KBC_AURA_FARMING_AMOUNT;
	public static GameRules.Key<GameRules.IntegerValue> KBC_NPC_RESISTANCE_LEVEL;
	public static GameRules.Key<GameRules.IntegerValue> KBC_HEAVY_ATTACK_COOLDOWN_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DASH_ATTACK_COOLDOWN_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_PARRY_COOLDOWN_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_LIGHT_ATTACK_COOLDOWN_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_COMBO_TIMEOUT_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DODGE_COOLDOWN_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DODGE_CHARGE_REGEN_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_ENTEN_AKA_STANCE_DURATION_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_SAMURA_SUZAKU_COOLDOWN_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_COIN_SPECIAL_SELF_DAMAGE;
	public static GameRules.Key<GameRules.IntegerValue> KBC_COIN_SPECIAL_SELF_DAMAGE_INTERVAL_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_AWAKENING_DURATION_TICKS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_NPC_FAR_TICK_RADIUS;
	public static GameRules.Key<GameRules.IntegerValue> KBC_NPC_FAR_TICK_INTERVAL;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_MAX_DEPTH;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_BLOCKS_PER_LAYER;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_BUDGET_SLASH;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_BUDGET_IMPACT;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_BUDGET_MAJOR;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_BUDGET_ULTIMATE;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_MAX_BLOCKS_PER_ATTACKER_PER_TICK;
	public static GameRules.Key<GameRules.IntegerValue> KBC_DESTRUCTION_FLOOR_Y;

	@SubscribeEvent
	public static void registerGameRules(FMLCommonSetupEvent event) {
		// enqueueWork defers the registration to the main thread after the parallel setup phase;
		// vanilla GameRules.register throws on a duplicate id, so this block must run only once.
		event.enqueueWork(() -> {
		// The only rule placed in the chat category; it starts off.
		KBC_SHOW_DAMAGE_IN_CHAT = GameRules.register("kbcShowDamageInChat", GameRules.Category.CHAT, GameRules.BooleanValue.create(false));
		KBC_BUFFS_FROM_SE_MASTERY = GameRules.register("kbcBuffsFromSEMastery", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
		KBC_KEEP_ENCHANTED_BLADES_CONTRACT_AFTER_DEATH = GameRules.register("kbcKeepEnchantedBladesContractAfterDeath", GameRules.Category.PLAYER, GameRules.BooleanValue.create(false));
		KBC_RESET_ADAPTATION_ON_DEATH = GameRules.register("kbcResetAdaptationOnDeath", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
		KBC_BACKSTAB_DAMAGE = GameRules.register("kbcBackstabDamage", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
		KBC_AIR_COMBO = GameRules.register("kbcAirCombo", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
		// Placed in UPDATES with the other destruction rules, so they appear together in the
		// editor.
		KBC_CINEMATIC_DESTRUCTION = GameRules.register("kbcCinematicDestruction", GameRules.Category.UPDATES, GameRules.BooleanValue.create(true));
		KBC_COMBAT_MODE_GLOWING = GameRules.register("kbcCombatModeGlowing", GameRules.Category.PLAYER, GameRules.BooleanValue.create(false));
		KBC_TARGET_LOCK_ENABLED = GameRules.register("kbcTargetLockEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
		KBC_AWAKENINGS_ENABLED = GameRules.register("kbcAwakeningsEnabled", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
		KBC_INFINITE_AWAKENINGS = GameRules.register("kbcInfiniteAwakenings", GameRules.Category.PLAYER, GameRules.BooleanValue.create(false));
		// The single rule in MISC, off by default.
		KBC_PERFORMANCE_MODE = GameRules.register("kbcPerformanceMode", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
		// Spawning rules sit in SPAWNING; both start false, leaving automatic spawns and spawners
		// on unless changed.
		KBC_DISABLE_AUTO_MOB_SPAWNS = GameRules.register("kbcDisableAutoMobSpawns", GameRules.Category.SPAWNING, GameRules.BooleanValue.create(false));
		KBC_DISABLE_SPAWNERS = GameRules.register("kbcDisableSpawners", GameRules.Category.SPAWNING, GameRules.BooleanValue.create(false));
		// The drop and suppression switches all start false, so by default nothing is removed.
		KBC_DISABLE_BLOCK_DROPS = GameRules.register("kbcDisableBlockDrops", GameRules.Category.DROPS, GameRules.BooleanValue.create(false));
		KBC_DISABLE_MOB_LOOT = GameRules.register("kbcDisableMobLoot", GameRules.Category.DROPS, GameRules.BooleanValue.create(false));
		KBC_DISABLE_EXPERIENCE_DROPS = GameRules.register("kbcDisableExperienceDrops", GameRules.Category.DROPS, GameRules.BooleanValue.create(false));
		KBC_SUPPRESS_ITEM_ENTITIES = GameRules.register("kbcSuppressItemEntities", GameRules.Category.DROPS, GameRules.BooleanValue.create(false));
		KBC_SUPPRESS_EXPERIENCE_ORBS = GameRules.register("kbcSuppressExperienceOrbs", GameRules.Category.DROPS, GameRules.BooleanValue.create(false));
		// Throttling starts off; its radius and interval rules below only hold defaults until it
		// is turned on.
		KBC_NPC_FAR_TICK_THROTTLING = GameRules.register("kbcNpcFarTickThrottling", GameRules.Category.MOBS, GameRules.BooleanValue.create(false));
		KBC_USE_ABSOLUTE_DESTRUCTION_FLOOR = GameRules.register("kbcUseAbsoluteDestructionFloor", GameRules.Category.UPDATES, GameRules.BooleanValue.create(false));
		// Default 25 for the backstab modifier, paired with the boolean backstab switch above,
		// which starts true.
		KBC_BACKSTAB_DAMAGE_MODIFIER = GameRules.register("kbcBackstabDamageModifier", GameRules.Category.PLAYER, GameRules.IntegerValue.create(25));
		KBC_AURA_FARMING_AMOUNT = GameRules.register("kbcAuraFarmingAmount", GameRules.Category.PLAYER, GameRules.IntegerValue.create(10));
		// Starts at 0, the lowest setting, until raised.
		KBC_NPC_RESISTANCE_LEVEL = GameRules.register("kbcNpcResistanceLevel", GameRules.Category.MOBS, GameRules.IntegerValue.create(0));
		// Heavy and dash attacks both default to 160 ticks, eight seconds at 20 ticks per second.
		KBC_HEAVY_ATTACK_COOLDOWN_TICKS = GameRules.register("kbcHeavyAttackCooldownTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(160));
		KBC_DASH_ATTACK_COOLDOWN_TICKS = GameRules.register("kbcDashAttackCooldownTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(160));
		// 100 ticks gives a five second parry cooldown.
		KBC_PARRY_COOLDOWN_TICKS = GameRules.register("kbcParryCooldownTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
		// 8 ticks is 0.4 seconds between light attacks, while a combo times out after 30 ticks,
		// 1.5 seconds.
		KBC_LIGHT_ATTACK_COOLDOWN_TICKS = GameRules.register("kbcLightAttackCooldownTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(8));
		KBC_COMBO_TIMEOUT_TICKS = GameRules.register("kbcComboTimeoutTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(30));
		// Dodge cooldown is 10 ticks, half a second, and a dodge charge regenerates every 100
		// ticks, five seconds.
		KBC_DODGE_COOLDOWN_TICKS = GameRules.register("kbcDodgeCooldownTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(10));
		KBC_DODGE_CHARGE_REGEN_TICKS = GameRules.register("kbcDodgeChargeRegenTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
		// 60 ticks is a three second stance.
		KBC_ENTEN_AKA_STANCE_DURATION_TICKS = GameRules.register("kbcEntenAkaStanceDurationTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(60));
		// Filed under MOBS as it concerns an NPC; 600 ticks is thirty seconds.
		KBC_SAMURA_SUZAKU_COOLDOWN_TICKS = GameRules.register("kbcSamuraSuzakuCooldownTicks", GameRules.Category.MOBS, GameRules.IntegerValue.create(600));
		// Self damage of 1 every 100 ticks works out to one point per five seconds.
		KBC_COIN_SPECIAL_SELF_DAMAGE = GameRules.register("kbcCoinSpecialSelfDamage", GameRules.Category.PLAYER, GameRules.IntegerValue.create(1));
		KBC_COIN_SPECIAL_SELF_DAMAGE_INTERVAL_TICKS = GameRules.register("kbcCoinSpecialSelfDamageIntervalTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
		// 3600 ticks is three minutes at 20 ticks per second.
		KBC_AWAKENING_DURATION_TICKS = GameRules.register("kbcAwakeningDurationTicks", GameRules.Category.PLAYER, GameRules.IntegerValue.create(3600));
		// Default radius 64 with an interval of 6 ticks between far updates.
		KBC_NPC_FAR_TICK_RADIUS = GameRules.register("kbcNpcFarTickRadius", GameRules.Category.MOBS, GameRules.IntegerValue.create(64));
		KBC_NPC_FAR_TICK_INTERVAL = GameRules.register("kbcNpcFarTickInterval", GameRules.Category.MOBS, GameRules.IntegerValue.create(6));
		// The destruction rules default to depth 2 and 6 blocks per layer.
		KBC_DESTRUCTION_MAX_DEPTH = GameRules.register("kbcDestructionMaxDepth", GameRules.Category.UPDATES, GameRules.IntegerValue.create(2));
		KBC_DESTRUCTION_BLOCKS_PER_LAYER = GameRules.register("kbcDestructionBlocksPerLayer", GameRules.Category.UPDATES, GameRules.IntegerValue.create(6));
		// The four budgets rise from slash 3 through impact 8 and major 14 to ultimate 18.
		KBC_DESTRUCTION_BUDGET_SLASH = GameRules.register("kbcDestructionBudgetSlash", GameRules.Category.UPDATES, GameRules.IntegerValue.create(3));
		KBC_DESTRUCTION_BUDGET_IMPACT = GameRules.register("kbcDestructionBudgetImpact", GameRules.Category.UPDATES, GameRules.IntegerValue.create(8));
		KBC_DESTRUCTION_BUDGET_MAJOR = GameRules.register("kbcDestructionBudgetMajor", GameRules.Category.UPDATES, GameRules.IntegerValue.create(14));
		KBC_DESTRUCTION_BUDGET_ULTIMATE = GameRules.register("kbcDestructionBudgetUltimate", GameRules.Category.UPDATES, GameRules.IntegerValue.create(18));
		// Cap of 20 blocks per attacker per tick by default.
		KBC_DESTRUCTION_MAX_BLOCKS_PER_ATTACKER_PER_TICK = GameRules.register("kbcDestructionMaxBlocksPerAttackerPerTick", GameRules.Category.UPDATES, GameRules.IntegerValue.create(20));
		// Floor Y starts at 0 and pairs with the absolute floor switch, which starts false.
		KBC_DESTRUCTION_FLOOR_Y = GameRules.register("kbcDestructionFloorY", GameRules.Category.UPDATES, GameRules.IntegerValue.create(0));
		});
	}
}
