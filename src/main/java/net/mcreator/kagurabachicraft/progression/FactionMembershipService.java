/*
 * Answers membership questions from a player's stored variables and runs the server-side join. A
 * join succeeds only for a player with no primary faction who meets all three of the faction's
 * fame, infamy and renown thresholds.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.entity.player.Player;

public final class FactionMembershipService {
	private FactionMembershipService() {
	}

	public static boolean isMember(KagurabachiCraftModVariables.PlayerVariables vars, String factionId) {
		// Both ids are normalized before comparing, so different spellings of the same faction id
		// match; a null vars or factionId gives false.
		return vars != null && factionId != null && FactionManager.normalizeFactionId(factionId).equals(FactionManager.normalizeFactionId(vars.primaryFactionId));
	}

	public static boolean isUnaffiliated(KagurabachiCraftModVariables.PlayerVariables vars) {
		// Null, blank or the literal "unaffiliated" all count as having no faction; null vars
		// gives false, so missing data never counts as free to join.
		return vars != null && (vars.primaryFactionId == null || vars.primaryFactionId.isBlank() || "unaffiliated".equals(vars.primaryFactionId));
	}

	public static boolean meetsRequirements(KagurabachiCraftModVariables.PlayerVariables vars, FactionDefinition faction) {
		// All three thresholds must be met; an unknown faction arrives here as null and fails.
		return vars != null && faction != null && vars.publicFame >= faction.joinPublicFameRequirement() && vars.underworldInfamy >= faction.joinUnderworldInfamyRequirement()
				&& vars.clanRenown >= faction.joinClanRenownRequirement();
	}

	public static boolean join(Player player, String factionId) {
		if (player == null || player.level().isClientSide())
			return false;

		// Runs before the variables are read so the checks below see initialized values.
		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		FactionDefinition faction = FactionDefinitions.get(factionId);
		// A player already in a faction cannot switch by joining another.
		if (!isUnaffiliated(vars) || !meetsRequirements(vars, faction))
			return false;
		return PlayerProgressionService.setPrimaryFaction(player, factionId);
	}
}
