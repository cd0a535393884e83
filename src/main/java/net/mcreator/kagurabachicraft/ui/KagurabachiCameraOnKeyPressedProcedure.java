/*
 * Handles the camera key on the server. When the player is a ServerPlayer, it sends that player's
 * client a packet to toggle the over-shoulder camera. A null player, or any player that isn't a
 * ServerPlayer, gets nothing.
 */
package net.mcreator.kagurabachicraft.ui;

import net.mcreator.kagurabachicraft.network.client.ClientboundToggleOverShoulderCameraPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class KagurabachiCameraOnKeyPressedProcedure {
	public static void execute(Player player) {
		if (player == null)
			return;
		// The server tells the player's client to toggle the over-shoulder camera.
		if (player instanceof ServerPlayer serverPlayer) {
			ClientboundToggleOverShoulderCameraPacket packet = new ClientboundToggleOverShoulderCameraPacket();
			PacketDistributor.sendToPlayer(serverPlayer, packet);
		}
	}
}
