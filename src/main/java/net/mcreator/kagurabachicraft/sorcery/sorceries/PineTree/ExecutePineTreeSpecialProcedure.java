/*
 * Starts the special on a server player. It plays the catastrophe labyrinth animation and requests
 * its cancel after 12 ticks, longer than the 8 used by the other single-press casts. It then
 * passes the game time to the runtime.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecutePineTreeSpecialProcedure {

    private ExecutePineTreeSpecialProcedure() {
    }

    public static void execute(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "pine_tree_catastrophe_labyrinth", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 12);

        PineTreeRuntime.unleashCatastropheLabyrinth(serverPlayer, serverPlayer.level().getGameTime());
    }
}
