/*
 * One-time reward for reaching a faction rank: stat gains, sorcery experience, and an item stack.
 */
package net.mcreator.kagurabachicraft.progression;

public record FactionTierRewardDefinition(String factionId, int minimumRank, int publicFameReward, int underworldInfamyReward, int clanRenownReward, int sorceryExperienceReward, String rewardItemId, int rewardItemCount) {
}
