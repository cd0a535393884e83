/*
 * Rewards that one rank of a mastery track grants: fame, renown, experience, items.
 */
package net.mcreator.kagurabachicraft.progression.mastery;

public record MasteryRewardDefinition(String trackId, int rank, int publicFameReward, int clanRenownReward, int sorceryExperienceReward, String rewardItemId, int rewardItemCount) {
}
