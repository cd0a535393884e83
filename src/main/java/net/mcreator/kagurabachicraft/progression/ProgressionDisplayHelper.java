/*
 * Turns origin, faction, clan-lineage and contract ids into either a translation key or a readable
 * English fallback name by looking each id up in its definitions registry. Each name method builds
 * its text from the last segment of the definition's key through fallbackFromKey. Each key method
 * returns the key itself, or a fixed placeholder key when the id is unknown. The class holds no
 * state.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinition;
import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinitions;

public final class ProgressionDisplayHelper {
	private ProgressionDisplayHelper() {
	}

	public static String originName(String originId) {
		OriginDefinition origin = OriginDefinitions.get(originId);
		// Unknown origin ids and keys that yield no usable segment both read as "Unchosen".
		return origin == null ? "Unchosen" : fallbackFromKey(origin.nameKey(), "Unchosen");
	}

	public static String originNameKey(String originId) {
		OriginDefinition origin = OriginDefinitions.get(originId);
		return origin == null ? "ui.kagurabachi_craft.progression.unchosen" : origin.nameKey();
	}

	public static String factionName(String factionId) {
		// The unaffiliated id is handled before the registry lookup, so it needs no faction
		// definition.
		if (ProgressionIds.FACTION_UNAFFILIATED.equals(factionId))
			return "Unaffiliated";
		FactionDefinition faction = FactionDefinitions.get(factionId);
		return faction == null ? "Unknown" : fallbackFromKey(faction.nameKey(), "Unknown");
	}

	public static String factionNameKey(String factionId) {
		if (ProgressionIds.FACTION_UNAFFILIATED.equals(factionId)) {
			return "ui.kagurabachi_craft.progression.faction.unaffiliated";
		}
		FactionDefinition faction = FactionDefinitions.get(factionId);
		return faction == null ? "ui.kagurabachi_craft.progression.unknown" : faction.nameKey();
	}

	public static String clanName(String clanId) {
		ClanLineageDefinition lineage = ClanLineageDefinitions.get(clanId);
		// Unknown clans echo the raw id back as their name, while the other lookups fall back to a
		// fixed word.
		return lineage == null ? clanId : fallbackFromKey(lineage.nameKey(), clanId);
	}

	public static String clanNameKey(String clanId) {
		ClanLineageDefinition lineage = ClanLineageDefinitions.get(clanId);
		// An unknown clan gets an empty key rather than a placeholder key, so callers must handle
		// "".
		return lineage == null ? "" : lineage.nameKey();
	}

	public static String contractName(String contractId) {
		ContractDefinition contract = ContractDefinitions.get(contractId);
		return contract == null ? "None" : fallbackFromKey(contract.nameKey(), "None");
	}

	public static String contractNameKey(String contractId) {
		ContractDefinition contract = ContractDefinitions.get(contractId);
		return contract == null ? "ui.kagurabachi_craft.progression.none" : contract.nameKey();
	}

	/**
	 * Builds a title-cased name from the text after the last dot of a key. For example,
	 * "a.b.flame_bone" gives the segment "flame_bone", then "flame bone", then "Flame Bone".
	 * Returns the fallback for a null or blank key, a key without a dot, or a key ending in a dot.
	 */
	private static String fallbackFromKey(String key, String fallback) {
		if (key == null || key.isBlank()) {
			return fallback;
		}
		int separator = key.lastIndexOf('.');
		if (separator < 0 || separator == key.length() - 1)
			return fallback;
		String raw = key.substring(separator + 1).replace('_', ' ');
		if (raw.isBlank())
			return fallback;
		// Splitting on single spaces leaves empty parts where underscores were doubled, and the
		// blank check in the loop drops them, so "x.a__b" becomes "A B".
		String[] parts = raw.split(" ");
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (part.isBlank())
				continue;
			if (builder.length() > 0)
				builder.append(' ');
			// Only the first character is upper-cased; the rest of each word keeps its case.
			builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		}
		return builder.isEmpty() ? fallback : builder.toString();
	}
}
