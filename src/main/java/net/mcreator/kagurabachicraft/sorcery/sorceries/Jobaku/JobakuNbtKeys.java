package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

/**
 * Centralised NBT key strings for Jobaku (The Execute).
 */
public final class JobakuNbtKeys {
    private JobakuNbtKeys() {}

    /**
     * Every peg and state key is namespaced with this id through SorceryNbtKeys.state.
     */
    private static final String ID = "Jobaku";

    // ── Global state ────────────────────────────────────────────────────────
    /** Number of peg slots currently occupied. */
    public static final String PEG_COUNT        = SorceryNbtKeys.state(ID, "peg_count");
    /** Whether Binding Tendrils is currently active. */
    public static final String ACTIVE           = SorceryNbtKeys.state(ID, "active");
    /** Time when Binding Tendrils was activated. */
    public static final String ACTIVATION_TIME  = SorceryNbtKeys.state(ID, "activation_time");
    /** All currently trapped entities. */
    public static final String TRAPPED_ENTITIES = SorceryNbtKeys.state(ID, "trapped_entities");

    // ── Target-specific tags (set on the character being trapped) ───────────
    /** Whether this entity is trapped by Jobaku. */
    public static final String TARGET_TRAPPED           = SorceryNbtKeys.state(ID, "trapped");
    /** UUID of the player who owns this trap. */
    public static final String TARGET_OWNER_UUID        = SorceryNbtKeys.state(ID, "owner_uuid");
    /** Accumulated struggle progress. */
    public static final String TARGET_STRUGGLE_PROGRESS = SorceryNbtKeys.state(ID, "struggle_progress");

    // ── Helpers ─────────────────────────────────────────────────────────────
    /** X coordinate of peg {@code index} (1-based). */
    public static String pegX(int index)  { return SorceryNbtKeys.state(ID, "peg_" + index + "_x"); }
    /** Y coordinate of peg {@code index} (1-based). */
    public static String pegY(int index)  { return SorceryNbtKeys.state(ID, "peg_" + index + "_y"); }
    /** Z coordinate of peg {@code index} (1-based). */
    public static String pegZ(int index)  { return SorceryNbtKeys.state(ID, "peg_" + index + "_z"); }
    /** HP of peg {@code index} (1-based). */
    public static String pegHp(int index) { return SorceryNbtKeys.state(ID, "peg_" + index + "_hp"); }
}
