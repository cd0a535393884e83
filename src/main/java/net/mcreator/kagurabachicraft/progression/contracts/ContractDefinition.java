package net.mcreator.kagurabachicraft.progression.contracts;

/**
 * Immutable description of one contract: its owning faction id, translation keys, unlock rank,
 * objective type and required amount, and the reward amounts and item it grants.
 */
public record ContractDefinition(String id, String factionId, String nameKey, String descriptionKey, int unlockRank, ContractObjectiveType objectiveType, int requiredAmount,
		int sorceryXpReward, int publicFameReward, int underworldInfamyReward, int clanRenownReward, int factionRankReward, String rewardItemId, int rewardItemCount) {
}
