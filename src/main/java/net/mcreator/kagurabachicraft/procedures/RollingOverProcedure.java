package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.procedures.movement.IMovementProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class RollingOverProcedure implements IMovementProcedure {

	private static final String ROLLING_TAG = "kagura_is_rolling";
	private static final double ROLL_DISTANCE = 1.5;
	private static final double ROLL_VERTICAL_MOMENTUM = 0.1;
	private static final int ROLL_DURATION = 15; // in ticks

	@Override
	public void handleTick(Player player) {
		CompoundTag nbt = player.getPersistentData();
		boolean isRolling = nbt.getBoolean(ROLLING_TAG);

		// --- Rolling ---
		if (isRolling) {
			// The value read here is not used.
			nbt.getInt("kagura_roll_ticks");

			// LOCK the fall distance to 0 for the entire duration of the roll.
			// This ensures landing impact damage is completely prevented.
			player.fallDistance = 0;
		} // --- Falling while sneaking ---
		else if (!player.onGround() && player.getDeltaMovement().y < 0 && player.isShiftKeyDown() && player.fallDistance > 4.0F) {
			// No roll is started here; fall damage is just prevented.
			player.fallDistance = 0;
		}
	}
}
