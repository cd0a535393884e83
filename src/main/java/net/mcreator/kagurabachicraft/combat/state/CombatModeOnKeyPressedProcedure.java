/*
 * Maps combat-mode key presses and releases to ToggleCombatModeProcedure according to the player's
 * control-type setting. In "hold" mode a press enters combat and a release leaves it, each only
 * when the kbc_combat_mode flag shows a change is needed. Any other setting toggles on press and
 * ignores release.
 */
package net.mcreator.kagurabachicraft.combat.state;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CombatModeOnKeyPressedProcedure {
    public static void execute(Entity entity, boolean isPressed) {
        if (entity == null)
            return;

        // Only presses are gated by the COMBAT_MODE permission. A release always gets through, so
        // a held combat mode can still be exited.
        if (isPressed && entity instanceof Player player && !PlayerActionFlags.isAllowed(player, PlayerAction.COMBAT_MODE))
            return;

        KagurabachiCraftModVariables.PlayerVariables vars = entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        String controlType = vars.settingsCombatControlType;

        // Calling equalsIgnoreCase on the literal makes a null setting fall through to toggle
        // mode.
        if ("hold".equalsIgnoreCase(controlType)) {
            if (isPressed) {
                if (!entity.getPersistentData().getBoolean("kbc_combat_mode"))
                    ToggleCombatModeProcedure.execute(entity);
            } else if (entity.getPersistentData().getBoolean("kbc_combat_mode"))
                ToggleCombatModeProcedure.execute(entity);
        } else if (isPressed)
            ToggleCombatModeProcedure.execute(entity);
    }
}
