/*
 * Defines the string keys under which sorcery, combat, movement, NPC and ability state is stored
 * in NBT data, either as fixed constants or built by static helpers. Most fixed keys carry a kbc_
 * prefix, while entries marked legacy keep older unprefixed names. The helpers build per-ability
 * keys from three parts: a sorcery id, an AbilitySlot's name() and an action or state name. Each
 * part is lowercased with Locale.ROOT and the parts are joined with underscores, so callers do not
 * spell these keys by hand. The per-sorcery state constants are themselves produced by state()
 * during class initialization, and the class holds no mutable state.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.Locale;
import java.util.Objects;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;

/**
 * Centralized NBT key registry.
 * Use helpers instead of hardcoded strings to prevent conflicts.
 */
public final class SorceryNbtKeys {

    /**
     * The private constructor, together with the final class, keeps this a holder of static keys;
     * nothing here needs an instance.
     */
    private SorceryNbtKeys() {
    }

    // --- Global/player-level keys ---
    public static final String NBT_VERSION = "kbc_nbt_version";
    /**
     * The string literal, not the constant name, identifies a stored entry. Renaming a constant
     * changes nothing stored, but editing a literal makes every lookup through that constant
     * address a different key, so entries already written under the old text are no longer found
     * through it. Most fixed keys here start with kbc_, which keeps them apart from unprefixed
     * keys such as the legacy ones further down.
     */
    public static final String GUIDE_BOOK_GRANTED = "kbc_guide_book_granted";
    public static final String COMBAT_MODE = "kbc_combat_mode";
    public static final String SORCERY_MODE = "kbc_sorcery_mode";
    public static final String SORCERY_MODE_PENDING_HOLD_PRESS = "kbc_sorcery_mode_pending_hold_press";
    public static final String SORCERY_HUD_SYNC_SUPPRESSED = "kbc_sorcery_hud_sync_suppressed";
    public static final String SELECTED_DIRECTIONAL_ATTACK = "kbc_selected_directional_attack";
    public static final String COMBAT_PRE_FOOD = "kbc_combat_pre_food";
    public static final String COMBAT_PRE_SATURATION = "kbc_combat_pre_saturation";
    /**
     * Only key names live in this class. Whether the value under a key such as this cooldown-until
     * entry is an int, a long or a boolean is decided by the code that reads and writes it, so
     * reads and writes of one key must agree on the type.
     */
    public static final String COMBAT_HEAVY_ATTACK_COOLDOWN_UNTIL = "kbc_combat_heavy_attack_cooldown_until";
    public static final String COMBAT_DASH_ATTACK_COOLDOWN_UNTIL = "kbc_combat_dash_attack_cooldown_until";
    public static final String COMBAT_PARRY_ATTEMPT_COOLDOWN_UNTIL = "kbc_combat_parry_attempt_cooldown_until";
    public static final String COMBAT_PARRY_WINDOW_UNTIL = "kbc_combat_parry_window_until";
    public static final String COMBAT_DODGE_CHARGES = "kbc_combat_dodge_charges";
    public static final String COMBAT_DODGE_CHARGES_INITIALIZED = "kbc_combat_dodge_charges_initialized";
    public static final String COMBAT_PARRY_STUNNED_UNTIL = "kbc_combat_parry_stunned_until";
    public static final String COMBAT_LIGHT_ATTACK_COOLDOWN_UNTIL = "kbc_combat_light_attack_cooldown_until";
    /**
     * Dual-katana light attacks have their own cooldown key, distinct from
     * COMBAT_LIGHT_ATTACK_COOLDOWN_UNTIL, so writing one leaves the other untouched.
     */
    public static final String COMBAT_DUAL_KATANA_LIGHT_ATTACK_COOLDOWN_UNTIL = "kbc_combat_dual_katana_light_attack_cooldown_until";
    public static final String COMBAT_COMBO_COOLDOWN_UNTIL = "kbc_combat_combo_cooldown_until";
    public static final String COMBAT_INTERNAL_ATTACK_COOLDOWN = "kbc_combat_internal_attack_cooldown";
    public static final String COMBAT_COMBO_STEP = "kbc_combat_combo_step";
    public static final String COMBAT_VISUAL_COMBO_STEP = "kbc_combat_visual_combo_step";
    public static final String COMBAT_COMBO_DECAY_START_TICK = "kbc_combat_combo_decay_start_tick";
    public static final String COMBAT_LAST_HAND_ATTACK_TICK = "kbc_combat_last_hand_attack_tick";
    public static final String COMBAT_LAST_SENT_COMBO_STEP = "kbc_combat_last_sent_combo_step";
    public static final String COMBAT_LAST_ATTACK_TYPE = "kbc_combat_last_attack_type";
    public static final String COMBAT_DUAL_KATANA_COMBO_COUNT = "kbc_combat_dual_katana_combo_count";
    public static final String COMBAT_DUAL_KATANA_COMBO_RESET_TIME = "kbc_combat_dual_katana_combo_reset_time";
    public static final String COMBAT_SHEATHED_KATANA_COMBO_STEP = "kbc_combat_sheathed_katana_combo_step";
    public static final String COMBAT_SHEATHED_KATANA_COMBO_RESET_TICK = "kbc_combat_sheathed_katana_combo_reset_tick";
    /**
     * The literal ends in _guard_heavy_until, without the _tick that the constant name carries;
     * look keys up through the constant rather than rebuilding the text from the name. Literals
     * also drift from their names in COMBAT_STABILITY_BROKEN_UNTIL_TICK, ANIMATION_CANCEL_AT_TICK
     * (words reordered) and COMBAT_POWER_MODIFIERS (no combat segment).
     */
    public static final String COMBAT_SHEATHED_KATANA_GUARD_HEAVY_UNTIL_TICK = "kbc_combat_sheathed_katana_guard_heavy_until";
    public static final String COMBAT_LAST_ATTACK_TICK = "kbc_combat_last_attack_tick";
    public static final String COMBAT_PARRY_CHAIN_COUNT = "kbc_combat_parry_chain_count";
    public static final String COMBAT_LAST_PARRY_TIME = "kbc_combat_last_parry_time";
    public static final String COMBAT_IS_BLOCKING = "kbc_combat_is_blocking";
    public static final String COMBAT_WAS_BLOCKING = "kbc_combat_was_blocking";
    public static final String COMBAT_BLOCK_INPUT_WAS_DOWN = "kbc_combat_block_input_was_down";
    public static final String COMBAT_IS_DASHING_UNTIL_TICK = "kbc_combat_is_dashing_until_tick";
    public static final String COMBAT_DODGE_COOLDOWN_UNTIL_TICK = "kbc_combat_dodge_cooldown_until_tick";
    public static final String COMBAT_DODGE_NEXT_REGEN_TICK = "kbc_combat_dodge_next_regen_tick";
    public static final String COMBAT_DODGE_STEER_UNTIL_TICK = "kbc_combat_dodge_steer_until_tick";
    public static final String COMBAT_IS_CHARGING_HEAVY_ATTACK = "kbc_combat_is_charging_heavy_attack";
    public static final String COMBAT_HEAVY_ATTACK_CHARGE_START_TICK = "kbc_combat_heavy_attack_charge_start_tick";
    public static final String COMBAT_HEAVY_ATTACK_ACTIVE_UNTIL_TICK = "kbc_combat_heavy_attack_active_until_tick";
    public static final String COMBAT_HEAVY_ATTACK_SCHEDULED_TICK = "kbc_combat_heavy_attack_scheduled_tick";
    public static final String COMBAT_IS_PERFORMING_SLAM_ATTACK = "kbc_combat_is_performing_slam_attack";
    public static final String COMBAT_HEAVY_ATTACK_RADIAL_MENU_OPEN = "kbc_combat_heavy_attack_radial_menu_open";
    public static final String COMBAT_HEAVY_ATTACK_RADIAL_MENU_SELECTION = "kbc_combat_heavy_attack_radial_menu_selection";
    public static final String COMBAT_HEAVY_ATTACK_RADIAL_ARMED = "kbc_combat_heavy_attack_radial_armed";
    public static final String COMBAT_HEAVY_ATTACK_COMBAT_STYLE = "kbc_combat_heavy_attack_combat_style";
    public static final String COMBAT_HEAVY_ATTACK_SELECTION_MADE = "kbc_combat_heavy_attack_selection_made";
    public static final String COMBAT_HEAVY_ATTACK_INITIAL_PITCH = "kbc_combat_heavy_attack_initial_pitch";
    public static final String COMBAT_HEAVY_ATTACK_INITIAL_YAW = "kbc_combat_heavy_attack_initial_yaw";
    public static final String COMBAT_PRIMARY_INPUT_ARMED = "kbc_combat_primary_input_armed";
    public static final String COMBAT_PRIMARY_INPUT_PRESS_TICK = "kbc_combat_primary_input_press_tick";
    public static final String COMBAT_DASH_INPUT_ARMED = "kbc_combat_dash_input_armed";
    public static final String COMBAT_DASH_INPUT_PRESS_TICK = "kbc_combat_dash_input_press_tick";
    public static final String COMBAT_PRIMARY_INPUT_PROMOTED_HEAVY = "kbc_combat_primary_input_promoted_heavy";
    public static final String COMBAT_INPUT_BUFFER_ACTION = "kbc_combat_input_buffer_action";
    public static final String COMBAT_INPUT_BUFFER_REQUEST_TICK = "kbc_combat_input_buffer_request_tick";
    public static final String COMBAT_INPUT_BUFFER_UNTIL_TICK = "kbc_combat_input_buffer_until_tick";
    /**
     * The input buffer stores its direction through X and Z keys only; this group has no matching
     * Y key.
     */
    public static final String COMBAT_INPUT_BUFFER_DIR_X = "kbc_combat_input_buffer_dir_x";
    public static final String COMBAT_INPUT_BUFFER_DIR_Z = "kbc_combat_input_buffer_dir_z";
    public static final String COMBAT_WAS_IN_COMBAT_HUD = "kbc_combat_was_in_combat_hud";
    public static final String COMBAT_IS_JUMPING = "kbc_combat_is_jumping";
    public static final String COMBAT_STABILITY_CURRENT = "kbc_combat_stability_current";
    public static final String COMBAT_STABILITY_LAST_DAMAGED_TICK = "kbc_combat_stability_last_damaged_tick";
    public static final String COMBAT_STABILITY_BROKEN = "kbc_combat_stability_broken";
    public static final String COMBAT_STABILITY_BROKEN_UNTIL_TICK = "kbc_combat_stability_broken_until";
    public static final String COMBAT_TRUE_WOUND = "kbc_combat_true_wound";
    public static final String COMBAT_IGNORE_STABILITY_UNTIL_TICK = "kbc_combat_ignore_stability_until_tick";
    public static final String COMBAT_STATUS_BREAK_SINCE_TICK = "kbc_combat_status_break_since_tick";
    public static final String COMBAT_STATUS_TRUE_WOUND_SINCE_TICK = "kbc_combat_status_true_wound_since_tick";
    public static final String COMBAT_STATUS_STUN_SINCE_TICK = "kbc_combat_status_stun_since_tick";
    public static final String COMBAT_STATUS_WET_SINCE_TICK = "kbc_combat_status_wet_since_tick";
    public static final String COMBAT_STATUS_PIERCED_SINCE_TICK = "kbc_combat_status_pierced_since_tick";
    public static final String COMBAT_POWER_MODIFIERS = "kbc_power_modifiers";
    public static final String COMBAT_REACTION_STATE = "kbc_combat_reaction_state";
    public static final String COMBAT_REACTION_RUNTIME_UNTIL_TICK = "kbc_combat_reaction_runtime_until_tick";
    public static final String COMBAT_REACTION_LAST_OUTCOME = "kbc_combat_reaction_last_outcome";
    public static final String COMBAT_REACTION_SCENE_SEGMENTS = "kbc_combat_reaction_scene_segments";
    public static final String COMBAT_REACTION_SCENE_CHAIN_UNTIL_TICK = "kbc_combat_reaction_scene_chain_until_tick";
    public static final String COMBAT_REACTION_ATTACKER_AGGREGATE_TICK = "kbc_combat_reaction_attacker_aggregate_tick";
    public static final String COMBAT_REACTION_ATTACKER_AGGREGATE_IMPULSE_H = "kbc_combat_reaction_attacker_aggregate_impulse_h";
    public static final String COMBAT_REACTION_ATTACKER_AGGREGATE_IMPULSE_V = "kbc_combat_reaction_attacker_aggregate_impulse_v";
    public static final String COMBAT_REACTION_ATTACKER_AGGREGATE_LOCK_TICKS = "kbc_combat_reaction_attacker_aggregate_lock_ticks";
    /**
     * The carry tether is spread over five separate entries (owner id, expiry, strength, leash
     * distance and max correction); no single key here covers them together.
     */
    public static final String COMBAT_REACTION_CARRY_TETHER_OWNER_ID = "kbc_combat_reaction_carry_tether_owner_id";
    public static final String COMBAT_REACTION_CARRY_TETHER_UNTIL_TICK = "kbc_combat_reaction_carry_tether_until_tick";
    public static final String COMBAT_REACTION_CARRY_TETHER_STRENGTH = "kbc_combat_reaction_carry_tether_strength";
    public static final String COMBAT_REACTION_CARRY_TETHER_LEASH_DISTANCE_SQ = "kbc_combat_reaction_carry_tether_leash_distance_sq";
    public static final String COMBAT_REACTION_CARRY_TETHER_MAX_CORRECTION = "kbc_combat_reaction_carry_tether_max_correction";
    public static final String COMBAT_MOMENTUM_BREACH_COOLDOWN_UNTIL_TICK = "kbc_combat_momentum_breach_cooldown_until_tick";
    public static final String COMBAT_MOMENTUM_TRANSFER_CHAIN_DEPTH = "kbc_combat_momentum_transfer_chain_depth";
    public static final String COMBAT_MOMENTUM_TRANSFER_IMMUNE_UNTIL_TICK = "kbc_combat_momentum_transfer_immune_until_tick";
    public static final String COMBAT_MOMENTUM_TRANSFER_COOLDOWN_UNTIL_TICK = "kbc_combat_momentum_transfer_cooldown_until_tick";
    public static final String COMBAT_INTERACTION_PUBLISHED_INTENT = "kbc_combat_interaction_published_intent";
    public static final String COMBAT_INTERACTION_PUBLISHED_UNTIL_TICK = "kbc_combat_interaction_published_until_tick";
    public static final String COMBAT_INTERACTION_RUNTIME_OBJECTS = "kbc_combat_interaction_runtime_objects";
    public static final String COMBAT_INTERACTION_STATE = "kbc_combat_interaction_state";
    public static final String COMBAT_INTERACTION_RUNTIME_UNTIL_TICK = "kbc_combat_interaction_runtime_until_tick";
    public static final String COMBAT_INTERACTION_CLUSTER_SIZE = "kbc_combat_interaction_cluster_size";
    public static final String COMBAT_INTERACTION_SCENE = "kbc_combat_interaction_scene";
    public static final String COMBAT_INTERACTION_LAST_OUTCOME = "kbc_combat_interaction_last_outcome";
    public static final String COMBAT_INTERACTION_FALLBACK_INFERENCE_USED = "kbc_combat_interaction_fallback_inference_used";
    public static final String COMBAT_INTERACTION_CLUSTER_ID = "kbc_combat_interaction_cluster_id";
    public static final String COMBAT_INTERACTION_CLINCH_PAIR_ID = "kbc_combat_interaction_clinch_pair_id";
    public static final String COMBAT_INTERACTION_PIN_SOURCE_ID = "kbc_combat_interaction_pin_source_id";
    public static final String COMBAT_INTERACTION_PIN_SURFACE = "kbc_combat_interaction_pin_surface";
    public static final String COMBAT_INTERACTION_REDIRECT_STATE = "kbc_combat_interaction_redirect_state";
    public static final String COMBAT_INTERACTION_MULTI_CLASH = "kbc_combat_interaction_multi_clash";
    public static final String COMBAT_INTERACTION_SCENE_CHAIN_ID = "kbc_combat_interaction_scene_chain_id";
    public static final String COMBAT_INTERACTION_SCENE_SEGMENT_COUNT = "kbc_combat_interaction_scene_segment_count";
    public static final String COMBAT_INTERACTION_RICOCHET_GENERATION = "kbc_combat_interaction_ricochet_generation";
    public static final String COMBAT_INTERACTION_RICOCHET_OWNER_ATTACK_ID = "kbc_combat_interaction_ricochet_owner_attack_id";
    public static final String COMBAT_IMPACT_FORCE = "kbc_combat_impact_force";
    public static final String COMBAT_IMPACT_ATTACKER_ID = "kbc_combat_impact_attacker_id";
    public static final String COMBAT_IMPACT_ACTIVE_UNTIL_TICK = "kbc_combat_impact_active_until_tick";
    public static final String COMBAT_OVERLAY_VERBOSE = "kbc_combat_overlay_verbose";
    public static final String COMBAT_IS_SLAMMING_DOWN = "kbc_combat_is_slamming_down";
    public static final String COMBAT_HAS_SLAM_DASHED = "kbc_combat_has_slam_dashed";
    public static final String COMBAT_IS_DIVING_ATTACK = "kbc_combat_is_diving_attack";
    public static final String COMBAT_IS_JUMP_ATTACKING = "kbc_combat_is_jump_attacking";
    public static final String COMBAT_IS_ACCELERATED_FALL = "kbc_combat_is_accelerated_fall";
    /**
     * Fall-tracking keys use a kbc_fall_ prefix rather than kbc_combat_, although they sit in the
     * same player-level group.
     */
    public static final String FALL_TOTAL_DISTANCE = "kbc_fall_total_distance";
    public static final String FALL_SHIFT_DISTANCE = "kbc_fall_shift_distance";
    public static final String FALL_WAS_ON_GROUND = "kbc_fall_was_on_ground";
    public static final String FALL_SHOULD_DO_LANDING_EFFECT = "kbc_fall_should_do_landing_effect";
    public static final String FALL_LANDING_EFFECT_DISTANCE = "kbc_fall_landing_effect_distance";
    public static final String FALL_START_Y = "kbc_fall_start_y";
    public static final String LOCK_ON_TARGET_ID = "kbc_lock_on_target_id";
    public static final String LOCK_ON_ACTIVE = "kbc_lock_on_active";
    public static final String ANIMATION_CURRENT = "kbc_animation_current";
    public static final String ANIMATION_CANCEL_AT_TICK = "kbc_cancel_animation_at_tick";
    public static final String SLAM_KNOCKED_BACK = "kbc_slam_knocked_back";
    /**
     * CLASH_TEAM, CLASH_TEAM_A and CLASH_TEAM_B are three different literals. The shorter one is a
     * textual prefix of the other two, but keys match only as whole strings, so it names a
     * separate entry.
     */
    public static final String CLASH_IN_CLASH = "kbc_clash_in_clash";
    public static final String CLASH_IS_PENDING = "kbc_clash_is_pending";
    public static final String CLASH_CANCELLED_ATTACK = "kbc_clash_cancelled_attack";
    public static final String CLASH_WANTS_TO_ESCAPE = "kbc_clash_wants_to_escape";
    public static final String CLASH_ID = "kbc_clash_id";
    public static final String CLASH_LEADER = "kbc_clash_leader";
    public static final String CLASH_TEAM = "kbc_clash_team";
    /**
     * A clash position is split into three coordinate keys plus a yaw key rather than one
     * composite entry.
     */
    public static final String CLASH_POS_X = "kbc_clash_pos_x";
    public static final String CLASH_POS_Y = "kbc_clash_pos_y";
    public static final String CLASH_POS_Z = "kbc_clash_pos_z";
    public static final String CLASH_YAW = "kbc_clash_yaw";
    public static final String CLASH_END_TICK = "kbc_clash_end_tick";
    public static final String CLASH_ROUND = "kbc_clash_round";
    public static final String CLASH_ROUND_END_TICK = "kbc_clash_round_end_tick";
    public static final String CLASH_ROUND_PENDING = "kbc_clash_round_pending";
    public static final String CLASH_ROUND_INPUT_RECEIVED = "kbc_clash_round_input_received";
    public static final String CLASH_TEAM_A = "kbc_clash_team_a";
    public static final String CLASH_TEAM_B = "kbc_clash_team_b";
    public static final String CLASH_TEAM_A_WINS = "kbc_clash_team_a_wins";
    public static final String CLASH_TEAM_B_WINS = "kbc_clash_team_b_wins";
    public static final String CLASH_ROUND_SUCCESS_A = "kbc_clash_round_success_a";
    public static final String CLASH_ROUND_SUCCESS_B = "kbc_clash_round_success_b";
    /**
     * Style keys use the kbc_style_ prefix; the signature and iai subgroups below extend it to
     * kbc_style_signature_ and kbc_style_iai_.
     */
    public static final String STYLE_POINTS = "kbc_style_points";
    public static final String STYLE_COMBO_LAST_TICK = "kbc_style_combo_last_tick";
    public static final String STYLE_COMBO_COUNT = "kbc_style_combo_count";
    public static final String STYLE_COMBO_ATTACK_TYPES = "kbc_style_combo_attack_types";
    public static final String STYLE_DEBUG_INFINITE_POINTS = "kbc_style_debug_infinite_points";
    public static final String STYLE_SIGNATURE_DEBUG_NO_COOLDOWN = "kbc_style_signature_debug_no_cooldown";
    public static final String STYLE_SIGNATURE_CIGARETTE_ANCHOR_UUID = "kbc_style_signature_cigarette_anchor_uuid";
    public static final String STYLE_SIGNATURE_CIGARETTE_ANCHOR_EXPIRES_AT = "kbc_style_signature_cigarette_anchor_expires_at";
    public static final String STYLE_SIGNATURE_PENDING_TECHNIQUE_ID = "kbc_style_signature_pending_technique_id";
    public static final String STYLE_SIGNATURE_PENDING_EXECUTE_AT_TICK = "kbc_style_signature_pending_execute_at_tick";
    public static final String STYLE_SIGNATURE_PENDING_TARGET_UUID = "kbc_style_signature_pending_target_uuid";
    public static final String STYLE_SIGNATURE_EXECUTION_ACTIVE = "kbc_style_signature_execution_active";
    public static final String STYLE_SIGNATURE_EXECUTION_START_TICK = "kbc_style_signature_execution_start_tick";
    public static final String STYLE_SIGNATURE_EXECUTION_END_TICK = "kbc_style_signature_execution_end_tick";
    /**
     * The execution direction is stored as three separate component keys, X, Y and Z.
     */
    public static final String STYLE_SIGNATURE_EXECUTION_DIR_X = "kbc_style_signature_execution_dir_x";
    public static final String STYLE_SIGNATURE_EXECUTION_DIR_Y = "kbc_style_signature_execution_dir_y";
    public static final String STYLE_SIGNATURE_EXECUTION_DIR_Z = "kbc_style_signature_execution_dir_z";
    public static final String STYLE_SIGNATURE_EXECUTION_IMPACT_DONE = "kbc_style_signature_execution_impact_done";
    public static final String STYLE_SIGNATURE_IAI_ORIGINAL_SHEATHED = "kbc_style_signature_iai_original_sheathed";
    public static final String STYLE_IAI_SCHEDULING_TELEPORT = "kbc_style_iai_scheduling_teleport";
    public static final String STYLE_IAI_TELEPORT_SCHEDULED_TICK = "kbc_style_iai_teleport_scheduled_tick";
    /**
     * The start and the target of the scheduled teleport each take three coordinate keys, six
     * entries in total.
     */
    public static final String STYLE_IAI_TELEPORT_START_X = "kbc_style_iai_teleport_start_x";
    public static final String STYLE_IAI_TELEPORT_START_Y = "kbc_style_iai_teleport_start_y";
    public static final String STYLE_IAI_TELEPORT_START_Z = "kbc_style_iai_teleport_start_z";
    public static final String STYLE_IAI_TELEPORT_TARGET_X = "kbc_style_iai_teleport_target_x";
    public static final String STYLE_IAI_TELEPORT_TARGET_Y = "kbc_style_iai_teleport_target_y";
    public static final String STYLE_IAI_TELEPORT_TARGET_Z = "kbc_style_iai_teleport_target_z";
    public static final String STYLE_IAI_CAMERA_ACTIVE = "kbc_style_iai_camera_active";
    public static final String STYLE_IAI_CAMERA_STAND_ID = "kbc_style_iai_camera_stand_id";
    /**
     * These two keys end in _ms rather than _tick, unlike the neighbouring scheduled-tick keys.
     */
    public static final String STYLE_IAI_CAMERA_RETURN_TIME_MS = "kbc_style_iai_camera_return_time_ms";
    public static final String STYLE_IAI_CAMERA_STAND_REMOVE_TIME_MS = "kbc_style_iai_camera_stand_remove_time_ms";
    /**
     * Although it is grouped with the style iai keys, this literal uses the kbc_combat_ prefix.
     */
    public static final String COMBAT_IS_CASTING_IAI = "kbc_combat_is_casting_iai";
    /**
     * This literal has no kbc_ prefix and is camelCase, the same form as the legacy keys further
     * down, although its constant is not marked legacy. Keys match case-sensitively, so it must be
     * used exactly as written.
     */
    public static final String AURA_FARMING_ACTIVE = "isAuraFarming";
    /**
     * Movement keys share the kbc_movement_ prefix; the air-option subgroup narrows it to
     * kbc_movement_air_.
     */
    public static final String MOVEMENT_TRIPLE_JUMP_JUMPS_LEFT = "kbc_movement_triple_jump_jumps_left";
    public static final String MOVEMENT_DOUBLE_JUMP_COOLDOWN_UNTIL_TICK = "kbc_movement_double_jump_cooldown_until_tick";
    public static final String MOVEMENT_LAST_ON_GROUND_TICK = "kbc_movement_last_on_ground_tick";
    public static final String MOVEMENT_WALL_RUN_TICKS = "kbc_movement_wall_run_ticks";
    public static final String MOVEMENT_WALL_CONTACT_TIMER = "kbc_movement_wall_contact_timer";
    public static final String MOVEMENT_IS_WALL_RUNNING = "kbc_movement_is_wall_running";
    public static final String MOVEMENT_IS_WALL_SLIDING = "kbc_movement_is_wall_sliding";
    /**
     * Each was_ key pairs with the is_ key of the same wall state above, each under its own entry,
     * so updating one never changes the other.
     */
    public static final String MOVEMENT_WAS_WALL_RUNNING = "kbc_movement_was_wall_running";
    public static final String MOVEMENT_WAS_WALL_SLIDING = "kbc_movement_was_wall_sliding";
    public static final String MOVEMENT_IS_ROLLING = "kbc_movement_is_rolling";
    public static final String MOVEMENT_ROLL_TICKS = "kbc_movement_roll_ticks";
    public static final String MOVEMENT_AIR_OPTIONS = "kbc_movement_air_options";
    public static final String MOVEMENT_AIR_SEQUENCE_ID = "kbc_movement_air_sequence_id";
    public static final String MOVEMENT_AIR_WALL_REFRESH_SEQUENCE_ID = "kbc_movement_air_wall_refresh_sequence_id";
    public static final String MOVEMENT_AIR_MAJOR_REFRESH_SEQUENCE_ID = "kbc_movement_air_major_refresh_sequence_id";
    public static final String MOVEMENT_AIR_GROUNDED_SINCE_TICK = "kbc_movement_air_grounded_since_tick";
    public static final String MOVEMENT_AIR_GROUND_REARMED = "kbc_movement_air_ground_rearmed";
    /**
     * Progression keys use kbc_progression_; the statistics keys below switch to kbc_stats_.
     */
    public static final String PROGRESSION_ADVANCEMENT_IMPORT_VERSION = "kbc_progression_advancement_import_version";
    public static final String PROGRESSION_ADVANCEMENT_COMBAT_STARTED = "kbc_progression_advancement_combat_started";

