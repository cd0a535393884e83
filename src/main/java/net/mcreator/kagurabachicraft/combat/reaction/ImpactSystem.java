/*
 * Keeps a short-lived impact state in a living entity's persistent NBT and, on each server tick
 * while that state is active, resolves it into one outcome handed to ReactionRuntimeManager. The
 * outcome is either a momentum transfer into the nearest living entity ahead or a collision with a
 * block. setImpactForce writes the force, the attacker id, a zeroed chain depth and an expiry
 * tick; knockback only pushes that expiry forward. The tick handler picks a horizontal direction,
 * tries the entity sweep first, then the block check, and clears all four tags after any outcome
 * or once the window lapses.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * ACTIVE IMPACT SYSTEM
 *
 * Role:
 * - Keeps an applied impact force active for a short window of ticks (refreshed on knockback).
 * - When a target collides with blocks, applies a one-shot impact collision.
 * - Transfers momentum to a nearby entity in the movement direction when one is hit first.
 *
 * Notes:
 * - Call setImpactForce(...) to start an impact window on a target.
 */
@EventBusSubscriber
public final class ImpactSystem {

    private static final String TAG_IMPACT_FORCE = "kbc_combat_impact_force";
    private static final String TAG_IMPACT_ATTACKER = "kbc_combat_impact_attacker_id";
    private static final String TAG_IMPACT_UNTIL = "kbc_combat_impact_active_until_tick";
    private static final String TAG_TRANSFER_CHAIN = "kbc_combat_momentum_transfer_chain_depth";

    /**
     * The window is inclusive: an impact set at game time 1000 is active until 1040, is still
     * handled at tick 1040 and is cleared at 1041.
     */
    private static final int IMPACT_WINDOW_TICKS = 40;
    private static final double MOMENTUM_TRANSFER_MIN_SPEED = 0.45D;
    private static final double MOMENTUM_TRANSFER_REACH_BASE = 0.80D;
    private static final double MOMENTUM_TRANSFER_REACH_MAX = 2.35D;

    private ImpactSystem() {
    }

    // ═══════════════════════════════════════════════════════════════════════
    // PUBLIC API
    // ═══════════════════════════════════════════════════════════════════════

    public static void setImpactForce(LivingEntity target, float force, Entity attacker) {
        if (target == null || target.level().isClientSide()) return;
        CompoundTag nbt = target.getPersistentData();
        // A negative force is stored as 0, which the tick handler treats as no impact and returns
        // early on, so the tags stay without being acted on.
        nbt.putFloat(TAG_IMPACT_FORCE, Math.max(0.0F, force));
        if (attacker != null) {
            nbt.putInt(TAG_IMPACT_ATTACKER, attacker.getId());
        } else {
            nbt.remove(TAG_IMPACT_ATTACKER);
        }
        // Each new impact restarts the chain depth at 0, including one set while an older impact
        // is still active.
        nbt.putInt(TAG_TRANSFER_CHAIN, 0);
        nbt.putLong(TAG_IMPACT_UNTIL, target.level().getGameTime() + IMPACT_WINDOW_TICKS);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // EVENTS
    // ═══════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.level().isClientSide()) return;
        CompoundTag nbt = target.getPersistentData();
        // Knockback only extends an impact that already exists; it never starts one by itself.
        if (!nbt.contains(TAG_IMPACT_FORCE)) return;
        nbt.putLong(TAG_IMPACT_UNTIL, target.level().getGameTime() + IMPACT_WINDOW_TICKS);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) return;
        CompoundTag nbt = target.getPersistentData();

        float force = nbt.getFloat(TAG_IMPACT_FORCE);
        // This covers both a missing force tag, since getFloat then reads 0, and an impact stored
        // with zero force.
        if (force <= 0.0F) return;

        long now = target.level().getGameTime();
        long activeUntil = nbt.getLong(TAG_IMPACT_UNTIL);
        if (now > activeUntil) {
            clearImpact(nbt);
            return;
        }

        Entity attackerEntity = target.level().getEntity(nbt.getInt(TAG_IMPACT_ATTACKER));
        // An attacker that is not a LivingEntity still steers the fallback direction, but is
        // passed to the manager as null.
        LivingEntity attacker = attackerEntity instanceof LivingEntity living ? living : null;
        Vec3 momentum = resolveImpactDirection(target, attackerEntity);
        // A momentum transfer takes priority over a block collision, and once the manager accepts
        // it the impact ends without a block check.
        if (tryTransferMomentumCollision(target, attacker, force, now, momentum)) {
            clearImpact(nbt);
            return;
        }

        BlockHitResult blockHit = resolveCollisionHit(target, momentum);
        // Either the vanilla horizontal collision flag or a block hit along the direction is
        // enough; with neither, the impact stays armed for later ticks.
        if (!target.horizontalCollision && (blockHit == null || blockHit.getType() != HitResult.Type.BLOCK)) return;

