/*
 * Defines the persistent-data key names for flame bone state. The first group is built by
 * SorceryNbtKeys.state under the "FlameBone" scope and covers hand, primary-hold and ribs state.
 * The ENTRY_ keys are plain short names with no scope, so they stay distinct only inside a nested
 * compound of their own.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class FlameBoneNbtKeys {

    public static final String HAND_STATE = SorceryNbtKeys.state("FlameBone", "hand_state");
    public static final String HAND_ENTITY_UUID = SorceryNbtKeys.state("FlameBone", "hand_entity_uuid");
    public static final String HAND_RETURN_START_TICK = SorceryNbtKeys.state("FlameBone", "hand_return_start_tick");
    public static final String HAND_RETURN_DURATION_TICKS = SorceryNbtKeys.state("FlameBone", "hand_return_duration_ticks");

    public static final String PRIMARY_HOLD_START_TICK = SorceryNbtKeys.state("FlameBone", "primary_hold_start_tick");

    public static final String RIBS_CONSTRUCTS = SorceryNbtKeys.state("FlameBone", "ribs_constructs");
    public static final String RIBS_BASTION_UNTIL_TICK = SorceryNbtKeys.state("FlameBone", "ribs_bastion_until_tick");
    public static final String RIBS_RUNTIME_COUNTER = SorceryNbtKeys.state("FlameBone", "ribs_runtime_counter");

    /**
     * Names like id and pos would clash with other data if written at the top level of a player's
     * persistent tag.
     */
    public static final String ENTRY_ID = "id";
    public static final String ENTRY_DIM = "dim";
    public static final String ENTRY_POS = "pos";
    public static final String ENTRY_PREV_STATE = "prev_state";
    public static final String ENTRY_BLOCK_STATE = "block_state";
    public static final String ENTRY_EXPIRES_AT = "expires_at";
    public static final String ENTRY_OWNER_PASSABLE = "owner_passable";
    public static final String ENTRY_TEMP_OPEN = "temp_open";
    public static final String ENTRY_KIND = "kind";
    public static final String ENTRY_TRIGGER_TICK = "trigger_tick";
    public static final String ENTRY_RADIUS = "radius";
    public static final String ENTRY_SPAWN_TICK = "spawn_tick";
    public static final String ENTRY_SPAWNED = "spawned";

    private FlameBoneNbtKeys() {
    }
}
