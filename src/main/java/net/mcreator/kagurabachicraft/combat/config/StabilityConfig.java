/*
 * Uninstantiable holder of stability settings: break recovery, regen delay and interval and sync
 * timing in ticks, plus the regen amount and the indicator render range.
 */
package net.mcreator.kagurabachicraft.combat.config;

public final class StabilityConfig {
    private StabilityConfig() {
    }

    public static final int BREAK_RECOVERY_TICKS = 80;
    public static final int REGEN_DELAY_TICKS = 200;
    public static final int REGEN_INTERVAL_TICKS = 10;
    public static final float REGEN_AMOUNT = 1.0f;
    public static final int SYNC_INTERVAL_TICKS = 5;
    public static final double INDICATOR_RENDER_RANGE = 32.0;
}
