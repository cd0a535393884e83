/*
 * Keeps a client-side copy of each player's adaptation state, keyed by player UUID, taken from
 * UpdateAdaptationStatePacket by update and read by get, getLocal and isWheelVisible. An inactive
 * packet removes the entry instead of storing it, so a player is active exactly when an entry
 * exists. The map is a ConcurrentHashMap, so writes and reads on different threads need no extra
 * locking.
 */
package net.mcreator.kagurabachicraft.client.ui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.UpdateAdaptationStatePacket;
import net.minecraft.client.Minecraft;

public final class ClientAdaptationState {
	/**
	 * Copy of one packet's fields; active is true in every stored entry because update stores only
	 * active packets.
	 */
	public record VisualState(
			boolean active,
			String lastContactId,
			String lockedId,
			int turns,
			int requiredTurns,
			long nextTurnReadyTick,
			boolean swordDrawn,
			long focusUntilTick,
			long lastTurnTick,
			long lastAdaptedTick
	) {
	}

	private static final Map<UUID, VisualState> STATES = new ConcurrentHashMap<>();

	private ClientAdaptationState() {
	}

	/**
	 * A null packet is ignored, and an inactive one deletes the player's entry so later lookups
	 * return null instead of an old state.
	 */
	public static void update(UpdateAdaptationStatePacket packet) {
		if (packet == null) {
			return;
		}
		if (!packet.active()) {
			STATES.remove(packet.playerId());
			return;
		}
		STATES.put(packet.playerId(), new VisualState(
				true,
				packet.lastContactId(),
				packet.lockedId(),
				packet.turns(),
				packet.requiredTurns(),
				packet.nextTurnReadyTick(),
				packet.swordDrawn(),
				packet.focusUntilTick(),
				packet.lastTurnTick(),
				packet.lastAdaptedTick()
		));
	}

	@Nullable
	public static VisualState get(UUID playerId) {
		// A null id returns null here because ConcurrentHashMap.get throws on a null key.
		return playerId == null ? null : STATES.get(playerId);
	}

	@Nullable
	public static VisualState getLocal() {
		Minecraft mc = Minecraft.getInstance();
		// Returns null while there is no local player, for example before a world is joined.
		return mc.player == null ? null : STATES.get(mc.player.getUUID());
	}

	public static boolean isWheelVisible(UUID playerId) {
		VisualState state = get(playerId);
		// Stored states are always active, so in practice a missing entry is the only false case.
		return state != null && state.active();
	}

	public static void clearPlayer(UUID playerId) {
		// Guarded because ConcurrentHashMap.remove throws on a null key.
		if (playerId != null) {
			STATES.remove(playerId);
		}
	}

	public static void clearAll() {
		STATES.clear();
	}
}
