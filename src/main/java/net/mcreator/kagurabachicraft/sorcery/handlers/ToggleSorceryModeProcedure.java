package net.mcreator.kagurabachicraft.sorcery.handlers;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Met à jour l'état du mode Sorcery selon le type de contrôle du joueur.
 * 
 * DEUX TYPES DE CONTRÔLE:
 * - "toggle" : toggle à chaque appui
 * - tout autre valeur ("hold") : actif pendant que la touche est maintenue (isPressed=true)
 */
public class ToggleSorceryModeProcedure {
	public static void execute(Entity entity, boolean isPressed) {
		if (entity == null)
			return;

		// Spectators are always forced out of sorcery mode and lose any pending hold press,
		// whatever the control type.
		if (entity instanceof Player p && p.isSpectator()) {
			entity.getPersistentData().putBoolean("kbc_sorcery_mode", false);
			entity.getPersistentData().remove("kbc_sorcery_mode_pending_hold_press");
			return;
		}

		// Entities that are not players skip the action-flag check and are always allowed.
		final boolean canUseSorceryMode = !(entity instanceof Player p) || PlayerActionFlags.isAllowed(p, PlayerAction.SORCERY_MODE);

		// Récupérer le type de contrôle stored in PlayerVariables
		KagurabachiCraftModVariables.PlayerVariables vars = entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String controlType = vars.settingsSorceryControlType;

		// Toggle mode ignores key release, and a pending hold flag has no meaning here, so it is
		// cleared.
		if ("toggle".equalsIgnoreCase(controlType)) {
			entity.getPersistentData().remove("kbc_sorcery_mode_pending_hold_press");
			if (isPressed && canUseSorceryMode) {
				boolean currentMode = entity.getPersistentData().getBoolean("kbc_sorcery_mode");
				entity.getPersistentData().putBoolean("kbc_sorcery_mode", !currentMode);
			}
			return;
		}

		if (isPressed) {
			if (canUseSorceryMode) {
				entity.getPersistentData().putBoolean("kbc_sorcery_mode", true);
				entity.getPersistentData().remove("kbc_sorcery_mode_pending_hold_press");
			} else {
				// Action not allowed: keep the mode off and remember that the key press is pending.
				entity.getPersistentData().putBoolean("kbc_sorcery_mode", false);
				// This flag marks a hold press that was denied. It is cleared by release, by an
				// allowed press, or by switching to toggle.
				entity.getPersistentData().putBoolean("kbc_sorcery_mode_pending_hold_press", true);
			}
			return;
		}

		// isPressed=false = touche relâchée
		entity.getPersistentData().putBoolean("kbc_sorcery_mode", false);
		entity.getPersistentData().remove("kbc_sorcery_mode_pending_hold_press");
	}
}
