/*
 * Fixed table of clan quest stages, two per clan, unlocking at 8 and 20 renown with fame, infamy,
 * sorcery experience and an item as rewards.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClanQuestDefinitions {
	private static final Map<String, List<ClanQuestDefinition>> DEFINITIONS = new LinkedHashMap<>();

	static {
		// Each list must stay in ascending stage order, since ClanQuestService claims stages in
		// list order and treats every stage up to the last claimed one as done.
		register(ClanLineageDefinitions.SOGA.id(), List.of(
				new ClanQuestDefinition(ClanLineageDefinitions.SOGA.id(), 1, 8, 2, 0, 16, "katana", 1),
				new ClanQuestDefinition(ClanLineageDefinitions.SOGA.id(), 2, 20, 4, 0, 28, "10_yen_coin", 24)));
		register(ClanLineageDefinitions.SAZANAMI.id(), List.of(
				new ClanQuestDefinition(ClanLineageDefinitions.SAZANAMI.id(), 1, 8, 1, 1, 14, "10_yen_coin", 12),
				new ClanQuestDefinition(ClanLineageDefinitions.SAZANAMI.id(), 2, 20, 2, 2, 26, "10_yen_coin", 24)));
		register(ClanLineageDefinitions.KYONAGI.id(), List.of(
				new ClanQuestDefinition(ClanLineageDefinitions.KYONAGI.id(), 1, 8, 2, 0, 18, "cigarettespack", 1),
				new ClanQuestDefinition(ClanLineageDefinitions.KYONAGI.id(), 2, 20, 4, 0, 30, "10_yen_coin", 24)));
	}

	private ClanQuestDefinitions() {
	}

	private static void register(String clanId, List<ClanQuestDefinition> definitions) {
		DEFINITIONS.put(clanId, definitions);
	}

	public static List<ClanQuestDefinition> forClan(String clanId) {
		// Clans without quests, such as none, get an empty list.
		return DEFINITIONS.getOrDefault(clanId, List.of());
	}
}
