/*
 * NBT key names for Adaptation state. Each key is built by SorceryNbtKeys.state from the sorcery
 * id "Adaptation" and a suffix, so all of them share one prefix scheme. The constants fall into
 * groups: the last contact, the locked phenomenon and its turn progress, turn and focus timing,
 * the drawn sword and wheel with the stacks they replaced, disabled phenomena and status counters,
 * and a sync hash.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class AdaptationNbtKeys {
    /**
     * The last contact is stored as three values: an id, the sorcery it came from, and a tick at
     * which it expires.
     */
    public static final String LAST_CONTACT_ID = SorceryNbtKeys.state("Adaptation", "last_contact_id");
    public static final String LAST_CONTACT_SORCERY_ID = SorceryNbtKeys.state("Adaptation", "last_contact_sorcery_id");
    public static final String LAST_CONTACT_EXPIRES_AT = SorceryNbtKeys.state("Adaptation", "last_contact_expires_at");

    /**
     * The locked target is stored with its progress, counted in turns against a stored required
     * count, plus a read-ready flag and the tick of the last read.
     */
    public static final String LOCKED_ID = SorceryNbtKeys.state("Adaptation", "locked_id");
    public static final String LOCKED_SORCERY_ID = SorceryNbtKeys.state("Adaptation", "locked_sorcery_id");
    public static final String LOCKED_TURNS = SorceryNbtKeys.state("Adaptation", "locked_turns");
    public static final String LOCKED_REQUIRED_TURNS = SorceryNbtKeys.state("Adaptation", "locked_required_turns");
    public static final String LOCKED_READ_READY = SorceryNbtKeys.state("Adaptation", "locked_read_ready");
    public static final String LOCKED_LAST_READ_TICK = SorceryNbtKeys.state("Adaptation", "locked_last_read_tick");

    /**
     * These turn-timing ticks sit next to AdaptationConfig.TURN_COOLDOWN_TICKS by name.
     */
    public static final String NEXT_TURN_READY_TICK = SorceryNbtKeys.state("Adaptation", "next_turn_ready_tick");
    public static final String LAST_TURN_TICK = SorceryNbtKeys.state("Adaptation", "last_turn_tick");

    /**
     * Focus is stored as an end tick plus a flag for whether its bonus was used.
     */
    public static final String LAST_ADAPTED_TICK = SorceryNbtKeys.state("Adaptation", "last_adapted_tick");
    public static final String FOCUS_UNTIL_TICK = SorceryNbtKeys.state("Adaptation", "focus_until_tick");
    public static final String FOCUS_BONUS_CONSUMED = SorceryNbtKeys.state("Adaptation", "focus_bonus_consumed");

    /**
     * Sword and wheel state: the stored main-hand, head-slot and wheel stacks, the markers, an
     * owner UUID and the wheel progress.
     */
    public static final String SWORD_DRAWN = SorceryNbtKeys.state("Adaptation", "sword_drawn");
    public static final String STORED_MAIN_HAND = SorceryNbtKeys.state("Adaptation", "stored_main_hand");
    public static final String STORED_HEAD_SLOT = SorceryNbtKeys.state("Adaptation", "stored_head_slot");
    public static final String STORED_WHEEL_STACK = SorceryNbtKeys.state("Adaptation", "stored_wheel_stack");
    /**
     * These two constants have suffixes without the _marker ending, so the key text differs from
     * the constant name.
     */
    public static final String BOUND_SWORD_MARKER = SorceryNbtKeys.state("Adaptation", "bound_sword");
    public static final String BOUND_WHEEL_MARKER = SorceryNbtKeys.state("Adaptation", "bound_wheel");
    public static final String BOUND_OWNER_UUID = SorceryNbtKeys.state("Adaptation", "bound_owner_uuid");
    public static final String WHEEL_PROGRESS = SorceryNbtKeys.state("Adaptation", "wheel_progress");

    /**
     * These keys hold the disabled phenomena and the per-status turn and exposure counters.
     */
    public static final String DISABLED_PHENOMENA = SorceryNbtKeys.state("Adaptation", "disabled_phenomena");
    public static final String STATUS_TURNS = SorceryNbtKeys.state("Adaptation", "status_turns");
    public static final String STATUS_EXPOSURES = SorceryNbtKeys.state("Adaptation", "status_exposures");

    public static final String LAST_SYNC_HASH = SorceryNbtKeys.state("Adaptation", "last_sync_hash");

    /**
     * Constants only; the private constructor blocks instances.
     */
    private AdaptationNbtKeys() {}
}
