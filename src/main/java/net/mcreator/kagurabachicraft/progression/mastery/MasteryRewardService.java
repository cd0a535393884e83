package net.mcreator.kagurabachicraft.progression.mastery;

import java.util.Map;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.ProgressionRewardHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class MasteryRewardService {

	private MasteryRewardService() {
	}

	public static void syncSorceryRewards(Player player, String sorceryId, int currentRank) {
		syncRewards(player, sorceryId, currentRank, MasteryRewardDefinitions.TRACK_SORCERY, true);
	}

	public static void syncStyleRewards(Player player, String styleId, int currentRank) {
		syncRewards(player, styleId, currentRank, MasteryRewardDefinitions.TRACK_STYLE, false);
	}

	/**
	 * Claims hold the highest rank already rewarded per id, so repeat calls grant nothing twice
	 * and a rank jump grants every skipped reward.
	 */
	private static void syncRewards(Player player, String masteryId, int currentRank, String trackId, boolean sorcery) {
		if (player == null || player.level().isClientSide() || masteryId == null || masteryId.isBlank())
			return;

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		Map<String, Integer> claims = sorcery ? vars.sorceryMasteryClaims : vars.styleMasteryClaims;
		// Rank resets never reduce the claim, so lowering and regaining ranks gives no new
		// rewards.
		// Grant every reward reached but not yet claimed
		for (MasteryRewardDefinition reward : MasteryRewardDefinitions.forTrack(trackId)) {
			if (reward.rank() > currentRank || reward.rank() <= claims.getOrDefault(masteryId, 0))
				continue;
			// The claim is recorded before granting and read again for each reward, so a reentrant
			// sync for the same id sees it as taken, and so does this loop after it.
			claims.put(masteryId, reward.rank());
			PlayerProgressionService.addPublicFame(player, reward.publicFameReward());
			PlayerProgressionService.addClanRenown(player, reward.clanRenownReward());
			PlayerProgressionService.addSorceryExperience(player, reward.sorceryExperienceReward());
			ProgressionRewardHelper.grantNamedReward(player, reward.rewardItemId(), reward.rewardItemCount());
			ProgressionRewardHelper.sendProgressionToast(
					player,
					Component.translatable(sorcery ? "ui.kagurabachi_craft.stats.mastery.sorcery" : "ui.kagurabachi_craft.stats.mastery.style"),
					Component.translatable("ui.kagurabachi_craft.mastery.reward", masteryId, reward.rank())
			);
		}
		// Sent even when nothing was granted.
		vars.syncPlayerVariables(player);
	}
}
