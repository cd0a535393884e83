package net.mcreator.kagurabachicraft.combat.stats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Tracks usage counts for sorcery ability slots.
 * Stores data in player persistent NBT using pattern: kbc_stats_ability_usage_count_{sorceryId}_{slot}
 */
public class AbilityUsageTracker {

	private static final String USAGE_COUNT_PREFIX = "kbc_stats_ability_usage_count_";

	/**
	 * Increments the usage count for a specific sorcery ability slot.
	 * @param player The player
	 * @param sorceryId The sorcery ID
	 * @param slot The ability slot
	 */
	public static void incrementUsage(Player player, String sorceryId, String slot) {
		// Counts change only on the server; a client-side call is ignored.
		if (player == null || player.level().isClientSide()) return;
		
		CompoundTag nbt = player.getPersistentData();
		// Key is the prefix, sorceryId, "_" and slot, e.g. "fire" and "2" give
		// kbc_stats_ability_usage_count_fire_2.
		String key = USAGE_COUNT_PREFIX + sorceryId + "_" + slot;
		int currentCount = nbt.getInt(key);
		nbt.putInt(key, currentCount + 1);
	}

	/**
	 * Gets the usage count for a specific sorcery ability slot.
	 * @param player The player
	 * @param sorceryId The sorcery ID
	 * @param slot The ability slot
	 * @return Usage count
	 */
	public static int getUsageCount(Player player, String sorceryId, String slot) {
		if (player == null) return 0;
		
		CompoundTag nbt = player.getPersistentData();
		String key = USAGE_COUNT_PREFIX + sorceryId + "_" + slot;
		// A key that was never written reads as 0.
		return nbt.getInt(key);
	}

	/**
	 * Gets all non-zero usage counts as entries.
	 * @param player The player
	 * @return Array of usage entries sorted by count (descending)
	 */
	public static UsageEntry[] getAllUsage(Player player) {
		// Returns an empty array, never null, so callers can iterate without checking.
		if (player == null) return new UsageEntry[0];
		
		CompoundTag nbt = player.getPersistentData();
		List<UsageEntry> entries = new ArrayList<>();
		
		for (String key : nbt.getAllKeys()) {
			if (key.startsWith(USAGE_COUNT_PREFIX)) {
				String suffix = key.substring(USAGE_COUNT_PREFIX.length());
				// Splits at the first underscore only, so a sorceryId containing "_" is misparsed:
				// the rest of it moves into slot.
				String[] parts = suffix.split("_", 2);
				if (parts.length == 2) {
					String sorceryId = parts[0];
					String slot = parts[1];
					int count = nbt.getInt(key);
					// Keys stored with zero or a negative count are left out of the result.
					if (count > 0) {
						entries.add(new UsageEntry(sorceryId, slot, count));
					}
				}
			}
		}
		
		// Sort by count descending
		entries.sort((a, b) -> Integer.compare(b.count, a.count));
		return entries.toArray(new UsageEntry[0]);
	}

	/**
	 * One parsed usage key with its stored count.
	 */
	public static class UsageEntry {
		public final String sorceryId;
		public final String slot;
		public final int count;

		public UsageEntry(String sorceryId, String slot, int count) {
			this.sorceryId = sorceryId;
			this.slot = slot;
			this.count = count;
		}
	}
}
