/*
 * Performs a rising uppercut that hits everything in a box in front of the player. execute lifts
 * the player, builds the box ahead of the eyes along the look direction, and damages each
 * non-spectator, non-allied living entity inside. Each target also gets impact force and a column
 * of particles. Heavy is recorded as the last attack type only on a hit, and the punch particles
 * play either way.
 */
package net.mcreator.kagurabachicraft.combat.attacks.hand;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteHandUppercutProcedure {
    public static void execute(LevelAccessor world, Player player) {
        if (player == null || world.isClientSide()) return;

        playAnimation(world, player, "hand_uppercut", true);

        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition(1.0f);

        // The upward 0.4 is applied before the hit test and flagged for client sync, so the player
        // rises whether or not anything is struck.
        ActorMovementRuntime.setVerticalVelocity(player, 0.4);
        player.hurtMarked = true;

        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS, 1.2f, 1.5f);

        // The look vector includes pitch, so aiming down lowers the box. Looking level with the
        // eyes at height Y, the box spans Y - 2.5 to Y + 3.5, and reaches 2 blocks each way
        // horizontally from a point 1.5 ahead.
        Vec3 hitboxCenter = startPos.add(lookVec.scale(1.5)).add(0, 0.5, 0);
        AABB uppercutBox = new AABB(hitboxCenter, hitboxCenter).inflate(2.0, 3.0, 2.0);

        List<Entity> entitiesInRange = world.getEntities(player, uppercutBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player));

        if (!entitiesInRange.isEmpty()) {
            // Base damage 10.5 (unarmed) is computed once and shared by all targets. Every entity
            // in the box is hit, with no count limit or line-of-sight test.
            float finalDamage = DamageHelper.calculate(player, 10.5, DamageHelper.DamageType.UNARMED);

            for (Entity target : entitiesInRange) {
                AttackData.dealDamage(player, target, finalDamage, "heavy_hand_uppercut", null);
                if (target instanceof LivingEntity livingTarget) {
                    ImpactSystem.setImpactForce(livingTarget, 1.75f, player);
                }

                if (world instanceof ServerLevel serverLevel) {
                    Vec3 targetPos = target.position();
                    // Ten cloud bursts 0.3 apart form a column from the target's feet up to 2.7
                    // blocks, topped by one explosion puff at 1 block.
                    for (int i = 0; i < 10; i++) {
                        double yOffset = i * 0.3;
                        serverLevel.sendParticles(ParticleTypes.CLOUD, targetPos.x, targetPos.y + yOffset, targetPos.z,
                                2, 0.2, 0.1, 0.2, 0.02);
                    }
                    serverLevel.sendParticles(ParticleTypes.EXPLOSION, targetPos.x, targetPos.y + 1, targetPos.z,
                            1, 0, 0, 0, 0);
                }
            }

            // Written only on a hit.
            player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
        }

        // The crit and sweep effects at the punch point play on every swing, including a miss.
        if (world instanceof ServerLevel serverLevel) {
            Vec3 punchPos = startPos.add(lookVec.scale(1.5));
            serverLevel.sendParticles(ParticleTypes.CRIT, punchPos.x, punchPos.y, punchPos.z,
                    15, 0.3, 0.3, 0.3, 0.1);
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, punchPos.x, punchPos.y, punchPos.z,
                    3, 0.2, 0.2, 0.2, 0);
        }
    }

    private static void playAnimation(LevelAccessor world, Player player, String anim, boolean isHeavy) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, anim, true);
        } else if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(anim, player.getId(), true));
        }
    }
}
