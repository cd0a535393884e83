/*
 * Handles the second supportive slot on the server with the same press, tick and release flow as
 * the first slot, but with cherry leaf particles and chaos wall seeds. Release compares the hold
 * against SUPPORTIVE_2_HOLD_TICKS, charges SE, runs the chaos wall detonation and refunds on
 * failure. Success plays the animation and sets the cooldown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecutePineTreeSupportive2Procedure {

    private ExecutePineTreeSupportive2Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, PineTreeSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }

        if (phase == Ability.ActivationPhase.PRESS) {
            return;
        }

        if (phase == Ability.ActivationPhase.TICK) {
            // True on every fourth game tick, which thins out the held-charge particles.
            if ((serverPlayer.level().getGameTime() & 3L) == 0L) {
                serverPlayer.serverLevel().sendParticles(
                        ParticleTypes.CHERRY_LEAVES,
                        serverPlayer.getX(),
                        serverPlayer.getY() + 0.9D,
                        serverPlayer.getZ(),
                        2,
                        0.22D,
                        0.2D,
                        0.22D,
                        0.0D
                );
            }
            return;
        }

        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        long startTick = serverPlayer.getPersistentData()
                .getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_2));
        // A start tick after now is clamped to a zero-tick hold, which counts as a tap.
        long heldTicks = Math.max(0L, now - startTick);
        // Example: a release 40 ticks after the start passes the 34-tick threshold and costs 1200
        // SE with a 240-tick cooldown. A release after 20 ticks is a tap at 360 SE with 120 ticks.
        boolean holdCast = heldTicks >= PineTreeConfig.SUPPORTIVE_2_HOLD_TICKS;

        double seCost = holdCast ? PineTreeConfig.SUPPORTIVE_2_HOLD_COST : PineTreeConfig.SUPPORTIVE_2_TAP_COST;
        // Cost and ready tick are both fixed here from the release tick, so the charge, the refund
        // and the cooldown all use the same values.
        long cooldownReadyAt = now + (holdCast ? PineTreeConfig.SUPPORTIVE_2_HOLD_COOLDOWN_TICKS : PineTreeConfig.SUPPORTIVE_2_TAP_COOLDOWN_TICKS);

        // With too little SE the cast stops before the runtime is called.
        if (!PineTreeProcedureHelper.consumeSe(serverPlayer, seCost)) {
            PineTreeProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        boolean success = PineTreeRuntime.detonateChaosWallSeeds(serverPlayer, now, holdCast);
        if (!success) {
            PineTreeProcedureHelper.refundSe(serverPlayer, seCost);
            PineTreeProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        PlayerAnimationUtils.playAnimation(
                serverPlayer,
                holdCast ? "pine_tree_seed_detonate_mass" : "pine_tree_seed_detonate_tap",
                true
        );
        // Hold casts cut the animation after 10 ticks and taps after 8, matching the first
        // supportive slot.
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, holdCast ? 10 : 8);
        PineTreeProcedureHelper.setTapOrChargeCooldown(
                serverPlayer,
                sorcery,
                AbilitySlot.SUPPORTIVE_2,
                cooldownReadyAt,
                holdCast
        );
    }
}
