/*
 * Gives a player in combat mode extra jumps in mid-air. Each call while airborne spends one charge
 * stored in persistent data, launches the player upward and shows a cloud puff below them on the
 * server. Charges are never refilled here, and WallRunProcedure writes 2 into the same key while
 * wall-running.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public class TripleJumpProcedure {

	public static final String JUMPS_TAG = "kagurabachicraft_jumps";
	public static final int MAX_AIR_JUMPS = 2;

	public static void execute(Player player) {

		if (player == null)
			return;

		CompoundTag nbt = player.getPersistentData();

		// Requiere modo combate
		if (!nbt.getBoolean("CombatMode"))
			return;

		int jumpsLeft = nbt.getInt(JUMPS_TAG);

		// A missing tag reads as 0, so no air jump happens until something stores charges.
		if (!player.onGround() && jumpsLeft > 0) {

			player.setDeltaMovement(
					player.getDeltaMovement().x,
					1, // <<< salto aéreo (ajustable)
					player.getDeltaMovement().z);

			nbt.putInt(JUMPS_TAG, jumpsLeft - 1);

			spawnJumpParticles(player);
		}
	}

	public static void spawnJumpParticles(Player player) {

		if (!(player.level() instanceof ServerLevel level))
			return;

		double x = player.getX();
		double y = player.getY() - 0.2;
		double z = player.getZ();

		level.sendParticles(
				ParticleTypes.CLOUD,
				x, y, z,
				15, // cantidad
				0.3, 0.1, 0.3, // spread vertical ligero
				0.15 // velocidad
		);
	}
}
