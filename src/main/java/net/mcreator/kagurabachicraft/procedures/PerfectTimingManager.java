/*
 * Builds and checks per-hit timing windows for a combo. A window starts from a per-step base tick
 * plus random jitter, and a hit counts as perfect when the ticks since the last click fall inside
 * it. Sword attacks define five steps and others four; any other step returns {-1, -1}, which
 * isPerfectHit rejects.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.Random;

public class PerfectTimingManager {
	public static int[] generateRandomTimingWindow(int comboStep, boolean isSwordAttack, Random random) {
		int baseStartTick;
		int maxRandomShift;
		int windowDuration;

		if (isSwordAttack) {
			switch (comboStep) {
				case 1:
					baseStartTick = 8;
					maxRandomShift = 5;
					windowDuration = 3;
					break;
				case 2:
					baseStartTick = 5;
					maxRandomShift = 4;
					windowDuration = 3;
					break;
				case 3:
					baseStartTick = 12;
					maxRandomShift = 6;
					windowDuration = 3;
					break;
				case 4:
					baseStartTick = 6;
					maxRandomShift = 5;
					windowDuration = 3;
					break;
				case 5:
					baseStartTick = 9;
					maxRandomShift = 4;
					windowDuration = 2;
					break;
				default:
					return new int[] {-1, -1};
			}
		} else {
			switch (comboStep) {
				case 1:
					baseStartTick = 9;
					maxRandomShift = 4;
					windowDuration = 3;
					break;
				case 2:
					baseStartTick = 7;
					maxRandomShift = 5;
					windowDuration = 3;
					break;
				case 3:
					baseStartTick = 14;
					maxRandomShift = 5;
					windowDuration = 3;
					break;
				case 4:
					baseStartTick = 8;
					maxRandomShift = 3;
					windowDuration = 2;
					break;
				default:
					return new int[] {-1, -1};
			}
		}

		// nextInt(maxRandomShift + 1) yields 0 to maxRandomShift inclusive, so sword step 1 starts
		// at 8 to 13. With a duration of 3, the window ends two ticks later, for example 10 to 12.
		int randomStart = baseStartTick + random.nextInt(maxRandomShift + 1);
		int randomEnd = randomStart + windowDuration - 1;

		return new int[] {randomStart, randomEnd};
	}

	/**
	 * Every sword window ends by tick 20 (step 3: 12 + 6 + 2) and every other window by tick 21
	 * (14 + 5 + 2), which keeps them inside 25 and 30.
	 */
	public static int getTimingBarDuration(boolean isSwordAttack) {
		return isSwordAttack ? 25 : 30;
	}

	public static boolean isPerfectHit(long timeSinceLastClick, int[] window) {
		if (window == null || window[0] == -1) {
			return false;
		}
		// Both bounds are inclusive, so a window of 10 to 12 accepts 10, 11 and 12.
		return timeSinceLastClick >= window[0] && timeSinceLastClick <= window[1];
	}
}
