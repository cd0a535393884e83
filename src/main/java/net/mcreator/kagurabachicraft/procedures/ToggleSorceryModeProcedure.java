/*
 * Sets the SorceryMode flag in an entity's persistent data to the requested state, but a
 * spectating player is always forced to false.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ToggleSorceryModeProcedure {
	public static void execute(Entity entity, boolean state) {
		if (entity == null)
			return;

		if (entity instanceof Player player && player.isSpectator()) {
			entity.getPersistentData().putBoolean("SorceryMode", false);
			return;
		}

		entity.getPersistentData().putBoolean("SorceryMode", state);
	}
}
