/*
 * Reads and writes a player's per-faction contract state, held in three PlayerVariables maps keyed
 * by faction id: active contract id, progress and rank. Every mutator first returns early on null
 * arguments. When it changes state, it edits the maps, then copies Kamunabi or Hishaku values into
 * their separate fields through syncLegacyFields, then calls syncPlayerVariables. Ranks are capped
 * at MAX_FACTION_RANK (5) when raised, and the readers never return a negative rank or progress.
 */
package net.mcreator.kagurabachicraft.progression.contracts;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.entity.player.Player;

public final class ContractStateHelper {
	public static final int MAX_FACTION_RANK = 5;

	private ContractStateHelper() {
	}

	public static void assignFactionContract(Player player, KagurabachiCraftModVariables.PlayerVariables vars, String factionId, String contractId) {
		if (player == null || vars == null || factionId == null || contractId == null)
			return;
		vars.activeFactionContracts.put(factionId, contractId);
		// Progress starts again at 0 and replaces any contract already active for that faction.
		vars.activeFactionContractProgress.put(factionId, 0);
		syncLegacyFields(vars, factionId);
		vars.syncPlayerVariables(player);
	}

	public static void completeFactionContract(Player player, KagurabachiCraftModVariables.PlayerVariables vars, String factionId, int rankReward) {
		if (player == null || vars == null || factionId == null)
			return;
		vars.activeFactionContracts.remove(factionId);
		vars.activeFactionContractProgress.remove(factionId);
		// For example, rank 4 with rankReward 1 becomes 5, while rank 5 with rankReward 1 stays at
		// 5.
		vars.factionRanks.put(factionId, Math.min(MAX_FACTION_RANK, getFactionRank(vars, factionId) + rankReward));
		syncLegacyFields(vars, factionId);
		vars.syncPlayerVariables(player);
	}

	public static boolean advanceFactionProgress(Player player, KagurabachiCraftModVariables.PlayerVariables vars, String factionId, int progressDelta, int progressCap) {
		if (player == null || vars == null || factionId == null || progressDelta == 0)
			return false;

		int current = vars.activeFactionContractProgress.getOrDefault(factionId, 0);
		// Clamps the new value to 0..progressCap. With current 2, delta 3 and cap 4 the result is
		// 4; with delta -5 it is 0. An unchanged value returns false and skips the sync.
		int nextProgress = Math.min(progressCap, Math.max(0, current + progressDelta));
		if (nextProgress == current)
			return false;

		vars.activeFactionContractProgress.put(factionId, nextProgress);
		syncLegacyFields(vars, factionId);
		vars.syncPlayerVariables(player);
		return true;
	}

	public static void abandonFactionContract(Player player, KagurabachiCraftModVariables.PlayerVariables vars, String factionId) {
		if (player == null || vars == null || factionId == null)
			return;
		vars.activeFactionContracts.remove(factionId);
		vars.activeFactionContractProgress.remove(factionId);
		syncLegacyFields(vars, factionId);
		vars.syncPlayerVariables(player);
	}

	public static int getFactionRank(KagurabachiCraftModVariables.PlayerVariables vars, String factionId) {
		if (vars == null || factionId == null)
			return 0;
		return Math.max(0, vars.factionRanks.getOrDefault(factionId, 0));
	}

	public static boolean ensureFactionRankAtLeast(Player player, KagurabachiCraftModVariables.PlayerVariables vars, String factionId, int minimumRank) {
		if (player == null || vars == null || factionId == null)
			return false;
		// Clamps the requested rank to 0..5 and only ever raises the stored rank; it returns true
		// even when no change was needed.
		int target = Math.max(0, Math.min(MAX_FACTION_RANK, minimumRank));
		if (getFactionRank(vars, factionId) < target) {
			vars.factionRanks.put(factionId, target);
			syncLegacyFields(vars, factionId);
			vars.syncPlayerVariables(player);
		}
		return true;
	}

	public static String getActiveFactionContractId(KagurabachiCraftModVariables.PlayerVariables vars, String factionId) {
		if (vars == null || factionId == null)
			return "\"\"";
		// With no active contract, this returns a string of two double-quote characters rather
		// than an empty one, and syncLegacyFields copies that value into the legacy id fields.
		return vars.activeFactionContracts.getOrDefault(factionId, "\"\"");
	}

	public static int getActiveFactionContractProgress(KagurabachiCraftModVariables.PlayerVariables vars, String factionId) {
		if (vars == null || factionId == null)
			return 0;
		return Math.max(0, vars.activeFactionContractProgress.getOrDefault(factionId, 0));
	}

	// Mirrors the per-faction maps into the dedicated Kamunabi and Hishaku fields.
	private static void syncLegacyFields(KagurabachiCraftModVariables.PlayerVariables vars, String factionId) {
		// Other faction ids exist only in the maps and are not mirrored.
		if ("kagurabachi_craft:kamunabi".equals(factionId)) {
			vars.contractRankKamunabi = getFactionRank(vars, factionId);
			vars.activeKamunabiContractId = getActiveFactionContractId(vars, factionId);
			vars.activeKamunabiContractProgress = getActiveFactionContractProgress(vars, factionId);
		} else if ("kagurabachi_craft:hishaku".equals(factionId)) {
			vars.contractRankHishaku = getFactionRank(vars, factionId);
			vars.activeHishakuContractId = getActiveFactionContractId(vars, factionId);
			vars.activeHishakuContractProgress = getActiveFactionContractProgress(vars, factionId);
		}
	}
}
