/*
 * Performs a pursuit dash with a sheathed katana, on the server only. It picks a target,
 * preferring a valid, visible lock-on and otherwise the best-scoring nearby entity. The dash aims
 * at that target or along the look direction. HeavyDashPathHelper shortens the distance and may
 * break a breach, and the player's velocity is scaled by how much distance remains. A white-ash
 * trail is drawn either way. Only when a target exists is it damaged, given impact force, tethered
 * to the player for 12 ticks and launched forward and upward.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sheathed;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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

public final class ExecuteSheathedKatanaPursuitDashProcedure {
    private ExecuteSheathedKatanaPursuitDashProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        if (world == null || player == null || world.isClientSide()) return;

        playAnimation(world, player, "guard");
        PlayerAnimationUtils.requestCancelAfterTicks(player, 10);

        LivingEntity target = resolveTarget(player);
        // The aim point is 45% of the target's height, measured from the player's feet position.
        // normalizedOrFallback turns the result into a unit vector, or +Z when it is near zero.
        Vec3 rawDirection = target == null
                ? normalizedOrFallback(player.getLookAngle())
                : normalizedOrFallback(target.position().add(0.0, target.getBbHeight() * 0.45, 0.0).subtract(player.position()));

        Vec3 direction = HeavyDashPathHelper.resolveOffensiveDashDirection(player, rawDirection);
        // When the world is not a ServerLevel, this full base distance is used unchanged.
        double baseDistance = 7.244999999999999;
        double effectiveDistance = baseDistance;
        if (world instanceof ServerLevel serverLevel) {
            effectiveDistance = HeavyDashPathHelper.getEffectiveDashDistance(serverLevel, player, direction, baseDistance);
            Vec3 breachOrigin = player.position().add(0.0, player.getBbHeight() * 0.45, 0.0);
            // The breach radius resolves to 1.8225. The player is pushed through the breach only
            // when at least one block was broken.
            if (HeavyDashPathHelper.applyOffensiveDashBreach(serverLevel, player, breachOrigin, direction, effectiveDistance, Math.max(1.8, 1.8225000000000002), 20).brokenCount() > 0) {
                double dashSpeed = Math.max(1.9, 3.264);
                // The scale is the remaining fraction of the distance, capped at 1. For example,
                // an effective distance of 3.6225 gives 0.5, so the speed becomes 3.264 × 0.5 =
                // 1.632.
                double movementScale = baseDistance <= 0.0 ? 0.0 : Math.min(1.0, effectiveDistance / baseDistance);
                HeavyDashPathHelper.advancePlayerThroughBreach(player, direction, dashSpeed * movementScale, false);
            }
        }
        // The same scale and speed are computed again here, because the velocity below is set
        // whether or not a breach occurred.
        double movementScale = baseDistance <= 0.0 ? 0.0 : Math.min(1.0, effectiveDistance / baseDistance);
        double dashSpeed = Math.max(1.9, 3.264);

        ActorMovementRuntime.setVelocity(player, HeavyDashPathHelper.resolveOffensiveDashVelocity(player, direction, dashSpeed * movementScale));
        // Marks the entity so the server sends the new motion to the client.
        player.hurtMarked = true;

        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.05F, 0.62F);
        world.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.65F, 1.25F);

        if (world instanceof ServerLevel serverLevel) {
            Vec3 start = player.getEyePosition(1.0F);
            // The trail has a fixed length of 6.8 blocks from the eyes along the dash direction,
            // whatever the effective distance. Points whose truncated step × 10 is divisible by 3
            // also get a sweep particle.
            for (double step = 0.0; step <= 6.8; step += 0.34) {
                Vec3 point = start.add(direction.scale(step));
                serverLevel.sendParticles(ParticleTypes.WHITE_ASH, point.x, point.y, point.z, 1, 0.04, 0.04, 0.04, 0.0);
                if ((int) (step * 10.0) % 3 == 0) {
                    serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }

        // Without a target, the dash movement and effects still happen but nothing is damaged.
        if (target == null) return;

        CompoundTag params = new CompoundTag();
        // The stability multiplier travels to dealDamage inside the params tag.
        params.putDouble("stability_multiplier", 1.25);
        float damage = DamageHelper.calculate(player, 4.9399999999999995);

        AttackData.dealDamage(player, target, damage, "heavy_sheathed_pursuit_draw", params);
        ImpactSystem.setImpactForce(target, 1.6200001F, player);

        // La katana snuda aggancia il nemico colpito e lo trascina con sé.
        ReactionRuntimeManager.startCarryTether(player, target, 12, ReactionRuntimeManager.CarryTetherStrength.STRONG);
        // Lo scaraventamento avviene dopo l'aggancio, spingendo il target in alto e in avanti.
        ActorMovementRuntime.setVelocity(target, direction.scale(2.10).add(0.0, 0.35, 0.0));
        // The last attack type is recorded only when a target existed.
        player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");

        if (world instanceof ServerLevel serverLevel) {
            Vec3 targetPos = target.position().add(0.0, target.getBbHeight() * 0.50, 0.0);
            serverLevel.sendParticles(ParticleTypes.CRIT, targetPos.x, targetPos.y, targetPos.z, 16, 0.25, 0.25, 0.25, 0.07);
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, targetPos.x, targetPos.y, targetPos.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * A lock-on target is used only if the flag is set, the id is positive, and the entity is
     * alive, living, not allied and passes the occlusion check. Otherwise a box around the player
     * is searched, padded 9 horizontally and 3 vertically, and null is returned if nothing
     * qualifies.
     */
    private static LivingEntity resolveTarget(Player player) {
        if (player.getPersistentData().getBoolean("kbc_lock_on_active")) {
            int lockedId = player.getPersistentData().getInt("kbc_lock_on_target_id");
            if (lockedId > 0) {
                Entity locked = player.level().getEntity(lockedId);
                if (locked instanceof LivingEntity living && living.isAlive()
                        && !living.isAlliedTo(player)
                        && CombatOcclusionHelper.canHitTarget(player.level(), player, player.getEyePosition(), living)) {
                    return living;
                }
            }
        }

        Vec3 look = normalizedOrFallback(player.getLookAngle());
        AABB coneArea = player.getBoundingBox().inflate(9.0, 3.0, 9.0);
        List<LivingEntity> candidates = player.level().getEntitiesOfClass(
                LivingEntity.class,
                coneArea,
                target -> target != player
                        && !target.isSpectator()
                        && target.isAlive()
                        && !target.isAlliedTo(player)
                        && CombatOcclusionHelper.canHitTarget(player.level(), player, player.getEyePosition(), target)
        );
        if (candidates.isEmpty()) return null;
        // Preferisce i bersagli vicini e davanti al giocatore.
        candidates.sort(Comparator.comparingDouble(target -> {
            Vec3 toTarget = normalizedOrFallback(target.position().subtract(player.position()));
            double frontalPenalty = 1.0 - look.dot(toTarget);
            // The score is squared distance plus 7.5 × (1 − cos of the angle off the look line). A
            // target 3 blocks straight ahead scores 9, one 2 blocks to the side scores 11.5, and
            // one 2 blocks behind scores 4 + 15 = 19.
            return player.distanceToSqr(target) + frontalPenalty * 7.5;
        }));
        return candidates.getFirst();
    }

    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
        } else if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
        }
    }

    /**
     * Vectors with a squared length at or below 1e-6 become +Z instead of being normalized, so a
     * zero vector never produces an undefined direction.
     */
    private static Vec3 normalizedOrFallback(Vec3 vector) {
        if (vector == null || vector.lengthSqr() <= 1.0E-6) return new Vec3(0.0, 0.0, 1.0);
        return vector.normalize();
    }
}
