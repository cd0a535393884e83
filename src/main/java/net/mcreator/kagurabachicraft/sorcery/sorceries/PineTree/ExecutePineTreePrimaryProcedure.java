/*
 * Runs the pine-tree primary on a server player. It plays the spiral animation, asks for it to be
 * cut off after 8 ticks, then passes the current game time to the runtime's spiral trunk thrust.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecutePineTreePrimaryProcedure {

    private ExecutePineTreePrimaryProcedure() {
    }

    public static void execute(Player player) {
        // Only a server player on a server level gets past this check.
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "pine_tree_primary_spiral", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 8);

        PineTreeRuntime.spiralTrunkThrust(serverPlayer, serverPlayer.level().getGameTime());
    }
}
