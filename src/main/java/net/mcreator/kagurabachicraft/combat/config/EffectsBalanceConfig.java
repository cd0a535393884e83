/*
 * Uninstantiable holder of caps, multipliers and tick durations for falling-block effects and
 * suspended blocks.
 */
package net.mcreator.kagurabachicraft.combat.config;

public final class EffectsBalanceConfig {
    private EffectsBalanceConfig() {
    }

    public static final int MAX_FALLING_BLOCKS_PER_EFFECT = 8;
    public static final double BLOCK_GATHER_RADIUS_MULTIPLIER = 0.6;
    public static final double FALLING_BLOCK_SPEED_MULTIPLIER = 0.5;
    public static final double FALLING_BLOCK_LIFT_MULTIPLIER = 0.4;

    // Technical Suspend constraints
    public static final int MAX_SUSPENDED_BLOCKS = 6;
    /**
     * At Minecraft's 20 ticks per second, 80 ticks is four seconds.
     */
    public static final int SUSPEND_DURATION_TICKS = 80;
    public static final int SUSPEND_LAUNCH_DURATION_TICKS = 20;
}
