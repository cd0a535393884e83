/*
 * Carries out the Demon Bite primary bite on the server. It plays a short hand animation and
 * spawns a head charm entity above the caster. It then picks the nearest non-allied living entity
 * in a forgiving cone up to 6 blocks ahead and strikes it. The hit is tagged
 * "demon_bite_primary_bite" so DemonBiteSorcery's damage hooks recognise it and feed the runtime.
 * Smoke, poof and an eating sound play at the bite point whether or not anything was hit.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteCharmEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteDemonBitePrimaryProcedure {
    private ExecuteDemonBitePrimaryProcedure() {
    }

    public static void execute(Player player, DemonBiteSorcery sorcery) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        PlayerAnimationUtils.playAnimation(player, "light_attack_hand", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 8);

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // A near-zero look vector would give no usable direction, so one is rebuilt from pitch and
        // yaw.
        if (look.lengthSqr() <= 1.0E-6) {
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        Vec3 lookNorm = look.normalize();
        Vec3 bitePoint = eye.add(lookNorm.scale(1.35));

        spawnHeadManifest(player, level, lookNorm);

        LivingEntity target = findNearestTarget(player, eye, lookNorm, 6.0);
        if (target != null) {
            // Base damage 14.0 goes through DamageHelper.calculate before being dealt under the
            // primary bite id.
            float damage = DamageHelper.calculate(player, 14.0);
            CompoundTag params = new CompoundTag();
            params.putDouble("stability_multiplier", 1.0);
            AttackData.dealDamage(player, target, damage, "demon_bite_primary_bite", params);
            // Knockback points from caster to target. If both stand on the same spot, the look
            // direction is used so the normalized vector is not zero.
            Vec3 pushDir = target.position().subtract(player.position());
            if (pushDir.lengthSqr() <= 1.0E-6) {
                pushDir = lookNorm;
            }
            pushDir = pushDir.normalize();
            target.push(pushDir.x * 0.9f, 0.22, pushDir.z * 0.9f);
            // Flags the target so its new velocity is sent to clients.
            target.hurtMarked = true;

            Vec3 hitPos = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            level.sendParticles(ParticleTypes.SMOKE, hitPos.x, hitPos.y, hitPos.z, 4, 0.16, 0.16, 0.16, 0.01);
            level.sendParticles(ParticleTypes.POOF, hitPos.x, hitPos.y, hitPos.z, 2, 0.12, 0.12, 0.12, 0.01);
        }

        level.sendParticles(ParticleTypes.SMOKE, bitePoint.x, bitePoint.y, bitePoint.z, 3, 0.16, 0.14, 0.16, 0.01);
        level.sendParticles(ParticleTypes.POOF, bitePoint.x, bitePoint.y, bitePoint.z, 1, 0.10, 0.08, 0.10, 0.01);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.75f, 0.65f);
    }

    private static void spawnHeadManifest(Player player, ServerLevel level, Vec3 lookNorm) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        DemonBiteCharmEntity manifest = KagurabachiCraftModEntities.DEMON_BITE_CHARM.get().create(level);
        if (manifest == null) {
            return;
        }

        manifest.configureHeadManifest(serverPlayer, 10);
        Vec3 anchor = player.getEyePosition().add(lookNorm.scale(-0.14)).add(0.0, 0.72, 0.0);
        manifest.moveTo(anchor.x, anchor.y, anchor.z, player.getYRot(), player.getXRot());
        level.addFreshEntity(manifest);

        level.sendParticles(ParticleTypes.SMOKE, anchor.x, anchor.y, anchor.z, 3, 0.08, 0.08, 0.08, 0.01);
        level.sendParticles(ParticleTypes.POOF, anchor.x, anchor.y, anchor.z, 1, 0.06, 0.06, 0.06, 0.01);
    }

    @Nullable
    private static LivingEntity findNearestTarget(Player player, Vec3 eye, Vec3 lookNorm, double range) {
        // The box spans from the eye to range blocks along the look, widened 2.2 sideways and 2.0
        // vertically. The arc test does the real shape check, and the survivor closest to the
        // player wins.
        AABB area = new AABB(eye, eye.add(lookNorm.scale(range))).inflate(2.2, 2.0, 2.2);
        return player.level().getEntitiesOfClass(LivingEntity.class, area,
                        living -> living != player && living.isAlive() && !player.isAlliedTo(living))
                .stream()
                .filter(target -> isInsideFrontArc(player, eye, lookNorm, target, range))
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(player)))
                .orElse(null);
    }

    private static boolean isInsideFrontArc(Player player, Vec3 eye, Vec3 lookNorm, LivingEntity target, double maxRange) {
        // Distance and angle are measured to the nearest point of the target's box, so large mobs
        // count once any edge is in reach. An eye inside the box gives distance 0 and is rejected.
        Vec3 targetPoint = closestPointOnBox(target.getBoundingBox(), eye);
        Vec3 toTarget = targetPoint.subtract(eye);
        double distance = toTarget.length();
        if (distance <= 0.01 || distance > maxRange) {
            return false;
        }

        double rawDot = lookNorm.dot(toTarget.normalize());
        // Within 1.55 blocks a target is accepted even slightly behind the look direction, down to
        // a dot of -0.15.
        if (distance <= 1.55 && rawDot > -0.15) {
            return true;
        }

        double dot = rawDot;
        // Farther targets need a dot of 0.32, about 71 degrees off the look. They then pass if
        // within 1.6, visible, or within about 56 degrees (dot 0.56). At 4 blocks behind a wall,
        // dot 0.45 fails and dot 0.6 passes.
        if (dot < 0.32) {
            return false;
        }

        return distance < 1.6
                || player.hasLineOfSight(target)
                || dot >= 0.56;
    }

    private static Vec3 closestPointOnBox(AABB box, Vec3 point) {
        return new Vec3(
                Mth.clamp(point.x, box.minX, box.maxX),
                Mth.clamp(point.y, box.minY, box.maxY),
                Mth.clamp(point.z, box.minZ, box.maxZ));
    }
}