    // Progression and combat statistics keys
    public static final String STATS_TOTAL_DAMAGE_DEALT = "kbc_stats_total_damage_dealt";
    public static final String STATS_TOTAL_DAMAGE_TAKEN = "kbc_stats_total_damage_taken";
    public static final String STATS_MAX_COMBO = "kbc_stats_max_combo";
    public static final String STATS_PARRY_COUNT = "kbc_stats_parry_count";
    public static final String STATS_DODGE_COUNT = "kbc_stats_dodge_count";
    /**
     * Unlike the other constants, this is a prefix rather than a complete key. It ends in an
     * underscore, so concatenating a segment such as abc gives kbc_stats_ability_usage_count_abc.
     */
    public static final String STATS_ABILITY_USAGE_COUNT_PREFIX = "kbc_stats_ability_usage_count_";

    /**
     * This literal keeps capital letters and has no kbc_ prefix. Because the helpers lowercase
     * everything they build, this key can only be reached through this constant or its exact text.
     */
    public static final String NPC_RECOMMENDED_LEVEL = "RecommendedLevel";

    // --- Legacy global/player-level keys ---
    public static final String LEGACY_COMBAT_HEAVY_ATTACK_COOLDOWN_UNTIL = "heavyAttackCooldownUntilTick";
    /**
     * Legacy keys carry no prefix and mix camelCase (parryWindowUntilTick) with snake_case
     * (impact_force). Each is a separate entry from its kbc_ counterpart, so a value written under
     * one name is not seen through the other.
     */
    public static final String LEGACY_COMBAT_PARRY_ATTEMPT_COOLDOWN_UNTIL = "parryAttemptCooldownUntilTick";
    public static final String LEGACY_COMBAT_PARRY_WINDOW_UNTIL = "parryWindowUntilTick";
    public static final String LEGACY_COMBAT_DODGE_CHARGES = "dodgeCharges";
    public static final String LEGACY_COMBAT_DODGE_CHARGES_INITIALIZED = "dodgeChargesInitialized";
    public static final String LEGACY_COMBAT_PARRY_STUNNED_UNTIL = "parryStunnedUntilTick";
    public static final String LEGACY_COMBAT_LAST_ATTACK_TICK = "lastAttackTick";
    /**
     * Some legacy impact keys, such as the knocked flag, the timer and the knockback components,
     * have no kbc_ counterpart among these constants. Force and attacker id do have one.
     */
    public static final String LEGACY_IMPACT_FORCE = "impact_force";
    public static final String LEGACY_IMPACT_ATTACKER_ID = "impact_attacker_id";
    public static final String LEGACY_IMPACT_KNOCKED = "is_impact_knocked";
    public static final String LEGACY_IMPACT_TIMER = "impact_timer";
    public static final String LEGACY_IMPACT_KNOCKBACK_X = "impact_knockback_x";
    public static final String LEGACY_IMPACT_KNOCKBACK_Y = "impact_knockback_y";
    public static final String LEGACY_IMPACT_KNOCKBACK_Z = "impact_knockback_z";
    /**
     * These legacy slam and dive flags correspond to SLAM_KNOCKED_BACK, COMBAT_IS_SLAMMING_DOWN,
     * COMBAT_HAS_SLAM_DASHED and COMBAT_IS_DIVING_ATTACK above, under different literals.
     */
    public static final String LEGACY_SLAM_KNOCKED_BACK = "is_slam_knocked_back";
    public static final String LEGACY_COMBAT_IS_SLAMMING_DOWN = "isSlammingDown";
    public static final String LEGACY_COMBAT_HAS_SLAM_DASHED = "hasSlamDashed";
    public static final String LEGACY_COMBAT_IS_DIVING_ATTACK = "isDivingAttack";

