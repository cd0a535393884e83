// Stand-in for the host (Minecraft 1.21.1): the network connection of a player (one process: nothing to send).
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public class Connection {
	private Component disconnectReason;

	/**
	 * Only records the reason.
	 */
	public void disconnect(Component reason) {
		disconnectReason = reason;
	}

}
