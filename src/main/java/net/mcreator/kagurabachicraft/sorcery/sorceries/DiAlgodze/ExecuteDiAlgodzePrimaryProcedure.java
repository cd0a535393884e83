/*
 * Runs the primary cast: it starts the cast animation, asks for that animation to cancel after 10
 * ticks, then returns whatever the runtime's primary reports; a null player returns false before
 * anything plays.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;

public final class ExecuteDiAlgodzePrimaryProcedure {
    private ExecuteDiAlgodzePrimaryProcedure() {
    }

    public static boolean execute(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        PlayerAnimationUtils.playAnimation(player, "diagoldze_primary_cast", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 10);
        return DiAlgodzeRuntime.executePrimary(player);
    }
}
