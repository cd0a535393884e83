/*
 * Converts total mastery experience into a rank from 0 to 5 and into progress within that rank.
 * Each rank costs 15 more experience than the one before it.
 */
package net.mcreator.kagurabachicraft.progression.mastery;

public final class MasteryProgressionRules {

	public static final int MAX_MASTERY_RANK = 5;

	private MasteryProgressionRules() {
	}

	public static int experienceRequiredForNextRank(int currentRank) {
		int clampedRank = Math.max(0, Math.min(MAX_MASTERY_RANK, currentRank));
		// The step from rank 0 costs 25 and the step from rank 4 costs 85, so reaching rank 5
		// takes 275 in total.
		return 25 + clampedRank * 15;
	}

	public static int rankForExperience(int experience) {
		int xp = Math.max(0, experience);
		int rank = 0;
		while (rank < MAX_MASTERY_RANK) {
			int required = experienceRequiredForNextRank(rank);
			if (xp < required)
				return rank;
			xp -= required;
			rank++;
		}
		return rank;
	}

	public static int experienceIntoCurrentRank(int experience) {
		int xp = Math.max(0, experience);
		for (int rank = 0; rank < MAX_MASTERY_RANK; rank++) {
			int required = experienceRequiredForNextRank(rank);
			if (xp < required)
				return xp;
			xp -= required;
		}
		return 0;
	}
}
