/*
 * Names the per-player state keys for Sumika. These cover the special toggle and its last drain
 * tick, the field's active flag, end tick, centre and radius, and the awakening progress, active
 * flag and end tick.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class SumikaNbtKeys {
    private SumikaNbtKeys() {
    }

    /**
     * Every key comes from SorceryNbtKeys.state with the literal "Sumika". That is the same text
     * as SumikaSorcery.ID, but it is written out separately, so renaming the sorcery leaves these
     * keys unchanged unless this string is edited as well.
     */
    public static final String SPECIAL_ACTIVE = SorceryNbtKeys.state("Sumika", "special_active");
    public static final String SPECIAL_LAST_DRAIN_TICK = SorceryNbtKeys.state("Sumika", "special_last_drain_tick");
    public static final String FIELD_ACTIVE = SorceryNbtKeys.state("Sumika", "field_active");
    public static final String FIELD_END_TICK = SorceryNbtKeys.state("Sumika", "field_end_tick");
    /**
     * The field centre is split into three keys, one per axis, so a position needs all three to be
     * written and read together.
     */
    public static final String FIELD_CENTER_X = SorceryNbtKeys.state("Sumika", "field_center_x");
    public static final String FIELD_CENTER_Y = SorceryNbtKeys.state("Sumika", "field_center_y");
    public static final String FIELD_CENTER_Z = SorceryNbtKeys.state("Sumika", "field_center_z");
    public static final String FIELD_RADIUS = SorceryNbtKeys.state("Sumika", "field_radius");
    public static final String AWAKENING_PROGRESS = SorceryNbtKeys.state("Sumika", "awakening_progress");
    public static final String AWAKENING_ACTIVE = SorceryNbtKeys.state("Sumika", "awakening_active");
    public static final String AWAKENING_END_TICK = SorceryNbtKeys.state("Sumika", "awakening_end_tick");
}
