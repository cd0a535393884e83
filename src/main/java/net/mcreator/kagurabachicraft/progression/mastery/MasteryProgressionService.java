/*
 * Stores mastery experience per sorcery or style id in the player's variables and derives ranks
 * and progress from it through MasteryProgressionRules. Each change runs only on the server and
 * initializes progression first. It then stores the new total, passes the resulting rank to
 * MasteryRewardService to grant newly reached rewards, and finally syncs the player variables.
 * Ranks are never stored: setting a rank writes the cumulative experience that rank needs.
 */
package net.mcreator.kagurabachicraft.progression.mastery;

import java.util.Map;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.minecraft.world.entity.player.Player;

public final class MasteryProgressionService {

	private MasteryProgressionService() {
	}

	public static void addSorceryMasteryExperience(Player player, String sorceryId, int amount) {
		// Zero or negative amounts are ignored, so this path can only raise experience; calls on
		// the client side change nothing.
		if (player == null || player.level().isClientSide() || amount <= 0 || isBlank(sorceryId))
			return;
		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		addExperience(vars.sorceryMasteryExperience, sorceryId, amount);
		// The rank is read back after the map update so rewards match the new total, and the
		// variable sync comes after the reward step.
		MasteryRewardService.syncSorceryRewards(player, sorceryId, getSorceryMasteryRank(player, sorceryId));
		vars.syncPlayerVariables(player);
	}

	public static void addStyleMasteryExperience(Player player, String styleId, int amount) {
		if (player == null || player.level().isClientSide() || amount <= 0 || isBlank(styleId))
			return;
		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		addExperience(vars.styleMasteryExperience, styleId, amount);
		MasteryRewardService.syncStyleRewards(player, styleId, getStyleMasteryRank(player, styleId));
		vars.syncPlayerVariables(player);
	}

	public static int getSorceryMasteryExperience(Player player, String sorceryId) {
		return getExperience(player, sorceryId, true);
	}

	public static int getStyleMasteryExperience(Player player, String styleId) {
		return getExperience(player, styleId, false);
	}

	public static int getSorceryMasteryRank(Player player, String sorceryId) {
		return MasteryProgressionRules.rankForExperience(getSorceryMasteryExperience(player, sorceryId));
	}

	public static int getStyleMasteryRank(Player player, String styleId) {
		return MasteryProgressionRules.rankForExperience(getStyleMasteryExperience(player, styleId));
	}

	public static float getSorceryMasteryProgress(Player player, String sorceryId) {
		return getProgress(getSorceryMasteryExperience(player, sorceryId));
	}

	public static float getStyleMasteryProgress(Player player, String styleId) {
		return getProgress(getStyleMasteryExperience(player, styleId));
	}

	public static void setSorceryMasteryRank(Player player, String sorceryId, int rank) {
		setExperience(player, sorceryId, true, experienceForRank(rank));
	}

	public static void setStyleMasteryRank(Player player, String styleId, int rank) {
		setExperience(player, styleId, false, experienceForRank(rank));
	}

	/**
	 * This only raises a rank: a rank already at or above the target keeps its experience,
	 * including any surplus.
	 */
	public static void ensureSorceryMasteryRankAtLeast(Player player, String sorceryId, int rank) {
		if (getSorceryMasteryRank(player, sorceryId) < rank)
			setSorceryMasteryRank(player, sorceryId, rank);
	}

	public static void ensureStyleMasteryRankAtLeast(Player player, String styleId, int rank) {
		if (getStyleMasteryRank(player, styleId) < rank)
			setStyleMasteryRank(player, styleId, rank);
	}

	/**
	 * This takes the same path as the plain add method, with the amount unscaled.
	 */
	public static void addSorceryMasteryRawExperience(Player player, String sorceryId, int amount) {
		addSorceryMasteryExperience(player, sorceryId, amount);
	}

	public static void addStyleMasteryRawExperience(Player player, String styleId, int amount) {
		addStyleMasteryExperience(player, styleId, amount);
	}

	/**
	 * For example, 30 experience gives rank 1, which needs 40; 5 of that is earned, so progress is
	 * 0.125. At 275 or more the result is 1.
	 */
	private static float getProgress(int experience) {
		int rank = MasteryProgressionRules.rankForExperience(experience);
		if (rank >= MasteryProgressionRules.MAX_MASTERY_RANK)
			return 1.0F;
		int required = MasteryProgressionRules.experienceRequiredForNextRank(rank);
		int current = MasteryProgressionRules.experienceIntoCurrentRank(experience);
		return required <= 0 ? 1.0F : Math.min(1.0F, current / (float) required);
	}

	/**
	 * Unlike the writers, this has no side check and no initialization; an id with no entry reads
	 * as 0.
	 */
	private static int getExperience(Player player, String key, boolean sorcery) {
		if (player == null || isBlank(key))
			return 0;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		return (sorcery ? vars.sorceryMasteryExperience : vars.styleMasteryExperience).getOrDefault(key, 0);
	}

	private static void setExperience(Player player, String key, boolean sorcery, int amount) {
		if (player == null || player.level().isClientSide() || isBlank(key))
			return;
		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		Map<String, Integer> values = sorcery ? vars.sorceryMasteryExperience : vars.styleMasteryExperience;
		// Replaces the stored total rather than adding to it, so a set can lower experience;
		// negative values become 0.
		values.put(key, Math.max(0, amount));
		if (sorcery)
			MasteryRewardService.syncSorceryRewards(player, key, getSorceryMasteryRank(player, key));
		else
			MasteryRewardService.syncStyleRewards(player, key, getStyleMasteryRank(player, key));
		vars.syncPlayerVariables(player);
	}

	private static void addExperience(Map<String, Integer> map, String key, int amount) {
		// A new id starts from 0, and the sum is clamped at 0.
		map.put(key, Math.max(0, map.getOrDefault(key, 0) + amount));
	}

	/**
	 * Adds up the costs of all ranks below the target. Rank 2 gives 25 + 40 = 65, and any rank
	 * above 5 is clamped to give 275.
	 */
	private static int experienceForRank(int rank) {
		int clampedRank = Math.max(0, Math.min(MasteryProgressionRules.MAX_MASTERY_RANK, rank));
		int total = 0;
		for (int current = 0; current < clampedRank; current++)
			total += MasteryProgressionRules.experienceRequiredForNextRank(current);
		return total;
	}

	// A literal pair of quotes counts as an unset id too
	private static boolean isBlank(String value) {
		return value == null || value.isBlank() || "\"\"".equals(value);
	}
}
