/*
 * Keys into an entity's persistent data for its guard stress and its last-gain tick.
 */
package net.mcreator.kagurabachicraft.combat.guard;

public final class GuardStressNbtKeys {

    private GuardStressNbtKeys() {
    }

    public static final String GUARD_STRESS = "kbc_guard_stress";

    public static final String LAST_GUARD_STRESS_GAIN_TICK = "kbc_guard_stress_last_gain_tick";
}