    // --- NPC-level keys ---
    public static final String NPC_SORCERY_TYPE = "kbc_npc_sorcery_type";
    /**
     * NPC keys use kbc_npc_. The last-used slot and tick keys here are different entries from the
     * player-level LAST_USED_ABILITY_SLOT and LAST_USED_ABILITY_TICK further down.
     */
    public static final String NPC_LAST_USED_ABILITY_SLOT = "kbc_npc_last_used_ability_slot";
    public static final String NPC_LAST_USED_ABILITY_TICK = "kbc_npc_last_used_ability_tick";
    /**
     * Each NPC action kind gets its own next-tick key, so scheduling one kind leaves the others
     * unchanged.
     */
    public static final String NPC_NEXT_LIGHT_ATTACK_TICK = "kbc_npc_next_light_attack_tick";
    public static final String NPC_NEXT_SPECIAL_ATTACK_TICK = "kbc_npc_next_special_attack_tick";
    public static final String NPC_NEXT_DASH_TICK = "kbc_npc_next_dash_tick";
    public static final String NPC_NEXT_TELEPORT_TICK = "kbc_npc_next_teleport_tick";
    public static final String NPC_NEXT_HEAVY_ATTACK_TICK = "kbc_npc_next_heavy_attack_tick";
    public static final String NPC_NEXT_ALT_SPECIAL_TICK = "kbc_npc_next_alt_special_tick";
    public static final String NPC_NEXT_SUPPORTIVE_TICK = "kbc_npc_next_supportive_tick";
    public static final String NPC_SPECIAL_RUNTIME_USED = "kbc_npc_special_runtime_used";
    /**
     * The defense literals are shorter than their constant names; for example,
     * NEXT_BLOCK_REACTION_TICK is stored as kbc_npc_defense_next_block_react, and
     * LAST_REACTED_ATTACKER_UUID drops the word reacted.
     */
    public static final String NPC_DEFENSE_BLOCK_ACTIVE_UNTIL_TICK = "kbc_npc_defense_block_active_until";
    public static final String NPC_DEFENSE_NEXT_BLOCK_REACTION_TICK = "kbc_npc_defense_next_block_react";
    public static final String NPC_DEFENSE_NEXT_PARRY_REACTION_TICK = "kbc_npc_defense_next_parry_react";
    public static final String NPC_DEFENSE_LAST_REACTED_ATTACKER_UUID = "kbc_npc_defense_last_attacker_uuid";
    /**
     * The SAMURA iai group stores its direction and start position as three component keys each,
     * with dir_ in the literal where the constant says DIRECTION_.
     */
    public static final String NPC_SAMURA_IAI_ACTIVE = "kbc_npc_samura_iai_active";
    public static final String NPC_SAMURA_IAI_WINDUP_UNTIL_TICK = "kbc_npc_samura_iai_windup_until";
    public static final String NPC_SAMURA_IAI_COOLDOWN_UNTIL_TICK = "kbc_npc_samura_iai_cooldown_until";
    public static final String NPC_SAMURA_IAI_DIRECTION_X = "kbc_npc_samura_iai_dir_x";
    public static final String NPC_SAMURA_IAI_DIRECTION_Y = "kbc_npc_samura_iai_dir_y";
    public static final String NPC_SAMURA_IAI_DIRECTION_Z = "kbc_npc_samura_iai_dir_z";
    public static final String NPC_SAMURA_IAI_START_X = "kbc_npc_samura_iai_start_x";
    public static final String NPC_SAMURA_IAI_START_Y = "kbc_npc_samura_iai_start_y";
    public static final String NPC_SAMURA_IAI_START_Z = "kbc_npc_samura_iai_start_z";
    public static final String NPC_SAMURA_IAI_TARGET_UUID = "kbc_npc_samura_iai_target_uuid";
    /**
     * These are older unprefixed camelCase names for three NPC keys, and they are separate entries
     * from the kbc_npc_ ones above.
     */
    public static final String LEGACY_NPC_SORCERY_TYPE = "npcSorceryType";
    public static final String LEGACY_NPC_LAST_USED_ABILITY_SLOT = "npcLastUsedAbilitySlot";
    public static final String LEGACY_NPC_LAST_USED_ABILITY_TICK = "npcLastUsedAbilityTick";
    /**
     * ENTITY_FRACTION and its legacy form differ in more than the prefix. The legacy literal is
     * capitalized, and key matching is case-sensitive.
     */
    public static final String ENTITY_FRACTION = "kbc_entity_fraction";
    public static final String LEGACY_ENTITY_FRACTION = "Fraction";

