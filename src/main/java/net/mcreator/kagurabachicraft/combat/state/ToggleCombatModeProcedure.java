/*
 * Flips an entity's persisted combat-mode flag and, for players only, runs the matching enter or
 * exit hook of CombatModeRuntime, then shows a colored action-bar message on the server side.
 */
package net.mcreator.kagurabachicraft.combat.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ToggleCombatModeProcedure {

	public static void execute(Entity entity) {
		if (entity == null)
			return;

		// A missing key reads as false, so the first toggle on any entity always switches combat
		// mode on.
		boolean currentMode = entity.getPersistentData().getBoolean("kbc_combat_mode");
		boolean newMode = !currentMode;

		entity.getPersistentData().putBoolean("kbc_combat_mode", newMode);

		if (entity instanceof Player player) {
			if (newMode) {
				CombatModeRuntime.onEnterCombat(player);
				if (!player.level().isClientSide()) {
					player.displayClientMessage(Component.literal("§cCombat Mode Activated"), true);
				}
			} else {
				CombatModeRuntime.onExitCombat(player);
				if (!player.level().isClientSide()) {
					player.displayClientMessage(Component.literal("§aCombat Mode Deactivated"), true);
				}
			}
		}
	}
}
