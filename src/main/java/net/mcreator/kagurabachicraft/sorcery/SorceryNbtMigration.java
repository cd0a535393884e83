/*
 * Moves per-player and per-entity sorcery data from legacy raw NBT key names to the current key
 * names, and deletes some stored Pine Tree state. For players, migrateIfNeeded reads a version
 * number from the persistent data. It runs each numbered step above that version in ascending
 * order, then stamps CURRENT_VERSION so later calls return early. The entity helpers are not
 * versioned: callers pass an entity's tag directly, and the helpers can run any number of times.
 * Every step except v12 and v14 works through copyIfAbsent, which fills a new key from its legacy
 * key only while the new key is empty, and never deletes the legacy key.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.Locale;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger.CloudGougerConfig;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Coin.CoinSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Isou.IsouSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku.JobakuNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree.PineTreeNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse.StorehouseNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave.TwilightWaveSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains.YellowChainsNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/**
 * One-time per-player data migrations for sorcery-related persistent NBT.
 */
public final class SorceryNbtMigration {

	/**
	 * Increment when introducing any new migration steps.
	 */
	public static final int CURRENT_VERSION = 14;

	/**
	 * Static helpers only; the private constructor keeps the class from being instantiated.
	 */
	private SorceryNbtMigration() {}

	/**
	 * Runs required migrations for the given player (if needed) and persists the updated version
	 * into player.getPersistentData().
	 */
	public static void migrateIfNeeded(Player player) {
		// A null player is a no-op: nothing is read, copied or stamped.
		if (player == null)
			return;
		// Migration runs only on the logical server. On the client the persistent data is left
		// alone and no version is stamped, so only the server copy is ever migrated.
		if (player.level().isClientSide())
			return;

		// The steps work directly on the live persistent tag, so every copy and removal below
		// changes the player's saved data in place rather than a detached copy.
		CompoundTag nbt = player.getPersistentData();
		// getInt yields 0 when the key is absent or not numeric. A player who has never been
		// stamped therefore counts as version 0 and runs every step from v1 up.
		int version = nbt.getInt("kbc_nbt_version");
		// A player stamped at CURRENT_VERSION or any higher number returns here untouched, which
		// makes repeated calls cheap once migrated.
		if (version >= CURRENT_VERSION)
			return;

		// v1: baseline "raw key" -> "sorcery key" migration
		if (version < 1)
			migrateV1(player, nbt);
		// These are independent ifs, not else-ifs, so a stored version falls through every later
		// step. A player at version 9 skips v1 to v9 and runs v10, v11, v12, v13 and v14 in that
		// order. Where a later step revisits a key an earlier one handled, copyIfAbsent leaves the
		// earlier result in place.
		if (version < 2)
			migrateV2(player, nbt);
		// v3 covers combat crit, Coin, Daruma, CloudGouger, Tobimune, Jobaku, Yellow Chains and
		// one Magatsumi key.
		if (version < 3)
			migrateV3(player, nbt);
		if (version < 4)
			migrateV4(player, nbt);
		if (version < 5)
			migrateV5(player, nbt);
		// v6 covers Coin, Enten Shred, Gansui, Twilight Wave, Isou and Storehouse keys.
		if (version < 6)
			migrateV6(player, nbt);
		if (version < 7)
			migrateV7(player, nbt);
		if (version < 8)
			migrateV8(player, nbt);
		if (version < 9)
			migrateV9(player, nbt);
		// v10 repeats CloudGouger copies already made by v3 and v9; for players who ran those it
		// changes nothing.
		if (version < 10)
			migrateV10(player, nbt);
		if (version < 11)
			migrateV11(player, nbt);
		// v12 moves nothing but still runs, so the chain stays numbered without gaps.
		if (version < 12)
			migrateV12(player, nbt);
		if (version < 13)
			migrateV13(player, nbt);
		// v14 is the only step that deletes player data instead of copying it, and it runs after
		// every copy step.
		if (version < 14)
			migrateV14(player, nbt);

		// The stamp is written only after every pending step has run; if a step throws, the
		// version is not advanced and the next call starts again from the stored number. Because
		// the stamp is always CURRENT_VERSION, a new step needs both a new branch above and a
		// raised CURRENT_VERSION. With only the branch, players already at 14 never run it. With
		// only the raise, players are stamped without the step.
		nbt.putInt("kbc_nbt_version", CURRENT_VERSION);
	}

	/**
	 * Best-effort migration for legacy Enten fish entity NBT keys.
	 */
	public static void migrateEntenFishEntityNbt(CompoundTag entityNbt) {
		// A null tag is a no-op. With no version stamp, this can be called repeatedly: once a
		// current key holds a value, its legacy value is no longer copied over it.
		if (entityNbt == null)
			return;
		// Each call pairs a legacy raw name with its current constant; the raw names stay in the
		// tag after copying.
		copyIfAbsent(entityNbt, "ownerUUID", SorceryNbtKeys.ENTEN_FISH_OWNER_UUID);
		copyIfAbsent(entityNbt, "lifetime", SorceryNbtKeys.ENTEN_FISH_LIFETIME_TICKS);
		copyIfAbsent(entityNbt, "isNishikiDecorationFish", SorceryNbtKeys.ENTEN_IS_NISHIKI_DECORATION_FISH);
		copyIfAbsent(entityNbt, "isAkaAbilityFish", SorceryNbtKeys.ENTEN_IS_AKA_ABILITY_FISH);
		copyIfAbsent(entityNbt, "akaDespawnTimer", SorceryNbtKeys.ENTEN_AKA_DESPAWN_TIMER);
		// The legacy name currentAngle carries no Enten prefix, so the name must match exactly as
		// written for the value to be found.
		copyIfAbsent(entityNbt, "currentAngle", SorceryNbtKeys.ENTEN_AKA_CURRENT_ANGLE);
	}

	/**
	 * Best-effort migration for legacy Jobaku target entity NBT keys.
	 */
	public static void migrateJobakuTargetEntityNbt(CompoundTag entityNbt) {
		// A null tag is a no-op; repeated calls do not overwrite current values.
		if (entityNbt == null)
			return;
		// Any pair added here should also have both names removed in clearJobakuTargetEntityNbt,
		// or a clear would leave that state behind.
		copyIfAbsent(entityNbt, "jobakuTrapped", JobakuNbtKeys.TARGET_TRAPPED);
		copyIfAbsent(entityNbt, "jobakuOwnerUUID", JobakuNbtKeys.TARGET_OWNER_UUID);
		copyIfAbsent(entityNbt, "jobakuStruggleProgress", JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS);
	}

	/**
	 * Clears Jobaku trap markers (current and legacy keys) from a target entity.
	 */
	public static void clearJobakuTargetEntityNbt(CompoundTag entityNbt) {
		// A null tag is a no-op. Removing a key that is not present does nothing, so every name is
		// removed without checking first.
		if (entityNbt == null)
			return;
		// The current keys go first; the order of removals does not affect the result.
		entityNbt.remove(JobakuNbtKeys.TARGET_TRAPPED);
		entityNbt.remove(JobakuNbtKeys.TARGET_OWNER_UUID);
		entityNbt.remove(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS);
		// Also clear legacy raw keys.
		entityNbt.remove("jobakuTrapped");
		// The legacy names must go as well, because copyIfAbsent never deletes them. If they
		// stayed, the next migrateJobakuTargetEntityNbt call would find the current keys empty and
		// copy the trap state back.
		entityNbt.remove("jobakuOwnerUUID");
		entityNbt.remove("jobakuStruggleProgress");
	}

