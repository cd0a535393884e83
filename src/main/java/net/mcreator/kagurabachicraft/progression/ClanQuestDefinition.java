/*
 * Data for one clan quest stage: its renown threshold and the rewards it grants.
 */
package net.mcreator.kagurabachicraft.progression;

public record ClanQuestDefinition(
		String clanId,
		int stage,
		int requiredRenown,
		int publicFameReward,
		int underworldInfamyReward,
		int sorceryExperienceReward,
		String rewardItemId,
		int rewardItemCount
) {
}
