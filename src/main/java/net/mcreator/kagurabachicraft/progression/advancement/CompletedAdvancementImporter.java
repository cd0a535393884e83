/*
 * Replays, once per player, the side effects of progression advancements the player already
 * completed, feeding each completed relative path to ProgressionAdvancementSynchronizer. A version
 * number in the player's persistent data marks the import as done, and raising IMPORT_VERSION
 * makes it run again. Paths are sorted by importPriority and then by name, so the player's current
 * selection is applied after other selections and the rank ladders come last.
 */
package net.mcreator.kagurabachicraft.progression.advancement;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Applies the side effects of already completed progression advancements once per player.
 */
public final class CompletedAdvancementImporter {
	/**
	 * Players whose stored import version is at least this value are skipped.
	 */
	private static final int IMPORT_VERSION = 1;
	private static final String PROGRESSION_PATH_PREFIX = "progression/";

	private CompletedAdvancementImporter() {
	}

	public static void importOnce(ServerPlayer player) {
		// A missing key reads as 0, so players never imported before are processed.
		if (player == null || player.getPersistentData()
				.getInt("kbc_progression_advancement_import_version") >= IMPORT_VERSION) {
			return;
		}

		// Ordinary paths first, then other selections, then the current selection, then rank and renown ladders.
		List<String> provenPaths = player.server.getAdvancements().getAllAdvancements().stream().map(AdvancementHolder::id)
				.filter(CompletedAdvancementImporter::isProgressionAdvancement)
				.filter(id -> player.getAdvancements().getOrStartProgress(player.server.getAdvancements().get(id)).isDone())
				.map(id -> id.getPath().substring(PROGRESSION_PATH_PREFIX.length()))
				.filter(path -> !"sorcery/root".equals(path))
				.sorted(Comparator.comparingInt((String p) -> importPriority(player, p)).thenComparing(Comparator.naturalOrder()))
				.toList();
		// Each path goes through the same pipeline as a freshly earned advancement, and its return
		// value is ignored; "sorcery/root" was filtered out above, so it triggers no side effect.
		for (String path : provenPaths) {
			ProgressionAdvancementSynchronizer.applyGrantedAdvancement(player, path);
		}
		// Written only after the loop, so an exception during the import leaves the version unset
		// and the import runs again next time.
		player.getPersistentData().putInt("kbc_progression_advancement_import_version", IMPORT_VERSION);
	}

	private static boolean isProgressionAdvancement(ResourceLocation id) {
		return "kagurabachi_craft".equals(id.getNamespace()) && id.getPath().startsWith(PROGRESSION_PATH_PREFIX);
	}

	/**
	 * True when a join path names the player's current primary faction, or when a clan path names
	 * their stored clan lineage; for example, lineage "soga" matches "faction/clan_soga".
	 */
	private static boolean matchesCurrentSelection(ServerPlayer player, String relativePath) {
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String faction = FactionManager.normalizeFactionId(vars.primaryFactionId);
		if (relativePath.startsWith("faction/join_")) {
			return switch (relativePath) {
				case "faction/join_kamunabi" -> "kagurabachi_craft:kamunabi".equals(faction);
				case "faction/join_hishaku" -> "kagurabachi_craft:hishaku".equals(faction);
				case "faction/join_team_chihiro" ->
						"kagurabachi_craft:team_chichiro".equals(faction);
				case "faction/join_mercenaries" ->
						"kagurabachi_craft:mercenaries".equals(faction);
				default -> false;
			};
		}
		return relativePath.startsWith("faction/clan_")
				&& relativePath.equals("faction/clan_" + sanitize(vars.clanLineageId));
	}

	/**
	 * Gives 0 to ordinary paths, 1 to selections that are not current, 2 to the current selection
	 * and 3 to contract rank and clan renown paths. For example, with lineage "soga",
	 * "faction/clan_soga" gets 2 and "faction/clan_kyonagi" gets 1.
	 */
	private static int importPriority(ServerPlayer player, String relativePath) {
		if (isSelectionPath(relativePath)) {
			return matchesCurrentSelection(player, relativePath) ? 2 : 1;
		}
		return relativePath.startsWith("faction/contract_rank_")
				|| relativePath.startsWith("faction/clan_renown_") ? 3 : 0;
	}

	/**
	 * Only the three exact clan paths count as selections, so "faction/clan_renown_" paths fall
	 * through to the ladder priority.
	 */
	private static boolean isSelectionPath(String relativePath) {
		return relativePath.startsWith("faction/join_")
				|| "faction/clan_soga".equals(relativePath)
				|| "faction/clan_sazanami".equals(relativePath)
				|| "faction/clan_kyonagi".equals(relativePath);
	}

	private static String sanitize(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}
}
