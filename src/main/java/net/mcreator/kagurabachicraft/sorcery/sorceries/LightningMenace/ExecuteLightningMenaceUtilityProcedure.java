/*
 * Fires an instant lightning shot from the player's eyes along the look direction, out to
 * UTILITY_RANGE. A block raycast and an auto-aim scan over nearby living entities run separately.
 * The entity wins when its hit point is no farther than the block hit. A particle beam is drawn to
 * the impact point and a sound plays. Then either the target is damaged and knocked back, or
 * blocks along the beam are destroyed if a block was struck. A miss only shows the beam.
 * EntityRayHit carries the chosen target, its hit point and its squared distance from the eyes.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace;

import java.util.Optional;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightningMenaceUtilityProcedure {

    private ExecuteLightningMenaceUtilityProcedure() { }

    public static void execute(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        // The client case has already returned, so the level here is the server level.
        ServerLevel level = (ServerLevel) player.level();
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        direction = direction.normalize();
        // The ray end is 32 blocks out along the normalized look vector.
        Vec3 end = start.add(direction.scale(LightningMenaceConfig.UTILITY_RANGE));

        BlockHitResult blockHit = level.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        Optional<EntityRayHit> entityHit = findEntityHit(player, start, end, direction, LightningMenaceConfig.UTILITY_RANGE);

        // With no block hit, the distance is MAX_VALUE, so any entity candidate counts as first.
        double blockDistSqr = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation().distanceToSqr(start)
                : Double.MAX_VALUE;

        // A tie in distance goes to the entity because the comparison is <=.
        boolean hitEntityFirst = entityHit.isPresent() && entityHit.get().distanceSqr() <= blockDistSqr;

        Vec3 impactPoint = hitEntityFirst
                ? entityHit.get().hitPos()
                : blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation()
                : end;

        renderBeam(level, start, impactPoint);

        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS,
                0.85F,
                1.45F
        );

        if (hitEntityFirst) {
            LivingEntity target = entityHit.get().target();

            float damage = DamageHelper.calculate(player, LightningMenaceConfig.UTILITY_DAMAGE);
            // The stability multiplier of 1.45 travels to dealDamage inside this params tag.
            var params = new net.minecraft.nbt.CompoundTag();
            params.putDouble("stability_multiplier", LightningMenaceConfig.UTILITY_STABILITY_MULTIPLIER);

            AttackData.dealDamage(player, target, damage, "lightning_menace_utility_shot", params);
            ReactionRuntimeManager.applyImpactCollision(target, LightningMenaceConfig.UTILITY_IMPACT_FORCE, player);

            level.sendParticles(ParticleTypes.FLASH, impactPoint.x, impactPoint.y, impactPoint.z, 1, 0, 0, 0, 0);
            level.sendParticles(
                    KagurabachiCraftModParticleTypes.THUNDER.get(),
                    impactPoint.x, impactPoint.y, impactPoint.z,
                    18, 0.28, 0.28, 0.28, 0.04
            );
            // Returning here means an entity hit never also breaks blocks.
            return;
        }

        if (blockHit.getType() == HitResult.Type.BLOCK) {
            // The path is measured from the eyes to the block hit, with a floor of 1.5, so a block
            // touching the face still gets a short destruction path. Items do not drop.
            double length = Math.max(1.5, start.distanceTo(blockHit.getLocation()));

            DestructionExecutor.execute(
                    DestructionRequest.builder(level, DestructionProfile.BEAM_PATH)
                            .attacker(player)
                            .origin(start)
                            .direction(direction)
                            .radius(LightningMenaceConfig.UTILITY_DESTRUCTION_RADIUS)
                            .length(length)
                            .dropItems(false)
                            .build()
            );

            level.sendParticles(ParticleTypes.EXPLOSION, impactPoint.x, impactPoint.y, impactPoint.z, 2, 0.15, 0.15, 0.15, 0.01);
            level.sendParticles(ParticleTypes.CLOUD, impactPoint.x, impactPoint.y, impactPoint.z, 10, 0.25, 0.12, 0.25, 0.015);

            level.playSound(
                    null,
                    BlockPos.containing(impactPoint),
                    SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS,
                    0.65F,
                    1.3F
            );
        }
    }

    private static void renderBeam(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 span = end.subtract(start);
        double distance = span.length();
        if (distance <= 0.001) {
            return;
        }

        Vec3 direction = span.scale(1.0 / distance);
        // The sample count is 2.5 per block with a minimum of 4. A 32-block beam gives 80 steps,
        // so 81 points including both ends. An END_ROD particle is added every third point, 27 in
        // that case.
        int steps = Math.max(4, (int) (distance * 2.5));

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 point = start.add(direction.scale(distance * t));

            level.sendParticles(
                    KagurabachiCraftModParticleTypes.THUNDER.get(),
                    point.x, point.y, point.z,
                    1,
                    0.02, 0.02, 0.02,
                    0.0
            );

            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }
    }

    private static Optional<EntityRayHit> findEntityHit(Player player, Vec3 start, Vec3 end, Vec3 direction, double maxDistance) {
        // Candidates come from the segment's bounding box grown by 2.1, so targets slightly off
        // the line are still considered.
        AABB search = new AABB(start, end).inflate(LightningMenaceConfig.UTILITY_ENTITY_SEARCH_INFLATE);

        EntityRayHit best = null;
        double bestScore = -Double.MAX_VALUE;
        // This resolves to max(3.2, 1.25) = 3.2 blocks of lateral tolerance.
        double autoAimRadius = Math.max(LightningMenaceConfig.UTILITY_AUTO_AIM_RADIUS, LightningMenaceConfig.UTILITY_ENTITY_HIT_INFLATE);

        // The filter skips the shooter, dead entities and anything allied to the shooter.
        for (LivingEntity entity : ((ServerLevel) player.level()).getEntitiesOfClass(
                LivingEntity.class,
                search,
                candidate -> candidate != player && candidate.isAlive() && !player.isAlliedTo(candidate)
        )) {
            Vec3 targetCenter = entity.getBoundingBox().getCenter();
            Vec3 toCenter = targetCenter.subtract(start);
            double forward = toCenter.dot(direction);
            Vec3 closestPoint = closestPointOnBox(entity.getBoundingBox(), start);
            double pointBlankDistance = closestPoint.distanceTo(start);
            // A target within 2.25 blocks of the eyes, measured to the nearest point of its box,
            // is point blank and skips the forward, alignment and lateral checks below.
            boolean pointBlank = pointBlankDistance <= 2.25;

            // forward is the distance along the ray to the target's center. It must exceed 0.12,
            // so nothing behind or level with the eyes counts, and stay within 32 + 3.2 = 35.2.
            if (!pointBlank && (forward <= 0.12 || forward > maxDistance + autoAimRadius)) {
                continue;
            }

            double centerDistance = toCenter.length();
            // A center sitting on the eye position is skipped, which avoids dividing by zero in
            // the alignment below.
            if (centerDistance <= 1.0E-5) {
                continue;
            }

            // alignment is the cosine of the angle between the look and the direction to the
            // center. The 0.42 minimum allows about 65 degrees off-axis.
            double alignment = forward / centerDistance;
            if (!pointBlank && alignment < LightningMenaceConfig.UTILITY_AUTO_AIM_MIN_ALIGNMENT) {
                continue;
            }

            // The projected point is where the ray passes closest to the center, clamped to the
            // ray's length.
            Vec3 projected = start.add(direction.scale(Mth.clamp(forward, 0.0, maxDistance)));

            // The ray is clipped against the box grown by 1.25. If it misses, the projected point
            // stands in as the hit position, which lets auto-aim catch near misses.
            Optional<Vec3> clip = entity.getBoundingBox().inflate(LightningMenaceConfig.UTILITY_ENTITY_HIT_INFLATE).clip(start, end);
            Vec3 hitPos = clip.orElse(projected);

            Vec3 lateral = targetCenter.subtract(projected);
            double lateralDistance = lateral.length();
            // lateral is how far the center sits from the ray. Targets farther than 3.2 blocks
            // from it are dropped unless point blank.
            if (!pointBlank && lateralDistance > autoAimRadius) {
                continue;
            }

            double distanceNorm = hitPos.distanceTo(start) / Math.max(1.0, maxDistance);
            double lateralNorm = lateralDistance / Math.max(0.25, autoAimRadius);
            // For example, a target dead ahead at about 10 blocks gives an alignment of 1, a
            // lateral of 0 and a distanceNorm of about 0.31, for a score near 3 - 0 - 0.11 = 2.89.
            // A point-blank target at 1 block adds 2.4 - 0.8 = 1.6.
            double score = alignment * 3.0 - lateralNorm - distanceNorm * 0.35;
            if (pointBlank) {
                score += 2.40 - pointBlankDistance * 0.80;
            }

            // Strict > keeps the first-seen candidate on equal scores.
            if (score > bestScore) {
                bestScore = score;
                // The distance is stored squared so it can be compared directly with blockDistSqr
                // in execute.
                best = new EntityRayHit(entity, hitPos, hitPos.distanceToSqr(start));
            }
        }

        return Optional.ofNullable(best);
    }

    /**
     * Each axis is clamped into the box, so a point inside the box returns itself and gives a
     * point-blank distance of 0.
     */
    private static Vec3 closestPointOnBox(AABB box, Vec3 point) {
        return new Vec3(
                Mth.clamp(point.x, box.minX, box.maxX),
                Mth.clamp(point.y, box.minY, box.maxY),
                Mth.clamp(point.z, box.minZ, box.maxZ)
        );
    }

    /**
     * Holds one scan result: the target, the point used as the impact, and its squared distance
     * from the eyes.
     */
    private record EntityRayHit(LivingEntity target, Vec3 hitPos, double distanceSqr) {
    }
}
