/*
 * Server-side handler for the extra-jump key. A player who is in combat mode, is allowed to JUMP
 * and is airborne is passed to TripleJumpProcedure, which spends an air option and applies the
 * jump.
 */
package net.mcreator.kagurabachicraft.movement.jump;

import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class ExtraJumpOnKeyPressedProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		// Velocity and persistent data change only on the server, so client calls stop here.
		if (world.isClientSide())
			return;

		if (entity instanceof Player player) {
			CompoundTag nbt = player.getPersistentData();
			if (!nbt.getBoolean("kbc_combat_mode"))
				return;

			if (!PlayerActionFlags.isAllowed(player, PlayerAction.JUMP))
				return;

			// Only active when in air
			if (player.onGround())
				return;

			// Execute triple-jump logic
			TripleJumpProcedure.execute(player);
		}
	}
}
