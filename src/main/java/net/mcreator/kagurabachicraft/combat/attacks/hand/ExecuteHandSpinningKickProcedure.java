/*
 * Runs a spinning kick as a one-time hit plus a 15-tick effect phase tracked in the player's
 * persistent data. execute sets three keys (active flag, end tick, rotation) and schedules the
 * animation cancel. It slows the player into a small hop, draws a wide particle ring and calls
 * performSpinKick. performSpinKick damages every non-spectator, non-allied living entity in a cube
 * around the player. tickSpinKick has to be called each tick after execute: it advances the
 * rotation, emits rings and sounds, and clears the keys once the end tick is reached.
 */
package net.mcreator.kagurabachicraft.combat.attacks.hand;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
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

public class ExecuteHandSpinningKickProcedure {
    public static void execute(LevelAccessor world, Player player) {
        if (player == null || world.isClientSide()) return;

        playAnimation(world, player, "hand_spinning_kick", true);

        Vec3 playerPos = player.position().add(0, 1, 0);

        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1, 1);

        // These keys are the state tickSpinKick reads. The end tick is 15 game ticks from now,
        // matching the animation cancel below.
        player.getPersistentData().putBoolean("isSpinningKick", true);
        player.getPersistentData().putLong("spinningKickEndTick",
                world.getLevelData().getGameTime() + 15L);
        player.getPersistentData().putDouble("spinningKickRotation", 0.0);

        PlayerAnimationUtils.requestCancelAfterTicks(player, 15);

        // Horizontal momentum keeps 30% and vertical speed is set to 0.2. hurtMarked sends that
        // change to the client.
        ActorMovementRuntime.setVelocity(player, player.getDeltaMovement().x * 0.3, 0.2, player.getDeltaMovement().z * 0.3);
        player.hurtMarked = true;

        if (world instanceof ServerLevel serverLevel) {
            createParticleRing(serverLevel, playerPos, 4.0);
        }

        performSpinKick(world, player);
    }

    private static void performSpinKick(LevelAccessor world, Player player) {
        Vec3 playerPos = player.position().add(0, 1, 0);
        // Inflating a point by 4 gives an 8-block cube, not a sphere, so an entity near a corner
        // about 6.9 blocks away (the square root of 48) is still hit.
        AABB spinHitBox = new AABB(playerPos, playerPos).inflate(4.0);

        // Passing the player as the excluded entity keeps the attacker out of the list.
        List<Entity> entitiesInRange = world.getEntities(player, spinHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player));
        if (!entitiesInRange.isEmpty()) {
            // Damage is computed once from a base of 10 as unarmed and reused for every target.
            float finalDamage = DamageHelper.calculate(player, 10.0, DamageHelper.DamageType.UNARMED);
            Set<Entity> hitEntities = new HashSet<>();
            for (Entity target : entitiesInRange) {
                if (hitEntities.contains(target)) continue;
                AttackData.dealDamage(player, target, finalDamage, "heavy_hand_spinning_kick", null);
                if (target instanceof LivingEntity livingTarget) {
                    ImpactSystem.setImpactForce(livingTarget, 1.75f, player);
                }
                hitEntities.add(target);
            }
            // Stored under the same key as the kick and burst, and only when something was hit.
            player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
        }
    }

    /**
     * Places 30 points 12 degrees apart on a flat circle at the center's height. Angle 0 puts the
     * first point at center.x + radius. Each point gets one cloud and one slightly spread crit.
     */
    private static void createParticleRing(ServerLevel world, Vec3 center, double radius) {
        int particleCount = 30;
        for (int i = 0; i < particleCount; i++) {
            double angle = (i / (double) particleCount) * Math.PI * 2;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;

            world.sendParticles(ParticleTypes.CLOUD, x, center.y, z, 1, 0, 0, 0, 0.02);
            world.sendParticles(ParticleTypes.CRIT, x, center.y, z, 1, 0.1, 0.1, 0.1, 0.03);
        }
    }

    /**
     * Returns at once unless execute has set the flag, so calling it every tick is harmless
     * outside a kick.
     */
    public static void tickSpinKick(LevelAccessor world, Player player) {
        if (!player.getPersistentData().getBoolean("isSpinningKick")) return;

        long currentTick = world.getLevelData().getGameTime();
        long endTick = player.getPersistentData().getLong("spinningKickEndTick");

        // Once game time reaches the stored end tick, the three keys are removed and the animation
        // is stopped, so later calls return at the first check.
        if (currentTick >= endTick) {
            player.getPersistentData().remove("isSpinningKick");
            player.getPersistentData().remove("spinningKickEndTick");
            player.getPersistentData().remove("spinningKickRotation");

            PlayerAnimationUtils.stopAnimation(player);

            return;
        }

        // Rotation grows by 0.4 per call, so a full 15-tick run adds about 6.0.
        double currentRotation = player.getPersistentData().getDouble("spinningKickRotation");
        currentRotation += 0.4;
        player.getPersistentData().putDouble("spinningKickRotation", currentRotation);

        // Even ticks draw a tighter 2.8 ring, and every fourth tick plays a quieter, higher sweep
        // sound. Both are keyed to absolute game time, not time since the kick started.
        if (currentTick % 2 == 0 && world instanceof ServerLevel serverLevel) {
            Vec3 playerPos = player.position().add(0, 1, 0);
            createParticleRing(serverLevel, playerPos, 2.8);
        }

        if (currentTick % 4 == 0) {
            world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 0.4f, 1.3f);
        }
    }

    /**
     * Server calls broadcast the animation to players in the dimension; a client call applies it
     * locally.
     */
    private static void playAnimation(LevelAccessor world, Player player, String anim, boolean isHeavy) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, anim, true);
        } else if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(anim, player.getId(), true));
        }
    }
}