	/**
	 * Best-effort migration for legacy Yellow Chains target entity NBT keys.
	 */
	public static void migrateYellowChainsTargetEntityNbt(CompoundTag entityNbt) {
		// A null tag is a no-op; the thirteen pairs below are the same set that
		// clearYellowChainsTargetEntityNbt removes.
		if (entityNbt == null)
			return;
		// Bound flag, owner, start tick and chain HP describe the binding itself; the last
		// position is stored as three separate axis keys.
		copyIfAbsent(entityNbt, "yellowChainsBound", YellowChainsNbtKeys.TARGET_BOUND);
		copyIfAbsent(entityNbt, "yellowChainsOwnerUUID", YellowChainsNbtKeys.TARGET_OWNER_UUID);
		copyIfAbsent(entityNbt, "yellowChainsBindStartTick", YellowChainsNbtKeys.TARGET_BIND_START_TICK);
		copyIfAbsent(entityNbt, "yellowChainsChainHP", YellowChainsNbtKeys.TARGET_CHAIN_HP);
		copyIfAbsent(entityNbt, "yellowChainsLastPosX", YellowChainsNbtKeys.TARGET_LAST_POS_X);
		copyIfAbsent(entityNbt, "yellowChainsLastPosY", YellowChainsNbtKeys.TARGET_LAST_POS_Y);
		copyIfAbsent(entityNbt, "yellowChainsLastPosZ", YellowChainsNbtKeys.TARGET_LAST_POS_Z);
		// Each disable flag has a matching end-tick key, and both halves of a pair are moved
		// independently, so a tag holding only one half migrates only that half.
		copyIfAbsent(entityNbt, "yellowChainsDisableLightAttack", YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK);
		copyIfAbsent(entityNbt, "yellowChainsDisableLightAttackEndTick", YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK_END_TICK);
		copyIfAbsent(entityNbt, "yellowChainsDisableHeavyAttack", YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK);
		copyIfAbsent(entityNbt, "yellowChainsDisableHeavyAttackEndTick", YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK_END_TICK);
		copyIfAbsent(entityNbt, "yellowChainsDisableSorcery", YellowChainsNbtKeys.DISABLE_SORCERY);
		copyIfAbsent(entityNbt, "yellowChainsDisableSorceryEndTick", YellowChainsNbtKeys.DISABLE_SORCERY_END_TICK);
	}

	/** Clears Yellow Chains target markers (current and legacy keys) from a target entity. */
	public static void clearYellowChainsTargetEntityNbt(CompoundTag entityNbt) {
		// A null tag is a no-op; removals of absent keys do nothing.
		if (entityNbt == null)
			return;
		// Current keys from YellowChainsNbtKeys, mirroring the copy list in
		// migrateYellowChainsTargetEntityNbt.
		entityNbt.remove(YellowChainsNbtKeys.TARGET_BOUND);
		entityNbt.remove(YellowChainsNbtKeys.TARGET_OWNER_UUID);
		entityNbt.remove(YellowChainsNbtKeys.TARGET_BIND_START_TICK);
		entityNbt.remove(YellowChainsNbtKeys.TARGET_CHAIN_HP);
		entityNbt.remove(YellowChainsNbtKeys.TARGET_LAST_POS_X);
		entityNbt.remove(YellowChainsNbtKeys.TARGET_LAST_POS_Y);
		entityNbt.remove(YellowChainsNbtKeys.TARGET_LAST_POS_Z);
		entityNbt.remove(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK);
		entityNbt.remove(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK_END_TICK);
		entityNbt.remove(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK);
		entityNbt.remove(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK_END_TICK);
		entityNbt.remove(YellowChainsNbtKeys.DISABLE_SORCERY);
		entityNbt.remove(YellowChainsNbtKeys.DISABLE_SORCERY_END_TICK);

		// Legacy raw keys
		entityNbt.remove("yellowChainsBound");
		// The raw names are removed for the same reason as in the Jobaku clear: left in place, the
		// next migrate call would copy the binding back under the current keys.
		entityNbt.remove("yellowChainsOwnerUUID");
		entityNbt.remove("yellowChainsBindStartTick");
		entityNbt.remove("yellowChainsChainHP");
		entityNbt.remove("yellowChainsLastPosX");
		entityNbt.remove("yellowChainsLastPosY");
		entityNbt.remove("yellowChainsLastPosZ");
		entityNbt.remove("yellowChainsDisableLightAttack");
		entityNbt.remove("yellowChainsDisableLightAttackEndTick");
		entityNbt.remove("yellowChainsDisableHeavyAttack");
		entityNbt.remove("yellowChainsDisableHeavyAttackEndTick");
		entityNbt.remove("yellowChainsDisableSorcery");
		entityNbt.remove("yellowChainsDisableSorceryEndTick");
	}

	/**
	 * v1 moves global combat and selection keys to fixed kbc_ names, and per-slot and per-sorcery
	 * flags to names built by SorceryNbtKeys.
	 */
	private static void migrateV1(Player player, CompoundTag nbt) {
		// Global combat/ability selection
		copyIfAbsent(nbt, "CombatMode", "kbc_combat_mode");
		copyIfAbsent(nbt, "SorceryMode", "kbc_sorcery_mode");
		copyIfAbsent(nbt, "selectedDirectionalAttack", "kbc_selected_directional_attack");
		copyIfAbsent(nbt, "lastUsedAbilitySlot", "kbc_last_used_ability_slot");
		copyIfAbsent(nbt, "lastUsedAbilityTick", "kbc_last_used_ability_tick");
		copyIfAbsent(nbt, "preCombatFood", "kbc_combat_pre_food");
		copyIfAbsent(nbt, "preCombatSaturation", "kbc_combat_pre_saturation");

		// Per-slot prefs
		for (AbilitySlot slot : AbilitySlot.values()) {
			String slotLower = slot.name().toLowerCase(Locale.ROOT);
			// With SUPPORTIVE_2 the legacy name read here is radialMenuSelection_supportive_2; the
			// new name comes from SorceryNbtKeys for the slot itself.
			copyIfAbsent(nbt, "radialMenuSelection_" + slotLower, SorceryNbtKeys.radialMenuSelection(slot));
			copyIfAbsent(nbt, "radialMenuSelectionMade_" + slotLower, SorceryNbtKeys.radialMenuSelectionMade(slot));
			copyIfAbsent(nbt, "isRadialMenuOpen_" + slotLower, SorceryNbtKeys.radialMenuOpen(slot));
		}

		// Sorcery states for all registered sorceries
		for (ISorcery sorcery : SorceryRegistry.getAll()) {
			// Only sorceries registered when this runs are covered. A legacy flag for an id not in
			// SorceryRegistry at that moment stays under its raw key. The lowercased id is used
			// for both the legacy name and the new key helper.
			String idLower = sorcery.getId().toLowerCase(Locale.ROOT);
			for (AbilitySlot slot : AbilitySlot.values()) {
				String slotLower = slot.name().toLowerCase(Locale.ROOT);
				// Four flags for each sorcery and slot pair. For an id Enten and slot SUPPORTIVE_2
				// the first legacy key is is_charging_enten_supportive_2.
				copyIfAbsent(nbt, "is_charging_" + idLower + "_" + slotLower, SorceryNbtKeys.isCharging(idLower, slot));
				copyIfAbsent(nbt, "is_channeling_" + idLower + "_" + slotLower, SorceryNbtKeys.isChanneling(idLower, slot));
				copyIfAbsent(nbt, "is_timed_active_" + idLower + "_" + slotLower, SorceryNbtKeys.isTimedActive(idLower, slot));
				copyIfAbsent(nbt, "is_holding_" + idLower + "_" + slotLower, SorceryNbtKeys.isHolding(idLower, slot));
			}
		}
	}

