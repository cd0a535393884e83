/*
 * Persistent-data key names under which NpcFatigueRuntime stores each entity's fatigue level, its
 * last combat and decay ticks, and the fractional stack remainder.
 */
package net.mcreator.kagurabachicraft.entity.npc.fatigue;

public final class NpcFatigueNbtKeys {
    public static final String FATIGUE = "kbc_npc_fatigue";
    public static final String LAST_COMBAT_TICK = "kbc_npc_fatigue_last_combat_tick";
    public static final String LAST_DECAY_TICK = "kbc_npc_fatigue_last_decay_tick";
    public static final String FRACTIONAL_STACK_BANK = "kbc_npc_fatigue_fractional_stack_bank";

    private NpcFatigueNbtKeys() {
    }
}
