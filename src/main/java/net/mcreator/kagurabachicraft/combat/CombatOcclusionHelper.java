/*
 * Decides whether an attacker can reach a living target without solid blocks in the way. The
 * public entry points check their inputs first. They then cast one block ray from the origin,
 * which is the attacker's eye position by default, to each of three heights on the target. They
 * succeed as soon as any ray arrives unobstructed or stops close enough to its sample point.
 */
package net.mcreator.kagurabachicraft.combat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CombatOcclusionHelper {
	/**
	 * Slack added to the squared hit distance, so a block face struck just short of the sample
	 * point still counts as clear.
	 */
	private static final double HIT_TOLERANCE = 0.18D;

	private CombatOcclusionHelper() {
	}

	public static boolean canHitTarget(LevelAccessor world, Entity attacker, LivingEntity target) {
		if (attacker == null)
			return false;
		return canHitTarget(world, attacker, attacker.getEyePosition(), target);
	}

	public static boolean canHitTarget(LevelAccessor world, Entity attacker, Vec3 origin, LivingEntity target) {
		if (!(world instanceof Level level) || attacker == null || target == null)
			return false;
		if (!target.isAlive() || target.isRemoved())
			return false;

		// Sampling the lower, middle and upper body lets a partly covered target still be hit.
		Vec3[] samplePoints = new Vec3[] {
				target.position().add(0.0D, target.getBbHeight() * 0.22D, 0.0D),
				target.position().add(0.0D, target.getBbHeight() * 0.52D, 0.0D),
				target.position().add(0.0D, target.getBbHeight() * 0.82D, 0.0D)
		};
		for (Vec3 samplePoint : samplePoints) {
			if (hasLineOfAttack(level, attacker, origin, samplePoint))
				return true;
		}
		return false;
	}

	private static boolean hasLineOfAttack(Level level, Entity attacker, Vec3 origin, Vec3 targetPoint) {
		BlockHitResult hit = level.clip(new ClipContext(origin, targetPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
		if (hit.getType() != HitResult.Type.BLOCK)
			return true;

		double hitDistance = origin.distanceToSqr(hit.getLocation());
		double targetDistance = origin.distanceToSqr(targetPoint);
		// Both distances are squared. A point 3 blocks away gives 9, and a block hit at 2.98 gives
		// 8.88; adding 0.18 makes 9.06, so the line counts as open.
		return hitDistance + HIT_TOLERANCE >= targetDistance;
	}
}