	/**
	 * v2 moves Enten and Magatsumi player state and renames the per-slot channel cooldowns.
	 */
	private static void migrateV2(Player player, CompoundTag nbt) {
		// Enten (core)
		copyIfAbsent(nbt, "entenUsingCopiedAbility", SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY);
		copyIfAbsent(nbt, "entenCopiedAbilityActive", SorceryNbtKeys.ENTEN_COPIED_ABILITY_ACTIVE);
		copyIfAbsent(nbt, "entenCopiedSorceryId", SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID);
		copyIfAbsent(nbt, "entenCopiedAbilitySlot", SorceryNbtKeys.ENTEN_COPIED_ABILITY_SLOT);
		copyIfAbsent(nbt, "entenCopiedActivationType", SorceryNbtKeys.ENTEN_COPIED_ACTIVATION_TYPE);
		copyIfAbsent(nbt, "entenClearCopiedAbilityAt", SorceryNbtKeys.ENTEN_CLEAR_COPIED_ABILITY_AT);
		copyIfAbsent(nbt, "entenRestoreSorceryTo", SorceryNbtKeys.ENTEN_RESTORE_SORCERY_TO);
		// The legacy name entenStolenSorcery moves to a key named for an id, and
		// entenStolenSorceryEnd moves to one named for an end tick; the values themselves are
		// copied unchanged.
		copyIfAbsent(nbt, "entenStolenSorcery", SorceryNbtKeys.ENTEN_STOLEN_SORCERY_ID);
		copyIfAbsent(nbt, "entenStolenSorceryEnd", SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK);

		// Enten (fish/kuro)
		copyIfAbsent(nbt, "kuroFishCount", SorceryNbtKeys.ENTEN_KURO_FISH_COUNT);
		copyIfAbsent(nbt, "entenNishikiActive", SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE);
		copyIfAbsent(nbt, "entenNishikiSupportActive", SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE);
		copyIfAbsent(nbt, "nishikiBuffEndTime", SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK);
		copyIfAbsent(nbt, "nishikiSupportEndTime", SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_END_TICK);
		copyIfAbsent(nbt, "nishikiFishUUID", SorceryNbtKeys.ENTEN_NISHIKI_FISH_UUID);
		copyIfAbsent(nbt, "nishikiSupportFishUUID", SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_FISH_UUID);

		// Enten (red stance)
		copyIfAbsent(nbt, "entenRedStanceActive", SorceryNbtKeys.ENTEN_RED_STANCE_ACTIVE);
		copyIfAbsent(nbt, "entenRedStanceEnd", SorceryNbtKeys.ENTEN_RED_STANCE_END_TICK);

		// Enten (generic cooldowns)
		copyIfAbsent(nbt, "enten_nishiki_cooldown", SorceryNbtKeys.state("Enten", "nishiki_cooldown"));
		copyIfAbsent(nbt, "entenSecondaryCooldownUntil", SorceryNbtKeys.state("Enten", "secondary_cooldown_until"));

		// Magatsumi
		copyIfAbsent(nbt, "magatsumiWebbed", SorceryNbtKeys.MAGATSUMI_WEBBED);
		copyIfAbsent(nbt, "magatsumiWebbedUntil", SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK);
		copyIfAbsent(nbt, "magatsumiSpiderWebActive", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE);
		copyIfAbsent(nbt, "magatsumiSpiderWebEnd", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_END_TICK);
		copyIfAbsent(nbt, "magatsumiSpiderWebX", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X);
		copyIfAbsent(nbt, "magatsumiSpiderWebY", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y);
		copyIfAbsent(nbt, "magatsumiSpiderWebZ", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z);
		copyIfAbsent(nbt, "magatsumiSpiderWebOwner", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_OWNER);
		copyIfAbsent(nbt, "magatsumiSpiderWebEntity", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ENTITY);
		copyIfAbsent(nbt, "magatsumiSpiderWebStand", SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_STAND);
		copyIfAbsent(nbt, "magatsumiSpiderEntity", SorceryNbtKeys.MAGATSUMI_SPIDER_ENTITY);
		copyIfAbsent(nbt, "magatsumiEffectOwner", SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER);
		copyIfAbsent(nbt, "magatsumiLastDamageTick", SorceryNbtKeys.MAGATSUMI_LAST_DAMAGE_TICK);
		copyIfAbsent(nbt, "magatsumiStackLastTimeTick", SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK);
		copyIfAbsent(nbt, "magatsumiDragonflyActive", SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE);
		copyIfAbsent(nbt, "magatsumiCentipedeCharging", SorceryNbtKeys.MAGATSUMI_CENTIPEDE_CHARGING);

		// Channel cooldowns (legacy key shape was: id_slot_channelchannel_cooldown)
		for (ISorcery sorcery : SorceryRegistry.getAll()) {
			// Same registry loop as in v1, so only sorceries registered at this moment get their
			// channel cooldowns moved.
			String idLower = sorcery.getId().toLowerCase(Locale.ROOT);
			for (AbilitySlot slot : AbilitySlot.values()) {
				String slotLower = slot.name().toLowerCase(Locale.ROOT);
				// The doubled channel matches the legacy shape noted above; the string must stay
				// exactly as written, or old values will not be found. For id coin and slot
				// SUPPORTIVE_2 the key read is coin_supportive_2_channelchannel_cooldown.
				String legacyKey = idLower + "_" + slotLower + "_channelchannel_cooldown";
				copyIfAbsent(nbt, legacyKey, SorceryNbtKeys.channelCooldown(idLower, slot));
			}
		}
	}

