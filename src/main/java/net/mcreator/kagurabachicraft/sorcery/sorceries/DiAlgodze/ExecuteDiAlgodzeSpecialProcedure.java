/*
 * Runs the special: it asks for the current animation to cancel after 12 ticks and lets the
 * runtime perform the ability. On success it spends 950 SE and sets a 240-tick cooldown, which is
 * 12.0 s at 20 ticks per second.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;

public final class ExecuteDiAlgodzeSpecialProcedure {
    private ExecuteDiAlgodzeSpecialProcedure() {
    }

    public static boolean execute(ServerPlayer player, AbstractSorcery sorcery) {
        if (player == null) {
            return false;
        }
        PlayerAnimationUtils.requestCancelAfterTicks(player, 12);
        boolean success = DiAlgodzeRuntime.executeSpecial(player);
        // With a null sorcery the runtime still runs and its result is returned, but nothing is
        // charged.
        if (!success || sorcery == null) {
            return success;
        }
        sorcery.consumeSE(player, 950.0);
        player.getPersistentData().putLong(sorcery.getCooldownKey(AbilitySlot.SPECIAL), player.level().getGameTime() + 240L);
        return true;
    }
}
