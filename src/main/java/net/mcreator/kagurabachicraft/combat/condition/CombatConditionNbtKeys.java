/*
 * Names of the entries in an entity's persistent NBT that hold adrenaline, fatigue and their
 * game-time tick stamps. They are shared by the runtime's reads, writes, clearing and clone
 * copying.
 */
package net.mcreator.kagurabachicraft.combat.condition;

/**
 * Persistent NBT keys for Adrenaline/Fatigue runtime state.
 */
public final class CombatConditionNbtKeys {
    /**
     * Meter values are stored as floats and clamped to 0..100 on every read.
     */
    public static final String ADRENALINE = "kbc_condition_adrenaline";
    public static final String FATIGUE = "kbc_condition_fatigue";
    /**
     * Tick stamps are stored as longs of game time, and an absent key reads as 0.
     */
    public static final String LAST_ADRENALINE_GAIN_TICK = "kbc_condition_last_adrenaline_gain_tick";
    public static final String LAST_FATIGUE_GAIN_TICK = "kbc_condition_last_fatigue_gain_tick";
    public static final String LAST_PRESSURE_TICK = "kbc_condition_last_pressure_tick";
    public static final String LAST_MODE_FATIGUE_TICK = "kbc_condition_last_mode_fatigue_tick";
    public static final String LAST_PARITY_SYNC_TICK = "kbc_condition_last_sync_tick";
    public static final String LAST_PARRY_MISS_PROCESSED_TICK = "kbc_condition_last_parry_miss_processed_tick";

    private CombatConditionNbtKeys() {
    }
}