	private static void migrateV3(Player player, CompoundTag nbt) {
		// Fixed kbc_ target, like the v1 combat keys.
		copyIfAbsent(nbt, "skillAttackNoCrit", "kbc_skill_attack_no_crit");

		// Coin / Daruma
		copyIfAbsent(nbt, "coin_projectiles", SorceryNbtKeys.state("Coin", "projectiles"));
		copyIfAbsent(nbt, "daruma_entities", SorceryNbtKeys.state("Daruma", "entities"));

		// CloudGouger
		copyIfAbsent(nbt, "cloudgouger_thunder_charges", CloudGougerConfig.THUNDER_CHARGES_KEY);
		copyIfAbsent(nbt, "cloudgouger_thunder_last_use", CloudGougerConfig.THUNDER_LAST_USE_KEY);
		copyIfAbsent(nbt, "cloudgouger_primary_charges_consumed", CloudGougerConfig.PRIMARY_CHARGES_CONSUMED_KEY);
		copyIfAbsent(nbt, "cloudgouger_secondary_charges_consumed", CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY);
		copyIfAbsent(nbt, "cloudgouger_last_regen_cycle", CloudGougerConfig.LAST_REGEN_CYCLE_KEY);

		// Tobimune
		copyIfAbsent(nbt, "tobimuneSecondaryQuickCooldown", SorceryNbtKeys.TOBIMUNE_SECONDARY_QUICK_COOLDOWN_UNTIL_TICK);
		copyIfAbsent(nbt, "tobimuneSecondaryHoldCooldown", SorceryNbtKeys.TOBIMUNE_SECONDARY_HOLD_COOLDOWN_UNTIL_TICK);
		copyIfAbsent(nbt, "tobimuneSecondaryStartTick", SorceryNbtKeys.TOBIMUNE_SECONDARY_START_TICK);
		copyIfAbsent(nbt, "tobimuneTargetX", SorceryNbtKeys.TOBIMUNE_TARGET_X);
		copyIfAbsent(nbt, "tobimuneTargetY", SorceryNbtKeys.TOBIMUNE_TARGET_Y);
		copyIfAbsent(nbt, "tobimuneTargetZ", SorceryNbtKeys.TOBIMUNE_TARGET_Z);
		copyIfAbsent(nbt, "tobimuneSuzakuActive", SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
		copyIfAbsent(nbt, "tobimunePhoenixEvasionActive", SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE);
		copyIfAbsent(nbt, "tobimunePhoenixEvasionStartTick", SorceryNbtKeys.state("Tobimune", "phoenix_evasion_start_tick"));
		copyIfAbsent(nbt, "tobimuneFeatherPositions", SorceryNbtKeys.state("Tobimune", "feather_positions"));

		// Jobaku
		copyIfAbsent(nbt, "jobakuPegCount", JobakuNbtKeys.PEG_COUNT);
		// The Jobaku caster-side keys move here, while the target-side keys live on entity tags
		// and are handled by migrateJobakuTargetEntityNbt.
		copyIfAbsent(nbt, "jobakuActive", JobakuNbtKeys.ACTIVE);
		copyIfAbsent(nbt, "jobakuActivationTime", JobakuNbtKeys.ACTIVATION_TIME);
		copyIfAbsent(nbt, "jobakuTrappedEntities", JobakuNbtKeys.TRAPPED_ENTITIES);
		// Legacy pegs were numbered 0 to 3, so four iterations cover them: i = 2 reads
		// jobakuPeg2X, jobakuPeg2Y, jobakuPeg2Z and jobakuPeg2HP. Any legacy peg index above 3 is
		// not moved.
		for (int i = 0; i < 4; i++) {
			copyIfAbsent(nbt, "jobakuPeg" + i + "X", JobakuNbtKeys.pegX(i));
			copyIfAbsent(nbt, "jobakuPeg" + i + "Y", JobakuNbtKeys.pegY(i));
			copyIfAbsent(nbt, "jobakuPeg" + i + "Z", JobakuNbtKeys.pegZ(i));
			copyIfAbsent(nbt, "jobakuPeg" + i + "HP", JobakuNbtKeys.pegHp(i));
		}

		// Yellow Chains
		copyIfAbsent(nbt, "yellowChainsBoundEntities", YellowChainsNbtKeys.BOUND_ENTITIES);
		copyIfAbsent(nbt, "yellowChainsActive", YellowChainsNbtKeys.ACTIVE);
		copyIfAbsent(nbt, "yellowChainsActivationTime", YellowChainsNbtKeys.ACTIVATION_TIME);

		// Magatsumi
		copyIfAbsent(nbt, "magatsumiDragonflyEndTick", SorceryNbtKeys.MAGATSUMI_DRAGONFLY_END_TICK);
	}

	/**
	 * v4 moves the Shiba Teleportation mass-teleport and return-mark keys to state names.
	 */
	private static void migrateV4(Player player, CompoundTag nbt) {
		// Shiba Teleportation - Large Scale Teleport
		copyIfAbsent(nbt, "shiba_mass_teleport_active", SorceryNbtKeys.state("ShibaTeleportation", "mass_teleport_active"));
		copyIfAbsent(nbt, "shiba_return_mark_pos", SorceryNbtKeys.state("ShibaTeleportation", "return_mark_pos"));
		// The return mark's position and dimension are moved as separate keys and may migrate
		// independently.
		copyIfAbsent(nbt, "shiba_return_mark_dim", SorceryNbtKeys.state("ShibaTeleportation", "return_mark_dim"));
		copyIfAbsent(nbt, "shiba_marked_entity_uuid", SorceryNbtKeys.state("ShibaTeleportation", "marked_entity_uuid"));
	}

	/**
	 * v5 moves Flame Bone dash keys to constants defined on FlameBoneSorcery.
	 */
	private static void migrateV5(Player player, CompoundTag nbt) {
		// Flame Bone Dash
		copyIfAbsent(nbt, "isFlameDashing", FlameBoneSorcery.FLAME_DASHING_KEY);
		copyIfAbsent(nbt, "flameDashTimer", FlameBoneSorcery.FLAME_DASH_TIMER_KEY);
		copyIfAbsent(nbt, "flameDashRadius", FlameBoneSorcery.FLAME_DASH_RADIUS_KEY);
		copyIfAbsent(nbt, "flameDashDamage", FlameBoneSorcery.FLAME_DASH_DAMAGE_KEY);
	}

	/**
	 * v6 moves cooldown and buff end keys for several sorceries to constants on their sorcery
	 * classes.
	 */
	private static void migrateV6(Player player, CompoundTag nbt) {
		// Coin Sorcery
		copyIfAbsent(nbt, "coin_utility_cooldown", CoinSorcery.UTILITY_COOLDOWN_END_KEY);
		copyIfAbsent(nbt, "coin_special_cooldown", CoinSorcery.SPECIAL_COOLDOWN_END_KEY);
		copyIfAbsent(nbt, "coin_utility_buff_end", CoinSorcery.UTILITY_BUFF_END_KEY);
		copyIfAbsent(nbt, "coin_special_buff_end", CoinSorcery.SPECIAL_BUFF_END_KEY);

		// Enten Shred
		copyIfAbsent(nbt, "shredEndX", EntenSorcery.SHRED_END_X_KEY);
		copyIfAbsent(nbt, "shredEndY", EntenSorcery.SHRED_END_Y_KEY);
		copyIfAbsent(nbt, "shredEndZ", EntenSorcery.SHRED_END_Z_KEY);
		copyIfAbsent(nbt, "shredEndTime", EntenSorcery.SHRED_END_TICK_KEY);
		copyIfAbsent(nbt, "shredRecoveryEnd", EntenSorcery.SHRED_RECOVERY_END_TICK_KEY);

		// Gansui
		copyIfAbsent(nbt, "gansuiChargeStart", GansuiSorcery.CHARGE_START_TICK_KEY);
		// gansuiPlatformActive is copied to GansuiSorcery.PLATFORM_ACTIVE_KEY here, and v8 copies
		// the same legacy key to GansuiNbtKeys.PLATFORM_ACTIVE. If both constants name the same
		// key, the v8 copy is skipped because that key already holds this value.
		copyIfAbsent(nbt, "gansuiPlatformActive", GansuiSorcery.PLATFORM_ACTIVE_KEY);

		// Twilight Wave
		copyIfAbsent(nbt, "twilightWaveCharging", TwilightWaveSorcery.CHARGING_KEY);
		copyIfAbsent(nbt, "twilightFullyCharged", TwilightWaveSorcery.FULLY_CHARGED_KEY);
		// The legacy name isGeneratingHeat has no sorcery prefix; it is matched exactly.
		copyIfAbsent(nbt, "isGeneratingHeat", TwilightWaveSorcery.GENERATING_HEAT_KEY);

		// Isou / Storehouse
		copyIfAbsent(nbt, "isWallSlappable", SorceryNbtKeys.ISOU_WALL_SLAPPABLE);
		copyIfAbsent(nbt, "wallSlamCheckUntilTick", SorceryNbtKeys.ISOU_WALL_SLAM_CHECK_UNTIL_TICK);
		// The last projection goes to a state key named last_projection_uuid.
		copyIfAbsent(nbt, "storehouse_last_projection", SorceryNbtKeys.state("Storehouse", "last_projection_uuid"));
	}

	/**
	 * v7 moves Enten Aka fish, combat timer, Flame Bone jump, Isou, Magatsumi and faction keys.
	 */
	private static void migrateV7(Player player, CompoundTag nbt) {
		// Enten Aka Fish
		copyIfAbsent(nbt, "akaFishUUID", SorceryNbtKeys.ENTEN_AKA_FISH_UUID);

		// Combat
		copyIfAbsent(nbt, "heavyAttackCooldownUntilTick", "kbc_combat_heavy_attack_cooldown_until");
		copyIfAbsent(nbt, "parryAttemptCooldownUntilTick", "kbc_combat_parry_attempt_cooldown_until");
		copyIfAbsent(nbt, "parryWindowUntilTick", "kbc_combat_parry_window_until");
		// dodgeCharges is copied again in v13 to the same target; there the copy is skipped
		// whenever this one already ran.
		copyIfAbsent(nbt, "dodgeCharges", "kbc_combat_dodge_charges");
		copyIfAbsent(nbt, "dodgeChargesInitialized", "kbc_combat_dodge_charges_initialized");
		copyIfAbsent(nbt, "parryStunnedUntilTick", "kbc_combat_parry_stunned_until");

		// Flame Bone Jump
		copyIfAbsent(nbt, "isWaitingForFlameJumpLanding", FlameBoneSorcery.SECONDARY_JUMP_WAITING_FOR_LANDING_KEY);
		copyIfAbsent(nbt, "flameJumpRadius", FlameBoneSorcery.SECONDARY_JUMP_RADIUS_KEY);
		copyIfAbsent(nbt, "flameJumpDamage", FlameBoneSorcery.SECONDARY_JUMP_DAMAGE_KEY);
		copyIfAbsent(nbt, "flameSlamEffectTicks", FlameBoneSorcery.SECONDARY_SLAM_EFFECT_TICKS_KEY);
		copyIfAbsent(nbt, "flameSlamRadius", FlameBoneSorcery.SECONDARY_SLAM_RADIUS_KEY);
		copyIfAbsent(nbt, "flameSlamX", FlameBoneSorcery.SECONDARY_SLAM_X_KEY);
		copyIfAbsent(nbt, "flameSlamY", FlameBoneSorcery.SECONDARY_SLAM_Y_KEY);
		copyIfAbsent(nbt, "flameSlamZ", FlameBoneSorcery.SECONDARY_SLAM_Z_KEY);

		// Isou
		copyIfAbsent(nbt, "isouFullyCharged", IsouSorcery.FULLY_CHARGED_KEY);

		// Magatsumi
		copyIfAbsent(nbt, "magatsumiCentipedeEnhanced", SorceryNbtKeys.state("Magatsumi", "centipede_enhanced"));
		
		// Fraction
		copyIfAbsent(nbt, "Fraction", "kbc_entity_fraction");
	}

	/**
	 * v8 is the largest step: Gansui, Kumeyuri, Storehouse and LightningMenace player state.
	 */
	private static void migrateV8(Player player, CompoundTag nbt) {
		// Gansui - Player State
		copyIfAbsent(nbt, "gansuiEarthPillarData", GansuiNbtKeys.EARTH_PILLAR_DATA);
		copyIfAbsent(nbt, "gansuiWallBuilding", GansuiNbtKeys.WALL_BUILDING);
		copyIfAbsent(nbt, "gansuiWallProgress", GansuiNbtKeys.WALL_PROGRESS);
		copyIfAbsent(nbt, "gansuiWallCenterX", GansuiNbtKeys.WALL_CENTER_X);
		copyIfAbsent(nbt, "gansuiWallCenterY", GansuiNbtKeys.WALL_CENTER_Y);
		copyIfAbsent(nbt, "gansuiWallCenterZ", GansuiNbtKeys.WALL_CENTER_Z);
		copyIfAbsent(nbt, "gansuiWallYaw", GansuiNbtKeys.WALL_YAW);
		copyIfAbsent(nbt, "gansuiWallSourceBlocks", GansuiNbtKeys.WALL_SOURCE_BLOCKS);
		copyIfAbsent(nbt, "gansuiWallStartTime", GansuiNbtKeys.WALL_START_TIME);
		// The legacy total chunk count is both moved here and read below to drive the per-chunk
		// loop.
		copyIfAbsent(nbt, "gansuiTotalChunks", GansuiNbtKeys.TOTAL_CHUNKS);
		copyIfAbsent(nbt, "gansuiCurrentChunk", GansuiNbtKeys.CURRENT_CHUNK);
		copyIfAbsent(nbt, "gansuiProcessPhase", GansuiNbtKeys.PROCESS_PHASE);
		copyIfAbsent(nbt, "gansuiProcessOffset", GansuiNbtKeys.PROCESS_OFFSET);
		copyIfAbsent(nbt, "gansuiLiftHeight", GansuiNbtKeys.LIFT_HEIGHT);
		copyIfAbsent(nbt, "gansuiEntitiesToTeleport", GansuiNbtKeys.ENTITIES_TO_TELEPORT);
		copyIfAbsent(nbt, "gansuiPlatformBlocks", GansuiNbtKeys.PLATFORM_BLOCKS);
		copyIfAbsent(nbt, "gansuiPlatformStartTime", GansuiNbtKeys.PLATFORM_START_TIME);
		copyIfAbsent(nbt, "gansuiPlatformCenterX", GansuiNbtKeys.PLATFORM_CENTER_X);
		copyIfAbsent(nbt, "gansuiPlatformCenterY", GansuiNbtKeys.PLATFORM_CENTER_Y);
		copyIfAbsent(nbt, "gansuiPlatformCenterZ", GansuiNbtKeys.PLATFORM_CENTER_Z);
		copyIfAbsent(nbt, "gansuiPlatformRadius", GansuiNbtKeys.PLATFORM_RADIUS);
		copyIfAbsent(nbt, "gansuiPlatformProcessing", GansuiNbtKeys.PLATFORM_PROCESSING);
		copyIfAbsent(nbt, "gansuiPlatformActive", GansuiNbtKeys.PLATFORM_ACTIVE);
		copyIfAbsent(nbt, "gansui_special_cooldown", GansuiNbtKeys.SPECIAL_COOLDOWN);
		copyIfAbsent(nbt, "gansuiBlocksToDropQueue", GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE);
		copyIfAbsent(nbt, "gansuiDropOffset", GansuiNbtKeys.DROP_OFFSET);
		copyIfAbsent(nbt, "gansuiDropStartTime", GansuiNbtKeys.DROP_START_TIME);
		copyIfAbsent(nbt, "gansuiBoulderChargeStart", GansuiNbtKeys.BOULDER_CHARGE_START);
		copyIfAbsent(nbt, "gansuiBoulderProjectile", GansuiNbtKeys.BOULDER_PROJECTILE);
		copyIfAbsent(nbt, "gansuiShockwaveX", GansuiNbtKeys.SHOCKWAVE_X);
		copyIfAbsent(nbt, "gansuiShockwaveY", GansuiNbtKeys.SHOCKWAVE_Y);
		copyIfAbsent(nbt, "gansuiShockwaveZ", GansuiNbtKeys.SHOCKWAVE_Z);
		copyIfAbsent(nbt, "gansuiShockwaveCurrentRadius", GansuiNbtKeys.SHOCKWAVE_CURRENT_RADIUS);
		copyIfAbsent(nbt, "gansuiShockwaveStartTick", GansuiNbtKeys.SHOCKWAVE_START_TICK);
		copyIfAbsent(nbt, "gansuiShockwaveOwner", GansuiNbtKeys.SHOCKWAVE_OWNER);
		copyIfAbsent(nbt, "gansuiBlocksToProcess", GansuiNbtKeys.BLOCKS_TO_PROCESS);
		copyIfAbsent(nbt, "gansuiLiftedBlocks", GansuiNbtKeys.LIFTED_BLOCKS);
		copyIfAbsent(nbt, "gansuiBlocksRemoved", GansuiNbtKeys.BLOCKS_REMOVED);
		copyIfAbsent(nbt, "gansuiWallBlocks", GansuiNbtKeys.WALL_BLOCKS);
		copyIfAbsent(nbt, "gansuiWallIndex", GansuiNbtKeys.WALL_INDEX);
		copyIfAbsent(nbt, "gansuiWallDuration", GansuiNbtKeys.WALL_DURATION);
		copyIfAbsent(nbt, "gansuiPillarActive", GansuiNbtKeys.PILLAR_ACTIVE);
		copyIfAbsent(nbt, "gansuiPillarTarget", GansuiNbtKeys.PILLAR_TARGET);
		copyIfAbsent(nbt, "gansuiPillarBlocks", GansuiNbtKeys.PILLAR_BLOCKS);
		copyIfAbsent(nbt, "gansuiPillarBaseX", GansuiNbtKeys.PILLAR_BASE_X);
		copyIfAbsent(nbt, "gansuiPillarBaseY", GansuiNbtKeys.PILLAR_BASE_Y);
		copyIfAbsent(nbt, "gansuiPillarBaseZ", GansuiNbtKeys.PILLAR_BASE_Z);
		copyIfAbsent(nbt, "gansuiPillarCurrentHeight", GansuiNbtKeys.PILLAR_CURRENT_HEIGHT);
		copyIfAbsent(nbt, "gansuiPillarMaxHeight", GansuiNbtKeys.PILLAR_MAX_HEIGHT);
		copyIfAbsent(nbt, "gansuiPillarOwnerUUID", GansuiNbtKeys.PILLAR_OWNER_UUID);
		copyIfAbsent(nbt, "gansuiPillarTargetUUID", GansuiNbtKeys.PILLAR_TARGET_UUID);
		copyIfAbsent(nbt, "gansuiPlatformDuration", GansuiNbtKeys.PLATFORM_DURATION);
		copyIfAbsent(nbt, "gansuiShockwaveIndex", GansuiNbtKeys.SHOCKWAVE_INDEX);

		// Chunked block queues, one pair per legacy chunk
		int totalLegacyChunks = nbt.getInt("gansuiTotalChunks");
		// The count is read from the legacy key, not the new one, so a player with only the new
		// count key set moves no chunk queues. A missing or non-numeric value gives 0 and the loop
		// is skipped. A count of 3 moves chunks 0, 1 and 2 for both queues.
		if (totalLegacyChunks > 0) {
			for (int i = 0; i < totalLegacyChunks; i++) {
				// Both the legacy and the new chunk names come from GansuiNbtKeys helpers keyed by
				// index.
				copyIfAbsent(nbt, GansuiNbtKeys.legacyBlocksToProcessChunk(i), GansuiNbtKeys.blocksToProcessChunk(i));
				copyIfAbsent(nbt, GansuiNbtKeys.legacyBlocksToLiftChunk(i), GansuiNbtKeys.blocksToLiftChunk(i));
			}
		}
		
		// Kumeyuri
		copyIfAbsent(nbt, "Kumeyuri_isManipulating", KumeyuriNbtKeys.IS_MANIPULATING);
		copyIfAbsent(nbt, "Kumeyuri_manipulatedBlocks", KumeyuriNbtKeys.MANIPULATED_BLOCKS);
		copyIfAbsent(nbt, "Kumeyuri_attackingEntity", KumeyuriNbtKeys.ATTACK_ENTITY);
		copyIfAbsent(nbt, "Kumeyuri_attackDuration", KumeyuriNbtKeys.ATTACK_DURATION);
		copyIfAbsent(nbt, "Kumeyuri_wallBuilding", KumeyuriNbtKeys.WALL_BUILDING);

		// Kumeyuri - Destruction
		copyIfAbsent(nbt, "Kumeyuri_destructionActive", KumeyuriNbtKeys.DESTRUCTION_ACTIVE);
		copyIfAbsent(nbt, "Kumeyuri_destructionTimer", KumeyuriNbtKeys.DESTRUCTION_TIMER);
		copyIfAbsent(nbt, "Kumeyuri_destructionWave", KumeyuriNbtKeys.DESTRUCTION_WAVE);
		copyIfAbsent(nbt, "Kumeyuri_destructionMaxWaves", KumeyuriNbtKeys.DESTRUCTION_MAX_WAVES);

		// Kumeyuri - Decoy
		copyIfAbsent(nbt, "Kumeyuri_decoyActiveUntil", KumeyuriNbtKeys.DECOY_ACTIVE_UNTIL);
		// v11 copies the decoy-death and illusion legacy keys again to the Curtain Call names.
		copyIfAbsent(nbt, "Kumeyuri_decoyDeath", KumeyuriNbtKeys.DECOY_DEATH);

		// Kumeyuri - Illusion
		copyIfAbsent(nbt, "Kumeyuri_illusionActive", KumeyuriNbtKeys.ILLUSION_ACTIVE);
		copyIfAbsent(nbt, "Kumeyuri_illusionTargets", KumeyuriNbtKeys.ILLUSION_TARGETS);
		
		// Lowercase snake-case legacy Kumeyuri keys.
		copyIfAbsent(nbt, "kumeyuri_wall_center_x", KumeyuriNbtKeys.WALL_CENTER_X);
		copyIfAbsent(nbt, "kumeyuri_wall_center_y", KumeyuriNbtKeys.WALL_CENTER_Y);
		copyIfAbsent(nbt, "kumeyuri_wall_center_z", KumeyuriNbtKeys.WALL_CENTER_Z);
		copyIfAbsent(nbt, "kumeyuri_wall_progress", KumeyuriNbtKeys.WALL_PROGRESS);
		copyIfAbsent(nbt, "kumeyuri_press_time", KumeyuriNbtKeys.PRESS_TIME);
		copyIfAbsent(nbt, "kumeyuri_floating_entities", KumeyuriNbtKeys.FLOATING_ENTITIES);
		copyIfAbsent(nbt, "kumeyuri_destruction_intensity", KumeyuriNbtKeys.DESTRUCTION_INTENSITY);
		copyIfAbsent(nbt, "kumeyuri_destruction_start", KumeyuriNbtKeys.DESTRUCTION_START);

		// Kumeyuri - Illusion
		copyIfAbsent(nbt, "kumeyuri_illusion_end", KumeyuriNbtKeys.ILLUSION_END);
		copyIfAbsent(nbt, "kumeyuri_last_illusion_tick", KumeyuriNbtKeys.LAST_ILLUSION_TICK);

		// Kumeyuri - Gravity Chaos
		copyIfAbsent(nbt, "kumeyuri_gravity_chaos_active", KumeyuriNbtKeys.GRAVITY_CHAOS_ACTIVE);
		copyIfAbsent(nbt, "kumeyuri_gravity_chaos_end", KumeyuriNbtKeys.GRAVITY_CHAOS_END);
		copyIfAbsent(nbt, "kumeyuri_gravity_caster", KumeyuriNbtKeys.GRAVITY_CASTER);

		// Kumeyuri - Doppler Tunnel
		copyIfAbsent(nbt, "kumeyuri_doppler_tunnel_active", KumeyuriNbtKeys.DOPPLER_TUNNEL_ACTIVE);
		copyIfAbsent(nbt, "kumeyuri_doppler_tunnel_end", KumeyuriNbtKeys.DOPPLER_TUNNEL_END);
		copyIfAbsent(nbt, "kumeyuri_doppler_tunnel_caster", KumeyuriNbtKeys.DOPPLER_TUNNEL_CASTER);
		copyIfAbsent(nbt, "kumeyuri_tunnel_center_x", KumeyuriNbtKeys.TUNNEL_CENTER_X);
		copyIfAbsent(nbt, "kumeyuri_tunnel_center_z", KumeyuriNbtKeys.TUNNEL_CENTER_Z);
		copyIfAbsent(nbt, "kumeyuri_tunnel_top", KumeyuriNbtKeys.TUNNEL_TOP);
		copyIfAbsent(nbt, "kumeyuri_tunnel_bottom", KumeyuriNbtKeys.TUNNEL_BOTTOM);
		copyIfAbsent(nbt, "kumeyuri_original_positions", KumeyuriNbtKeys.ORIGINAL_POSITIONS);

		// Kumeyuri - Mirror World
		copyIfAbsent(nbt, "kumeyuri_mirror_world_active", KumeyuriNbtKeys.MIRROR_WORLD_ACTIVE);
		copyIfAbsent(nbt, "kumeyuri_mirror_world_end", KumeyuriNbtKeys.MIRROR_WORLD_END);
		copyIfAbsent(nbt, "kumeyuri_mirror_world_caster", KumeyuriNbtKeys.MIRROR_WORLD_CASTER);
		copyIfAbsent(nbt, "kumeyuri_mirror_blocks_count", KumeyuriNbtKeys.MIRROR_BLOCKS_COUNT);
		copyIfAbsent(nbt, "kumeyuri_floating_clouds_count", KumeyuriNbtKeys.FLOATING_CLOUDS_COUNT);
		copyIfAbsent(nbt, "kumeyuri_mirror_original_positions", KumeyuriNbtKeys.MIRROR_ORIGINAL_POSITIONS);

		// Storehouse
		copyIfAbsent(nbt, "storehouse_registered_items", StorehouseNbtKeys.REGISTERED_ITEMS);
		copyIfAbsent(nbt, "storehouse_registered_entities", StorehouseNbtKeys.REGISTERED_ENTITIES);
		copyIfAbsent(nbt, "storehouse_registered_blocks", StorehouseNbtKeys.REGISTERED_BLOCKS);
		copyIfAbsent(nbt, "storehouse_island_pos", StorehouseNbtKeys.ISLAND_POS);
		copyIfAbsent(nbt, "storehouse_last_accessed", StorehouseNbtKeys.LAST_ACCESSED);
		copyIfAbsent(nbt, "storehouse_subspace_manipulation", StorehouseNbtKeys.SUBSPACE_MANIPULATION);
		copyIfAbsent(nbt, "storehouse_return_x", StorehouseNbtKeys.RETURN_X);
		copyIfAbsent(nbt, "storehouse_return_y", StorehouseNbtKeys.RETURN_Y);
		copyIfAbsent(nbt, "storehouse_return_z", StorehouseNbtKeys.RETURN_Z);
		copyIfAbsent(nbt, "storehouse_return_dim", StorehouseNbtKeys.RETURN_DIM);

		// LightningMenace
		String lightningMenaceId = "LightningMenace";
		// Every LightningMenace target is a state key under the one id string above, so changing
		// that string changes every target below.
		copyIfAbsent(nbt, "lightningmenace_secondary_dash_active", SorceryNbtKeys.state(lightningMenaceId, "secondary_dash_active"));
		copyIfAbsent(nbt, "lightningmenace_secondary_dash_start_tick", SorceryNbtKeys.state(lightningMenaceId, "secondary_dash_start_tick"));
		copyIfAbsent(nbt, "lightningmenace_secondary_grabbed_entities", SorceryNbtKeys.state(lightningMenaceId, "secondary_grabbed_entities"));
		copyIfAbsent(nbt, "lightningmenace_secondary_dash_direction_x", SorceryNbtKeys.state(lightningMenaceId, "secondary_dash_direction_x"));
		copyIfAbsent(nbt, "lightningmenace_secondary_dash_direction_y", SorceryNbtKeys.state(lightningMenaceId, "secondary_dash_direction_y"));
		copyIfAbsent(nbt, "lightningmenace_secondary_dash_direction_z", SorceryNbtKeys.state(lightningMenaceId, "secondary_dash_direction_z"));
		copyIfAbsent(nbt, "lightningmenace_secondary_dash_speed", SorceryNbtKeys.state(lightningMenaceId, "secondary_dash_speed"));
		copyIfAbsent(nbt, "lightningmenace_secondary_charge_progress", SorceryNbtKeys.state(lightningMenaceId, "secondary_charge_progress"));
		copyIfAbsent(nbt, "lightningmenace_supportive1_dash_active", SorceryNbtKeys.state(lightningMenaceId, "supportive1_dash_active"));
		copyIfAbsent(nbt, "lightningmenace_supportive1_dash_start_tick", SorceryNbtKeys.state(lightningMenaceId, "supportive1_dash_start_tick"));
		copyIfAbsent(nbt, "lightningmenace_supportive1_hit_entities", SorceryNbtKeys.state(lightningMenaceId, "supportive1_hit_entities"));
	}
	/**
	 * v9 moves Airborne Spikes, CloudGouger and Murasama state to SorceryNbtKeys.state names.
	 */
	private static void migrateV9(Player player, CompoundTag nbt) {
		// Airborne Spikes
		copyIfAbsent(nbt, "airborneSpikesSecondarySpikes", SorceryNbtKeys.state("AirborneSpikes", "secondary_spikes"));
		copyIfAbsent(nbt, "airborneSpikesSecondaryFiringActive", SorceryNbtKeys.state("AirborneSpikes", "secondary_firing_active"));
		copyIfAbsent(nbt, "airborneSpikesSecondaryFiringIndex", SorceryNbtKeys.state("AirborneSpikes", "secondary_firing_index"));
		copyIfAbsent(nbt, "airborneSpikesSecondaryLastFireTick", SorceryNbtKeys.state("AirborneSpikes", "secondary_last_fire_tick"));
		// The look vector is stored as three separate axis keys.
		copyIfAbsent(nbt, "airborneSpikesSecondaryLookVecX", SorceryNbtKeys.state("AirborneSpikes", "secondary_look_vec_x"));
		copyIfAbsent(nbt, "airborneSpikesSecondaryLookVecY", SorceryNbtKeys.state("AirborneSpikes", "secondary_look_vec_y"));
		copyIfAbsent(nbt, "airborneSpikesSecondaryLookVecZ", SorceryNbtKeys.state("AirborneSpikes", "secondary_look_vec_z"));

		// CloudGouger
		copyIfAbsent(nbt, "cloudgouger_fog_active", SorceryNbtKeys.state("CloudGouger", "fog_active"));
		copyIfAbsent(nbt, "cloudgouger_fog_center_x", SorceryNbtKeys.state("CloudGouger", "fog_center_x"));
		copyIfAbsent(nbt, "cloudgouger_fog_center_y", SorceryNbtKeys.state("CloudGouger", "fog_center_y"));
		copyIfAbsent(nbt, "cloudgouger_fog_center_z", SorceryNbtKeys.state("CloudGouger", "fog_center_z"));
		copyIfAbsent(nbt, "cloudgouger_fog_end_tick", SorceryNbtKeys.state("CloudGouger", "fog_end_tick"));
		copyIfAbsent(nbt, "cloudgouger_thunder_dash_active", SorceryNbtKeys.state("CloudGouger", "thunder_dash_active"));
		copyIfAbsent(nbt, "cloudgouger_thunder_dash_last_damage", SorceryNbtKeys.state("CloudGouger", "thunder_dash_last_damage"));
		// Two CloudGouger legacy keys start with a capital C, unlike the others; legacy names are
		// matched exactly.
		copyIfAbsent(nbt, "CloudGouger_mist_active", SorceryNbtKeys.state("CloudGouger", "mist_active"));
		copyIfAbsent(nbt, "CloudGouger_kou_synergy", SorceryNbtKeys.state("CloudGouger", "kou_synergy"));

		// Murasama
		copyIfAbsent(nbt, "Murasama_taunt_active", SorceryNbtKeys.state("Murasama", "taunt_active"));
		copyIfAbsent(nbt, "Murasama_taunt_end_tick", SorceryNbtKeys.state("Murasama", "taunt_end_tick"));
		copyIfAbsent(nbt, "Murasama_slashes_pending", SorceryNbtKeys.state("Murasama", "slashes_pending"));
		copyIfAbsent(nbt, "Murasama_slash_timer", SorceryNbtKeys.state("Murasama", "slash_timer"));
		copyIfAbsent(nbt, "Murasama_secondary_flurry_ticks", SorceryNbtKeys.state("Murasama", "secondary_flurry_ticks"));
		copyIfAbsent(nbt, "Murasama_secondary_flurry_target_id", SorceryNbtKeys.state("Murasama", "secondary_flurry_target_id"));
		copyIfAbsent(nbt, "Murasama_dash_active", SorceryNbtKeys.state("Murasama", "dash_active"));
		copyIfAbsent(nbt, "Murasama_dash_slashes_left", SorceryNbtKeys.state("Murasama", "dash_slashes_left"));
		copyIfAbsent(nbt, "Murasama_dash_slash_timer", SorceryNbtKeys.state("Murasama", "dash_slash_timer"));
		copyIfAbsent(nbt, "Murasama_projectile_active", SorceryNbtKeys.state("Murasama", "projectile_active"));
		copyIfAbsent(nbt, "Murasama_projectile_distance", SorceryNbtKeys.state("Murasama", "projectile_distance"));
		copyIfAbsent(nbt, "Murasama_projectile_max_distance", SorceryNbtKeys.state("Murasama", "projectile_max_distance"));
		copyIfAbsent(nbt, "Murasama_projectile_target", SorceryNbtKeys.state("Murasama", "projectile_target"));
		// Positions and directions have no per-axis state name, so _x, _y or _z is appended to the
		// base name from state. For example, the projectile_pos base followed by _x.
		copyIfAbsent(nbt, "Murasama_projectile_pos_x", SorceryNbtKeys.state("Murasama", "projectile_pos") + "_x");
		copyIfAbsent(nbt, "Murasama_projectile_pos_y", SorceryNbtKeys.state("Murasama", "projectile_pos") + "_y");
		copyIfAbsent(nbt, "Murasama_projectile_pos_z", SorceryNbtKeys.state("Murasama", "projectile_pos") + "_z");
		copyIfAbsent(nbt, "Murasama_projectile_dir_x", SorceryNbtKeys.state("Murasama", "projectile_dir") + "_x");
		copyIfAbsent(nbt, "Murasama_projectile_dir_y", SorceryNbtKeys.state("Murasama", "projectile_dir") + "_y");
		copyIfAbsent(nbt, "Murasama_projectile_dir_z", SorceryNbtKeys.state("Murasama", "projectile_dir") + "_z");
		copyIfAbsent(nbt, "Murasama_blender_end_tick", SorceryNbtKeys.state("Murasama", "blender_end_tick"));
	}

	/**
	 * v10 repeats the v3 and v9 CloudGouger copies. For players who ran those steps, each target
	 * already exists and is skipped. It only acts where a target is still empty and its legacy key
	 * is present.
	 */
	private static void migrateV10(Player player, CompoundTag nbt) {
		copyIfAbsent(nbt, "cloudgouger_thunder_charges", CloudGougerConfig.THUNDER_CHARGES_KEY);
		copyIfAbsent(nbt, "cloudgouger_thunder_last_use", CloudGougerConfig.THUNDER_LAST_USE_KEY);
		copyIfAbsent(nbt, "cloudgouger_primary_charges_consumed", CloudGougerConfig.PRIMARY_CHARGES_CONSUMED_KEY);
		copyIfAbsent(nbt, "cloudgouger_secondary_charges_consumed", CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY);
		copyIfAbsent(nbt, "cloudgouger_last_regen_cycle", CloudGougerConfig.LAST_REGEN_CYCLE_KEY);
		copyIfAbsent(nbt, "cloudgouger_fog_active", SorceryNbtKeys.state("CloudGouger", "fog_active"));
		copyIfAbsent(nbt, "cloudgouger_fog_center_x", SorceryNbtKeys.state("CloudGouger", "fog_center_x"));
		copyIfAbsent(nbt, "cloudgouger_fog_center_y", SorceryNbtKeys.state("CloudGouger", "fog_center_y"));
		copyIfAbsent(nbt, "cloudgouger_fog_center_z", SorceryNbtKeys.state("CloudGouger", "fog_center_z"));
		copyIfAbsent(nbt, "cloudgouger_fog_end_tick", SorceryNbtKeys.state("CloudGouger", "fog_end_tick"));
		copyIfAbsent(nbt, "cloudgouger_thunder_dash_active", SorceryNbtKeys.state("CloudGouger", "thunder_dash_active"));
		copyIfAbsent(nbt, "cloudgouger_thunder_dash_last_damage", SorceryNbtKeys.state("CloudGouger", "thunder_dash_last_damage"));
		copyIfAbsent(nbt, "CloudGouger_mist_active", SorceryNbtKeys.state("CloudGouger", "mist_active"));
		copyIfAbsent(nbt, "CloudGouger_kou_synergy", SorceryNbtKeys.state("CloudGouger", "kou_synergy"));
	}

	/**
	 * v11 reads the same legacy Kumeyuri decoy and illusion keys as v8. DECOY_ACTIVE_UNTIL was
	 * already a v8 target, so that line only acts if the target is still empty.
	 */
	private static void migrateV11(Player player, CompoundTag nbt) {
		// Kumeyuri - old Decoy/Illusion keys move to Curtain Call keys
		copyIfAbsent(nbt, "Kumeyuri_decoyActiveUntil", KumeyuriNbtKeys.DECOY_ACTIVE_UNTIL);
		// One legacy value can feed two new keys. Kumeyuri_decoyDeath went to DECOY_DEATH in v8
		// and goes to CURTAIN_CALL_STAGED_DEATH here; it is still there to read because
		// copyIfAbsent does not remove it.
		copyIfAbsent(nbt, "Kumeyuri_decoyDeath", KumeyuriNbtKeys.CURTAIN_CALL_STAGED_DEATH);
		copyIfAbsent(nbt, "Kumeyuri_illusionActive", KumeyuriNbtKeys.CURTAIN_CALL_SCENE_ACTIVE);
		copyIfAbsent(nbt, "kumeyuri_illusion_end", KumeyuriNbtKeys.CURTAIN_CALL_SCENE_END);
	}

	/**
	 * A player stamped at 11 passes through here on the way to v13 and v14.
	 */
	private static void migrateV12(Player player, CompoundTag nbt) {
		// Version bump only; no keys move.
	}

	/**
	 * v13 moves combat hit and impact keys to fixed kbc_combat_ names.
	 */
	private static void migrateV13(Player player, CompoundTag nbt) {
		copyIfAbsent(nbt, "lastAttackTick", "kbc_combat_last_attack_tick");
		copyIfAbsent(nbt, "impact_force", "kbc_combat_impact_force");
		copyIfAbsent(nbt, "impact_attacker_id", "kbc_combat_impact_attacker_id");
		// impact_timer lands under a name ending active_until_tick; the value is copied unchanged,
		// with no conversion from its legacy form.
		copyIfAbsent(nbt, "impact_timer", "kbc_combat_impact_active_until_tick");
		copyIfAbsent(nbt, "dodgeCharges", "kbc_combat_dodge_charges");
	}

	/**
	 * v14 deletes rather than copies: the listed keys are removed from the player tag with no copy
	 * kept, and absent keys are ignored by remove.
	 */
	private static void migrateV14(Player player, CompoundTag nbt) {
		// Drop stored Pine Tree vein/traverse state
		nbt.remove(PineTreeNbtKeys.VEIN_ACTIVE);
		nbt.remove(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK);
		nbt.remove(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK);
		nbt.remove(PineTreeNbtKeys.VEIN_ROUTE_ID);
		nbt.remove(PineTreeNbtKeys.VEIN_FRONTIER);
		nbt.remove(PineTreeNbtKeys.VEIN_NODES);
		nbt.remove(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK);
		nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X);
		nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z);
		nbt.remove(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z);
		// The toggled flag for PineTree in slot SUPPORTIVE_2 goes as well; it is the only key here
		// not taken from PineTreeNbtKeys.
		nbt.remove(SorceryNbtKeys.toggled("PineTree", AbilitySlot.SUPPORTIVE_2));
	}

	/**
	 * Copies one value from legacyKey to newKey and returns without change in three cases: the
	 * names are equal, newKey already holds any value, or legacyKey is missing. The current value
	 * always wins over the legacy one. With legacy 3 and new absent, new becomes 3; with legacy 3
	 * and new 5, new stays 5. The legacy entry is left in place.
	 */
	private static void copyIfAbsent(CompoundTag nbt, String legacyKey, String newKey) {
		// Equal names leave nothing to move.
		if (legacyKey.equals(newKey))
			return;
		// contains matches a key of any tag type, so an existing new key of an unexpected type
		// still blocks the copy.
		if (nbt.contains(newKey))
			return;
		if (!nbt.contains(legacyKey))
			return;
		Tag tag = nbt.get(legacyKey);
		if (tag == null)
			return;
		// tag.copy() stores a separate copy, so later edits under the new key do not change the
		// legacy entry.
		nbt.put(newKey, tag.copy());
	}
}
