package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * This procedure provides Kagura/Cilian's two heavy attack sword techniques.
 */
public class NPCSwordHeavyAttackProcedure {
	/**
	 * TECHNIQUE 1: A forward dash that damages entities in its path.
	 */
	public static void performDashAttack(LevelAccessor world, LivingEntity attacker) {
		// Used as the length for both the particle trail and the hitbox. Note the hitbox is built
		// from the starting position, not from where the attacker ends up.
		double effectDashDistance = 22.0;
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0f);

		// This sound is a Holder, so value() is needed to get the SoundEvent.
		world.playSound(null, attacker.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.5f, 0.7f);
		// Velocity follows the full look vector, pitch included, so the dash can go up or down.
		attacker.setDeltaMovement(lookVec.scale(2.2D));
		attacker.hurtMarked = true;

		if (world instanceof ServerLevel serverLevel) {
			for (double i = 0; i < effectDashDistance; i += 0.4) {
				Vec3 pathPoint = startPos.add(lookVec.scale(i));
				serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, pathPoint.x, pathPoint.y, pathPoint.z, 2, 0.2, 0.2, 0.2, 0.0);
				serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, pathPoint.x, pathPoint.y, pathPoint.z, 1, 0.0, 0.0, 0.0, 0.0);
			}
		}

		// The axis-aligned box spans the whole 22-block path plus 2 on every side. A diagonal look
		// makes the box far larger than the actual path, so each entity is also checked against the path.
		Vec3 dashEnd = startPos.add(lookVec.scale(effectDashDistance));
		AABB dashHitBox = new AABB(startPos, dashEnd).inflate(2.0);
		// Unlike the Enten attacks, this filter does not exclude the attacker by checking for
		// itself. getEntities already leaves out the entity passed in as the first argument.
		List<Entity> entitiesInDash = world.getEntities(attacker, dashHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker) && (e.getBoundingBox().inflate(2.0).contains(startPos) || e.getBoundingBox().inflate(2.0).clip(startPos, dashEnd).isPresent()));

		if (!entitiesInDash.isEmpty()) {
			float finalDamage = DamageHelper.calculate(attacker, 10.0, DamageHelper.DamageType.SWORD);
			DamageSource damageSource = attacker.level().damageSources().mobAttack(attacker);
			for (Entity target : entitiesInDash) {
				target.hurt(damageSource, finalDamage);
				// This replaces the target's velocity, so existing motion is discarded instead of
				// a push being added to it.
				target.setDeltaMovement(lookVec.x * 1.2, 0.4, lookVec.z * 1.2);
				target.hurtMarked = true;
			}
		}
	}

	/**
	 * TECHNIQUE 2: A wide slash that hits everything in an area in front of the attacker.
	 */
	public static void performRandomSlash(LevelAccessor world, LivingEntity attacker) {
		// The world random is used only to thin particles, keeping about 1 point in 4.
		RandomSource random = world.getRandom();
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0f);

		world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0f, 0.7f);

		double slashRange = 8.0;
		double slashWidth = 3.0;
		Vec3 upVec = new Vec3(0, 1, 0);
		// Looking straight up or down makes the cross product zero, which collapses the slash
		// width.
		Vec3 rightVec = lookVec.cross(upVec).normalize();

		if (world instanceof ServerLevel serverLevel) {
			// Sweeps the width from -1.5 to +1.5 across the aim, in steps of 0.4.
			for (double i = -slashWidth / 2.0; i <= slashWidth / 2.0; i += 0.4) {
				for (double j = 0; j < slashRange; j += 0.4) {
					Vec3 particlePos = startPos.add(lookVec.scale(j)).add(rightVec.scale(i));
					if (random.nextInt(4) == 0) {
						serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y, particlePos.z, 1, 0.0, 0.0, 0.0, 0.0);
					}
				}
			}
		}

		// Two corners define the box, padded 1.35 up and down so a level look still reaches
		// targets below eye height.
		AABB slashHitBox = new AABB(startPos.add(rightVec.scale(-slashWidth / 2.0)), startPos.add(lookVec.scale(slashRange)).add(rightVec.scale(slashWidth / 2.0))).inflate(0, 1.35, 0);
		List<Entity> entitiesInSlash = world.getEntities(attacker, slashHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker));

		if (!entitiesInSlash.isEmpty()) {
			float finalDamage = DamageHelper.calculate(attacker, 6.0, DamageHelper.DamageType.SWORD);
			DamageSource damageSource = attacker.level().damageSources().mobAttack(attacker);
			for (Entity target : entitiesInSlash) {
				target.hurt(damageSource, finalDamage);
				// push adds to the current velocity. That differs from the dash, which sets
				// velocity outright.
				target.push(lookVec.x * 0.6D, 0.4D, lookVec.z * 0.6D);
			}
		}
	}
}
