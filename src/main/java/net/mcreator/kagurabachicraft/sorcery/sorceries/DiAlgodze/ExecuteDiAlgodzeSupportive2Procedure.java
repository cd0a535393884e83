/*
 * Toggles the second supportive's sword through the runtime and returns whether the toggle took
 * effect; a null player or sorcery returns false.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.server.level.ServerPlayer;

public final class ExecuteDiAlgodzeSupportive2Procedure {
    private ExecuteDiAlgodzeSupportive2Procedure() {
    }

    public static boolean execute(ServerPlayer player, AbstractSorcery sorcery) {
        if (player == null || sorcery == null) {
            return false;
        }
        // This is read before toggling, because after the toggle the sword state no longer shows
        // which way the toggle went.
        boolean turningOff = DiAlgodzeRuntime.isSupportive2SwordEquipped(player);
        if (!DiAlgodzeRuntime.toggleSupportive2Sword(player)) {
            return false;
        }
        // Only equipping the sword costs SE and starts the cooldown
        if (!turningOff) {
            // The 220 SE and 80 ticks (4.0 s) match the menu entry for this slot.
            sorcery.consumeSE(player, 220.0);
            player.getPersistentData().putLong(sorcery.getCooldownKey(AbilitySlot.SUPPORTIVE_2), player.level().getGameTime() + 80L);
        }
        return true;
    }
}
