/*
 * Central list of NBT key names for Warriors Path state. Keys for whole-entity state are built
 * through SorceryNbtKeys.state with the WarriorsPath id, while the ENTRY_ keys are plain field
 * names used inside the compounds of a stored list. The LEGACY and PREV groups name two older
 * generations of push state, which WarriorsPathMarkHelper.cleanupLegacyRuntimeState reads and
 * removes.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class WarriorsPathNbtKeys {
    /**
     * The same string WarriorsPathMarkHelper.isOwnerEligible compares against a player's selected
     * sorcery type.
     */
    private static final String ID = "WarriorsPath";

    private WarriorsPathNbtKeys() {
    }

    /**
     * Holds the list of mark compounds. Pruning rewrites it on every read, and it is capped at
     * three entries.
     */
    public static final String MARKS = SorceryNbtKeys.state(ID, "marks");
    public static final String TRAVERSE_ENTRIES = SorceryNbtKeys.state(ID, "traverse_entries");
    public static final String TRAVERSE_ACTIVE = SorceryNbtKeys.state(ID, "traverse_active");
    public static final String TRAVERSE_MODE = SorceryNbtKeys.state(ID, "traverse_mode");
    public static final String TRAVERSE_TARGET_UUID = SorceryNbtKeys.state(ID, "traverse_target_uuid");
    public static final String TRAVERSE_OWNER_UUID = SorceryNbtKeys.state(ID, "traverse_owner_uuid");
    public static final String TRAVERSE_START_TICK = SorceryNbtKeys.state(ID, "traverse_start_tick");
    public static final String TRAVERSE_END_TICK = SorceryNbtKeys.state(ID, "traverse_end_tick");
    public static final String TRAVERSE_START_X = SorceryNbtKeys.state(ID, "traverse_start_x");
    public static final String TRAVERSE_START_Y = SorceryNbtKeys.state(ID, "traverse_start_y");
    public static final String TRAVERSE_START_Z = SorceryNbtKeys.state(ID, "traverse_start_z");
    public static final String TRAVERSE_END_X = SorceryNbtKeys.state(ID, "traverse_end_x");
    public static final String TRAVERSE_END_Y = SorceryNbtKeys.state(ID, "traverse_end_y");
    public static final String TRAVERSE_END_Z = SorceryNbtKeys.state(ID, "traverse_end_z");
    public static final String TRAVERSE_CONTROL_LOCK = SorceryNbtKeys.state(ID, "traverse_control_lock");

    /**
     * The mark helper writes these field names as string literals rather than through these
     * constants, so a rename here must be matched there.
     */
    public static final String ENTRY_TARGET_UUID = "target_uuid";
    public static final String ENTRY_MARK_TYPE = "mark_type";
    public static final String ENTRY_EXPIRES_AT = "expires_at";
    public static final String ENTRY_PLACED_AT = "placed_at";
    public static final String ENTRY_PROTECTED_UUID = "protected_uuid";
    public static final String ENTRY_TRAVERSE_MODE = "mode";
    /**
     * Has the same literal as ENTRY_TARGET_UUID, so a compound read through either constant sees
     * the same field.
     */
    public static final String ENTRY_TRAVERSE_TARGET_UUID = "target_uuid";
    public static final String ENTRY_TRAVERSE_START_TICK = "start_tick";
    public static final String ENTRY_TRAVERSE_END_TICK = "end_tick";
    public static final String ENTRY_TRAVERSE_START_X = "start_x";
    public static final String ENTRY_TRAVERSE_START_Y = "start_y";
    public static final String ENTRY_TRAVERSE_START_Z = "start_z";
    public static final String ENTRY_TRAVERSE_END_X = "end_x";
    public static final String ENTRY_TRAVERSE_END_Y = "end_y";
    public static final String ENTRY_TRAVERSE_END_Z = "end_z";
    public static final String ENTRY_TRAVERSE_CONTROL_LOCK = "control_lock";
    public static final String ENTRY_TRAVERSE_START_REACTION_DONE = "start_reaction_done";
    public static final String ENTRY_TRAVERSE_FINISH_REACTION_DONE = "finish_reaction_done";

    /**
     * Plain literals with no namespace, unlike the PREV group below. They are only removed, never
     * written, by the code shown.
     */
    public static final String LEGACY_TARGET_UUID = "warriors_path_target_uuid";
    public static final String LEGACY_TARGET_TIME = "warriors_path_target_time";
    public static final String LEGACY_PUSHING = "warriors_path_pushing";
    public static final String LEGACY_PUSH_DIRECTION_X = "warriors_path_push_direction_x";
    public static final String LEGACY_PUSH_DIRECTION_Y = "warriors_path_push_direction_y";
    public static final String LEGACY_PUSH_DIRECTION_Z = "warriors_path_push_direction_z";
    public static final String LEGACY_PUSH_SPEED = "warriors_path_push_speed";
    public static final String LEGACY_PUSH_DISTANCE_REMAINING = "warriors_path_push_distance_remaining";
    public static final String LEGACY_PUSH_START_TICK = "warriors_path_push_start_tick";

    /**
     * Built through SorceryNbtKeys.state like the current keys. A true value here or in
     * LEGACY_PUSHING makes the cleanup also restore physics and halt traversal.
     */
    public static final String PREV_PUSHING = SorceryNbtKeys.state(ID, "pushing");
    public static final String PREV_PUSH_DIRECTION_X = SorceryNbtKeys.state(ID, "push_direction_x");
    public static final String PREV_PUSH_DIRECTION_Y = SorceryNbtKeys.state(ID, "push_direction_y");
    public static final String PREV_PUSH_DIRECTION_Z = SorceryNbtKeys.state(ID, "push_direction_z");
    public static final String PREV_PUSH_SPEED = SorceryNbtKeys.state(ID, "push_speed");
    public static final String PREV_PUSH_DISTANCE_REMAINING = SorceryNbtKeys.state(ID, "push_distance_remaining");
    public static final String PREV_PUSH_START_TICK = SorceryNbtKeys.state(ID, "push_start_tick");
}
