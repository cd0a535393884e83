/*
 * Names the keys the smoke-axe sorcery uses in a player's persistent data. Each key is built by
 * SorceryNbtKeys.state from the fixed sorcery id and a suffix, so all of them sit in one
 * per-sorcery namespace. They are grouped by ability: primary dash timing, direction and hit list;
 * secondary hold timing and slash count; the supportive pending strike; and the utility field's
 * end tick, centre and speed-affected list. Values stay fixed for the life of the class.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class SmokeAxeNbtKeys {
    /**
     * Every key below is derived from this id, so changing it renames them all. Data saved under
     * the old names would then not be found.
     */
    private static final String ID = "SmokeAxe";

    private SmokeAxeNbtKeys() {
    }

    public static final String PRIMARY_PENDING_UNTIL_TICK = SorceryNbtKeys.state(ID, "primary_pending_until_tick");
    public static final String PRIMARY_DASH_ACTIVE = SorceryNbtKeys.state(ID, "primary_dash_active");
    public static final String PRIMARY_DASH_START_TICK = SorceryNbtKeys.state(ID, "primary_dash_start_tick");
    public static final String PRIMARY_DASH_UNTIL_TICK = SorceryNbtKeys.state(ID, "primary_dash_until_tick");
    /**
     * The dash direction is stored as three separate components.
     */
    public static final String PRIMARY_DIR_X = SorceryNbtKeys.state(ID, "primary_dir_x");
    public static final String PRIMARY_DIR_Y = SorceryNbtKeys.state(ID, "primary_dir_y");
    public static final String PRIMARY_DIR_Z = SorceryNbtKeys.state(ID, "primary_dir_z");
    public static final String PRIMARY_HIT_UUIDS = SorceryNbtKeys.state(ID, "primary_hit_uuids");

    public static final String SECONDARY_HOLD_START_TICK = SorceryNbtKeys.state(ID, "secondary_hold_start_tick");
    public static final String SECONDARY_NEXT_SLASH_TICK = SorceryNbtKeys.state(ID, "secondary_next_slash_tick");
    public static final String SECONDARY_SLASH_COUNT = SorceryNbtKeys.state(ID, "secondary_slash_count");

    /**
     * ExecuteSmokeAxeSupportive1Procedure.execute writes both of these: the cast tick plus the
     * telegraph delay, and the target's UUID. Both are written only after the cast has been paid
     * for.
     */
    public static final String SUPPORTIVE1_PENDING_UNTIL_TICK = SorceryNbtKeys.state(ID, "supportive1_pending_until_tick");
    public static final String SUPPORTIVE1_TARGET_UUID = SorceryNbtKeys.state(ID, "supportive1_target_uuid");

    public static final String UTILITY_FIELD_UNTIL_TICK = SorceryNbtKeys.state(ID, "utility_field_until_tick");
    public static final String UTILITY_FIELD_CENTER_X = SorceryNbtKeys.state(ID, "utility_field_center_x");
    public static final String UTILITY_FIELD_CENTER_Y = SorceryNbtKeys.state(ID, "utility_field_center_y");
    public static final String UTILITY_FIELD_CENTER_Z = SorceryNbtKeys.state(ID, "utility_field_center_z");
    public static final String UTILITY_AFFECTED_SPEED_UUIDS = SorceryNbtKeys.state(ID, "utility_affected_speed_uuids");
}
