/*
 * Keeps a per-player budget of air options in persistent NBT, shared through string keys with the
 * jump code that spends it. A sequence id marks each stretch between landings. The wall refresh
 * and the major refresh can each add one option, capped at MAX_AIR_OPTIONS, at most once per
 * sequence id. tickAirborne clears the landing timer, and tickOnGround rearms the budget after
 * GROUND_REARM_TICKS on the ground. Every method first calls initialize, so an untouched player
 * starts from the defaults.
 */
package net.mcreator.kagurabachicraft.movement.reaction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class AirOptionsRuntime {
	public static final int BASE_AIR_OPTIONS = 2;
	public static final int MAX_AIR_OPTIONS = 4;
	public static final int GROUND_REARM_TICKS = 4;

	private AirOptionsRuntime() {
	}

	/**
	 * Writes defaults only for absent keys, so repeated calls never overwrite live values. A
	 * grounded tick of -1 means no landing is being timed.
	 */
	public static void initialize(Player player) {
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.contains("kbc_movement_air_options")) {
			nbt.putInt("kbc_movement_air_options", BASE_AIR_OPTIONS);
		}
		if (!nbt.contains("kbc_movement_air_sequence_id")) {
			nbt.putInt("kbc_movement_air_sequence_id", 1);
		}
		if (!nbt.contains("kbc_movement_air_grounded_since_tick")) {
			nbt.putLong("kbc_movement_air_grounded_since_tick", -1L);
		}
		if (!nbt.contains("kbc_movement_air_ground_rearmed")) {
			nbt.putBoolean("kbc_movement_air_ground_rearmed", false);
		}
	}

	public static void resetOnGround(Player player) {
		CompoundTag nbt = player.getPersistentData();
		initialize(player);
		nbt.putInt("kbc_movement_air_options", BASE_AIR_OPTIONS);
		// A new sequence id lets each refresh be granted again in the next air stretch, and the -1
		// markers clear the previous grants.
		nbt.putInt("kbc_movement_air_sequence_id", nbt.getInt("kbc_movement_air_sequence_id") + 1);
		nbt.putInt("kbc_movement_air_wall_refresh_sequence_id", -1);
		nbt.putInt("kbc_movement_air_major_refresh_sequence_id", -1);
		nbt.putBoolean("kbc_movement_air_ground_rearmed", true);
		nbt.putLong("kbc_movement_air_grounded_since_tick", player.level().getGameTime());
	}

	/**
	 * Example: with rearmed false, the first ground tick at 100 stores 100 and returns. At tick
	 * 104 the gap of 4 reaches GROUND_REARM_TICKS, and options reset to 2. Once rearmed, later
	 * ground ticks return early until tickAirborne clears the flag.
	 */
	public static void tickOnGround(Player player, long now) {
		CompoundTag nbt = player.getPersistentData();
		initialize(player);
		if (nbt.getBoolean("kbc_movement_air_ground_rearmed")) {
			return;
		}

		long groundedSince = nbt.getLong("kbc_movement_air_grounded_since_tick");
		if (groundedSince < 0L) {
			nbt.putLong("kbc_movement_air_grounded_since_tick", now);
			return;
		}
		if (now - groundedSince >= GROUND_REARM_TICKS) {
			resetOnGround(player);
		}
	}

	public static void tickAirborne(Player player) {
		CompoundTag nbt = player.getPersistentData();
		initialize(player);
		nbt.putLong("kbc_movement_air_grounded_since_tick", -1L);
		nbt.putBoolean("kbc_movement_air_ground_rearmed", false);
	}

	/**
	 * At zero or below it returns false and changes nothing. Otherwise it spends exactly one
	 * option.
	 */
	public static boolean consume(Player player) {
		CompoundTag nbt = player.getPersistentData();
		initialize(player);
		int options = nbt.getInt("kbc_movement_air_options");
		if (options <= 0) {
			return false;
		}
		nbt.putInt("kbc_movement_air_options", options - 1);
		return true;
	}

	/**
	 * Example: 1 option becomes 2, but 4 stays 4 and the grant is still marked as used for this
	 * sequence id.
	 */
	public static void refreshFromWallContact(Player player) {
		CompoundTag nbt = player.getPersistentData();
		initialize(player);
		int sequenceId = nbt.getInt("kbc_movement_air_sequence_id");
		if (nbt.getInt("kbc_movement_air_wall_refresh_sequence_id") == sequenceId) {
			return;
		}
		int current = nbt.getInt("kbc_movement_air_options");
		nbt.putInt("kbc_movement_air_options", Math.min(MAX_AIR_OPTIONS, current + 1));
		nbt.putInt("kbc_movement_air_wall_refresh_sequence_id", sequenceId);
	}

	/**
	 * Same rule as the wall refresh, but with its own marker, so both can land in one air stretch
	 * and still stop at 4.
	 */
	public static void grantMajorRefresh(Player player) {
		CompoundTag nbt = player.getPersistentData();
		initialize(player);
		int sequenceId = nbt.getInt("kbc_movement_air_sequence_id");
		if (nbt.getInt("kbc_movement_air_major_refresh_sequence_id") == sequenceId) {
			return;
		}
		int current = nbt.getInt("kbc_movement_air_options");
		nbt.putInt("kbc_movement_air_options", Math.min(MAX_AIR_OPTIONS, current + 1));
		nbt.putInt("kbc_movement_air_major_refresh_sequence_id", sequenceId);
	}
}
