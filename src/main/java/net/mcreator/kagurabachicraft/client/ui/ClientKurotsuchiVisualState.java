/*
 * Concurrent set of UUIDs whose visual is active: setActive adds or removes one id, isActive
 * checks membership and clearAll empties the set. Null ids are skipped because the set throws on
 * null.
 */
package net.mcreator.kagurabachicraft.client.ui;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientKurotsuchiVisualState {
	private static final Set<UUID> ACTIVE_ENTITIES = ConcurrentHashMap.newKeySet();

	private ClientKurotsuchiVisualState() {
	}

	public static void setActive(UUID playerId, boolean active) {
		if (playerId == null) return;
		if (active) {
			ACTIVE_ENTITIES.add(playerId);
		} else {
			ACTIVE_ENTITIES.remove(playerId);
		}
	}

	public static boolean isActive(UUID playerId) {
		return playerId != null && ACTIVE_ENTITIES.contains(playerId);
	}

	public static void clearAll() {
		ACTIVE_ENTITIES.clear();
	}
}