    // --- Ability runtime keys ---
    public static final String LAST_USED_ABILITY_SLOT = "kbc_last_used_ability_slot";
    /**
     * These ability-runtime keys are fixed strings with no sorcery id or slot in them, so each
     * holder has one entry per key. The per-sorcery, per-slot keys built by the helpers below work
     * differently.
     */
    public static final String LAST_USED_ABILITY_TICK = "kbc_last_used_ability_tick";
    public static final String LAST_USED_SORCERY_ID = "kbc_last_used_sorcery_id";
    public static final String LAST_USED_RADIAL_OPTION_ID = "kbc_last_used_radial_option_id";
    public static final String SKILL_ATTACK_NO_CRIT = "kbc_skill_attack_no_crit";

    // --- Naming pattern helpers ---

    public static String cooldown(String sorceryId, AbilitySlot slot) {
        // This goes through ability(), so the result has no kbc_ prefix: for sorcery id Coin and a
        // slot whose name() is PRIMARY it returns coin_primary_cooldown.
        return ability(sorceryId, slot, "cooldown");
    }

    /**
     * Counting tap_cooldown, charge_cooldown and channel_cooldown alongside plain cooldown, one
     * sorcery and slot can hold four separate cooldown entries.
     */
    public static String tapCooldown(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "tap_cooldown");
    }

    public static String chargeCooldown(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "charge_cooldown");
    }

    /**
     * The literal suffix is hud_tap_preview_until, shorter than the method name.
     */
    public static String hudTapCooldownPreviewUntil(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "hud_tap_preview_until");
    }

    /**
     * Because this returns tapCooldown's key, a write or removal through either method changes the
     * one entry both name. For the same arguments, it never returns the key that channelCooldown
     * gives.
     */
    public static String channelTapCooldown(String sorceryId, AbilitySlot slot) {
        // Shares the tap cooldown key.
        return tapCooldown(sorceryId, slot);
    }

    /**
     * This method has its own suffix, so for the same sorcery and slot the two channel methods
     * return different keys.
     */
    public static String channelCooldown(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "channel_cooldown");
    }

    public static String toggled(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "toggled");
    }

    /**
     * isCharging and chargeStartTick name two entries for one charge; the start key's suffix is
     * charge_start, without tick.
     */
    public static String isCharging(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "is_charging");
    }

    public static String chargeStartTick(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "charge_start");
    }

    /**
     * The suffix charge_skip_cd differs from charge_cooldown, so it names a separate entry.
     */
    public static String chargeSkipCooldown(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "charge_skip_cd");
    }

    /**
     * The channel flag and its start tick mirror the charge pair, using is_channeling and
     * channel_start.
     */
    public static String isChanneling(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "is_channeling");
    }

    public static String channelStartTick(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "channel_start");
    }

    /**
     * The timed flag and its start tick follow the same pair shape, using is_timed_active and
     * timed_start.
     */
    public static String isTimedActive(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "is_timed_active");
    }

    public static String timedStartTick(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "timed_start");
    }

    public static String isHolding(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "is_holding");
    }

    /**
     * charges and charges_restore_tick are separate entries for the same sorcery and slot; the
     * count and its restore tick are never combined in one key.
     */
    public static String charges(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "charges");
    }

    public static String chargesRestoreTick(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "charges_restore_tick");
    }

    /**
     * Radial-menu keys are built directly rather than through ability(). They start with kbc_ and
     * contain only the slot, so for a slot whose name() is PRIMARY this returns
     * kbc_radial_menu_selection_primary whichever sorcery is in use. A null slot throws
     * NullPointerException with the message slot.
     */
    public static String radialMenuSelection(AbilitySlot slot) {
        Objects.requireNonNull(slot, "slot");
        return "kbc_radial_menu_selection_" + slot.name().toLowerCase(Locale.ROOT);
    }

    public static String radialMenuArmed(AbilitySlot slot) {
        Objects.requireNonNull(slot, "slot");
        return "kbc_radial_menu_armed_" + slot.name().toLowerCase(Locale.ROOT);
    }

    /**
     * This key begins with the selection key's prefix, but for any one slot the two results
     * differ, since keys match as whole strings.
     */
    public static String radialMenuSelectionMade(AbilitySlot slot) {
        Objects.requireNonNull(slot, "slot");
        return "kbc_radial_menu_selection_made_" + slot.name().toLowerCase(Locale.ROOT);
    }

    public static String radialMenuOpen(AbilitySlot slot) {
        Objects.requireNonNull(slot, "slot");
        return "kbc_radial_menu_open_" + slot.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Unlike the four radial-menu keys above, this one goes through ability() and so includes the
     * sorcery id. Each sorcery-and-slot pair therefore keeps its own last selection, for example
     * coin_primary_radial_last_selection.
     */
    public static String radialMenuLastSelection(String sorceryId, AbilitySlot slot) {
        return ability(sorceryId, slot, "radial_last_selection");
    }

    /**
     * Only the style id varies, and it is lowercased: styleId Katana gives
     * kbc_combat_heavy_attack_last_selection_katana. Style ids that differ only in letter case
     * share one key.
     */
    public static String combatHeavyAttackLastSelection(String styleId) {
        Objects.requireNonNull(styleId, "styleId");
        return "kbc_combat_heavy_attack_last_selection_" + normalizeSegment(styleId);
    }

    /**
     * The technique id sits inside the literal rather than at its end: id Iai gives
     * kbc_style_signature_iai_cooldown_until.
     */
    public static String styleSignatureCooldownUntil(String techniqueId) {
        Objects.requireNonNull(techniqueId, "techniqueId");
        return "kbc_style_signature_" + normalizeSegment(techniqueId) + "_cooldown_until";
    }

    /**
     * A null actionId throws NullPointerException naming actionId. Otherwise the id is lowercased
     * and appended, so Dash gives kbc_action_allow_dash.
     */
    public static String actionAllowed(String actionId) {
        Objects.requireNonNull(actionId, "actionId");
        return "kbc_action_allow_" + normalizeSegment(actionId);
    }

    /**
     * The key includes both the action and the source, so different sources get separate entries
     * for the same action. The parts are joined with underscores, so ids that contain underscores
     * can coincide: action a_b with source c and action a with source b_c both give
     * kbc_action_block_a_b_c.
     */
    public static String actionBlocked(String actionId, String sourceId) {
        Objects.requireNonNull(actionId, "actionId");
        Objects.requireNonNull(sourceId, "sourceId");
        return "kbc_action_block_" + normalizeSegment(actionId) + "_" + normalizeSegment(sourceId);
    }

    /**
     * This has the same shape as actionBlocked under kbc_action_block_until_, so each
     * action-and-source pair has a block key and a separate until key.
     */
    public static String actionBlockedUntil(String actionId, String sourceId) {
        Objects.requireNonNull(actionId, "actionId");
        Objects.requireNonNull(sourceId, "sourceId");
        return "kbc_action_block_until_" + normalizeSegment(actionId) + "_" + normalizeSegment(sourceId);
    }

    /**
     * The result is the lowercased sorcery id, then _state_, then the lowercased name, with no
     * kbc_ prefix: state(Coin, stunned) gives coin_state_stunned. The _state_ segment stands where
     * ability() puts the slot name.
     */
    public static String state(String sorceryId, String name) {
        return normalizeSorceryId(sorceryId) + "_state_" + normalizeSegment(name);
    }

    /**
     * These constants are computed by calling state() during class initialization. That works
     * because state() and its normalizers read only their arguments and Locale.ROOT, not other
     * static fields of this class.
     */
    public static final String COIN_STUNNED = state("Coin", "stunned");
    public static final String COIN_STUNNED_UNTIL_TICK = state("Coin", "stunned_until");
    public static final String COIN_UTILITY_AUTO_LAUNCH_COOLDOWN_UNTIL_TICK = state("Coin", "utility_auto_launch_cooldown_until");
    /**
     * Lowercasing removes the camel-case boundary without inserting a separator, so CloudGouger
     * becomes cloudgouger_state_stunned_until.
     */
    public static final String CLOUD_GOUGER_STUNNED_UNTIL_TICK = state("CloudGouger", "stunned_until");

    /**
     * Every Magatsumi constant resolves under magatsumi_state_. The spider-web position uses three
     * component keys next to separate owner, entity and stand keys.
     */
    public static final String MAGATSUMI_WEBBED = state("Magatsumi", "webbed");
    public static final String MAGATSUMI_WEBBED_UNTIL_TICK = state("Magatsumi", "webbed_until");
    public static final String MAGATSUMI_WEBBED_TRUE_WOUND = state("Magatsumi", "webbed_true_wound");
    public static final String MAGATSUMI_SPIDER_WEB_ACTIVE = state("Magatsumi", "spider_web_active");
    public static final String MAGATSUMI_SPIDER_WEB_END_TICK = state("Magatsumi", "spider_web_end");
    public static final String MAGATSUMI_SPIDER_WEB_X = state("Magatsumi", "spider_web_x");
    public static final String MAGATSUMI_SPIDER_WEB_Y = state("Magatsumi", "spider_web_y");
    public static final String MAGATSUMI_SPIDER_WEB_Z = state("Magatsumi", "spider_web_z");
    public static final String MAGATSUMI_SPIDER_WEB_OWNER = state("Magatsumi", "spider_web_owner");
    public static final String MAGATSUMI_SPIDER_WEB_ENTITY = state("Magatsumi", "spider_web_entity");
    public static final String MAGATSUMI_SPIDER_WEB_STAND = state("Magatsumi", "spider_web_stand");
    public static final String MAGATSUMI_SPIDER_ENTITY = state("Magatsumi", "spider_entity");
    public static final String MAGATSUMI_EFFECT_OWNER = state("Magatsumi", "effect_owner");
    public static final String MAGATSUMI_LAST_DAMAGE_TICK = state("Magatsumi", "last_damage_tick");
    public static final String MAGATSUMI_STACK_LAST_TIME_TICK = state("Magatsumi", "stack_last_time_tick");
    public static final String MAGATSUMI_PASSIVE_LAST_ACTIVE_TICK = state("Magatsumi", "passive_last_active_tick");
    /**
     * Fire keys are built the same way under fire_state_, which is a separate sorcery id even
     * though these keys sit among the Magatsumi ones.
     */
    public static final String FIRE_EFFECT_OWNER = state("Fire", "effect_owner");
    public static final String FIRE_EFFECT_ATTACK_ID = state("Fire", "effect_attack_id");
    public static final String FIRE_LAST_DAMAGE_TICK = state("Fire", "last_damage_tick");
    public static final String MAGATSUMI_DRAGONFLY_ACTIVE = state("Magatsumi", "dragonfly_active");
    public static final String MAGATSUMI_DRAGONFLY_END_TICK = state("Magatsumi", "dragonfly_end_tick");
    public static final String MAGATSUMI_CENTIPEDE_CHARGING = state("Magatsumi", "centipede_charging");

    // Isou runtime state
    public static final String ISOU_WALL_SLAPPABLE = state("Isou", "wall_slappable");
    /**
     * Both Isou keys resolve under isou_state_, for example isou_state_wall_slam_check_until.
     */
    public static final String ISOU_WALL_SLAM_CHECK_UNTIL_TICK = state("Isou", "wall_slam_check_until");

    /**
     * Enten keys resolve under enten_state_. The copied-ability group records sorcery id, slot,
     * activation type, radial option and expiry as separate entries.
     */
    public static final String ENTEN_USING_COPIED_ABILITY = state("Enten", "using_copied_ability");
    public static final String ENTEN_COPIED_ABILITY_ACTIVE = state("Enten", "copied_ability_active");
    public static final String ENTEN_COPIED_SORCERY_ID = state("Enten", "copied_sorcery_id");
    public static final String ENTEN_COPIED_ABILITY_SLOT = state("Enten", "copied_ability_slot");
    public static final String ENTEN_COPIED_ACTIVATION_TYPE = state("Enten", "copied_activation_type");
    public static final String ENTEN_COPIED_EXPIRES_AT_TICK = state("Enten", "copied_expires_at_tick");
    public static final String ENTEN_COPIED_RADIAL_OPTION_ID = state("Enten", "copied_radial_option_id");
    public static final String ENTEN_CLEAR_COPIED_ABILITY_AT = state("Enten", "clear_copied_ability_at");
    public static final String ENTEN_RESTORE_SORCERY_TO = state("Enten", "restore_sorcery_to");
    public static final String ENTEN_STOLEN_SORCERY_ID = state("Enten", "stolen_sorcery_id");
    public static final String ENTEN_STOLEN_SORCERY_END_TICK = state("Enten", "stolen_sorcery_end");
    public static final String ENTEN_KURO_FISH_COUNT = state("Enten", "kuro_fish_count");
    public static final String ENTEN_NISHIKI_ACTIVE = state("Enten", "nishiki_active");
    public static final String ENTEN_NISHIKI_SUPPORT_ACTIVE = state("Enten", "nishiki_support_active");
    public static final String ENTEN_NISHIKI_BUFF_END_TICK = state("Enten", "nishiki_buff_end");
    public static final String ENTEN_NISHIKI_SUPPORT_END_TICK = state("Enten", "nishiki_support_end");
    public static final String ENTEN_NISHIKI_FISH_UUID = state("Enten", "nishiki_fish_uuid");
    public static final String ENTEN_NISHIKI_SUPPORT_FISH_UUID = state("Enten", "nishiki_support_fish_uuid");
    public static final String ENTEN_RED_STANCE_ACTIVE = state("Enten", "red_stance_active");
    public static final String ENTEN_RED_STANCE_END_TICK = state("Enten", "red_stance_end");
    public static final String ENTEN_FISH_OWNER_UUID = state("Enten", "fish_owner_uuid");
    public static final String ENTEN_AKA_FISH_UUID = state("Enten", "aka_fish_uuid");
    /**
     * This legacy key is a plain camelCase literal, not built through state(). It therefore names
     * a different entry from ENTEN_AKA_FISH_UUID, which is enten_state_aka_fish_uuid.
     */
    public static final String LEGACY_ENTEN_AKA_FISH_UUID = "akaFishUUID";
    public static final String ENTEN_IS_NISHIKI_DECORATION_FISH = state("Enten", "is_nishiki_decoration_fish");
    public static final String ENTEN_FISH_LIFETIME_TICKS = state("Enten", "fish_lifetime");
    public static final String ENTEN_IS_AKA_ABILITY_FISH = state("Enten", "is_aka_ability_fish");
    public static final String ENTEN_AKA_DESPAWN_TIMER = state("Enten", "aka_despawn_timer");
    public static final String ENTEN_AKA_CURRENT_ANGLE = state("Enten", "aka_current_angle");

    /**
     * Tobimune keys resolve under tobimune_state_, and the quick and hold secondary cooldowns are
     * separate entries.
     */
    public static final String TOBIMUNE_SECONDARY_QUICK_COOLDOWN_UNTIL_TICK = state("Tobimune", "secondary_quick_cooldown_until");
    public static final String TOBIMUNE_SECONDARY_HOLD_COOLDOWN_UNTIL_TICK = state("Tobimune", "secondary_hold_cooldown_until");
    public static final String TOBIMUNE_SECONDARY_START_TICK = state("Tobimune", "secondary_start_tick");
    public static final String TOBIMUNE_TARGET_X = state("Tobimune", "target_x");
    public static final String TOBIMUNE_TARGET_Y = state("Tobimune", "target_y");
    public static final String TOBIMUNE_TARGET_Z = state("Tobimune", "target_z");
    public static final String TOBIMUNE_SUZAKU_ACTIVE = state("Tobimune", "suzaku_active");
    public static final String TOBIMUNE_PHOENIX_EVASION_ACTIVE = state("Tobimune", "phoenix_evasion_active");
    public static final String TOBIMUNE_PHOENIX_EVASION_START_TICK = state("Tobimune", "phoenix_evasion_start_tick");
    public static final String TOBIMUNE_PHOENIX_EVASION_FEATHER_POSITIONS = state("Tobimune", "phoenix_evasion_feather_positions");
    public static final String TOBIMUNE_BLACK_FLAMES_PROGRESS = state("Tobimune", "black_flames_progress");
    public static final String TOBIMUNE_BLACK_FLAMES_ACTIVE = state("Tobimune", "black_flames_active");
    public static final String TOBIMUNE_BLACK_FLAMES_END_TICK = state("Tobimune", "black_flames_end_tick");
    public static final String TOBIMUNE_SECONDARY_FLIGHT_RESERVE_TICKS = state("Tobimune", "secondary_flight_reserve_ticks");
    public static final String TOBIMUNE_SECONDARY_FLIGHT_REGEN_TICK = state("Tobimune", "secondary_flight_regen_tick");
    public static final String TOBIMUNE_UTILITY_ZONE_ACTIVE = state("Tobimune", "utility_zone_active");
    /**
     * The utility zone is stored as three center-coordinate keys plus a radius key.
     */
    public static final String TOBIMUNE_UTILITY_ZONE_CENTER_X = state("Tobimune", "utility_zone_center_x");
    public static final String TOBIMUNE_UTILITY_ZONE_CENTER_Y = state("Tobimune", "utility_zone_center_y");
    public static final String TOBIMUNE_UTILITY_ZONE_CENTER_Z = state("Tobimune", "utility_zone_center_z");
    public static final String TOBIMUNE_UTILITY_ZONE_RADIUS = state("Tobimune", "utility_zone_radius");
    public static final String TOBIMUNE_SUPPORTIVE1_PENDING = state("Tobimune", "supportive1_pending");
    public static final String TOBIMUNE_SUPPORTIVE1_PENDING_TARGET_UUID = state("Tobimune", "supportive1_pending_target_uuid");
    public static final String TOBIMUNE_SUPPORTIVE1_PENDING_EXECUTE_TICK = state("Tobimune", "supportive1_pending_execute_tick");
    public static final String TOBIMUNE_SUPPORTIVE1_READY_TICK = state("Tobimune", "supportive1_ready_tick");
    public static final String TOBIMUNE_SUPPORTIVE1_SUZAKU_READY_TICK = state("Tobimune", "supportive1_suzaku_ready_tick");

    /**
     * Null checks run in a fixed order: slot first, then sorceryId inside normalizeSorceryId, then
     * action inside normalizeSegment. When several arguments are null, the exception names the
     * first of these. Each part is lowercased and the parts are joined with single underscores:
     * sorcery Tobimune, a slot whose name() is UTILITY and action Charges give
     * tobimune_utility_charges.
     */
    public static String ability(String sorceryId, AbilitySlot slot, String action) {
        Objects.requireNonNull(slot, "slot");
        String normalizedSorceryId = normalizeSorceryId(sorceryId);
        String slotLower = slot.name().toLowerCase(Locale.ROOT);
        String actionLower = normalizeSegment(action);
        return normalizedSorceryId + "_" + slotLower + "_" + actionLower;
    }

    private static String normalizeSorceryId(String sorceryId) {
        Objects.requireNonNull(sorceryId, "sorceryId");
        return sorceryId.toLowerCase(Locale.ROOT);
    }

    /**
     * This follows the same rule as normalizeSorceryId but with its own null message, segment. It
     * changes only letter case, so spaces or any other characters pass into the key unchanged.
     */
    private static String normalizeSegment(String segment) {
        Objects.requireNonNull(segment, "segment");
        return segment.toLowerCase(Locale.ROOT);
    }
}
