/*
 * Handles a press of the first supportive ability, on the server only; other phases and client
 * calls are ignored. FlameBoneRuntime.castSupportive1 performs the cast with the current game
 * time. On failure SUPPORTIVE1_COST is refunded to the SUPPORTIVE_1 slot and a fail sound plays.
 * On success the ribs summon animation runs and is cancelled after 11 ticks.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteFlameBoneSupportive1Procedure {

    private ExecuteFlameBoneSupportive1Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, FlameBoneSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }
        if (phase != Ability.ActivationPhase.PRESS) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        boolean success = FlameBoneRuntime.castSupportive1(serverPlayer, now);
        if (!success) {
            FlameBoneProcedureHelper.refundAbility(serverPlayer, sorcery, AbilitySlot.SUPPORTIVE_1, FlameBoneConfig.SUPPORTIVE1_COST);
            FlameBoneProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "flame_bone_ribs_summon", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 11);
    }
}
