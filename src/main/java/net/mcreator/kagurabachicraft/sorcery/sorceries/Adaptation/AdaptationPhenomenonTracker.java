/*
 * Records which sorcery phenomenon last touched an Adaptation user, and keeps timed per-entity
 * disables of phenomena, all in the entity's persistent NBT. Damage, control and mode hooks each
 * resolve a catalog phenomenon and hand it to recordPhenomenonContact. A phenomenon is found first
 * from an attack id, then from the source's recently used ability slot plus its sorcery id.
 * recordPhenomenonContact stores the id with an 80-tick expiry, asks the runtime to try a
 * taunt-turn award, and schedules a sync; getValidLastContactId reads that window back. Disables
 * are stored as expiry ticks under normalized keys and are pruned on lookup or in bulk by
 * clearExpiredDisables.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.item.CloudGougerItem;
import net.mcreator.kagurabachicraft.item.EntenItem;
import net.mcreator.kagurabachicraft.item.FlameBoneItem;
import net.mcreator.kagurabachicraft.item.KumeyuriItem;
import net.mcreator.kagurabachicraft.item.MagatsumiItem;
import net.mcreator.kagurabachicraft.item.MurasamaItem;
import net.mcreator.kagurabachicraft.item.TobimuneItem;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public final class AdaptationPhenomenonTracker {
	private AdaptationPhenomenonTracker() {
	}

	/**
	 * Does nothing unless the target has Adaptation selected; a hit that resolves to no phenomenon
	 * leaves the previously stored contact untouched.
	 */
	public static void recordDamageContact(Player target, @Nullable LivingEntity source, @Nullable String attackId) {
		if (!AdaptationRuntime.isAdaptationSelected(target)) {
			return;
		}
		AdaptationPhenomenonCatalog.Phenomenon phenomenon = resolvePhenomenon(source, attackId, target.level().getGameTime());
		if (phenomenon == null) {
			return;
		}
		recordPhenomenonContact(target, phenomenon);
	}

	public static void recordControlContact(Player target, @Nullable LivingEntity source, @Nullable String phenomenonId) {
		if (!AdaptationRuntime.isAdaptationSelected(target) || StringUtil.isNullOrEmpty(phenomenonId)) {
			return;
		}
		// An id the catalog does not know falls back to inferring the phenomenon from the source's
		// recent ability, with a null attack id because control effects carry only a phenomenon
		// id.
		AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(phenomenonId);
		if (phenomenon == null) {
			phenomenon = resolvePhenomenon(source, null, target.level().getGameTime());
		}
		if (phenomenon == null) {
			return;
		}
		recordPhenomenonContact(target, phenomenon);
	}

	public static void recordPhenomenonContact(Player target, AdaptationPhenomenonCatalog.Phenomenon phenomenon) {
		long now = target.level().getGameTime();
		CompoundTag nbt = target.getPersistentData();
		nbt.putString(AdaptationNbtKeys.LAST_CONTACT_ID, phenomenon.id());
		nbt.putString(AdaptationNbtKeys.LAST_CONTACT_SORCERY_ID, phenomenon.sourceSorceryId());
		// The contact stays valid for 80 ticks, four seconds at 20 ticks per second: a hit at tick
		// 1000 stores 1080, and getValidLastContactId still accepts tick 1080 but rejects 1081.
		nbt.putLong(AdaptationNbtKeys.LAST_CONTACT_EXPIRES_AT, now + 80L);
		AdaptationRuntime.tryAwardTauntTurn(target, phenomenon, now);
		// Scheduled last so one sync covers the contact fields written above and anything the
		// award attempt changes.
		AdaptationRuntime.scheduleSync(target);
	}

	/**
	 * Unlike recordControlContact there is no fallback to the source's recent ability, so an id
	 * missing from the catalog records nothing.
	 */
	public static void recordModeContact(Player target, String phenomenonId) {
		if (!AdaptationRuntime.isAdaptationSelected(target) || StringUtil.isNullOrEmpty(phenomenonId)) {
			return;
		}
		AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.get(phenomenonId);
		if (phenomenon != null) {
			recordPhenomenonContact(target, phenomenon);
		}
	}

	/**
	 * A catalog match on the attack id wins outright; otherwise both a non-empty sorcery id and a
	 * slot used within 80 ticks are required. Example: an NPC with npcSorceryType "Enten" that
	 * used SPECIAL at tick 950 resolves through resolveForSorcerySlot at tick 1000, but yields
	 * null at tick 1031.
	 */
	@Nullable
	public static AdaptationPhenomenonCatalog.Phenomenon resolvePhenomenon(@Nullable LivingEntity source, @Nullable String attackId, long now) {
		AdaptationPhenomenonCatalog.Phenomenon byAttack = AdaptationPhenomenonCatalog.resolveFromAttackId(attackId);
		if (byAttack != null) {
			return byAttack;
		}
		if (source == null) {
			return null;
		}
		String sorceryId = resolveSourceSorceryId(source);
		AbilitySlot slot = resolveRecentSlot(source, now);
		if (slot != null && !StringUtil.isNullOrEmpty(sorceryId)) {
			return AdaptationPhenomenonCatalog.resolveForSorcerySlot(sorceryId, slot);
		}
		return null;
	}

	/**
	 * A missing or empty LOCKED_ID is reported as null rather than as an empty string.
	 */
	@Nullable
	public static String getLockedPhenomenonId(Player player) {
		String value = player.getPersistentData().getString(AdaptationNbtKeys.LOCKED_ID);
		return StringUtil.isNullOrEmpty(value) ? null : value;
	}

	@Nullable
	public static String getValidLastContactId(Player player, long now) {
		CompoundTag nbt = player.getPersistentData();
		// With no stored expiry getLong yields 0, so any positive tick counts as expired.
		if (now > nbt.getLong(AdaptationNbtKeys.LAST_CONTACT_EXPIRES_AT)) {
			return null;
		}
		String value = nbt.getString(AdaptationNbtKeys.LAST_CONTACT_ID);
		return StringUtil.isNullOrEmpty(value) ? null : value;
	}

	/**
	 * A slot with no catalog phenomenon for this sorcery is never reported as disabled.
	 */
	public static boolean isTechniqueDisabled(Player player, String sorceryId, AbilitySlot slot, long now) {
		AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonCatalog.resolveForSorcerySlot(sorceryId, slot);
		return phenomenon != null && isPhenomenonDisabled(player, phenomenon.id(), now);
	}

	/**
	 * Lookup also prunes: a found entry whose expiry is at or before now is removed, and the whole
	 * compound is dropped once empty, so a read can write NBT.
	 */
	public static boolean isPhenomenonDisabled(LivingEntity entity, String phenomenonId, long now) {
		if (entity == null || StringUtil.isNullOrEmpty(phenomenonId)) {
			return false;
		}
		CompoundTag disabled = entity.getPersistentData().getCompound(AdaptationNbtKeys.DISABLED_PHENOMENA);
		String key = disabledKey(phenomenonId);
		// Entries not stored as longs count as not disabled and are left in place.
		if (!disabled.contains(key, Tag.TAG_LONG)) {
			return false;
		}
		long until = disabled.getLong(key);
		// Example: an entry disabled until tick 500 returns true at tick 499, and at tick 500 it
		// is removed and false is returned.
		if (until > now) {
			return true;
		}
		disabled.remove(key);
		if (disabled.isEmpty()) {
			entity.getPersistentData().remove(AdaptationNbtKeys.DISABLED_PHENOMENA);
		} else {
			entity.getPersistentData().put(AdaptationNbtKeys.DISABLED_PHENOMENA, disabled);
		}
		return false;
	}

	/**
	 * A second call for the same phenomenon overwrites the expiry instead of extending it; the
	 * compound is put back so a newly created one gets attached when none existed yet.
	 */
	public static void applyDisable(LivingEntity entity, String phenomenonId, long untilTick) {
		if (entity == null || StringUtil.isNullOrEmpty(phenomenonId)) {
			return;
		}
		CompoundTag disabled = entity.getPersistentData().getCompound(AdaptationNbtKeys.DISABLED_PHENOMENA);
		disabled.putLong(disabledKey(phenomenonId), untilTick);
		entity.getPersistentData().put(AdaptationNbtKeys.DISABLED_PHENOMENA, disabled);
	}

	public static void clearExpiredDisables(LivingEntity entity, long now) {
		CompoundTag disabled = entity.getPersistentData().getCompound(AdaptationNbtKeys.DISABLED_PHENOMENA);
		if (disabled.isEmpty()) {
			return;
		}
		// Keys are gathered first and removed in a second pass so the compound is not changed
		// while its key set is being iterated; entries that are not longs are kept.
		List<String> toRemove = new ArrayList<>();
		for (String key : disabled.getAllKeys()) {
			if (disabled.contains(key, Tag.TAG_LONG) && disabled.getLong(key) <= now) {
				toRemove.add(key);
			}
		}
		for (String key : toRemove) {
			disabled.remove(key);
		}
		if (disabled.isEmpty()) {
			entity.getPersistentData().remove(AdaptationNbtKeys.DISABLED_PHENOMENA);
		} else {
			entity.getPersistentData().put(AdaptationNbtKeys.DISABLED_PHENOMENA, disabled);
		}
	}

	/**
	 * Checks the mode flags in a fixed priority order and returns the first match, so Enten's
	 * Nishiki mode wins over its support mode and over any Tobimune, Cloud Gouger or Coin mode
	 * also set. Returns null for a null entity or when no flag is set.
	 */
	@Nullable
	public static AdaptationPhenomenonCatalog.Phenomenon resolveActiveModePhenomenon(@Nullable LivingEntity entity) {
		if (entity == null) {
			return null;
		}
		CompoundTag nbt = entity.getPersistentData();
		if (nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE)) {
			return AdaptationPhenomenonCatalog.get("enten_special_nishiki_mode");
		}
		if (nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE)) {
			return AdaptationPhenomenonCatalog.get("enten_nishiki_support_mode");
		}
		if (nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)) {
			return AdaptationPhenomenonCatalog.get("tobimune_special_suzaku_mode");
		}
		if (nbt.getBoolean(SorceryNbtKeys.state("CloudGouger", "thunder_dash_active"))
				|| nbt.getBoolean(SorceryNbtKeys.toggled("CloudGouger", AbilitySlot.SPECIAL))) {
			return AdaptationPhenomenonCatalog.get("cloud_gouger_special_mode");
		}
		if (nbt.getBoolean(SorceryNbtKeys.toggled("Coin", AbilitySlot.SPECIAL))) {
			return AdaptationPhenomenonCatalog.get("coin_special_mode");
		}
		return null;
	}

	/**
	 * Players and NPCs store their last ability under different keys. The result is null if no
	 * slot name is stored, the use is more than 80 ticks old, or the name is not an AbilitySlot
	 * constant.
	 */
	@Nullable
	private static AbilitySlot resolveRecentSlot(LivingEntity source, long now) {
		CompoundTag nbt = source.getPersistentData();
		String slotName;
		long usedAt;
		if (source instanceof Player) {
			slotName = nbt.getString("kbc_last_used_ability_slot");
			usedAt = nbt.getLong("kbc_last_used_ability_tick");
		} else {
			slotName = nbt.getString("kbc_npc_last_used_ability_slot");
			usedAt = nbt.getLong("kbc_npc_last_used_ability_tick");
			// Fall back to the alternate NPC keys when the prefixed ones are unset
			if (StringUtil.isNullOrEmpty(slotName) && nbt.contains("npcLastUsedAbilitySlot", Tag.TAG_STRING)) {
				slotName = nbt.getString("npcLastUsedAbilitySlot");
				usedAt = nbt.getLong("npcLastUsedAbilityTick");
			}
		}
		// Example: a use at tick 920 still counts at tick 1000 (gap 80), but not at tick 1001 (gap
		// 81).
		if (StringUtil.isNullOrEmpty(slotName) || now - usedAt > 80L) {
			return null;
		}
		try {
			// valueOf needs the exact constant name, so any other spelling falls into the catch
			// and yields null.
			return AbilitySlot.valueOf(slotName);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Players prefer the sorcery they last used over their selected SorceryType. NPCs try two
	 * stored keys, then infer from the main-hand item, with a Hiyuki mapped to FlameBone and a
	 * Sojo to CloudGouger. An empty string means unknown, which resolvePhenomenon treats as no
	 * match.
	 */
	@Nullable
	private static String resolveSourceSorceryId(LivingEntity source) {
		if (source instanceof Player player) {
			CompoundTag nbt = player.getPersistentData();
			String lastSorcery = nbt.getString("kbc_last_used_sorcery_id");
			if (!StringUtil.isNullOrEmpty(lastSorcery)) {
				return lastSorcery;
			}
			return player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
		}
		CompoundTag nbt = source.getPersistentData();
		String value = nbt.getString("kbc_npc_sorcery_type");
		if (!StringUtil.isNullOrEmpty(value)) {
			return value;
		}
		value = nbt.getString("npcSorceryType");
		if (!StringUtil.isNullOrEmpty(value)) {
			return value;
		}
		Item item = source.getMainHandItem().getItem();
		if (item instanceof EntenItem) {
			return "Enten";
		}
		if (item instanceof CloudGougerItem) {
			return "CloudGouger";
		}
		if (item instanceof TobimuneItem) {
			return "Tobimune";
		}
		if (item instanceof MurasamaItem) {
			return "Murasama";
		}
		if (item instanceof KumeyuriItem) {
			return "Kumeyuri";
		}
		if (item instanceof MagatsumiItem) {
			return "Magatsumi";
		}
		if (item instanceof FlameBoneItem || source instanceof HiyukiEntity) {
			return "FlameBone";
		}
		if (source instanceof SojoEntity || source.getMainHandItem().is(KagurabachiCraftModItems.CLOUD_GOUGER.get())) {
			return "CloudGouger";
		}
		return "";
	}

	// Normalizes a phenomenon id into a plain lowercase NBT key
	private static String disabledKey(String phenomenonId) {
		// Example: "mod:Foo#Bar/baz" becomes "mod_foo_bar_baz".
		return phenomenonId.replace(':', '_').replace('#', '_').replace('/', '_').toLowerCase(Locale.ROOT);
	}
}
