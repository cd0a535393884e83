/*
 * Handles the secondary slot's hold-and-release input on the server. PRESS does nothing, and TICK
 * emits charge particles. RELEASE measures how long the key was held, choosing between a tap and a
 * charged string pull. The SE cost is spent before the cast and refunded if the cast fails. A
 * successful cast plays the animation and sound, then sets the cooldown matching the chosen mode.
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

public final class ExecuteKumeyuriSecondaryProcedure {
    private ExecuteKumeyuriSecondaryProcedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, KumeyuriSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }
        if (phase == Ability.ActivationPhase.PRESS) {
            return;
        }
        if (phase == Ability.ActivationPhase.TICK) {
            // Masking with 3 is zero on every fourth game tick, so particles appear at a quarter
            // of the tick rate.
            if ((serverPlayer.level().getGameTime() & 3L) == 0L) {
                serverPlayer.serverLevel().sendParticles(ParticleTypes.END_ROD, serverPlayer.getX(), serverPlayer.getY() + 1.0D, serverPlayer.getZ(), 2, 0.18D, 0.2D, 0.18D, 0.0D);
            }
            return;
        }
        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        long start = serverPlayer.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY));
        // Clamps to zero in case the stored start tick lies after the current tick.
        long heldTicks = Math.max(0L, now - start);
        // Example: 19 held ticks is a tap costing 280 SE, while 20 or more is charged and costs
        // 760.
        boolean charged = heldTicks >= 20L;
        double seCost = charged ? 760.0D : 280.0D;

        // SE is taken before casting, which is why a failed cast below must refund the same
        // amount.
        if (!KumeyuriProcedureHelper.consumeSe(serverPlayer, seCost)) {
            KumeyuriProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        boolean success = KumeyuriPlayRuntime.castStringPull(serverPlayer, now, charged);
        if (!success) {
            KumeyuriProcedureHelper.refundSe(serverPlayer, seCost);
            KumeyuriProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, charged ? "kumeyuri_play_manipulate" : "kumeyuri_banquet", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, charged ? 12 : 8);
        serverPlayer.level().playSound(null, serverPlayer.blockPosition(), SoundEvents.ALLAY_ITEM_TAKEN, SoundSource.PLAYERS, 0.8F, charged ? 0.85F : 1.05F);

        // A charged pull waits 150 ticks before the slot is ready again, and a tap waits 90.
        long nextReady = now + (charged ? 150L : 90L);
        KumeyuriProcedureHelper.setTapOrChargeCooldown(serverPlayer, sorcery, AbilitySlot.SECONDARY, nextReady, charged);
    }
}
