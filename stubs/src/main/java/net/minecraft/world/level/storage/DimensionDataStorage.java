// Stand-in for the host (Minecraft 1.21.1): a level's saved data by name (kept in memory; nothing is written to disk).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		// The deserializer is never called here, while Minecraft first reads saved data from disk.
		return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
	}
}
