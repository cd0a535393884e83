/*
 * Defines the NBT key strings for Yellow Chains, so all code handling the binding reads and writes
 * the same names. Player and target keys are built by SorceryNbtKeys.state with the sorcery id.
 * The field names inside each bound-list entry are plain strings.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

/**
 * Centralized NBT key helpers for Yellow Chains sorcery.
 * 
 * Player state and target-entity keys are built with {@link SorceryNbtKeys#state(String, String)}.
 */
public final class YellowChainsNbtKeys {
    /**
     * Must stay equal to the sorcery id "YellowChains" used by YellowChainsSorcery and by the
     * phenomenon id in the binding manager.
     */
    private static final String ID = "YellowChains";

    /**
     * A private constructor, so the class cannot be instantiated.
     */
    private YellowChainsNbtKeys() {}

    // Player state
    public static final String BOUND_ENTITIES = SorceryNbtKeys.state(ID, "bound_entities");
    public static final String ACTIVE = SorceryNbtKeys.state(ID, "active");
    public static final String ACTIVATION_TIME = SorceryNbtKeys.state(ID, "activation_time");

    // Target entity tags (persisted on the target, keep names/format)
    public static final String TARGET_BOUND = SorceryNbtKeys.state(ID, "bound");
    /**
     * Read by releaseEntityFromAnyOwner to find the player whose list holds this target.
     */
    public static final String TARGET_OWNER_UUID = SorceryNbtKeys.state(ID, "owner_uuid");
    public static final String TARGET_BIND_START_TICK = SorceryNbtKeys.state(ID, "bind_start_tick");
    public static final String TARGET_CHAIN_HP = SorceryNbtKeys.state(ID, "chain_hp");
    /**
     * These three coordinates are rewritten every update and measure the movement that wears down
     * chain HP.
     */
    public static final String TARGET_LAST_POS_X = SorceryNbtKeys.state(ID, "last_pos_x");
    public static final String TARGET_LAST_POS_Y = SorceryNbtKeys.state(ID, "last_pos_y");
    public static final String TARGET_LAST_POS_Z = SorceryNbtKeys.state(ID, "last_pos_z");

    // Disable flags (keys + end ticks)
    public static final String DISABLE_LIGHT_ATTACK = SorceryNbtKeys.state(ID, "disable_light_attack");
    /**
     * Each disable flag has a companion key holding the tick at which it ends.
     */
    public static final String DISABLE_LIGHT_ATTACK_END_TICK = SorceryNbtKeys.state(ID, "disable_light_attack_end");

    public static final String DISABLE_HEAVY_ATTACK = SorceryNbtKeys.state(ID, "disable_heavy_attack");
    public static final String DISABLE_HEAVY_ATTACK_END_TICK = SorceryNbtKeys.state(ID, "disable_heavy_attack_end");

    public static final String DISABLE_SORCERY = SorceryNbtKeys.state(ID, "disable_sorcery");
    public static final String DISABLE_SORCERY_END_TICK = SorceryNbtKeys.state(ID, "disable_sorcery_end");

    // Compound entry tags for BOUND_ENTITIES list
    public static final String TAG_UUID = "uuid";
    /**
     * These name fields inside each compound of the BOUND_ENTITIES list, so they are not prefixed
     * through state(). TAG_UUID matches the "uuid" literal the binding manager reads.
     */
    public static final String TAG_BIND_START_TICK = "bindStartTick";
    public static final String TAG_DURATION_TICKS = "durationTicks";
}
