/*
 * Raises the bastion wall for the utility slot on the server. It plays the bastion animation with
 * an 8-tick cancel and asks the runtime to build the wall at the current game time. On failure it
 * refunds UTILITY_COST (480) and plays the fail sound.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecutePineTreeUtilityProcedure {

    private ExecutePineTreeUtilityProcedure() {
    }

    public static void execute(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "pine_tree_bastion", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 8);

        boolean success = PineTreeRuntime.createBastionWall(serverPlayer, serverPlayer.level().getGameTime());
        // A failed build still leaves the animation playing; only the refund and the sound
        // respond.
        if (!success) {
            PineTreeProcedureHelper.refundAbility(
                    serverPlayer,
                    AbilitySlot.UTILITY,
                    PineTreeConfig.UTILITY_COST
            );
            PineTreeProcedureHelper.playFailSound(serverPlayer);
        }
    }
}
