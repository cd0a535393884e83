/*
 * Names the persistent-data keys for Light's per-entity state. Each key is built by
 * SorceryNbtKeys.state from the id "Light" and a suffix. LightImpaleManager reads and writes the
 * two impale keys on targets, while the others name secondary-beam and rush values. The rush start
 * point and direction each use one key per axis. The pierced-since key used alongside the impale
 * keys is not defined here.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class LightNbtKeys {
    private LightNbtKeys() {
    }

    /**
     * Changing a suffix changes the stored key name, so values saved under the old name are no
     * longer read.
     */
    public static final String IMPALED_UNTIL_TICK = SorceryNbtKeys.state("Light", "impaled_until_tick");
    public static final String IMPALED_OWNER_UUID = SorceryNbtKeys.state("Light", "impaled_owner_uuid");
    public static final String SECONDARY_BEAM_ENTITY_ID = SorceryNbtKeys.state("Light", "secondary_beam_entity_id");
    public static final String SECONDARY_HAS_FIRED = SorceryNbtKeys.state("Light", "secondary_has_fired");

    public static final String SUPPORTIVE1_RUSH_ACTIVE = SorceryNbtKeys.state("Light", "rush_active");
    public static final String SUPPORTIVE1_RUSH_END_TICK = SorceryNbtKeys.state("Light", "rush_end_tick");
    public static final String SUPPORTIVE1_RUSH_DIRECTION_X = SorceryNbtKeys.state("Light", "rush_direction_x");
    public static final String SUPPORTIVE1_RUSH_DIRECTION_Y = SorceryNbtKeys.state("Light", "rush_direction_y");
    public static final String SUPPORTIVE1_RUSH_DIRECTION_Z = SorceryNbtKeys.state("Light", "rush_direction_z");
    public static final String SUPPORTIVE1_RUSH_START_X = SorceryNbtKeys.state("Light", "rush_start_x");
    public static final String SUPPORTIVE1_RUSH_START_Y = SorceryNbtKeys.state("Light", "rush_start_y");
    public static final String SUPPORTIVE1_RUSH_START_Z = SorceryNbtKeys.state("Light", "rush_start_z");
    public static final String SUPPORTIVE1_RUSH_HIT_OCCURRED = SorceryNbtKeys.state("Light", "rush_hit_occurred");
}
