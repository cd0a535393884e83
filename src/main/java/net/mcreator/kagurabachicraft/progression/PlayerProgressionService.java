/*
 * Owns the server-side progression record: it repairs and migrates stored player variables,
 * applies origin, faction and lineage choices, and grows fame, infamy, renown and sorcery
 * experience. Most public methods return early on the client and call ensureInitialized first, so
 * later steps see normalized values before they edit the PlayerVariables attachment and push it
 * with syncPlayerVariables. Origin choices and level gains also call StartingSorceryService,
 * ClanLevelRewardService, ClanQuestService and FactionTierUnlockService after the values here are
 * set.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.contracts.ContractStateHelper;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.mcreator.kagurabachicraft.ui.PlayerStatsUpdater;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerProgressionService {
	private static final String LEGACY_CLAN_MASUMI = "masumi";

	private PlayerProgressionService() {
	}

	/**
	 * This is a repeatable repair pass. Each check fixes one blank, legacy or negative value and
	 * flags a change, and sync work runs only if something was flagged. The order matters, because
	 * later checks read values that earlier checks have already defaulted.
	 */
	public static void ensureInitialized(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		boolean changed = false;
		if (!vars.progressionInitialized) {
			vars.progressionInitialized = true;
			changed = true;
		}
		if (isBlank(vars.primaryFactionId)) {
			vars.primaryFactionId = "unaffiliated";
			changed = true;
		}
		if ("kagurabachi_craft:sorcery_bureau".equals(vars.primaryFactionId)) {
			vars.primaryFactionId = "kagurabachi_craft:kamunabi";
			changed = true;
		}
		if (isBlank(vars.clanLineageId)) {
			vars.clanLineageId = "none";
			changed = true;
		}
		// sanitize strips quote characters, so a stored masumi wrapped in quotes still matches.
		// Clearing the lineage also drops the renown tied to it.
		if (LEGACY_CLAN_MASUMI.equals(sanitize(vars.clanLineageId))) {
			vars.clanLineageId = "none";
			vars.clanRenown = 0;
			changed = true;
		}
		// An origin id is backfilled only once an origin counts as chosen. An unchosen record
		// keeps its blank id.
		if (vars.originChosen && isBlank(vars.originId)) {
			vars.originId = "civilian_sorcerer";
			changed = true;
		}
		// This runs after the primaryFactionId repairs above, so a blank faction copies an id that
		// is already defaulted or renamed.
		if (isBlank(vars.faction)) {
			vars.faction = vars.primaryFactionId;
			changed = true;
		}
		if ("kagurabachi_craft:sorcery_bureau".equals(vars.faction)) {
			vars.faction = "kagurabachi_craft:kamunabi";
			changed = true;
		}
		if (vars.publicFame < 0) {
			vars.publicFame = 0;
			changed = true;
		}
		if (vars.underworldInfamy < 0) {
			vars.underworldInfamy = 0;
			changed = true;
		}
		if (vars.clanRenown < 0) {
			vars.clanRenown = 0;
			changed = true;
		}
		// Renown counts only with a lineage that ClanLineageService recognizes, so it is zeroed
		// for any other lineage id.
		if (!ClanLineageService.hasLineageId(vars.clanLineageId) && vars.clanRenown != 0) {
			vars.clanRenown = 0;
			changed = true;
		}
		if (vars.sorceryExperience < 0) {
			vars.sorceryExperience = 0;
			changed = true;
		}
		if (vars.contractRankKamunabi < 0) {
			vars.contractRankKamunabi = 0;
			changed = true;
		}
		// A blank contract id is stored as a pair of quote characters, the same placeholder that
		// isBlank treats as blank.
		if (isBlank(vars.activeKamunabiContractId)) {
			vars.activeKamunabiContractId = "\"\"";
			changed = true;
		}
		if (vars.activeKamunabiContractProgress < 0) {
			vars.activeKamunabiContractProgress = 0;
			changed = true;
		}
		if (vars.contractRankHishaku < 0) {
			vars.contractRankHishaku = 0;
			changed = true;
		}
		if (isBlank(vars.activeHishakuContractId)) {
			vars.activeHishakuContractId = "\"\"";
			changed = true;
		}
		if (vars.activeHishakuContractProgress < 0) {
			vars.activeHishakuContractProgress = 0;
			changed = true;
		}
		// The per-faction rank map is seeded from the flat contractRank fields only when the map
		// has no entry and the rank is positive. An existing entry is never overwritten.
		if (!vars.factionRanks.containsKey("kagurabachi_craft:kamunabi") && vars.contractRankKamunabi > 0) {
			vars.factionRanks.put("kagurabachi_craft:kamunabi", vars.contractRankKamunabi);
			changed = true;
		}
		if (!vars.factionRanks.containsKey("kagurabachi_craft:hishaku") && vars.contractRankHishaku > 0) {
			vars.factionRanks.put("kagurabachi_craft:hishaku", vars.contractRankHishaku);
			changed = true;
		}
		// A sorcery_bureau rank is folded into kamunabi, keeping the larger value. For example,
		// bureau 3 against kamunabi 5 leaves 5.
		if (vars.factionRanks.containsKey("kagurabachi_craft:sorcery_bureau")) {
			int legacyRank = vars.factionRanks.remove("kagurabachi_craft:sorcery_bureau");
			vars.factionRanks.put("kagurabachi_craft:kamunabi", Math.max(ContractStateHelper.getFactionRank(vars, "kagurabachi_craft:kamunabi"), legacyRank));
			changed = true;
		}
		if (vars.activeFactionContracts.containsKey("kagurabachi_craft:sorcery_bureau")) {
			vars.activeFactionContracts.remove("kagurabachi_craft:sorcery_bureau");
			vars.activeFactionContractProgress.remove("kagurabachi_craft:sorcery_bureau");
			changed = true;
		}
		if (changed) {
			syncFactionState(player, vars.primaryFactionId);
			vars.syncPlayerVariables(player);
		}
	}

	/**
	 * Returns true only on the server for a record that is initialized but has no origin yet. The
	 * client side always gets false.
	 */
	public static boolean needsOriginSelection(Player player) {
		if (player == null || player.level().isClientSide())
			return false;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		return vars.progressionInitialized && !vars.originChosen;
	}

	/**
	 * Re-runs the origin-derived grants after the repair pass, and does nothing until an origin
	 * has been chosen.
	 */
	public static void synchronizeDerivedProgression(ServerPlayer player) {
		if (player == null)
			return;
		ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (!vars.originChosen)
			return;
		StartingSorceryService.assignInitialSorcery(player);
		ClanLevelRewardService.synchronize(player);
	}

	/**
	 * An unknown origin id returns false before any state changes. Fame, infamy and renown take
	 * the larger of the current value and the origin's start, so a choice never lowers them: with
	 * fame 25, civilian_sorcerer's 0 leaves 25. Faction, tier unlocks and quest progress are
	 * synced before the variables are pushed, and the sorcery and clan rewards follow only for
	 * ServerPlayer instances.
	 */
	public static boolean applyOriginChoice(Player player, String originId) {
		if (player == null || player.level().isClientSide())
			return false;
		ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		OriginDefinition definition = OriginDefinitions.get(originId);
		if (definition == null)
			return false;
		vars.originId = definition.id();
		vars.originChosen = true;
		// A starting clan of "none" means the lineage is rolled at random from the player's RNG
		// instead.
		vars.clanLineageId = "none".equals(definition.startingClanId()) ? ClanLineageService.rollStartingLineage(player.getRandom()) : definition.startingClanId();
		vars.publicFame = Math.max(vars.publicFame, definition.startingPublicFame());
		vars.underworldInfamy = Math.max(vars.underworldInfamy, definition.startingUnderworldInfamy());
		vars.clanRenown = Math.max(vars.clanRenown, definition.startingClanRenown());
		vars.primaryFactionId = definition.startingFactionId();
		vars.faction = definition.startingFactionId();
		syncFactionState(player, definition.startingFactionId());
		FactionTierUnlockService.syncTierUnlocks(player, definition.startingFactionId());
		ClanQuestService.syncQuestProgress(player);
		vars.syncPlayerVariables(player);
		if (player instanceof ServerPlayer serverPlayer)
			StartingSorceryService.assignInitialSorcery(serverPlayer);
		if (player instanceof ServerPlayer serverPlayer)
			ClanLevelRewardService.synchronize(serverPlayer);
		return true;
	}

	/**
	 * When no origin is set, this falls back to civilian_sorcerer. When an origin already exists,
	 * it only re-runs the derived grants.
	 */
	public static boolean ensureOriginChosen(Player player) {
		if (player == null || player.level().isClientSide())
			return false;
		ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (vars.originChosen) {
			if (player instanceof ServerPlayer serverPlayer)
				StartingSorceryService.assignInitialSorcery(serverPlayer);
			if (player instanceof ServerPlayer serverPlayer)
				ClanLevelRewardService.synchronize(serverPlayer);
			return true;
		}
		return applyOriginChoice(player, "civilian_sorcerer");
	}

	public static boolean ensureSorceryLevelAtLeast(Player player, int minimumLevel) {
		if (player == null || player.level().isClientSide())
			return false;
		ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// The request is clamped to 1..20, so 0 becomes 1 and 35 becomes 20. The level is never
		// lowered, and the method returns true whenever it runs server-side.
		int target = Math.max(1, Math.min(20, minimumLevel));
		if (vars.sorceryLevel >= target)
			return true;
		vars.sorceryLevel = target;
		PlayerStatsUpdater.execute(player);
		vars.syncPlayerVariables(player);
		if (player instanceof ServerPlayer serverPlayer)
			ClanLevelRewardService.synchronize(serverPlayer);
		return true;
	}

	/**
	 * The id is normalized by FactionManager before the lookup. "unaffiliated" is accepted without
	 * a FactionDefinition, and any other unknown id returns false with no change.
	 */
	public static boolean setPrimaryFaction(Player player, String factionId) {
		if (player == null || player.level().isClientSide())
			return false;
		ensureInitialized(player);
		String normalizedFactionId = FactionManager.normalizeFactionId(factionId);
		FactionDefinition definition = FactionDefinitions.get(normalizedFactionId);
		if (definition == null && !"unaffiliated".equals(normalizedFactionId))
			return false;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		vars.primaryFactionId = normalizedFactionId;
		vars.faction = normalizedFactionId;
		syncFactionState(player, normalizedFactionId);
		FactionTierUnlockService.syncTierUnlocks(player, normalizedFactionId);
		vars.syncPlayerVariables(player);
		return true;
	}

	public static boolean setClanLineage(Player player, String clanId) {
		return ClanLineageService.assignLineage(player, clanId);
	}

	public static void addPublicFame(Player player, int amount) {
		adjustTrackedValue(player, amount, ValueType.PUBLIC_FAME);
	}

	public static void addUnderworldInfamy(Player player, int amount) {
		adjustTrackedValue(player, amount, ValueType.UNDERWORLD_INFAMY);
	}

	/**
	 * Renown is ignored for players without a lineage, in line with the zeroing rule in
	 * ensureInitialized.
	 */
	public static void addClanRenown(Player player, int amount) {
		if (!ClanLineageService.hasLineage(player))
			return;
		adjustTrackedValue(player, amount, ValueType.CLAN_RENOWN);
	}

	/**
	 * Non-positive amounts are ignored. Mastery gains are scaled down with a floor of one: 18 XP
	 * gives 1 sorcery and 1 style mastery, while 45 XP gives 4 and 3.
	 */
	public static void addSorceryExperience(Player player, int amount) {
		if (player == null || player.level().isClientSide() || amount <= 0)
			return;
		ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		vars.sorceryExperience = Math.max(0, vars.sorceryExperience + amount);
		ClanLineageService.onSorceryExperienceGained(player, amount);
		MasteryProgressionService.addSorceryMasteryExperience(player, sanitize(vars.SorceryType), Math.max(1, amount / 10));
		MasteryProgressionService.addStyleMasteryExperience(player, sanitize(vars.StyleType), Math.max(1, amount / 15));
		FactionProgressionService.onSorceryExperienceEarned(player, amount);
		boolean leveledUp = false;
		// Experience is spent one level at a time up to the cap of 20, and the remainder carries
		// over. At level 20 the experience simply accumulates.
		while (vars.sorceryLevel < 20) {
			int required = SorceryProgressionRules.experienceRequiredForNextLevel(vars.sorceryLevel);
			if (vars.sorceryExperience < required)
				break;
			vars.sorceryExperience -= required;
			vars.sorceryLevel++;
			leveledUp = true;
		}
		// After a level-up, the method returns once PlayerStatsUpdater and the clan reward sync
		// have run, so it skips the direct syncPlayerVariables call below.
		if (leveledUp) {
			PlayerStatsUpdater.execute(player);
			if (player instanceof ServerPlayer serverPlayer)
				ClanLevelRewardService.synchronize(serverPlayer);
			return;
		}
		vars.syncPlayerVariables(player);
	}

	public static boolean ensurePublicFameAtLeast(Player player, int minimum) {
		return ensureTrackedValueAtLeast(player, minimum, ValueType.PUBLIC_FAME);
	}

	public static boolean ensureUnderworldInfamyAtLeast(Player player, int minimum) {
		return ensureTrackedValueAtLeast(player, minimum, ValueType.UNDERWORLD_INFAMY);
	}

	public static boolean ensureClanRenownAtLeast(Player player, int minimum) {
		if (!ClanLineageService.hasLineage(player))
			return false;
		return ensureTrackedValueAtLeast(player, minimum, ValueType.CLAN_RENOWN);
	}

	/**
	 * Adds a signed delta and floors the result at zero, so fame 5 with amount -8 becomes 0. A
	 * zero delta is ignored. A renown change also refreshes clan quest progress before syncing.
	 */
	private static void adjustTrackedValue(Player player, int amount, ValueType type) {
		if (player == null || player.level().isClientSide() || amount == 0)
			return;
		ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		switch (type) {
			case PUBLIC_FAME -> vars.publicFame = Math.max(0, vars.publicFame + amount);
			case UNDERWORLD_INFAMY -> vars.underworldInfamy = Math.max(0, vars.underworldInfamy + amount);
			case CLAN_RENOWN -> vars.clanRenown = Math.max(0, vars.clanRenown + amount);
		}
		if (type == ValueType.CLAN_RENOWN)
			ClanQuestService.syncQuestProgress(player);
		vars.syncPlayerVariables(player);
	}

	/**
	 * This only ever raises a value. With current 3 and minimum 10, it adds 7 through
	 * adjustTrackedValue. A negative minimum counts as 0, and the method returns true even when
	 * nothing changes.
	 */
	private static boolean ensureTrackedValueAtLeast(Player player, int minimum, ValueType type) {
		if (player == null || player.level().isClientSide())
			return false;
		ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		int current = switch (type) {
			case PUBLIC_FAME -> vars.publicFame;
			case UNDERWORLD_INFAMY -> vars.underworldInfamy;
			case CLAN_RENOWN -> vars.clanRenown;
		};
		int target = Math.max(0, minimum);
		if (current < target)
			adjustTrackedValue(player, target - current, type);
		return true;
	}

	/**
	 * Null, whitespace and a pair of quote characters all count as blank, the last being the
	 * placeholder written for empty contract ids.
	 */
	private static boolean isBlank(String value) {
		return value == null || value.isBlank() || "\"\"".equals(value);
	}

	/**
	 * A blank or unaffiliated faction removes both faction keys from the player's persistent data
	 * instead of storing a faction.
	 */
	private static void syncFactionState(Player player, String factionId) {
		if (isBlank(factionId) || "unaffiliated".equals(factionId)) {
			player.getPersistentData().remove("faction");
			player.getPersistentData().remove("kbc_entity_fraction");
			return;
		}
		FactionManager.setEntityFaction(player, factionId);
	}

	/**
	 * Strips every double quote and trims, with null mapped to empty, so quoted stored strings
	 * compare by their bare value.
	 */
	private static String sanitize(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}

	private enum ValueType {
		PUBLIC_FAME,
		UNDERWORLD_INFAMY,
		CLAN_RENOWN
	}
}
