/*
 * Builds randomized "perfect hit" tick windows for each clash combo step and checks whether a
 * press lands inside one. generateRandomTimingWindow picks a base start, a random spread and a
 * width from one of two step tables, depending on isSword, and returns an inclusive {start, end}
 * tick pair. For steps outside the table it returns {-1, -1}. isPerfectHit compares the ticks
 * elapsed since the bar started against such a pair and rejects null or that sentinel.
 */
package net.mcreator.kagurabachicraft.combat.clash;

import java.util.Random;

public class PerfectTimingManager {
    public static int[] generateRandomTimingWindow(int comboStep, boolean isSword, Random rng) {
        int startTick;
        int variance;
        int duration;

        if (isSword) {
            switch (comboStep) {
                case 1 -> { startTick = 8; variance = 5; duration = 3; }
                case 2 -> { startTick = 5; variance = 4; duration = 3; }
                case 3 -> { startTick = 12; variance = 6; duration = 3; }
                case 4 -> { startTick = 6; variance = 5; duration = 3; }
                case 5 -> { startTick = 9; variance = 4; duration = 2; }  // final: tighter window
                default -> { return new int[]{-1, -1}; }
            }
        } else {
            switch (comboStep) {
                case 1 -> { startTick = 9; variance = 4; duration = 3; }
                case 2 -> { startTick = 7; variance = 5; duration = 3; }
                case 3 -> { startTick = 14; variance = 5; duration = 3; }
                case 4 -> { startTick = 8; variance = 3; duration = 2; }  // final: tighter window
                default -> { return new int[]{-1, -1}; }
            }
        }

        // nextInt(variance + 1) yields 0..variance inclusive; for sword step 1 the start lands in
        // 8..13, and a roll of 5 gives start 13.
        int start = startTick + rng.nextInt(variance + 1);
        // The end tick is inclusive, so the window spans exactly duration ticks; start 13 with
        // duration 3 gives {13, 15}.
        int end = start + duration - 1;
        return new int[]{start, end};
    }

    public static int getTimingBarDuration(boolean isSword) {
        // The latest window end the tables can produce is 12+6+2=20 for sword and 14+5+2=21
        // otherwise, so every window fits inside its bar length.
        return isSword ? 25 : 30;
    }

    public static boolean isPerfectHit(long ticksAfterStart, int[] timingWindow) {
        // A null window or the {-1, -1} sentinel from an unknown combo step never counts as a hit.
        if (timingWindow == null || timingWindow[0] == -1) return false;
        // Both bounds are inclusive, so for {13, 15} the ticks 13, 14 and 15 all succeed.
        return ticksAfterStart >= timingWindow[0] && ticksAfterStart <= timingWindow[1];
    }
}
