/*
 * Faction data: join requirements, rank tiers and contract ids.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.List;

public record FactionDefinition(
		String id,
		String nameKey,
		String descriptionKey,
		int joinPublicFameRequirement,
		int joinUnderworldInfamyRequirement,
		int joinClanRenownRequirement,
		List<FactionTierDefinition> tiers,
		List<String> contractIds
) {
	/**
	 * The last tier with minimumRank at most rank wins (minima 0, 3, 6 with rank 4 give the 3
	 * tier); if none match it falls back to the first tier, and if there are no tiers it returns
	 * null.
	 */
	public FactionTierDefinition resolveTier(int rank) {
		FactionTierDefinition resolved = tiers().isEmpty() ? null : tiers().getFirst();
		for (FactionTierDefinition tier : tiers()) {
			if (rank >= tier.minimumRank()) {
				resolved = tier;
			}
		}
		return resolved;
	}
}
