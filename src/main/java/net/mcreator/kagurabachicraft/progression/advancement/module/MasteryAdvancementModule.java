/*
 * Relates mastery advancements to the highest sorcery and style mastery ranks in a
 * ProgressionSnapshot. When applying a granted id, the ranks are raised for the player's current
 * sorcery and style types, with a default type used when none is stored. Both rank helpers always
 * return true, so every known id reports success whatever the service does.
 */
package net.mcreator.kagurabachicraft.progression.advancement.module;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementProgressAccess;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementSyncModule;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.minecraft.server.level.ServerPlayer;

public final class MasteryAdvancementModule implements AdvancementSyncModule {

	@Override
	public void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
		int sorceryRank = snapshot.maxSorceryMasteryRank();
		int styleRank = snapshot.maxStyleMasteryRank();
		// The root needs rank 1 in either track. Sorcery 2 with style 0 is enough.
		if (Math.max(sorceryRank, styleRank) >= 1)
			AdvancementProgressAccess.grant(player, "mastery/root");
		if (sorceryRank >= 3)
			AdvancementProgressAccess.grant(player, "mastery/sorcery_rank_3");
		if (sorceryRank >= 5)
			AdvancementProgressAccess.grant(player, "mastery/sorcery_rank_5");
		if (styleRank >= 3)
			AdvancementProgressAccess.grant(player, "mastery/style_rank_3");
		if (styleRank >= 5)
			AdvancementProgressAccess.grant(player, "mastery/style_rank_5");
		// Dual advancements need both tracks at the threshold. Sorcery 5 with style 3 grants
		// dual_rank_3 but not dual_rank_5.
		if (sorceryRank >= 3 && styleRank >= 3)
			AdvancementProgressAccess.grant(player, "mastery/dual_rank_3");
		if (sorceryRank >= 5 && styleRank >= 5)
			AdvancementProgressAccess.grant(player, "mastery/dual_rank_5");
	}

	@Override
	public boolean applyGrantedAdvancement(ServerPlayer player, String relativeId) {
		return switch (relativeId) {
			// Applying the root raises only the style track, to rank 1. That satisfies the
			// either-track condition used in synchronize.
			case "mastery/root" -> ensureStyleRank(player, 1);
			case "mastery/sorcery_rank_3" -> ensureSorceryRank(player, 3);
			case "mastery/sorcery_rank_5" -> ensureSorceryRank(player, 5);
			case "mastery/style_rank_3" -> ensureStyleRank(player, 3);
			case "mastery/style_rank_5" -> ensureStyleRank(player, 5);
			case "mastery/dual_rank_3" -> ensureDualRank(player, 3);
			case "mastery/dual_rank_5" -> ensureDualRank(player, 5);
			default -> false;
		};
	}

	private static boolean ensureDualRank(ServerPlayer player, int rank) {
		// Both tracks are raised to the same rank, so sorcery 5 with style 2 becomes at least 5
		// and 5 after applying dual_rank_5.
		ensureSorceryRank(player, rank);
		ensureStyleRank(player, rank);
		return true;
	}

	private static boolean ensureSorceryRank(ServerPlayer player, int rank) {
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String sorceryId = sanitize(vars.SorceryType);
		// An empty or missing sorcery type is treated as "Enten" here, without changing the stored
		// SorceryType.
		if (sorceryId.isEmpty())
			sorceryId = "Enten";
		MasteryProgressionService.ensureSorceryMasteryRankAtLeast(player, sorceryId, rank);
		return true;
	}

	private static boolean ensureStyleRank(ServerPlayer player, int rank) {
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String styleId = sanitize(vars.StyleType);
		// An empty or missing style type likewise falls back to "HAND" for the rank lookup only.
		if (styleId.isEmpty())
			styleId = "HAND";
		MasteryProgressionService.ensureStyleMasteryRankAtLeast(player, styleId, rank);
		return true;
	}

	private static String sanitize(String value) {
		// Null becomes an empty string. Quote characters are removed and whitespace is trimmed, so
		// "\" Enten \"" becomes Enten.
		return value == null ? "" : value.replace("\"", "").trim();
	}
}
