/*
 * Scatters three staggered waves of twelve falling light beams around the player on the server,
 * then plays a cast animation and two sounds. Every beam starts 20 to 22 blocks above one floor
 * height resolved from the player. Each beam is given that same height as its stop height, along
 * with a delay that depends on its wave.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import net.mcreator.kagurabachicraft.entity.sorcery.LightBeamEntity;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightSpecialProcedure {
    private ExecuteLightSpecialProcedure() {
    }

    public static void execute(Player player) {
        // Runs only on the server; a null player or a client-side call does nothing.
        if (player == null || player.level().isClientSide()) return;

        ServerLevel level = (ServerLevel) player.level();
        // Resolved once, so all 36 beams share the same stop height and spawn relative to it.
        final float stopY = (float) FloorProtectionRules.resolveProtectedFloorY(player);

        for (int wave = 0; wave < 3; wave++) {
            // Waves 0, 1 and 2 get delays of 0, 3 and 6, so the waves land one after another.
            int activationDelay = wave * 3;

            for (int i = 0; i < 12; i++) {
                // Twelve base angles spaced 2π/12 apart, which is 30 degrees.
                double baseAngle = (Math.PI * 2.0 / 12.0) * i;
                // Each wave is turned a further 0.28 rad, so the waves do not line up, and every
                // beam gets up to ±0.13 rad of jitter.
                double angle = baseAngle + wave * 0.28
                        + (level.random.nextDouble() - 0.5) * 0.26;
                // Distances run from 0.85 to 5.35 blocks. The square root spreads beams evenly
                // over the area rather than bunching them near the player; for example, a roll of
                // 0.25 gives 0.85 + 0.5 × 4.5 = 3.1.
                double distance = 0.85 + Math.sqrt(level.random.nextDouble()) * 4.5;
                double x = player.getX() + Math.cos(angle) * distance;
                double z = player.getZ() + Math.sin(angle) * distance;
                // A horizontal rod direction about 45 degrees off the radial angle, with ±0.6 rad
                // of random spread.
                double rodAngle = angle + Math.PI / 4.0 + (level.random.nextDouble() - 0.5) * 1.2;
                Vec3 rodDirection = new Vec3(Math.cos(rodAngle), 0.0, Math.sin(rodAngle));
                Vec3 topPos = new Vec3(
                        x,
                        stopY + 20.0 + level.random.nextDouble() * 2.0,
                        z
                );

                LightBeamEntity beam = LightBeamEntity.createSkyfall(
                        level,
                        player,
                        topPos,
                        rodDirection,
                        14.0f,
                        22.0,
                        0.16f,
                        stopY,
                        activationDelay,
                        2
                );
                level.addFreshEntity(beam);
            }
        }

        PlayerAnimationUtils.playAnimation(player, "jobaku_quadrant_deploy", true);
        // The deploy animation is cut after 19 ticks.
        PlayerAnimationUtils.requestCancelAfterTicks(player, 19);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.6f, 1.9f);
    }
}
