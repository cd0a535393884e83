/*
 * Central tick counts and multipliers for the combat flow: input buffer lengths, per-attack
 * startup, commit and whiff windows, counter-hit scaling, and advantage and disadvantage durations
 * with the startup and parry-window shifts they cause. All durations are game ticks, read by the
 * flow and input-buffer runtimes.
 */
package net.mcreator.kagurabachicraft.combat.flow;

public final class CombatFlowConfig {
    /**
     * Every buffered request lasts at least this long; the chain and dodge-cancel values only ever
     * raise it, so with the current numbers a request lasts 5 ticks in every case.
     */
    public static final int INPUT_BUFFER_TICKS = 5;
    public static final int PRIMARY_PRESS_GRACE_TICKS = 2;
    public static final int LIGHT_CHAIN_BUFFER_TICKS = 5;
    public static final int DODGE_CANCEL_BUFFER_TICKS = 4;

    public static final int LIGHT_STARTUP_TICKS = 4;
    public static final int LIGHT_COMMIT_TICKS = 11;
    public static final int LIGHT_WHIFF_VULNERABLE_TICKS = 8;

    public static final int HEAVY_STARTUP_TICKS = 5;
    public static final int HEAVY_COMMIT_TICKS = 16;
    public static final int HEAVY_WHIFF_VULNERABLE_TICKS = 14;

    public static final int DASH_STARTUP_TICKS = 4;
    public static final int DASH_COMMIT_TICKS = 14;
    public static final int DASH_WHIFF_VULNERABLE_TICKS = 12;

    public static final int NPC_HEAVY_WINDUP_TICKS = 10;

    /**
     * Counter-hit tuning applies the damage scale only to hit and guard outcomes, while the
     * impulse scale and lock bonus go to all counter-hit outcomes.
     */
    public static final float COUNTER_HIT_DAMAGE_SCALE = 1.18f;
    public static final float COUNTER_HIT_IMPULSE_SCALE = 1.12f;
    public static final int COUNTER_HIT_LOCK_BONUS_TICKS = 4;
    public static final int COUNTER_HIT_DEBUG_TICKS = 20;

    public static final int ADVANTAGE_TICKS = 12;
    public static final int MAJOR_ADVANTAGE_TICKS = 16;
    public static final int DISADVANTAGE_TICKS = 10;
    public static final int MAJOR_DISADVANTAGE_TICKS = 14;

    /**
     * When advantage and disadvantage overlap, both deltas of a pair are added, so startup shifts
     * by +1 and the parry window by -1.
     */
    public static final int ADVANTAGE_ATTACK_STARTUP_DELTA = -1;
    public static final int DISADVANTAGE_ATTACK_STARTUP_DELTA = 2;
    public static final int ADVANTAGE_PARRY_WINDOW_DELTA = 1;
    public static final int DISADVANTAGE_PARRY_WINDOW_DELTA = -2;

    private CombatFlowConfig() {
    }
}
