/*
 * Adds the player's seRegenRate to currentSE on each post-tick event, or on a direct call to
 * execute(entity), then syncs the variables. It skips this when seRegenCooldown is set or
 * currentSE has reached maxSE. The rate is multiplied by ten while the persistent isAuraFarming
 * flag is true.
 */
package net.mcreator.kagurabachicraft.sorcery.handlers;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class SpiritualEnergyRegenerationHandler {
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		execute(event, event.getEntity());
	}

	public static void execute(Entity entity) {
		execute(null, entity);
	}

	/**
	 * The event is never read, so the public overload can pass null for it.
	 */
	private static void execute(@Nullable Event event, Entity entity) {
		if (entity == null)
			return;
		// Regen runs only while currentSE is strictly below maxSE, and the sum is not clamped:
		// currentSE 99, maxSE 100 and rate 5 end at 104.
		if (!entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seRegenCooldown
				&& entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE < entity
						.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).maxSE) {
			double regenRate = entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seRegenRate;

			// Vérifier si le joueur est en mode Aura Farming
			if (entity.getPersistentData().getBoolean("isAuraFarming")) {
				// For example, a rate of 0.5 becomes 5.0 per tick.
				regenRate *= 10.0; // x10 pour Aura Farming
			}

			KagurabachiCraftModVariables.PlayerVariables _vars = entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
			_vars.currentSE = entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE + regenRate;
			// The sync comes after the write, so it carries the new currentSE.
			_vars.syncPlayerVariables(entity);
		}
	}
}
