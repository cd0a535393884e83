// Stand-in for the host (Minecraft 1.21.1): a boss bar on the server and the players who see it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
	private final List<ServerPlayer> players = new ArrayList<>();

	public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
		super(name, color, overlay);
	}

	/**
	 * Only the list changes; the game also sends the bar to the player when it is visible.
	 */
	public void addPlayer(ServerPlayer player) {
		if (!players.contains(player))
			players.add(player);
	}

	public void removePlayer(ServerPlayer player) {
		players.remove(player);
	}
}
