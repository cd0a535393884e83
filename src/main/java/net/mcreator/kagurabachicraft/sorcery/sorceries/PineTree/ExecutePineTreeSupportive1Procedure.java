/*
 * Handles the first supportive slot as a hold-and-release ability on the server. PRESS does
 * nothing, and TICK throws spore particles while the key is held. RELEASE measures the hold from a
 * stored start tick to choose a tap or a mass detonation. It takes SE first and then asks the
 * runtime to detonate homing seeds, refunding on failure. Only a success plays the matching
 * animation and sets the tap or charge cooldown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecutePineTreeSupportive1Procedure {

    private ExecutePineTreeSupportive1Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, PineTreeSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }

        // Nothing happens on press; release later reads the charge start tick from persistent data
        // under the key the sorcery supplies for this slot.
        if (phase == Ability.ActivationPhase.PRESS) {
            return;
        }

        if (phase == Ability.ActivationPhase.TICK) {
            // Masking with 3 is zero on one game tick in four (0, 4, 8, ...), so particles appear
            // every fourth tick while held.
            if ((serverPlayer.level().getGameTime() & 3L) == 0L) {
                serverPlayer.serverLevel().sendParticles(
                        ParticleTypes.SPORE_BLOSSOM_AIR,
                        serverPlayer.getX(),
                        serverPlayer.getY() + 1.0D,
                        serverPlayer.getZ(),
                        2,
                        0.2D,
                        0.25D,
                        0.2D,
                        0.0D
                );
            }
            // Returning here keeps held ticks from reaching the release logic below.
            return;
        }

        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        long startTick = serverPlayer.getPersistentData()
                .getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_1));
        // Clamped at zero, so a start tick later than now counts as no hold rather than a negative
        // one.
        long heldTicks = Math.max(0L, now - startTick);
        // Example: held 30 ticks or more gives a mass detonation at 920 SE; held 29 ticks gives a
        // tap at 260 SE.
        boolean massDetonation = heldTicks >= PineTreeConfig.SUPPORTIVE_1_MASS_HOLD_TICKS;
        double seCost = massDetonation
                ? PineTreeConfig.SUPPORTIVE_1_MASS_COST
                : PineTreeConfig.SUPPORTIVE_1_TAP_COST;

        // SE is taken before the runtime runs, so a failed detonation has to give the same amount
        // back below.
        if (!PineTreeProcedureHelper.consumeSe(serverPlayer, seCost)) {
            PineTreeProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        boolean success = PineTreeRuntime.detonateHomingSeeds(serverPlayer, now, massDetonation);
        if (!success) {
            PineTreeProcedureHelper.refundSe(serverPlayer, seCost);
            PineTreeProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        // The cooldown is set only after success. Mass waits 180 ticks behind a 10-tick animation,
        // and a tap waits 75 behind 8; the last argument marks the charged variant.
        if (massDetonation) {
            PlayerAnimationUtils.playAnimation(serverPlayer, "pine_tree_seed_detonate_mass", true);
            PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 10);
            PineTreeProcedureHelper.setTapOrChargeCooldown(
                    serverPlayer,
                    sorcery,
                    AbilitySlot.SUPPORTIVE_1,
                    now + PineTreeConfig.SUPPORTIVE_1_MASS_COOLDOWN_TICKS,
                    true
            );
        } else {
            PlayerAnimationUtils.playAnimation(serverPlayer, "pine_tree_seed_detonate_tap", true);
            PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 8);
            PineTreeProcedureHelper.setTapOrChargeCooldown(
                    serverPlayer,
                    sorcery,
                    AbilitySlot.SUPPORTIVE_1,
                    now + PineTreeConfig.SUPPORTIVE_1_TAP_COOLDOWN_TICKS,
                    false
            );
        }
    }
}
