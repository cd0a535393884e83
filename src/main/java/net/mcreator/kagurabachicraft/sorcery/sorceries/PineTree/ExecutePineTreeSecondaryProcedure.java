/*
 * Fires a seed for the secondary slot on the server. It plays the seed shot animation with an
 * 8-tick cancel and asks the runtime to shoot at the current game time. If the shot fails, it
 * hands back SECONDARY_COST (320) through refundAbility and plays the fail sound.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecutePineTreeSecondaryProcedure {

    private ExecutePineTreeSecondaryProcedure() {
    }

    public static void execute(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "pine_tree_seed_shot", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 8);

        boolean success = PineTreeRuntime.shootSeed(serverPlayer, serverPlayer.level().getGameTime());
        // The animation has already started by this point, so on failure only the refund and the
        // sound respond.
        if (!success) {
            PineTreeProcedureHelper.refundAbility(
                    serverPlayer,
                    AbilitySlot.SECONDARY,
                    PineTreeConfig.SECONDARY_COST
            );
            PineTreeProcedureHelper.playFailSound(serverPlayer);
        }
    }
}