        // With a ray hit, the origin is pulled 0.12 blocks back along the direction so it sits
        // just outside the block face. Without one, it is estimated at 45% of height and pushed
        // ahead by at least 0.35. For example, width 0.6 gives 0.33, raised to 0.35.
        Vec3 collisionOrigin = blockHit != null && blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation().add(momentum.scale(-0.12D))
                : target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D).add(momentum.scale(Math.max(0.35D, target.getBbWidth() * 0.55D)));

        ReactionRuntimeManager.applyImpactCollision(target, force, attacker, collisionOrigin, momentum);
        clearImpact(nbt);
    }

    /**
     * Returns true only when the manager accepts the transfer; it returns false on slow movement,
     * a zero direction or no candidate.
     */
    private static boolean tryTransferMomentumCollision(LivingEntity source, LivingEntity attacker, float impactForce, long now, Vec3 momentum) {
        Vec3 delta = source.getDeltaMovement();
        double horizontalSpeed = Math.hypot(delta.x, delta.z);
        if (horizontalSpeed < MOMENTUM_TRANSFER_MIN_SPEED) return false;

        Vec3 direction = normalizeHorizontalOrZero(momentum);
        if (direction.lengthSqr() <= 0.000001D) return false;

        // Reach grows with width and speed, clamped to 0.8 to 2.35. For example, width 0.6 at
        // speed 0.8 gives 0.45 + 1.08 = 1.53.
        double transferReach = Math.max(MOMENTUM_TRANSFER_REACH_BASE,
                Math.min(MOMENTUM_TRANSFER_REACH_MAX, source.getBbWidth() * 0.75D + horizontalSpeed * 1.35D));
        // Inflating by 0.35 before expanding lets the sweep include entities slightly beside or
        // behind the source, not only those strictly ahead.
        AABB sweep = source.getBoundingBox()
                .inflate(0.35D)
                .expandTowards(direction.scale(transferReach));

        // Picks the closest valid candidate by squared distance to the source, regardless of where
        // it sits inside the sweep.
        LivingEntity nearestTarget = source.level()
                .getEntitiesOfClass(LivingEntity.class, sweep, candidate -> candidate != null
                        && !candidate.is(source)
                        && candidate.isAlive()
                        && !candidate.isSpectator()
                        && !candidate.isPassengerOfSameVehicle(source))
                .stream()
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(source)))
                .orElse(null);
        if (nearestTarget == null) return false;

        return ReactionRuntimeManager.tryTransferMomentum(
                source,
                nearestTarget,
                attacker,
                impactForce,
                now,
                direction);
    }

    private static BlockHitResult resolveCollisionHit(LivingEntity target, Vec3 momentum) {
        if (momentum.lengthSqr() <= 0.000001D) return null;
        Vec3 start = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
        double speed = target.getDeltaMovement().horizontalDistance();
        // Look-ahead grows with width and capped speed. For example, width 0.6 at speed 0.5 gives
        // 0.45 + 0.45 = 0.9, never less than 0.55.
        double lookAhead = Math.max(0.55D, target.getBbWidth() * 0.75D + Math.min(1.20D, speed * 0.90D));
        BlockHitResult hit = target.level().clip(new ClipContext(
                start,
                start.add(momentum.scale(lookAhead)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                target));
        return hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /**
     * Fallback order is the target's own horizontal motion, then the direction away from the
     * attacker, then its facing, then +Z, so the result is never zero.
     */
    private static Vec3 resolveImpactDirection(LivingEntity target, Entity attacker) {
        Vec3 movement = normalizeHorizontalOrZero(target.getDeltaMovement());
        if (movement.lengthSqr() > 0.000001D) return movement;
        if (attacker != null) {
            Vec3 fromAttacker = normalizeHorizontalOrZero(target.position().subtract(attacker.position()));
            if (fromAttacker.lengthSqr() > 0.000001D) return fromAttacker;
        }
        Vec3 look = normalizeHorizontalOrZero(target.getLookAngle());
        if (look.lengthSqr() > 0.000001D) return look;
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static Vec3 normalizeHorizontalOrZero(Vec3 vector) {
        Vec3 flat = new Vec3(vector.x, 0.0D, vector.z);
        // Near-zero vectors return ZERO instead of being normalized, so callers can test lengthSqr
        // against the same threshold.
        return flat.lengthSqr() <= 0.000001D ? Vec3.ZERO : flat.normalize();
    }

    /**
     * Removing every tag makes later ticks read a force of 0 and exit early until setImpactForce
     * is called again.
     */
    private static void clearImpact(CompoundTag nbt) {
        nbt.remove(TAG_IMPACT_FORCE);
        nbt.remove(TAG_IMPACT_ATTACKER);
        nbt.remove(TAG_IMPACT_UNTIL);
        nbt.remove(TAG_TRANSFER_CHAIN);
    }
}
