/*
 * Server-side primary attack for a flame ability, driven by activation phases. PRESS records a
 * hold-start tick and plays a punch, and TICK emits hand particles on even ticks. RELEASE measures
 * how long the button was held and chooses a tap burst or a charged dash. The release path checks
 * a hand-attached flag, that branch's own cooldown and a resource cost before acting, then stores
 * the branch's next ready tick. The burst hits every non-allied living entity in a box ahead of
 * the player. The charged dash strikes the nearest foe on its path and then explodes at the path's
 * end.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteFlameBonePrimaryProcedure {
    private ExecuteFlameBonePrimaryProcedure() {
    }

    /**
     * Client-side calls and non-server players return at once, so every phase below runs only on
     * the server.
     */
    public static void execute(Player player, Ability.ActivationPhase phase, FlameBoneSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return;
        }

        if (phase == Ability.ActivationPhase.PRESS) {
            // The game time stored here is the fallback start for measuring the hold at RELEASE.
            // The punch animation is asked to cancel after 9 ticks.
            serverPlayer.getPersistentData().putLong(FlameBoneNbtKeys.PRIMARY_HOLD_START_TICK, serverPlayer.level().getGameTime());
            PlayerAnimationUtils.playAnimation(serverPlayer, "punch_right", true);
            PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 9);
            return;
        }

        if (phase == Ability.ActivationPhase.TICK) {
            // Particles spawn on even ticks only, 0.45 blocks along the look vector from the eyes.
            if ((serverPlayer.level().getGameTime() % 2L) == 0L) {
                Vec3 handPos = serverPlayer.getEyePosition().add(serverPlayer.getLookAngle().scale(0.45D));
                serverPlayer.serverLevel().sendParticles(
                    KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                    handPos.x, handPos.y, handPos.z,
                    1,
                    0.1D, 0.1D, 0.1D,
                    0.0D
                );
            }
            return;
        }

        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        if (!FlameBoneRuntime.isHandAttached(serverPlayer)) {
            return;
        }

        long now = serverPlayer.level().getGameTime();
        // The sorcery's own charge-start key is preferred. A value of 0 or less counts as unset,
        // so the tick stored at PRESS is used instead. That key is then removed so a later release
        // cannot reuse a stale start.
        long start = serverPlayer.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.PRIMARY));
        if (start <= 0L) {
            start = serverPlayer.getPersistentData().getLong(FlameBoneNbtKeys.PRIMARY_HOLD_START_TICK);
        }
        serverPlayer.getPersistentData().remove(FlameBoneNbtKeys.PRIMARY_HOLD_START_TICK);

        // Clamping stops a start later than now from producing a negative hold. Example: start
        // 1000 and now 1012 gives 12 ticks, which is at least 10, so the cast is charged; now 1009
        // gives 9 ticks, so it is a tap.
        long heldTicks = Math.max(0L, now - start);
        boolean fullChargeCast = heldTicks >= 10L;
        // Tap and charged casts each keep their own ready tick, so one branch being on cooldown
        // does not block the other.
        long branchReadyAt = fullChargeCast
            ? serverPlayer.getPersistentData().getLong(sorcery.getChargeCooldownKey(AbilitySlot.PRIMARY))
            : serverPlayer.getPersistentData().getLong(sorcery.getTapCooldownKey(AbilitySlot.PRIMARY));
        if (now < branchReadyAt) {
            return;
        }

        // The cost is taken only after the cooldown check passes. If it cannot be paid, a fail
        // sound plays, nothing fires and no cooldown is set.
        double seCost = fullChargeCast ? 600.0D : 350.0D;
        if (!FlameBoneProcedureHelper.consumeSe(serverPlayer, seCost)) {
            FlameBoneProcedureHelper.playFailSound(serverPlayer);
            return;
        }

        if (fullChargeCast) {
            executeChargedDrive(serverPlayer);
        } else {
            executeBurst(serverPlayer, 11.5f, 3.2D, 1.35D, 4.0D, false);
        }
        // The cooldown is recorded after the effect: 70 ticks for charged and 30 for tap. For
        // example, a tap at tick 2000 is ready again at 2030.
        long readyAt = now + (fullChargeCast ? 70 : 30);
        FlameBoneProcedureHelper.setBranchCooldown(serverPlayer, sorcery, AbilitySlot.PRIMARY, readyAt, fullChargeCast);
    }

    /**
     * The one call in this class passes holdCast false, so tap values apply: radius 3.2, knockback
     * 1.35, breach distance 4, breach width 36. The order is breach the path first, then push the
     * player, then damage targets around the impact point.
     */
    private static void executeBurst(ServerPlayer player, float baseDamage, double radius, double knockback, double breachDistance, boolean holdCast) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        // A near-zero look vector gives no usable direction, so it is rebuilt from pitch and yaw
        // before normalizing.
        if (look.lengthSqr() <= 1.0E-6D) {
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        look = look.normalize();

        Vec3 origin = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        // The breach radius is 0.42 of the hit radius but at least 1. With radius 3.2 that gives
        // 1.344.
        HeavyDashPathHelper.applyOffensiveDashBreach(level, player, origin, look, breachDistance, Math.max(1.0D, radius * 0.42D), holdCast ? 58 : 36);

        Vec3 impulse = look.scale(1.15D);
        // Horizontal velocity is replaced by 1.15 times the look vector, while vertical keeps the
        // current value plus 0.10. Fall distance is reset so the lunge adds nothing to fall
        // damage.
        ActorMovementRuntime.setVelocity(player, impulse.x, player.getDeltaMovement().y + 0.10D, impulse.z);
        player.fallDistance = 0.0F;

        Vec3 impactPos = player.getEyePosition().add(look.scale(holdCast ? 1.8D : 1.3D));
        float damage = DamageHelper.calculate(player, baseDamage);
        // The impact point is 1.3 blocks ahead of the eyes for a tap. The box reaches the radius
        // sideways and max(1.2, 0.75 × radius) vertically, so 3.2 gives a half-height of 2.4.
        AABB area = new AABB(impactPos, impactPos).inflate(radius, Math.max(1.2D, radius * 0.75D), radius);

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, living ->
                living.isAlive() && living != player && !player.isAlliedTo(living))) {
            AttackData.dealDamage(player, target, damage, holdCast ? "flame_bone_primary_hold" : "flame_bone_primary_tap", null);
            CombatBurningHelper.applyBurn(player, target, CombatBurningHelper.BurnTier.FLAME_BONE, holdCast ? 150 : 120, holdCast ? "flame_bone_primary_hold" : "flame_bone_primary_tap");
            // Knockback points away from the impact point. A target exactly on it is pushed along
            // the look vector instead, so normalize still has a direction.
            Vec3 away = target.position().subtract(impactPos);
            if (away.lengthSqr() <= 1.0E-6D) {
                away = look;
            }
            away = away.normalize();
            target.push(away.x * knockback, holdCast ? 0.46D : 0.30D, away.z * knockback);
            // Setting hurtMarked makes the server send the changed velocity to the client.
            target.hurtMarked = true;
        }

        level.sendParticles(
                KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                impactPos.x, impactPos.y, impactPos.z,
                holdCast ? 12 : 8,
                radius * 0.5D, radius * 0.45D, radius * 0.5D,
                holdCast ? 0.09D : 0.06D
        );
        level.playSound(null, BlockPos.containing(impactPos),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS,
                holdCast ? 1.25f : 1.0f,
                holdCast ? 0.82f : 1.06f);
    }

    /**
     * Dash length starts at 36 blocks and may be shortened by the path helper. movementScale is
     * effective distance over 36, capped at 1, so an 18-block path halves the dash speed. The zero
     * guard keeps a 0 base from dividing.
     */
    private static void executeChargedDrive(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6D) {
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        Vec3 dashDirection = HeavyDashPathHelper.resolveOffensiveDashDirection(player, look.normalize());
        Vec3 startPos = player.getEyePosition(1.0F);
        double baseDistance = 36.0D;
        double effectiveDistance = HeavyDashPathHelper.getEffectiveDashDistance(level, player, dashDirection, baseDistance);
        double movementScale = baseDistance <= 0.0D ? 0.0D : Math.min(1.0D, effectiveDistance / baseDistance);
        ActorMovementRuntime.setVelocity(player, HeavyDashPathHelper.resolveOffensiveDashVelocity(player, dashDirection, 3.7169999999999996D * movementScale));
        player.hurtMarked = true;
        Vec3 origin = player.position().add(0.0D, player.getBbHeight() * 0.45D, 0.0D);
        // Only when the breach actually broke blocks is the player advanced through the gap, at
        // the same scaled speed.
        if (HeavyDashPathHelper.applyOffensiveDashBreach(level, player, origin, dashDirection, effectiveDistance,
                Math.max(2.05D, 2.32D), 40).brokenCount() > 0) {
            HeavyDashPathHelper.advancePlayerThroughBreach(player, dashDirection, 3.7169999999999996D * movementScale, false);
        }
        player.fallDistance = 0.0F;
        PlayerAnimationUtils.playAnimation(player, "flame_bone_dash", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 16);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_2.value(), SoundSource.PLAYERS, 1.2f, 0.90f);

        // The hit segment runs from the player's position at this point, after any breach advance,
        // along the dash direction for the effective distance.
        Vec3 pathStart = player.position().add(0.0D, player.getBbHeight() * 0.55D, 0.0D);
        Vec3 pathEnd = pathStart.add(dashDirection.scale(effectiveDistance));
        double hitRadius = Math.max(2.2D, 2.4000000000000004D);
        AABB pathBox = new AABB(pathStart, pathEnd).inflate(hitRadius, 1.25D, hitRadius);
        // The box query is broad, so each candidate is narrowed by requiring its bounding box,
        // grown by 0.4, to intersect the segment. Sorting by squared distance from the start means
        // only the closest target takes the direct hit, the tether and the forward launch.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, pathBox, living ->
                living.isAlive()
                        && living != player
                        && !player.isAlliedTo(living)
                        && living.getBoundingBox().inflate(0.40D).clip(pathStart, pathEnd).isPresent());
        targets.sort(Comparator.comparingDouble(target -> target.distanceToSqr(pathStart)));

        if (!targets.isEmpty()) {
            LivingEntity target = targets.getFirst();
            float damage = DamageHelper.calculate(player, 22.2f);
            AttackData.dealDamage(player, target, damage, "flame_bone_primary_hold", null);
            CombatBurningHelper.applyBurn(player, target, CombatBurningHelper.BurnTier.FLAME_BONE, 180, "flame_bone_primary_hold");
            ReactionRuntimeManager.startCarryTether(player, target, 14, ReactionRuntimeManager.CarryTetherStrength.STRONG_PLUS);
            ActorMovementRuntime.setVelocity(target, dashDirection.x * 1.95D, 0.34D, dashDirection.z * 1.95D);
            target.hurtMarked = true;
        }

        // Trail particles are placed every 0.5 blocks from the eyes. A 36-block path gives 73
        // points, from step 0 through 36.
        for (double step = 0.0D; step <= effectiveDistance; step += 0.5D) {
            Vec3 point = startPos.add(dashDirection.scale(step));
            level.sendParticles(
                    KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                    point.x, point.y, point.z,
                    1, 0.16D, 0.16D, 0.16D, 0.012D
            );
        }

        Vec3 endPos = pathEnd.add(0.0D, 0.10D, 0.0D);
        level.sendParticles(
                KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                endPos.x, endPos.y, endPos.z,
                8, 1.45D, 0.85D, 1.45D, 0.09D
        );
        level.sendParticles(
                ParticleTypes.EXPLOSION,
                endPos.x, endPos.y + 0.25D, endPos.z,
                1, 0.15D, 0.15D, 0.15D, 0.01D
        );
        level.playSound(null, BlockPos.containing(endPos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.1f, 0.82f);

        // The end explosion hits every non-allied living entity within 3.6 blocks sideways and 1.8
        // blocks vertically, which can include the target already struck on the path. Its base
        // damage before DamageHelper is 12.5 × 1.11 = 13.875.
        AABB explosionBox = new AABB(endPos, endPos).inflate(3.6D, 1.8D, 3.6D);
        float explosionDamage = DamageHelper.calculate(player, 12.5f * 1.11f);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, explosionBox, living ->
                living.isAlive() && living != player && !player.isAlliedTo(living))) {
            AttackData.dealDamage(player, target, explosionDamage, "flame_bone_primary_hold_explosion", null);
            CombatBurningHelper.applyBurn(player, target, CombatBurningHelper.BurnTier.FLAME_BONE, 120, "flame_bone_primary_hold_explosion");
            // As in the burst, a target exactly at the end point is pushed along the dash
            // direction so normalize has a direction.
            Vec3 away = target.position().subtract(endPos);
            if (away.lengthSqr() <= 1.0E-6D) {
                away = dashDirection;
            }
            away = away.normalize();
            target.push(away.x * 1.08D, 0.32D, away.z * 1.08D);
            target.hurtMarked = true;
        }
    }
}
