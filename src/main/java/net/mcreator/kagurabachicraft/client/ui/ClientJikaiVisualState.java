/*
 * Records which players, by UUID, have the awakening visual on, using a concurrent key set.
 * setAwakeningActive adds or removes one id, and clearPlayer and clearAll remove entries.
 */
package net.mcreator.kagurabachicraft.client.ui;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientJikaiVisualState {
    private ClientJikaiVisualState() {}

    private static final Set<UUID> AWAKENING_PLAYERS = ConcurrentHashMap.newKeySet();

    public static void setAwakeningActive(UUID playerId, boolean active) {
        // Null ids are skipped because a set built by ConcurrentHashMap.newKeySet throws on a null
        // element.
        if (playerId == null) return;
        if (active) {
            AWAKENING_PLAYERS.add(playerId);
        } else {
            AWAKENING_PLAYERS.remove(playerId);
        }
    }

    public static boolean isAwakeningActive(UUID playerId) {
        return playerId != null && AWAKENING_PLAYERS.contains(playerId);
    }

    public static void clearPlayer(UUID playerId) {
        if (playerId == null) return;
        AWAKENING_PLAYERS.remove(playerId);
    }

    public static void clearAll() {
        AWAKENING_PLAYERS.clear();
    }
}
