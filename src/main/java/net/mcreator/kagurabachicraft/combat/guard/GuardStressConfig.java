/*
 * Tuning constants for guard stress: the 0 to 100 range, decay timing in game ticks, stress gained
 * per hit type and per point, relief per defensive success, the forced-break threshold and block
 * scaling.
 */
package net.mcreator.kagurabachicraft.combat.guard;

public final class GuardStressConfig {

    private GuardStressConfig() {
    }

    public static final float MIN_VALUE = 0.0F;

    public static final float MAX_VALUE = 100.0F;

    public static final long DECAY_GRACE_TICKS = 50L;

    public static final long DECAY_INTERVAL_TICKS = 10L;

    public static final float BASE_GUARD_SLIDE_GAIN = 8.0F;

    public static final float BASE_GUARD_BREAK_GAIN = 20.0F;

    public static final float GUARD_PRESSURE_GAIN_PER_POINT = 6.5F;

    public static final float DAMAGE_GAIN_PER_POINT = 0.7F;

    public static final float MAX_DAMAGE_GAIN = 12.0F;

    public static final float CLASH_GAIN = 4.0F;

    public static final float PARRY_RELIEF = 18.0F;

    public static final float DEFLECT_RELIEF = 10.0F;

    public static final float SYSTEM_CLASH_RELIEF = 7.0F;

    public static final float FORCED_GUARD_BREAK_THRESHOLD = 72.0F;

    /**
     * At full stress the block scale is 1 minus the 0.45 penalty, which is 0.55, so this floor and
     * the penalty meet exactly at 100 stress.
     */
    public static final float BLOCK_SCALE_MIN = 0.55F;

    public static final float BLOCK_SCALE_MAX_PENALTY = 0.45F;
}
