/*
 * Handles a press of the second supportive ability, on the server only; other phases and client
 * calls are ignored. FlameBoneRuntime.castSupportive2 performs the cast with the current game
 * time. A failed cast refunds SUPPORTIVE2_COST to the UTILITY slot and plays the fail sound.
 * Success plays the ribs summon animation and cancels it after 12 ticks.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteFlameBoneSupportive2Procedure {

    private ExecuteFlameBoneSupportive2Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, FlameBoneSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }
        if (phase != Ability.ActivationPhase.PRESS) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        boolean success = FlameBoneRuntime.castSupportive2(serverPlayer, now);
        if (!success) {
            FlameBoneProcedureHelper.refundAbility(serverPlayer, sorcery, AbilitySlot.UTILITY, FlameBoneConfig.SUPPORTIVE2_COST);
            FlameBoneProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "flame_bone_ribs_summon", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 12);
    }
}
