/*
 * Pays each faction tier reward at most once by comparing the player's current faction rank with
 * the highest threshold already claimed, then pushes the updated variables to the client.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class FactionTierUnlockService {
	private FactionTierUnlockService() {
	}

	public static void syncTierUnlocks(Player player, String factionId) {
		if (player == null || player.level().isClientSide())
			return;

		FactionDefinition faction = FactionDefinitions.get(factionId);
		if (faction == null)
			return;

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		int currentRank = vars.factionRanks.getOrDefault(factionId, 0);
		// Defaults to -1 when nothing has been claimed, so the rank 0 reward is still payable on
		// the first sync.
		int claimedRank = vars.factionTierClaims.getOrDefault(factionId, -1);
		for (FactionTierRewardDefinition reward : FactionTierRewardDefinitions.forFaction(factionId)) {
			// Pays every threshold in the range (claimed, current]. Example: rank 5 with claim 0
			// pays the rank 2 and rank 5 rewards and leaves the claim at 5; a repeat call then
			// pays nothing.
			if (reward.minimumRank() > currentRank || reward.minimumRank() <= claimedRank)
				continue;

			PlayerProgressionService.addPublicFame(player, reward.publicFameReward());
			PlayerProgressionService.addUnderworldInfamy(player, reward.underworldInfamyReward());
			PlayerProgressionService.addClanRenown(player, reward.clanRenownReward());
			PlayerProgressionService.addSorceryExperience(player, reward.sorceryExperienceReward());
			ProgressionRewardHelper.grantNamedReward(player, reward.rewardItemId(), reward.rewardItemCount());
			// Recorded after each reward, so with ascending lists the last write is the highest
			// threshold paid.
			vars.factionTierClaims.put(factionId, reward.minimumRank());
			FactionTierDefinition tier = faction.resolveTier(reward.minimumRank());
			if (tier != null)
				ProgressionRewardHelper.sendProgressionToast(player, Component.translatable("ui.kagurabachi_craft.stats.faction_tier"), Component.translatable(tier.titleKey()));
		}

		// Runs even when no reward was paid.
		vars.syncPlayerVariables(player);
	}
}
