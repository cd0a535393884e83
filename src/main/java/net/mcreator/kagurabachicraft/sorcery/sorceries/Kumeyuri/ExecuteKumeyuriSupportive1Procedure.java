/*
 * Server-side handler for the first supportive slot, following a press, charge, and release cycle.
 * While the key is held, it shows enchant particles every fourth tick. On release, the held time
 * decides whether the designated-guest cast is a tap or charged. It pays SE up front, refunds if
 * the cast reports failure, and otherwise animates, plays a sound, and stores the cooldown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public final class ExecuteKumeyuriSupportive1Procedure {
    private ExecuteKumeyuriSupportive1Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, KumeyuriSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }
        if (phase == Ability.ActivationPhase.PRESS) {
            return;
        }
        if (phase == Ability.ActivationPhase.TICK) {
            // True once in every four ticks, because the low two bits of the game time are both
            // zero.
            if ((serverPlayer.level().getGameTime() & 3L) == 0L) {
                serverPlayer.serverLevel().sendParticles(ParticleTypes.ENCHANT, serverPlayer.getX(), serverPlayer.getY() + 1.0D, serverPlayer.getZ(), 2, 0.2D, 0.2D, 0.2D, 0.0D);
            }
            return;
        }
        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        long start = serverPlayer.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_1));
        long heldTicks = Math.max(0L, now - start);
        // Holding for 24 ticks or more makes the cast charged: 23 ticks costs 500 SE, and 24 costs
        // 920.
        boolean charged = heldTicks >= 24L;
        double seCost = charged ? 920.0D : 500.0D;

        // Insufficient SE ends the release with only a fail sound, and no cast or cooldown
        // happens.
        if (!KumeyuriProcedureHelper.consumeSe(serverPlayer, seCost)) {
            KumeyuriProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        boolean success = KumeyuriPlayRuntime.castDesignatedGuest(serverPlayer, now, charged);
        // The refund returns exactly the amount consumed above, so a failed cast leaves SE
        // unchanged.
        if (!success) {
            KumeyuriProcedureHelper.refundSe(serverPlayer, seCost);
            KumeyuriProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "kumeyuri_army_summon", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, charged ? 12 : 9);
        serverPlayer.level().playSound(null, serverPlayer.blockPosition(), SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM, SoundSource.PLAYERS, 0.9F, charged ? 0.82F : 1.15F);

        // The cooldown is 360 ticks after a charged cast and 220 after a tap.
        long nextReady = now + (charged ? 360L : 220L);
        KumeyuriProcedureHelper.setTapOrChargeCooldown(serverPlayer, sorcery, AbilitySlot.SUPPORTIVE_1, nextReady, charged);
    }
}
