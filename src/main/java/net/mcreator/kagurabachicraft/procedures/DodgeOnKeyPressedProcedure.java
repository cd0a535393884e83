/*
 * Client-side dodge key handler. In combat mode it turns the current movement input into a
 * horizontal world direction and sends it to the server as the x and z of a normalized vector.
 * With no movement input it uses the reverse of the look vector instead. Attempts are throttled
 * per player UUID through a static map of the last attempt's game time.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class DodgeOnKeyPressedProcedure {

	private static final Map<String, Long> lastDodgeAttempt = new HashMap<>();

	public static void execute(Entity entity) {
		if (entity == null || !entity.level().isClientSide() || !(entity instanceof Player player))
			return;

		boolean inCombatMode = player.getPersistentData().getBoolean("CombatMode");

		if (inCombatMode) {
			long currentTime = Minecraft.getInstance().level.getGameTime();
			String playerUUID = player.getStringUUID();

			long lastAttempt = lastDodgeAttempt.getOrDefault(playerUUID, 0L);
			// An attempt is rejected within 5 ticks of the last one: with the last attempt at 100,
			// tick 103 is blocked and tick 105 is allowed. A stored time later than now, for
			// example after the game time resets, does not block.
			if (lastAttempt <= currentTime && lastAttempt + 5 > currentTime) {
				return;
			}
			lastDodgeAttempt.put(playerUUID, currentTime);

			Vec3 moveDirection;
			float forward = player.zza;
			float strafe = player.xxa;

			if (forward == 0.0f && strafe == 0.0f) {
				// The reversed look vector keeps its vertical part; only x and z are sent, so the
				// horizontal length after normalizing can be below 1 when the player looks steeply
				// up or down.
				moveDirection = player.getLookAngle().scale(-1.0);
			} else {
				Vec3 localMove = new Vec3(strafe, 0.0, forward);
				float yaw = player.getYRot();
				// Local input (strafe, forward) is rotated by the player's yaw, converted to
				// radians, into world space.
				moveDirection = localMove.yRot(-yaw * ((float) Math.PI / 180F));
			}

			Vec3 normalized = moveDirection.normalize();

			PacketDistributor.sendToServer(new PlayerInputHandler.DodgeMessage(normalized.x, normalized.z));
		}
	}
}
