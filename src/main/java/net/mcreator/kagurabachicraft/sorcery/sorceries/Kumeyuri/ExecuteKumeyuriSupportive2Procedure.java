/*
 * Drives the second supportive slot's puppet-riot cast from hold-and-release input on the server.
 * TICK phases show cloud particles at a quarter of the tick rate while charging. On RELEASE, the
 * time since the recorded charge start picks the tap or charged variant and its SE price. The cost
 * is consumed first and refunded when castPuppetRiot fails. Success leads to the reality-distort
 * animation, a beacon sound, and a cooldown.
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

public final class ExecuteKumeyuriSupportive2Procedure {
    private ExecuteKumeyuriSupportive2Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, KumeyuriSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }
        if (phase == Ability.ActivationPhase.PRESS) {
            return;
        }
        if (phase == Ability.ActivationPhase.TICK) {
            // Low-bit mask: particles are sent only when the game time is a multiple of four.
            if ((serverPlayer.level().getGameTime() & 3L) == 0L) {
                serverPlayer.serverLevel().sendParticles(ParticleTypes.CLOUD, serverPlayer.getX(), serverPlayer.getY() + 1.0D, serverPlayer.getZ(), 2, 0.25D, 0.25D, 0.25D, 0.0D);
            }
            return;
        }
        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        long start = serverPlayer.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_2));
        long heldTicks = Math.max(0L, now - start);
        // Example: releasing after 29 ticks casts the 900 SE tap, while 30 or more casts the 1500
        // SE charged version.
        boolean charged = heldTicks >= 30L;
        double seCost = charged ? 1500.0D : 900.0D;

        // The SE check happens before the cast, so an unaffordable cast never reaches
        // castPuppetRiot.
        if (!KumeyuriProcedureHelper.consumeSe(serverPlayer, seCost)) {
            KumeyuriProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        boolean success = KumeyuriPlayRuntime.castPuppetRiot(serverPlayer, now, charged);
        if (!success) {
            KumeyuriProcedureHelper.refundSe(serverPlayer, seCost);
            KumeyuriProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        PlayerAnimationUtils.playAnimation(serverPlayer, "kumeyuri_reality_distort", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, charged ? 13 : 10);
        serverPlayer.level().playSound(null, serverPlayer.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7F, charged ? 0.72F : 0.92F);

        // Both modes wait 800 ticks, so only the charged flag passed below differs between them.
        long nextReady = now + (charged ? 800L : 800L);
        KumeyuriProcedureHelper.setTapOrChargeCooldown(serverPlayer, sorcery, AbilitySlot.SUPPORTIVE_2, nextReady, charged);
    }
}
