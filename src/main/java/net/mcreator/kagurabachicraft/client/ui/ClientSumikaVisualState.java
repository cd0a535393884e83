/*
 * Stores each player's special and awakening flags by UUID and drops the entry when both are
 * false, so an entry exists only when at least one flag is set.
 */
package net.mcreator.kagurabachicraft.client.ui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientSumikaVisualState {
	private static final Map<UUID, VisualState> PLAYER_STATES = new ConcurrentHashMap<>();

	private ClientSumikaVisualState() {
	}

	public static void setState(UUID playerId, boolean specialActive, boolean awakeningActive) {
		if (playerId == null) return;
		// Removing the entry instead of storing an all-false record is what lets isVisible be a
		// plain containsKey check.
		if (!specialActive && !awakeningActive) {
			PLAYER_STATES.remove(playerId);
			return;
		}
		PLAYER_STATES.put(playerId, new VisualState(specialActive, awakeningActive));
	}

	public static boolean isVisible(UUID playerId) {
		// True when either flag is set.
		return playerId != null && PLAYER_STATES.containsKey(playerId);
	}

	public static boolean isAwakeningActive(UUID playerId) {
		VisualState state = playerId == null ? null : PLAYER_STATES.get(playerId);
		return state != null && state.awakeningActive();
	}

	private record VisualState(boolean specialActive, boolean awakeningActive) {}
}
