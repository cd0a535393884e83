/*
 * Maps faction, contract, clan and reputation state to "faction/..." advancements, and maps
 * granted advancements back to that state. synchronize grants from a ProgressionSnapshot, and it
 * is the only place shown that revokes: clan advancements are withdrawn whenever the snapshot has
 * no clan. applyGrantedAdvancement routes each id to a helper or to PlayerProgressionService and
 * returns that call's boolean. Helpers that depend on a clan, a faction or an origin set it up
 * first, so a single granted advancement can create the state it needs.
 */
package net.mcreator.kagurabachicraft.progression.advancement.module;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.FactionProgressionService;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementProgressAccess;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementSyncModule;
import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.minecraft.server.level.ServerPlayer;

public final class FactionAdvancementModule implements AdvancementSyncModule {

	@Override
	public void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
		if (snapshot.originChosen())
			AdvancementProgressAccess.grant(player, "faction/root");
		// The else-if chain grants at most one join advancement per call. The Team Chihiro check
		// accepts both the "chihiro" and "chichiro" spellings as bare aliases.
		if (matches(snapshot.factionId(), "kagurabachi_craft:kamunabi", "kamunabi"))
			AdvancementProgressAccess.grant(player, "faction/join_kamunabi");
		else if (matches(snapshot.factionId(), "kagurabachi_craft:hishaku", "hishaku"))
			AdvancementProgressAccess.grant(player, "faction/join_hishaku");
		else if (matches(snapshot.factionId(), "kagurabachi_craft:team_chichiro", "team_chihiro", "team_chichiro"))
			AdvancementProgressAccess.grant(player, "faction/join_team_chihiro");
		else if (matches(snapshot.factionId(), "kagurabachi_craft:mercenaries", "mercenaries"))
			AdvancementProgressAccess.grant(player, "faction/join_mercenaries");
		// Contract ranks are cumulative. A max rank of 5 grants both contract_rank_2 and
		// contract_rank_5.
		if (snapshot.maxContractRank() >= 2)
			AdvancementProgressAccess.grant(player, "faction/contract_rank_2");
		if (snapshot.maxContractRank() >= 5)
			AdvancementProgressAccess.grant(player, "faction/contract_rank_5");
		if (snapshot.hasClan()) {
			AdvancementProgressAccess.grant(player, "faction/clan_selected");
			grantClan(player, snapshot.clanId());
			if (snapshot.clanRenown() >= 15)
				AdvancementProgressAccess.grant(player, "faction/clan_renown_15");
			if (snapshot.clanRenown() >= 20)
				AdvancementProgressAccess.grant(player, "faction/clan_renown_20");
			// A legacy advancement needs two things at once: sorcery level 18 or more, and that
			// exact clan id. A soga player at level 20 gets soga_legacy_18 but never
			// kyonagi_legacy_18.
			if (snapshot.sorceryLevel() >= 18 && "soga".equals(snapshot.clanId()))
				AdvancementProgressAccess.grant(player, "faction/soga_legacy_18");
			if (snapshot.sorceryLevel() >= 18 && "kyonagi".equals(snapshot.clanId()))
				AdvancementProgressAccess.grant(player, "faction/kyonagi_legacy_18");
		} else {
			// Losing the clan withdraws all eight clan-dependent advancements, including renown
			// and legacy ones earned earlier. A later sync re-grants them if a clan returns.
			revokeClanAdvancements(player);
		}
		if (snapshot.fame25())
			AdvancementProgressAccess.grant(player, "faction/fame_25");
		if (snapshot.infamy25())
			AdvancementProgressAccess.grant(player, "faction/infamy_25");
	}

	/**
	 * Only these three clan ids get a clan-specific advancement. Any other clan id still earns
	 * clan_selected in synchronize, but nothing more.
	 */
	private static void grantClan(ServerPlayer player, String clanId) {
		if ("soga".equals(clanId) || "sazanami".equals(clanId) || "kyonagi".equals(clanId))
			AdvancementProgressAccess.grant(player, "faction/clan_" + clanId);
	}

	private static void revokeClanAdvancements(ServerPlayer player) {
		AdvancementProgressAccess.revoke(player, "faction/clan_selected");
		AdvancementProgressAccess.revoke(player, "faction/clan_soga");
		AdvancementProgressAccess.revoke(player, "faction/clan_sazanami");
		AdvancementProgressAccess.revoke(player, "faction/clan_kyonagi");
		AdvancementProgressAccess.revoke(player, "faction/clan_renown_15");
		AdvancementProgressAccess.revoke(player, "faction/clan_renown_20");
		AdvancementProgressAccess.revoke(player, "faction/soga_legacy_18");
		AdvancementProgressAccess.revoke(player, "faction/kyonagi_legacy_18");
	}

	/**
	 * Matching is exact and case-sensitive. A null actual never matches, because equals is called
	 * on the non-null canonical id and aliases.
	 */
	private static boolean matches(String actual, String canonical, String... aliases) {
		if (canonical.equals(actual))
			return true;
		for (String alias : aliases) {
			if (alias.equals(actual))
				return true;
		}
		return false;
	}

	@Override
	public boolean applyGrantedAdvancement(ServerPlayer player, String relativeId) {
		return switch (relativeId) {
			case "faction/root" -> PlayerProgressionService.ensureOriginChosen(player);
			case "faction/join_kamunabi" -> setFaction(player, "kagurabachi_craft:kamunabi");
			case "faction/join_hishaku" -> setFaction(player, "kagurabachi_craft:hishaku");
			case "faction/join_team_chihiro" -> setFaction(player, "kagurabachi_craft:team_chichiro");
			case "faction/join_mercenaries" -> setFaction(player, "kagurabachi_craft:mercenaries");
			// Both rank advancements go through one helper, which chooses the faction that
			// receives the rank.
			case "faction/contract_rank_2" -> ensureCurrentFactionRank(player, 2);
			case "faction/contract_rank_5" -> ensureCurrentFactionRank(player, 5);
			case "faction/clan_selected" -> ensureClanSelected(player);
			case "faction/clan_soga" -> PlayerProgressionService.setClanLineage(player, "soga");
			case "faction/clan_sazanami" -> PlayerProgressionService.setClanLineage(player, "sazanami");
			case "faction/clan_kyonagi" -> PlayerProgressionService.setClanLineage(player, "kyonagi");
			case "faction/soga_legacy_18" -> ensureClanLevelReward(player, "soga");
			case "faction/kyonagi_legacy_18" -> ensureClanLevelReward(player, "kyonagi");
			case "faction/clan_renown_15" -> ensureClanRenown(player, 15);
			case "faction/clan_renown_20" -> ensureClanRenown(player, 20);
			case "faction/fame_25" -> PlayerProgressionService.ensurePublicFameAtLeast(player, 25);
			case "faction/infamy_25" -> PlayerProgressionService.ensureUnderworldInfamyAtLeast(player, 25);
			default -> false;
		};
	}

	/**
	 * The origin is ensured first, so joining a faction also fixes an origin. Only
	 * setPrimaryFaction's result is returned; the origin call's result is ignored.
	 */
	private static boolean setFaction(ServerPlayer player, String factionId) {
		PlayerProgressionService.ensureOriginChosen(player);
		return PlayerProgressionService.setPrimaryFaction(player, factionId);
	}

	private static boolean ensureCurrentFactionRank(ServerPlayer player, int targetRank) {
		PlayerProgressionService.ensureInitialized(player);
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// The stored id is normalized before the checks below. A stored value of "unaffiliated"
		// therefore triggers the Kamunabi fallback just like null or blank.
		String factionId = FactionManager.normalizeFactionId(vars.primaryFactionId);
		// Players without a faction are ranked up in Kamunabi
		if (factionId == null || factionId.isBlank() || "unaffiliated".equals(factionId))
			factionId = "kagurabachi_craft:kamunabi";
		return FactionProgressionService.ensureFactionRankAtLeast(player, factionId, targetRank);
	}

	private static boolean ensureClanSelected(ServerPlayer player) {
		PlayerProgressionService.ensureInitialized(player);
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Quote characters and surrounding whitespace are stripped before the check, so a stored
		// "\"none\"" reads as none. An empty or "none" lineage counts as no clan and is set to
		// soga. Any real lineage is left unchanged and returns true.
		String current = vars.clanLineageId == null ? "" : vars.clanLineageId.replace("\"", "").trim();
		if (!current.isEmpty() && !"none".equals(current))
			return true;
		return PlayerProgressionService.setClanLineage(player, "soga");
	}

	private static boolean ensureClanRenown(ServerPlayer player, int targetRenown) {
		// The && short-circuits, so renown is raised only if a clan is present or could be set.
		return ensureClanSelected(player) && PlayerProgressionService.ensureClanRenownAtLeast(player, targetRenown);
	}

	private static boolean ensureClanLevelReward(ServerPlayer player, String clanId) {
		// This overwrites the current lineage with the given clan, even if another clan was
		// chosen. The sorcery level is then raised to 18, and only if setting the lineage
		// succeeded.
		return PlayerProgressionService.setClanLineage(player, clanId)
				&& PlayerProgressionService.ensureSorceryLevelAtLeast(player, 18);
	}
}
