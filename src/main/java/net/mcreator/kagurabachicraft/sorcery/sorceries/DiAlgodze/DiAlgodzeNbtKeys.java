/*
 * Names every NBT key the DiAlgodze sorcery reads or writes. Most keys are built by passing the
 * sorcery ID and a suffix through SorceryNbtKeys.state. The STACK_, DRONE_ and TEMP_WEAPON keys
 * are bare strings that carry no sorcery prefix. The values saved under these names persist with
 * the entity, so renaming a suffix or literal leaves data already in existing worlds unread.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class DiAlgodzeNbtKeys {
	private DiAlgodzeNbtKeys() {
	}

	/**
	 * ID is a compile-time constant, so using it here does not require DiAlgodzeSorcery to be
	 * initialized first, and the two classes cannot form an initialization cycle.
	 */
	public static final String GILD_PROGRESS = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gild_progress");
	/**
	 * Each awake and precast flag is paired with its own end-tick key, so the flag and its
	 * deadline are stored separately and can be read separately.
	 */
	public static final String AWAKE_ACTIVE = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "awake_active");
	public static final String AWAKE_END_TICK = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "awake_end_tick");
	public static final String AWAKE_PRECAST_ACTIVE = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "awake_precast_active");
	public static final String AWAKE_PRECAST_END_TICK = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "awake_precast_end_tick");
	public static final String GOLDEN_WEAPON_MODE = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "golden_weapon_mode");
	public static final String TARGET_GILD_STACKS = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "target_gild_stacks");
	public static final String PERMA_GOLD_STATE = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "perma_gold_state");
	/**
	 * These GOLD_STATUE_HAD_ and invisibility keys each keep one saved attribute under its own
	 * name. A new attribute needs its own key here, because none of these keys is shared between
	 * attributes.
	 */
	public static final String GOLD_STATUE_SINCE_TICK = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_since_tick");
	public static final String AWAKE_NEXT_SHARD_TICK = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "awake_next_shard_tick");
	public static final String AWAKE_SHARD_DRONES = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "awake_shard_drones");
	public static final String GOLD_STATUE_HAD_NO_AI = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_had_no_ai");
	public static final String GOLD_STATUE_HAD_INVULNERABLE = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_had_invulnerable");
	public static final String GOLD_STATUE_HAD_INVISIBLE = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_had_invisible");
	public static final String GOLD_STATUE_HAD_INVISIBILITY_EFFECT = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_had_invisibility_effect");
	public static final String GOLD_STATUE_INVISIBILITY_DURATION = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_invisibility_duration");
	public static final String GOLD_STATUE_INVISIBILITY_AMPLIFIER = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_invisibility_amplifier");
	public static final String GOLD_STATUE_INVISIBILITY_AMBIENT = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_invisibility_ambient");
	public static final String GOLD_STATUE_INVISIBILITY_VISIBLE = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_invisibility_visible");
	public static final String GOLD_STATUE_INVISIBILITY_ICON = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_invisibility_icon");
	public static final String GOLD_STATUE_STATUS = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_status");
	public static final String TEMP_GOLD_STATUE_UNTIL_TICK = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "temp_gold_statue_until_tick");
	/**
	 * The four frozen-angle keys are separate, so yaw, pitch, head yaw and body yaw are each saved
	 * and restored on their own.
	 */
	public static final String GOLD_STATUE_FROZEN_YAW = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_frozen_yaw");
	public static final String GOLD_STATUE_FROZEN_PITCH = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_frozen_pitch");
	public static final String GOLD_STATUE_FROZEN_HEAD_YAW = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_frozen_head_yaw");
	public static final String GOLD_STATUE_FROZEN_BODY_YAW = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_frozen_body_yaw");

	/**
	 * These short names get no sorcery prefix, unlike the keys above, so they depend on being used
	 * inside a compound that belongs only to this sorcery.
	 */
	public static final String STACK_CASTER_UUID = "caster_uuid";
	public static final String STACK_COUNT = "count";
	public static final String STACK_LAST_TICK = "last_tick";

	/**
	 * Declared apart from the other statue keys, but built the same way through
	 * SorceryNbtKeys.state.
	 */
	public static final String GOLD_STATUE_OWNER = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_owner");
	public static final String GOLD_STATUE_APPLIED = SorceryNbtKeys.state(DiAlgodzeSorcery.ID, "gold_statue_applied");

	/**
	 * A fixed literal that does not go through the ID, so changing ID does not change this key.
	 */
	public static final String TEMP_WEAPON = "diagoldze_temp_weapon";

	/**
	 * Drone fields are bare names such as "x" and "id", so two drones stored in one compound would
	 * collide.
	 */
	public static final String DRONE_ID = "id";
	public static final String DRONE_MODE = "mode";
	public static final String DRONE_TARGET_UUID = "target_uuid";
	public static final String DRONE_PROGRESS = "progress";
	public static final String DRONE_COOLDOWN_UNTIL = "cooldown_until";
	public static final String DRONE_X = "x";
	public static final String DRONE_Y = "y";
	public static final String DRONE_Z = "z";
	public static final String DRONE_ANCHOR_X = "anchor_x";
	public static final String DRONE_ANCHOR_Y = "anchor_y";
	public static final String DRONE_ANCHOR_Z = "anchor_z";
	public static final String DRONE_HIT_MARK = "hit_mark";
}
