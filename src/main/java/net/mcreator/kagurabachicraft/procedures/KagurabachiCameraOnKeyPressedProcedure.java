/*
 * Sends the over-the-shoulder camera toggle packet to the given entity when it is a server player;
 * null entities, client-side players and non-players get nothing.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.ClientboundToggleOverShoulderCameraPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

public class KagurabachiCameraOnKeyPressedProcedure {

	public static void execute(Entity entity) {
		if (entity == null) return;

		// サーバー側のプレイヤーの場合のみ、クライアントにパケットを送信
		if (entity instanceof ServerPlayer serverPlayer) {
			ClientboundToggleOverShoulderCameraPacket packet = new ClientboundToggleOverShoulderCameraPacket();
			PacketDistributor.sendToPlayer(serverPlayer, packet);
		}
	}
}
