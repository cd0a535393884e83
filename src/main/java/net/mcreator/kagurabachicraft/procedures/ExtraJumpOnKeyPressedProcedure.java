/*
 * Forwards an extra-jump key press to TripleJumpProcedure, ignoring null and any entity that is
 * not a player.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class ExtraJumpOnKeyPressedProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		if (entity instanceof Player player) {
			TripleJumpProcedure.execute(player);
		}
	}
}
