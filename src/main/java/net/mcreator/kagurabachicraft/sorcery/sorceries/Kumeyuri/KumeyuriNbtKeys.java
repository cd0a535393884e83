/*
 * Holds the NBT key strings for the Kumeyuri sorcery. Most keys combine the shared ID with a
 * feature suffix through SorceryNbtKeys.state. The LEGACY_ constants are fixed literals in two
 * spellings. Each of the forty keys from IS_MANIPULATING to MIRROR_ORIGINAL_POSITIONS has a
 * LEGACY_ twin with the same constant name. The banquet, private room, curtain call, utility,
 * guest, puppet riot and intox keys have none.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class KumeyuriNbtKeys {
	/**
	 * Every state(...) key is built from this ID, so changing it renames all of them at once, and
	 * data saved under the old names would no longer be found through these constants.
	 */
	private static final String ID = "Kumeyuri";

	private KumeyuriNbtKeys() {
	}

	/**
	 * Holds a list of compound entries, one per caster, matched by their "caster_uuid" string.
	 * Each entry also stores depth, last_pressure_tick and false_scene_cooldown_until. The NPC
	 * intoxication runtime scans living entities for this key.
	 */
	public static final String BANQUET_TARGET_STATES = SorceryNbtKeys.state(ID, "banquet_targets");
	public static final String ACTIVE_GEISHA_UUID = SorceryNbtKeys.state(ID, "active_geisha_uuid");
	/**
	 * The private room keys form a set: an end marker, three centre coordinates and the last pulse
	 * tick.
	 */
	public static final String PRIVATE_ROOM_ACTIVE_UNTIL = SorceryNbtKeys.state(ID, "private_room_active_until");
	public static final String PRIVATE_ROOM_CENTER_X = SorceryNbtKeys.state(ID, "private_room_center_x");
	public static final String PRIVATE_ROOM_CENTER_Y = SorceryNbtKeys.state(ID, "private_room_center_y");
	public static final String PRIVATE_ROOM_CENTER_Z = SorceryNbtKeys.state(ID, "private_room_center_z");
	public static final String PRIVATE_ROOM_LAST_PULSE_TICK = SorceryNbtKeys.state(ID, "private_room_last_pulse_tick");
	/**
	 * Curtain call state uses four separate keys, so code that clears the scene must handle each
	 * key by name.
	 */
	public static final String CURTAIN_CALL_TRIGGERED = SorceryNbtKeys.state(ID, "curtain_call_triggered");
	public static final String CURTAIN_CALL_SCENE_ACTIVE = SorceryNbtKeys.state(ID, "curtain_call_scene_active");
	public static final String CURTAIN_CALL_SCENE_END = SorceryNbtKeys.state(ID, "curtain_call_scene_end");
	public static final String CURTAIN_CALL_STAGED_DEATH = SorceryNbtKeys.state(ID, "curtain_call_staged_death");
	/**
	 * Utility window, revive and deferred cooldown flags are stored separately from the curtain
	 * call keys.
	 */
	public static final String UTILITY_WINDOW_END = SorceryNbtKeys.state(ID, "utility_window_end");
	public static final String UTILITY_REVIVE_USED = SorceryNbtKeys.state(ID, "utility_revive_used");
	public static final String UTILITY_COOLDOWN_DEFERRED = SorceryNbtKeys.state(ID, "utility_cooldown_deferred");

	public static final String DESIGNATED_GUESTS = SorceryNbtKeys.state(ID, "designated_guests");

	/**
	 * The stored suffix for PUPPET_RIOT_NEXT_PULSE_TICK is "puppet_riot_next_pulse", without
	 * "_tick". Search saved data by the literal suffix, not the constant name.
	 */
	public static final String PUPPET_RIOT_ACTIVE_UNTIL = SorceryNbtKeys.state(ID, "puppet_riot_active_until");
	public static final String PUPPET_RIOT_NEXT_PULSE_TICK = SorceryNbtKeys.state(ID, "puppet_riot_next_pulse");
	public static final String PUPPET_RIOT_MODE = SorceryNbtKeys.state(ID, "puppet_riot_mode");
	public static final String PUPPET_RIOT_CENTER_X = SorceryNbtKeys.state(ID, "puppet_riot_center_x");
	public static final String PUPPET_RIOT_CENTER_Y = SorceryNbtKeys.state(ID, "puppet_riot_center_y");
	public static final String PUPPET_RIOT_CENTER_Z = SorceryNbtKeys.state(ID, "puppet_riot_center_z");
	public static final String PUPPET_RIOT_BROKEN_TOTAL = SorceryNbtKeys.state(ID, "puppet_riot_broken_total");

	/**
	 * From here to MIRROR_ORIGINAL_POSITIONS, each key has a LEGACY_ literal counterpart further
	 * down.
	 */
	public static final String IS_MANIPULATING = SorceryNbtKeys.state(ID, "is_manipulating");
	public static final String MANIPULATED_BLOCKS = SorceryNbtKeys.state(ID, "manipulated_blocks");
	public static final String ATTACK_ENTITY = SorceryNbtKeys.state(ID, "attack_entity");
	public static final String ATTACK_DURATION = SorceryNbtKeys.state(ID, "attack_duration");
	public static final String WALL_BUILDING = SorceryNbtKeys.state(ID, "wall_building");
	public static final String DESTRUCTION_ACTIVE = SorceryNbtKeys.state(ID, "destruction_active");
	public static final String DESTRUCTION_TIMER = SorceryNbtKeys.state(ID, "destruction_timer");
	public static final String DESTRUCTION_WAVE = SorceryNbtKeys.state(ID, "destruction_wave");
	public static final String DESTRUCTION_MAX_WAVES = SorceryNbtKeys.state(ID, "destruction_max_waves");
	public static final String DECOY_ACTIVE_UNTIL = SorceryNbtKeys.state(ID, "decoy_active_until");
	public static final String DECOY_DEATH = SorceryNbtKeys.state(ID, "decoy_death");
	public static final String ILLUSION_ACTIVE = SorceryNbtKeys.state(ID, "illusion_active");
	public static final String ILLUSION_TARGETS = SorceryNbtKeys.state(ID, "illusion_targets");
	/**
	 * WALL_CENTER has X, Y and Z parts, while TUNNEL_CENTER has only X and Z, with TUNNEL_TOP and
	 * TUNNEL_BOTTOM giving its vertical extent.
	 */
	public static final String WALL_CENTER_X = SorceryNbtKeys.state(ID, "wall_center_x");
	public static final String WALL_CENTER_Y = SorceryNbtKeys.state(ID, "wall_center_y");
	public static final String WALL_CENTER_Z = SorceryNbtKeys.state(ID, "wall_center_z");
	public static final String WALL_PROGRESS = SorceryNbtKeys.state(ID, "wall_progress");
	public static final String PRESS_TIME = SorceryNbtKeys.state(ID, "press_time");
	public static final String FLOATING_ENTITIES = SorceryNbtKeys.state(ID, "floating_entities");
	public static final String DESTRUCTION_INTENSITY = SorceryNbtKeys.state(ID, "destruction_intensity");
	public static final String DESTRUCTION_START = SorceryNbtKeys.state(ID, "destruction_start");
	public static final String ILLUSION_END = SorceryNbtKeys.state(ID, "illusion_end");
	public static final String LAST_ILLUSION_TICK = SorceryNbtKeys.state(ID, "last_illusion_tick");
	public static final String GRAVITY_CHAOS_ACTIVE = SorceryNbtKeys.state(ID, "gravity_chaos_active");
	public static final String GRAVITY_CHAOS_END = SorceryNbtKeys.state(ID, "gravity_chaos_end");
	public static final String GRAVITY_CASTER = SorceryNbtKeys.state(ID, "gravity_caster");
	public static final String DOPPLER_TUNNEL_ACTIVE = SorceryNbtKeys.state(ID, "doppler_tunnel_active");
	public static final String DOPPLER_TUNNEL_END = SorceryNbtKeys.state(ID, "doppler_tunnel_end");
	public static final String DOPPLER_TUNNEL_CASTER = SorceryNbtKeys.state(ID, "doppler_tunnel_caster");
	public static final String TUNNEL_CENTER_X = SorceryNbtKeys.state(ID, "tunnel_center_x");
	public static final String TUNNEL_CENTER_Z = SorceryNbtKeys.state(ID, "tunnel_center_z");
	public static final String TUNNEL_TOP = SorceryNbtKeys.state(ID, "tunnel_top");
	public static final String TUNNEL_BOTTOM = SorceryNbtKeys.state(ID, "tunnel_bottom");
	public static final String ORIGINAL_POSITIONS = SorceryNbtKeys.state(ID, "original_positions");
	public static final String MIRROR_WORLD_ACTIVE = SorceryNbtKeys.state(ID, "mirror_world_active");
	public static final String MIRROR_WORLD_END = SorceryNbtKeys.state(ID, "mirror_world_end");
	public static final String MIRROR_WORLD_CASTER = SorceryNbtKeys.state(ID, "mirror_world_caster");
	public static final String MIRROR_BLOCKS_COUNT = SorceryNbtKeys.state(ID, "mirror_blocks_count");
	public static final String FLOATING_CLOUDS_COUNT = SorceryNbtKeys.state(ID, "floating_clouds_count");
	public static final String MIRROR_ORIGINAL_POSITIONS = SorceryNbtKeys.state(ID, "mirror_original_positions");
	/**
	 * The two intox keys have no legacy twin.
	 */
	public static final String INTOX_SYNC_LAST_TICK = SorceryNbtKeys.state(ID, "intox_sync_last_tick");
	public static final String INTOX_CLIENT_ACTIVE = SorceryNbtKeys.state(ID, "intox_client_active");

	/**
	 * These thirteen literals use a capital "Kumeyuri_" prefix with camelCase names. NBT keys are
	 * case-sensitive, so they differ from the lowercase group below. LEGACY_ATTACK_ENTITY stores
	 * "attackingEntity", which does not match its constant name.
	 */
	public static final String LEGACY_IS_MANIPULATING = "Kumeyuri_isManipulating";
	public static final String LEGACY_MANIPULATED_BLOCKS = "Kumeyuri_manipulatedBlocks";
	public static final String LEGACY_ATTACK_ENTITY = "Kumeyuri_attackingEntity";
	public static final String LEGACY_ATTACK_DURATION = "Kumeyuri_attackDuration";
	public static final String LEGACY_WALL_BUILDING = "Kumeyuri_wallBuilding";
	public static final String LEGACY_DESTRUCTION_ACTIVE = "Kumeyuri_destructionActive";
	public static final String LEGACY_DESTRUCTION_TIMER = "Kumeyuri_destructionTimer";
	public static final String LEGACY_DESTRUCTION_WAVE = "Kumeyuri_destructionWave";
	public static final String LEGACY_DESTRUCTION_MAX_WAVES = "Kumeyuri_destructionMaxWaves";
	public static final String LEGACY_DECOY_ACTIVE_UNTIL = "Kumeyuri_decoyActiveUntil";
	public static final String LEGACY_DECOY_DEATH = "Kumeyuri_decoyDeath";
	public static final String LEGACY_ILLUSION_ACTIVE = "Kumeyuri_illusionActive";
	public static final String LEGACY_ILLUSION_TARGETS = "Kumeyuri_illusionTargets";

	/**
	 * These twenty-seven literals use a lowercase "kumeyuri_" prefix with snake_case names, and
	 * each suffix matches the one given to state(...) for its modern twin.
	 */
	public static final String LEGACY_WALL_CENTER_X = "kumeyuri_wall_center_x";
	public static final String LEGACY_WALL_CENTER_Y = "kumeyuri_wall_center_y";
	public static final String LEGACY_WALL_CENTER_Z = "kumeyuri_wall_center_z";
	public static final String LEGACY_WALL_PROGRESS = "kumeyuri_wall_progress";
	public static final String LEGACY_PRESS_TIME = "kumeyuri_press_time";
	public static final String LEGACY_FLOATING_ENTITIES = "kumeyuri_floating_entities";
	public static final String LEGACY_DESTRUCTION_INTENSITY = "kumeyuri_destruction_intensity";
	public static final String LEGACY_DESTRUCTION_START = "kumeyuri_destruction_start";
	public static final String LEGACY_ILLUSION_END = "kumeyuri_illusion_end";
	public static final String LEGACY_LAST_ILLUSION_TICK = "kumeyuri_last_illusion_tick";
	public static final String LEGACY_GRAVITY_CHAOS_ACTIVE = "kumeyuri_gravity_chaos_active";
	public static final String LEGACY_GRAVITY_CHAOS_END = "kumeyuri_gravity_chaos_end";
	public static final String LEGACY_GRAVITY_CASTER = "kumeyuri_gravity_caster";
	public static final String LEGACY_DOPPLER_TUNNEL_ACTIVE = "kumeyuri_doppler_tunnel_active";
	public static final String LEGACY_DOPPLER_TUNNEL_END = "kumeyuri_doppler_tunnel_end";
	public static final String LEGACY_DOPPLER_TUNNEL_CASTER = "kumeyuri_doppler_tunnel_caster";
	public static final String LEGACY_TUNNEL_CENTER_X = "kumeyuri_tunnel_center_x";
	public static final String LEGACY_TUNNEL_CENTER_Z = "kumeyuri_tunnel_center_z";
	public static final String LEGACY_TUNNEL_TOP = "kumeyuri_tunnel_top";
	public static final String LEGACY_TUNNEL_BOTTOM = "kumeyuri_tunnel_bottom";
	public static final String LEGACY_ORIGINAL_POSITIONS = "kumeyuri_original_positions";
	public static final String LEGACY_MIRROR_WORLD_ACTIVE = "kumeyuri_mirror_world_active";
	public static final String LEGACY_MIRROR_WORLD_END = "kumeyuri_mirror_world_end";
	public static final String LEGACY_MIRROR_WORLD_CASTER = "kumeyuri_mirror_world_caster";
	public static final String LEGACY_MIRROR_BLOCKS_COUNT = "kumeyuri_mirror_blocks_count";
	public static final String LEGACY_FLOATING_CLOUDS_COUNT = "kumeyuri_floating_clouds_count";
	public static final String LEGACY_MIRROR_ORIGINAL_POSITIONS = "kumeyuri_mirror_original_positions";
}
