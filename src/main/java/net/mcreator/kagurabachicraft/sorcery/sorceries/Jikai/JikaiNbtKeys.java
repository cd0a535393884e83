/*
 * Names the NBT tags that hold Jikai state. The first group is built through SorceryNbtKeys.state
 * with "Jikai" as the first argument, while the last two groups are bare strings with no such
 * call. The string values, not the constant names, decide which tag is read or written, so editing
 * a value leaves data saved under the old name unread by that constant.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class JikaiNbtKeys {
	private JikaiNbtKeys() {
	}

	public static final String CONSTRUCTS = SorceryNbtKeys.state("Jikai", "constructs");
	public static final String IRON_SAND_MODE_BASE_ACTIVE = SorceryNbtKeys.state("Jikai", "iron_sand_mode_base_active");
	public static final String IRON_SAND_LAST_ATTACK_TICK = SorceryNbtKeys.state("Jikai", "iron_sand_last_attack_tick");
	public static final String SECONDARY_PULL_POINT_X = SorceryNbtKeys.state("Jikai", "secondary_pull_point_x");
	public static final String SECONDARY_PULL_POINT_Y = SorceryNbtKeys.state("Jikai", "secondary_pull_point_y");
	public static final String SECONDARY_PULL_POINT_Z = SorceryNbtKeys.state("Jikai", "secondary_pull_point_z");
	public static final String AWAKENING_PROGRESS = SorceryNbtKeys.state("Jikai", "awakening_progress");
	public static final String AWAKENING_ACTIVE = SorceryNbtKeys.state("Jikai", "awakening_active");
	public static final String AWAKENING_END_TICK = SorceryNbtKeys.state("Jikai", "awakening_end_tick");
	public static final String AWAKEN_SECONDARY_SELECTED = SorceryNbtKeys.state("Jikai", "awaken_secondary_selected");
	public static final String MRI_SCAN_ACTIVE = SorceryNbtKeys.state("Jikai", "mri_scan_active");
	public static final String MRI_SCAN_END_TICK = SorceryNbtKeys.state("Jikai", "mri_scan_end_tick");
	public static final String MRI_LOCKED_TARGET_UUID = SorceryNbtKeys.state("Jikai", "mri_locked_target_uuid");
	/**
	 * The stored name is "mri_cooldown_until", without the "_tick" ending that the constant's name
	 * has.
	 */
	public static final String MRI_COOLDOWN_UNTIL_TICK = SorceryNbtKeys.state("Jikai", "mri_cooldown_until");
	public static final String SAND_STACK_STATES = SorceryNbtKeys.state("Jikai", "sand_stack_states");
	public static final String SAND_STACK_COUNT = SorceryNbtKeys.state("Jikai", "sand_stack_count");
	public static final String SAND_STACK_LAST_TICK = SorceryNbtKeys.state("Jikai", "sand_stack_last_tick");

	/**
	 * Short names with no Jikai prefix, grouped as SAND_STATE for caster, count and last tick, and
	 * as ENTRY for dimension, position, block states and expiry.
	 */
	public static final String SAND_STATE_CASTER_UUID = "caster_uuid";
	public static final String SAND_STATE_COUNT = "count";
	public static final String SAND_STATE_LAST_TICK = "last_tick";

	public static final String ENTRY_DIM = "dim";
	public static final String ENTRY_POS = "pos";
	public static final String ENTRY_PREV_STATE = "prev_state";
	public static final String ENTRY_BLOCK_STATE = "block_state";
	public static final String ENTRY_EXPIRES_AT = "expires_at";
}
