/*
 * Plays the effect for a named directional attack, and for "up" and "down" also changes the
 * attacker's vertical velocity. Each call with a non-null attacker and type is logged to standard
 * output. The effects run only on a ServerLevel. "left" and "right" share one effect, and any
 * other name does nothing beyond the log line. No damage is dealt here.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class ExecuteDirectionalAttackProcedure {
    public static void execute(LevelAccessor world, LivingEntity attacker, String attackType) {
        if (attacker == null || attackType == null) return;
        // This prints before the server check, so client-side calls are logged too.
        System.out.println("Executing directional attack: " + attackType + " for player " + attacker.getName().getString());
        if (world instanceof ServerLevel sl) {
            switch (attackType) {
                case "forward":
                    // getY(0.5) is the attacker's mid-height, so the sweep centres on the body.
                    sl.sendParticles(ParticleTypes.SWEEP_ATTACK, attacker.getX(), attacker.getY(0.5), attacker.getZ(), 10, 0.5, 0.5, 0.5, 0);
                    world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1, 1.2f);
                    break;
                case "up":
                    // The upward boost is added to the current velocity and, as with "down",
                    // hurtMarked is set so the change is sent to the client.
                    attacker.setDeltaMovement(attacker.getDeltaMovement().add(0, 0.6, 0));
                    attacker.hurtMarked = true;
                    sl.sendParticles(ParticleTypes.CLOUD, attacker.getX(), attacker.getY(), attacker.getZ(), 20, 0.5, 0.1, 0.5, 0.05);
                    world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1, 0.8f);
                    break;
                case "down":
                    // Adding -1.0 pulls the attacker down on top of any current motion.
                    attacker.setDeltaMovement(attacker.getDeltaMovement().add(0, -1.0, 0));
                    attacker.hurtMarked = true;
                    // The position has not moved yet, so this checks ground contact as it was when
                    // the call was made, and the burst only shows for an attacker already on the
                    // ground.
                    if (attacker.onGround()) {
                        sl.sendParticles(ParticleTypes.EXPLOSION, attacker.getX(), attacker.getY(), attacker.getZ(), 2, 0.2, 0.2, 0.2, 0);
                        world.playSound(null, attacker.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8f, 1.5f);
                    }
                    break;
                case "left":
                case "right":
                    Vec3 lookVec = attacker.getLookAngle();
                    // The crits appear one block ahead, using only the horizontal parts of the
                    // look vector, at mid-height.
                    sl.sendParticles(ParticleTypes.CRIT, attacker.getX() + lookVec.x, attacker.getY(0.5), attacker.getZ() + lookVec.z, 15, 0.8, 0.5, 0.8, 0.1);
                    world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1, 1.0f);
                    break;
            }
        }
    }
}
