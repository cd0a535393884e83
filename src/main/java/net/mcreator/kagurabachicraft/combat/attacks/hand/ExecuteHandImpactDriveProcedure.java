/*
 * Runs the server side of a heavy single-target dash strike. It launches the player along a
 * resolved dash direction, breaks a path through blocks and draws a cloud trail, then picks one
 * living target and drives it forward. The target search has three stages: a corridor test along
 * the path, a wider forward-facing scan around the player, and a box around the path end. Every
 * stage keeps the same liveness, alliance and occlusion checks, and targetScore ranks the results.
 * If all stages come back empty, the player still moves but nothing is damaged or recorded.
 */
package net.mcreator.kagurabachicraft.combat.attacks.hand;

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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteHandImpactDriveProcedure {
    private ExecuteHandImpactDriveProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        if (player == null || world == null || world.isClientSide()) {
            return;
        }

        playAnimation(world, player, "dash");

        Vec3 lookVec = HeavyDashPathHelper.normalizeOrFallback(player.getLookAngle());
        Vec3 dashDirection = HeavyDashPathHelper.resolveOffensiveDashDirection(player, lookVec);
        Vec3 startPos = player.getEyePosition(1.0f);
        double baseDistance = 32.0;
        double effectiveDistance = baseDistance;
        if (world instanceof ServerLevel serverLevel) {
            // The helper may cut the 32-block base short for this direction; outside a server
            // level the full base is kept.
            effectiveDistance = HeavyDashPathHelper.getEffectiveDashDistance(serverLevel, player, dashDirection, baseDistance);
        }
        // The ratio is guarded against a nonpositive base; a 16-block effective distance gives 0.5
        // and a launch speed of 3.3 × 0.5 = 1.65.
        double movementScale = baseDistance <= 0.0 ? 0.0 : Math.min(1.0, effectiveDistance / baseDistance);
        ActorMovementRuntime.setVelocity(player,
                HeavyDashPathHelper.resolveOffensiveDashVelocity(player, dashDirection, 3.3 * movementScale));
        player.hurtMarked = true;
        if (world instanceof ServerLevel serverLevel) {
            Vec3 breachOrigin = player.position().add(0.0, player.getBbHeight() * 0.45, 0.0);
            // The breach radius resolves to 2.96, since dashRadiusForBreach already exceeds 1.45;
            // a nonzero broken count pushes the player on through at the scaled speed.
            var breach = HeavyDashPathHelper.applyOffensiveDashBreach(
                    serverLevel,
                    player,
                    breachOrigin,
                    dashDirection,
                    effectiveDistance,
                    Math.max(1.45, dashRadiusForBreach()),
                    24);
            if (breach.brokenCount() > 0) {
                HeavyDashPathHelper.advancePlayerThroughBreach(player, dashDirection, 3.3 * movementScale, false);
            }
        }

        world.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_2.value(), SoundSource.PLAYERS, 1.15f, 0.95f);
        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.85f, 0.80f);

        if (world instanceof ServerLevel serverLevel) {
            // The trail includes the end point, so a full 32-block dash places 65 cloud bursts
            // half a block apart, starting at the eyes.
            for (double step = 0.0; step <= effectiveDistance; step += 0.5) {
                Vec3 point = startPos.add(dashDirection.scale(step));
                serverLevel.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z, 2, 0.14, 0.14, 0.14, 0.01);
            }
        }

        double dashDistance = effectiveDistance;
        // Target tests measure from 55% of the player's height above the feet, not from the eye
        // position the trail used.
        Vec3 pathStart = player.position().add(0.0, player.getBbHeight() * 0.55, 0.0);
        Vec3 pathEnd = pathStart.add(dashDirection.scale(dashDistance));
        double dashRadius = Math.max(1.95, dashRadiusForBreach());
        // With dashRadius at 2.96, the box is padded 2.96 horizontally and max(1.1, 2.516) = 2.516
        // vertically; it only bounds the query before the corridor test.
        AABB dashBox = new AABB(pathStart, pathEnd).inflate(dashRadius, Math.max(1.1, dashRadius * 0.85), dashRadius);

        List<LivingEntity> candidates = world.getEntitiesOfClass(
                LivingEntity.class,
                dashBox,
                candidate -> !candidate.isSpectator()
                        && candidate.isAlive()
                        && candidate != player
                        && !candidate.isAlliedTo(player)
                        && CombatOcclusionHelper.canHitTarget(world, player, pathStart, candidate)
                        && isDashTargetCandidate(pathStart, dashDirection, dashDistance, dashRadius, candidate));

        // Nothing on the path: widen the scan around the player, then around the path end
        if (candidates.isEmpty()) {
            // The fallback scan is centred on the player, reaching the dash distance plus 1.6
            // sideways but only 1.6 vertically.
            AABB fallbackBox = player.getBoundingBox().inflate(dashDistance + 1.6, 1.6, dashDistance + 1.6);
            candidates = world.getEntitiesOfClass(
                    LivingEntity.class,
                    fallbackBox,
                    candidate -> !candidate.isSpectator()
                            && candidate.isAlive()
                            && candidate != player
                            && !candidate.isAlliedTo(player)
                            && CombatOcclusionHelper.canHitTarget(world, player, pathStart, candidate)
                            && isCloseDriveFallbackTarget(player, pathStart, dashDirection, dashDistance, dashRadius, candidate));

            if (candidates.isEmpty()) {
                Vec3 endPoint = pathEnd.add(0.0, 0.0, 0.0);
                // The last resort is a 4.6 × 3 × 4.6 box at the path end, which drops the shape
                // test and keeps only the liveness, alliance and occlusion checks.
                AABB endImpactBox = new AABB(endPoint, endPoint).inflate(2.3, 1.5, 2.3);
                candidates = world.getEntitiesOfClass(
                        LivingEntity.class,
                        endImpactBox,
                        candidate -> !candidate.isSpectator()
                                && candidate.isAlive()
                                && candidate != player
                                && !candidate.isAlliedTo(player)
                                && CombatOcclusionHelper.canHitTarget(world, player, pathStart, candidate));
            }

            if (candidates.isEmpty()) {
                // Returning here leaves the launch and breach in place but skips damage and the
                // attack-type record.
                return;
            }
        }

        // The sort is ascending, so the lowest targetScore comes first and only that one entity is
        // hit.
        candidates.sort(Comparator.comparingDouble(candidate -> targetScore(pathStart, dashDirection, player, candidate)));
        LivingEntity target = candidates.getFirst();

        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.85);

        float finalDamage = DamageHelper.calculate(player, 10.62);
        AttackData.dealDamage(player, target, finalDamage, "heavy_hand_impact_drive", params);

        ImpactSystem.setImpactForce(target, 2.9750001f, player);
        ReactionRuntimeManager.startCarryTether(player, target, 12, ReactionRuntimeManager.CarryTetherStrength.STRONG);
        // This is set after the tether starts, pushing the target 1.65 along the dash and 0.38
        // upward.
        ActorMovementRuntime.setVelocity(target, dashDirection.scale(1.65).add(0.0, 0.38, 0.0));
        player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
        if (world instanceof ServerLevel serverLevel) {
            Vec3 targetPos = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, targetPos.x, targetPos.y, targetPos.z, 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.sendParticles(ParticleTypes.CRIT, targetPos.x, targetPos.y, targetPos.z, 18, 0.35, 0.35, 0.35, 0.08);
        }
    }

    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
            return;
        }
        if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
        }
    }

    private static Vec3 normalizedOrFallback(Vec3 vector) {
        if (vector == null || vector.lengthSqr() <= 1.0e-6) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return vector.normalize();
    }

    /**
     * Projects the target centre, at 45% of its height, onto the dash axis; forward is its
     * distance along the axis when lookVec has unit length. Targets more than 0.2 behind the
     * origin, or past the range plus their width, fail. The perpendicular offset must fit within
     * radius × 1.32 + width × 0.85. For radius 2.96 and a 0.6-wide target that limit is 3.907 +
     * 0.51 ≈ 4.42.
     */
    private static boolean isDashTargetCandidate(Vec3 origin, Vec3 lookVec, double maxDistance, double radius, LivingEntity target) {
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        Vec3 toTarget = targetCenter.subtract(origin);
        double forward = toTarget.dot(lookVec);
        if (forward < -0.2 || forward > maxDistance + target.getBbWidth()) {
            return false;
        }
        Vec3 lateral = toTarget.subtract(lookVec.scale(forward));
        double allowed = radius * 1.32 + target.getBbWidth() * 0.85;
        return lateral.lengthSqr() <= allowed * allowed;
    }

    /**
     * Accepts targets within range + 1.8 + width of the origin that face at least slightly
     * forward, with a dot product of 0.08 or more (at most about 85° off the axis). A target must
     * then pass either a looser corridor test, two blocks longer and 1.45 times wider, or be
     * within 4 blocks of the player, since 16 is a squared distance. A target sitting on the
     * origin uses lookVec as its direction, so for a unit lookVec it passes the facing test.
     */
    private static boolean isCloseDriveFallbackTarget(Player player, Vec3 origin, Vec3 lookVec, double maxDistance, double radius, LivingEntity target) {
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        Vec3 toTarget = targetCenter.subtract(origin);
        if (toTarget.lengthSqr() > Math.pow(maxDistance + 1.8 + target.getBbWidth(), 2.0)) {
            return false;
        }

        Vec3 direction = toTarget.lengthSqr() <= 1.0e-6 ? lookVec : toTarget.normalize();
        if (direction.dot(lookVec) < 0.08) {
            return false;
        }

        return isDashTargetCandidate(origin, lookVec, maxDistance + 2.0, radius * 1.45, target)
                || player.distanceToSqr(target) <= 16.0;
    }

    /**
     * A lower score is better: forward distance, plus 0.32 × the squared lateral offset, plus
     * 0.015 × the squared distance to the player. Forward is clamped at zero, so a target behind
     * the origin counts its whole offset as lateral. Example: forward 5, lateral 2 and a squared
     * player distance of 29 give 5 + 1.28 + 0.435 = 6.715.
     */
    private static double targetScore(Vec3 origin, Vec3 lookVec, Player player, LivingEntity target) {
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        Vec3 toTarget = targetCenter.subtract(origin);
        double forward = Math.max(0.0, toTarget.dot(lookVec));
        Vec3 lateral = toTarget.subtract(lookVec.scale(forward));
        return forward + (lateral.lengthSqr() * 0.32) + player.distanceToSqr(target) * 0.015;
    }

    /**
     * Always 2.96, since 1.6 × 1.85 exceeds the 1.95 floor.
     */
    private static double dashRadiusForBreach() {
        return Math.max(1.95, 1.6d * 1.85d);
    }
}
