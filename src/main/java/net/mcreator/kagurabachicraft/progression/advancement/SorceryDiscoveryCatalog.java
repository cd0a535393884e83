/*
 * Maps sorcery ids to discovery entry ids through a fixed table keyed by a normalized form.
 * normalize drops double quotes, underscores and hyphens, trims and lower-cases, so "FlameBone",
 * "flame_bone" and "Flame-Bone" all reach the key "flamebone".
 */
package net.mcreator.kagurabachicraft.progression.advancement;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Maps sorcery ids, ignoring case, quotes, underscores and hyphens, to stable discovery entry ids.
 */
public final class SorceryDiscoveryCatalog {
	/**
	 * Twenty-eight entries whose keys must already be in normalized form, or no input can reach
	 * them; Map.ofEntries rejects duplicate keys when the class loads.
	 */
	private static final Map<String, String> ENTRY_IDS = Map.ofEntries(
			Map.entry("adaptation", "adaptation"),
			Map.entry("airbornespikes", "airborne_spikes"),
			Map.entry("cloudgouger", "cloud_gouger"),
			Map.entry("coin", "coin"),
			Map.entry("daruma", "daruma"),
			Map.entry("demonbite", "demon_bite"),
			Map.entry("dialgodze", "di_algodze"),
			Map.entry("enten", "enten"),
			Map.entry("flamebone", "flame_bone"),
			Map.entry("gansui", "gansui"),
			Map.entry("isou", "isou"),
			Map.entry("jikai", "jikai"),
			Map.entry("jobaku", "jobaku"),
			Map.entry("kumeyuri", "kumeyuri"),
			Map.entry("kurotsuchi", "kurotsuchi"),
			Map.entry("light", "light"),
			Map.entry("lightningmenace", "lightning_menace"),
			Map.entry("magatsumi", "magatsumi"),
			Map.entry("murasama", "murasama"),
			Map.entry("pinetree", "pine_tree"),
			Map.entry("shibateleportation", "shiba_teleportation"),
			Map.entry("smokeaxe", "smoke_axe"),
			Map.entry("storehouse", "storehouse"),
			Map.entry("sumika", "sumika"),
			Map.entry("tobimune", "tobimune"),
			Map.entry("twilightwave", "twilight_wave"),
			Map.entry("warriorspath", "warriors_path"),
			Map.entry("yellowchains", "yellow_chains"));

	private SorceryDiscoveryCatalog() {
	}

	/**
	 * Returns null for any id not in the table; a null input also finds no entry.
	 */
	public static String entryIdFor(String sorceryId) {
		return ENTRY_IDS.get(normalize(sorceryId));
	}

	/**
	 * Returns the entry ids as a view of the table's values, which Map.ofEntries makes
	 * unmodifiable.
	 */
	public static Collection<String> entryIds() {
		return ENTRY_IDS.values();
	}

	/**
	 * For example, "Shiba_Teleportation" becomes "shibateleportation", matching the table key.
	 */
	private static String normalize(String value) {
		return value == null ? ""
				: value.replace("\"", "").replace("_", "").replace("-", "").trim().toLowerCase(Locale.ROOT);
	}
}
