/*
 * Holds, per faction id, the one-time rewards paid when a player's rank in that faction reaches
 * each threshold, listed in ascending rank order 0, 2 and 5. FactionTierUnlockService walks these
 * lists in order, and that ascending order is what leaves the highest paid threshold as the
 * recorded claim.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;

public final class FactionTierRewardDefinitions {
	/**
	 * Filled once in the static block and only read afterwards; keyed by raw faction id.
	 */
	private static final Map<String, List<FactionTierRewardDefinition>> DEFINITIONS = new LinkedHashMap<>();

	static {
		// Field order per entry: faction id, minimum rank, public fame, underworld infamy, clan
		// renown, sorcery experience, item id, item count. Example: Kamunabi at rank 2 pays 3
		// fame, 0 infamy, 1 renown, 18 sorcery experience and 16 "10_yen_coin".
		register("kagurabachi_craft:kamunabi", List.of(
				new FactionTierRewardDefinition("kagurabachi_craft:kamunabi", 0, 2, 0, 0, 10, "10_yen_coin", 8),
				new FactionTierRewardDefinition("kagurabachi_craft:kamunabi", 2, 3, 0, 1, 18, "10_yen_coin", 16),
				new FactionTierRewardDefinition("kagurabachi_craft:kamunabi", 5, 5, 0, 2, 30, "10_yen_coin", 28)));
		register("kagurabachi_craft:hishaku", List.of(
				new FactionTierRewardDefinition("kagurabachi_craft:hishaku", 0, 0, 2, 0, 10, "10_yen_coin", 8),
				new FactionTierRewardDefinition("kagurabachi_craft:hishaku", 2, 0, 3, 1, 18, "10_yen_coin", 16),
				new FactionTierRewardDefinition("kagurabachi_craft:hishaku", 5, 0, 5, 2, 30, "10_yen_coin", 28)));
		register("kagurabachi_craft:team_chichiro", List.of(
				new FactionTierRewardDefinition("kagurabachi_craft:team_chichiro", 0, 2, 0, 1, 10, "10_yen_coin", 8),
				new FactionTierRewardDefinition("kagurabachi_craft:team_chichiro", 2, 3, 0, 2, 18, "10_yen_coin", 16),
				new FactionTierRewardDefinition("kagurabachi_craft:team_chichiro", 5, 5, 0, 3, 30, "10_yen_coin", 28)));
		register("kagurabachi_craft:mercenaries", List.of(
				new FactionTierRewardDefinition("kagurabachi_craft:mercenaries", 0, 1, 1, 0, 8, "10_yen_coin", 12),
				new FactionTierRewardDefinition("kagurabachi_craft:mercenaries", 2, 2, 2, 1, 16, "10_yen_coin", 20),
				new FactionTierRewardDefinition("kagurabachi_craft:mercenaries", 5, 4, 3, 2, 26, "10_yen_coin", 36)));
	}

	private FactionTierRewardDefinitions() {
	}

	private static void register(String factionId, List<FactionTierRewardDefinition> definitions) {
		DEFINITIONS.put(factionId, definitions);
	}

	public static List<FactionTierRewardDefinition> forFaction(String factionId) {
		// An unknown id yields an empty list, so syncing such a faction grants nothing.
		return DEFINITIONS.getOrDefault(FactionManager.normalizeFactionId(factionId), List.of());
	}
}
