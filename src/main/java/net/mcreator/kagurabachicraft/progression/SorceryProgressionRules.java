package net.mcreator.kagurabachicraft.progression;

/**
 * XP pacing:
 * - Level 1 -> 2 requires 80 XP.
 * - Each required increment to next level increases by 20 XP.
 * - Level 19 -> 20 requires 440 XP.
 * - Total XP cost to reach 20 from 1 is 4940 XP.
 */
public final class SorceryProgressionRules {
	private SorceryProgressionRules() {
	}

	/**
	 * Levels outside 1..20 are clamped, e.g. 0 costs 80 and 25 costs 440 like level 20.
	 */
	public static int experienceRequiredForNextLevel(int sorceryLevel) {
		int clamped = Math.max(1, Math.min(20, sorceryLevel));
		return 80 + (clamped - 1) * 20;
	}

}
