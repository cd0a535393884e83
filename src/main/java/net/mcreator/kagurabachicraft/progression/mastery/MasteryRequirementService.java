/*
 * Decides whether a player's mastery rank meets a required level named by a mastery id, and builds
 * the red message shown when it does not. An id may carry a sorcery: or style: prefix, or name the
 * player's active sorcery or style. A bare id is treated as a style only if it appears in the
 * fixed style list.
 */
package net.mcreator.kagurabachicraft.progression.mastery;

import java.util.Set;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class MasteryRequirementService {

	private static final Set<String> STYLE_IDS = Set.of("SWORD", "HAND", "DUAL_KATANA", "SHEATHED_KATANA");

	private MasteryRequirementService() {
	}

	public static boolean hasRequiredMastery(Player player, String masteryId, int requiredLevel) {
		// A missing player or id, or a level of 0 or less, counts as met.
		if (player == null || masteryId == null || masteryId.isBlank() || requiredLevel <= 0)
			return true;
		String sanitizedId = masteryId.trim();
		// The prefix checks are case sensitive, while the two active keywords match in any case.
		if (sanitizedId.startsWith("sorcery:"))
			return MasteryProgressionService.getSorceryMasteryRank(player, sanitizedId.substring("sorcery:".length())) >= requiredLevel;
		if (sanitizedId.startsWith("style:"))
			return MasteryProgressionService.getStyleMasteryRank(player, sanitizedId.substring("style:".length())) >= requiredLevel;
		if ("active_sorcery".equalsIgnoreCase(sanitizedId))
			return MasteryProgressionService.getSorceryMasteryRank(player, sanitize(player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType)) >= requiredLevel;
		if ("active_style".equalsIgnoreCase(sanitizedId))
			return MasteryProgressionService.getStyleMasteryRank(player, sanitize(player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).StyleType)) >= requiredLevel;
		// Unprefixed ids: known style ids are styles, everything else is a sorcery
		if (STYLE_IDS.contains(sanitizedId))
			return MasteryProgressionService.getStyleMasteryRank(player, sanitizedId) >= requiredLevel;
		// Bare ids must match the style list exactly, so lowercase sword is looked up as a
		// sorcery.
		return MasteryProgressionService.getSorceryMasteryRank(player, sanitizedId) >= requiredLevel;
	}

	public static Component buildFailureMessage(String masteryId, int requiredLevel) {
		// The id is passed exactly as given, untrimmed, as the first message argument.
		return Component.translatable("ui.kagurabachi_craft.mastery.requirement", masteryId, requiredLevel).withStyle(ChatFormatting.RED);
	}

	private static String sanitize(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}
}
