/*
 * Casts the smoke-axe utility field on the server only. It hands field setup to
 * SmokeAxeRuntime.startUtilityField, then plays a cast animation that is cancelled after 10 ticks.
 * It also shows a smoke burst and a crackle at the player's mid-height. It does no SE or cooldown
 * check of its own and returns nothing.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteSmokeAxeUtilityProcedure {
    private ExecuteSmokeAxeUtilityProcedure() {
    }

    public static void execute(Player entity) {
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        SmokeAxeRuntime.startUtilityField(player);
        PlayerAnimationUtils.playAnimation(player, "smoke_axe_utility_cast", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 10);

        Vec3 center = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);
        // Horizontal spreads of 1.9 and 2.2 against vertical spreads of 0.55 and 0.7 make the
        // cloud wide and flat.
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, center.x, center.y, center.z, 38, 1.9, 0.55, 1.9, 0.02);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 44, 2.2, 0.7, 2.2, 0.03);
        level.playSound(null, BlockPos.containing(center), SoundEvents.CAMPFIRE_CRACKLE, SoundSource.PLAYERS, 0.9f, 0.92f);
    }
}
