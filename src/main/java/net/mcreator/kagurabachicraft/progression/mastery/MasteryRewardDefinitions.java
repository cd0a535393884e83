/*
 * Holds a fixed table of rank rewards for the sorcery and style tracks, with one entry for each
 * rank from 1 to 5. The table is filled once when the class loads. A lookup by track id returns
 * that track's list in rank order.
 */
package net.mcreator.kagurabachicraft.progression.mastery;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MasteryRewardDefinitions {

	public static final String TRACK_SORCERY = "sorcery";
	public static final String TRACK_STYLE = "style";

	private static final Map<String, List<MasteryRewardDefinition>> DEFINITIONS = new LinkedHashMap<>();

	static {
		// Both lists are immutable and sorted by ascending rank. The reward loop depends on this
		// order, because each recorded claim blocks every rank at or below it.
		DEFINITIONS.put(TRACK_SORCERY, List.of(
				new MasteryRewardDefinition(TRACK_SORCERY, 1, 1, 0, 8, "10_yen_coin", 8),
				new MasteryRewardDefinition(TRACK_SORCERY, 2, 2, 1, 12, "10_yen_coin", 12),
				new MasteryRewardDefinition(TRACK_SORCERY, 3, 3, 1, 18, "10_yen_coin", 18),
				new MasteryRewardDefinition(TRACK_SORCERY, 4, 4, 2, 24, "10_yen_coin", 24),
				new MasteryRewardDefinition(TRACK_SORCERY, 5, 5, 3, 32, "10_yen_coin", 32)
		));
		DEFINITIONS.put(TRACK_STYLE, List.of(
				new MasteryRewardDefinition(TRACK_STYLE, 1, 1, 1, 6, "10_yen_coin", 10),
				new MasteryRewardDefinition(TRACK_STYLE, 2, 2, 1, 10, "katana", 1),
				new MasteryRewardDefinition(TRACK_STYLE, 3, 3, 2, 16, "10_yen_coin", 18),
				new MasteryRewardDefinition(TRACK_STYLE, 4, 4, 2, 22, "10_yen_coin", 24),
				new MasteryRewardDefinition(TRACK_STYLE, 5, 5, 3, 28, "cigarettespack", 1)
		));
	}

	private MasteryRewardDefinitions() {
	}

	public static List<MasteryRewardDefinition> forTrack(String trackId) {
		// An unknown or null track id gets an empty list, so no rewards are granted for it.
		return DEFINITIONS.getOrDefault(trackId, List.of());
	}
}
