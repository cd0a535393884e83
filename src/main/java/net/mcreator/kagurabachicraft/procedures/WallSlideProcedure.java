/*
 * Holds a falling, non-sprinting player who is pressed against a wall to a fixed slow descent each
 * tick. It records the slide in persistent flags, which WallRunProcedure reads to stand down.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.procedures.movement.IMovementProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class WallSlideProcedure implements IMovementProcedure {
	@Override
	public void handleTick(Player player) {
		CompoundTag nbt = player.getPersistentData();
		boolean isWallRunning = nbt.getBoolean("kagura_is_wall_running");

		// Wall-running takes priority: its flag clears the slide flag and skips the slide for this
		// tick.
		if (isWallRunning) {
			nbt.putBoolean("kagura_is_wall_sliding", false);
			return;
		}

		if (!player.onGround() && player.getDeltaMovement().y < 0 && player.horizontalCollision && !player.isSprinting()) {
			player.setDeltaMovement(player.getDeltaMovement().x, -0.4, player.getDeltaMovement().z);
			player.fallDistance = 0;
			nbt.putBoolean("kagura_was_wall_sliding", true);
			nbt.putBoolean("kagura_is_wall_sliding", true);
		} else {
			nbt.putBoolean("kagura_is_wall_sliding", false);
		}
	}
}
