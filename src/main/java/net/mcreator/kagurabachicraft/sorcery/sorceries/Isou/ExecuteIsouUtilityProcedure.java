/*
 * Launches the entity as a dash along its look direction, with the dash animation added for
 * players. The velocity is set to 2.5 times the look vector plus 0.2 upward and fall distance is
 * cleared. A server level also adds a sweep sound and a puff of particles.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Isou;

import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class ExecuteIsouUtilityProcedure {

    public static void execute(Entity entity) {
        if (entity == null) return;

        LevelAccessor world = entity.level();
        Vec3 lookVec = entity.getLookAngle();

        // 播放动画
        if (entity instanceof Player player) {
            PlayerAnimationUtils.playAnimation(player, "dash", true);
        }
        ActorMovementRuntime.setVelocity(entity, lookVec.scale(2.5).add(0, 0.2, 0));

        // hurtMarked makes the server send the new motion to the client, so the launch reaches a
        // player's own movement.
        entity.hurtMarked = true;
        entity.fallDistance = 0;

        if (world instanceof ServerLevel serverWorld) {
            serverWorld.playSound(null, entity.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f, 1.5f);

            serverWorld.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY(0.5), entity.getZ(), 20, 0.3, 0.3, 0.3, 0.1);
        }
    }
}
