/*
 * Persistent-data keys for an entity's combat-flow timers and flags; the timer values are absolute
 * game-time ticks, and the runtime clears or copies all eight keys together.
 */
package net.mcreator.kagurabachicraft.combat.flow;

public final class CombatFlowNbtKeys {
    public static final String ATTACK_STARTUP_UNTIL = "kbc_combat_flow_attack_startup_until";
    public static final String ATTACK_COMMIT_UNTIL = "kbc_combat_flow_attack_commit_until";
    public static final String PENDING_ATTACK_ACTIVE = "kbc_combat_flow_pending_attack_active";
    public static final String PENDING_WHIFF_DURATION = "kbc_combat_flow_pending_whiff_duration";
    public static final String WHIFF_VULNERABLE_UNTIL = "kbc_combat_flow_whiff_vulnerable_until";
    public static final String ADVANTAGE_UNTIL = "kbc_combat_flow_advantage_until";
    public static final String DISADVANTAGE_UNTIL = "kbc_combat_flow_disadvantage_until";
    public static final String LAST_COUNTER_HIT_TICK = "kbc_combat_flow_last_counter_hit_tick";

    private CombatFlowNbtKeys() {
    }
}
