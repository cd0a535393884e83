/*
 * Holds two server-side NPC sword attacks: a long forward dash and a short, wide slash. Each plays
 * a sweep sound, shows particles on a `ServerLevel`, and collects living, non-spectator,
 * non-allied, non-friendly targets that `CombatOcclusionHelper` lets it reach inside a box. It
 * works out damage once from a per-type base through `DamageHelper`, then gives each target damage
 * and knockback away from the attacker. A Samura with `SuzakuActive` also sets targets burning.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.entity.construct.ChichiroVSSojoArcEntity;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCSwordHeavyAttackProcedure {

	/**
	 * The dash drives the attacker forward and hits along a 22-block line from the eye, sending
	 * about 55 particle points at 0.4-block steps.
	 */
	public static void performDashAttack(LevelAccessor world, LivingEntity attacker) {
		double effectDashDistance = 22.0;
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0f);
		CombatSoundRouter.playSwordSweep(attacker.level(), attacker.blockPosition(), 1.05f, 0.82f, SoundSource.PLAYERS);

		// Setting the velocity does not move the entity now, so the hit line still starts at the
		// eye position taken above.
		ActorMovementRuntime.setVelocity(attacker, lookVec.scale(2.2));
		attacker.hurtMarked = true;

		// Only the particles need a `ServerLevel`; sound, velocity and damage run for any
		// `LevelAccessor`.
		if (world instanceof ServerLevel level) {
			for (double i = 0; i < effectDashDistance; i += 0.4) {
				Vec3 pathPoint = startPos.add(lookVec.scale(i));
				level.sendParticles(ParticleTypes.SWEEP_ATTACK, pathPoint.x, pathPoint.y, pathPoint.z, 2, 0.2, 0.2, 0.2,
						0.0);
				level.sendParticles(ParticleTypes.SONIC_BOOM, pathPoint.x, pathPoint.y, pathPoint.z, 1, 0.0, 0.0, 0.0,
						0.0);
			}
		}

		// The box spans the eye-to-22-blocks segment's axis-aligned bounds and is padded by 2. Only
		// targets within 2 blocks of the dash line itself are kept from it.
		Vec3 dashEnd = startPos.add(lookVec.scale(effectDashDistance));
		AABB dashHitBox = new AABB(startPos, dashEnd).inflate(2.0);
		List<Entity> entitiesInDash = world.getEntities(attacker, dashHitBox,
				(e) -> !e.isSpectator() && (e instanceof LivingEntity livingTarget) && isNearDashLine(e, startPos, dashEnd)
						&& (!e.isAlliedTo(attacker) && !FactionManager.areFriendly(attacker, e) && CombatOcclusionHelper.canHitTarget(world, attacker, startPos, livingTarget)));

		// With no targets, `DamageHelper` is never called.
		if (entitiesInDash.isEmpty()) {
			return;
		}

		// The result is worked out once and shared by every target; for example, a
		// `HirotoSogaEntity` passes base 8.6.
		float finalDamage = DamageHelper.calculate(attacker, (float) resolveDashDamage(attacker),
				DamageHelper.DamageType.SWORD);

		for (Entity target : entitiesInDash) {
			if (target instanceof LivingEntity livingTarget) {
				AttackData.dealDamage(attacker, livingTarget, finalDamage, "npc_sword_heavy_dash", null);
				// The push points from the attacker to the target; Hiyuki pushes harder (2.0 and
				// 0.55) than the other types (1.8 and 0.45).
				SorceryEffects.applyKnockback(livingTarget, livingTarget.position().subtract(attacker.position()),
						attacker instanceof HiyukiEntity ? 2.0D : 1.8D, attacker instanceof HiyukiEntity ? 0.55D : 0.45D,
						attacker, 0.3f);
				// The burn is one second of `EMBER`, scaled by the attacker's fatigue through
				// `NpcFatigueRuntime.scaleDuration`.
				if (attacker instanceof SamuraEntity && attacker.getPersistentData().getBoolean("SuzakuActive")) {
					CombatBurningHelper.applyBurn(attacker, livingTarget, CombatBurningHelper.BurnTier.EMBER,
							NpcFatigueRuntime.scaleDuration(attacker,
									CombatBurningHelper.durationFromSeconds(CombatBurningHelper.BurnTier.EMBER, 1)),
							"npc_sword_heavy_dash_suzaku");
				}
			}
		}
	}

	/**
	 * Sends a slash 8 blocks forward and 3 wide on the attacker's sideways axis; particles fill a
	 * 0.4-step grid, with a one-in-four chance at each point.
	 */
	public static void performRandomSlash(LevelAccessor world, LivingEntity attacker) {
		RandomSource random = world.getRandom();
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0f);
		CombatSoundRouter.playSwordSweep(attacker.level(), attacker.blockPosition(), 0.95f, 0.90f, SoundSource.PLAYERS);

		double slashRange = 8.0;
		double slashWidth = 3.0;

		Vec3 upVec = new Vec3(0, 1, 0);
		// Looking straight up or down makes this cross product zero, and `normalize` then gives a
		// zero vector, so the slash has no sideways width.
		Vec3 rightVec = lookVec.cross(upVec).normalize();

		if (world instanceof ServerLevel serverLevel) {
			for (double i = -slashWidth / 2; i <= slashWidth / 2; i += 0.4) {
				for (double j = 0; j < slashRange; j += 0.4) {
					Vec3 particlePos = startPos.add(lookVec.scale(j)).add(rightVec.scale(i));
					if (random.nextInt(4) == 0) {
						serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y,
								particlePos.z, 1, 0, 0, 0, 0);
					}
				}
			}
		}

		// The corners are eye minus half the width and 8 forward plus half the width, padded 1.35
		// up and down so a level look still reaches targets below eye height.
		AABB slashHitBox = new AABB(startPos.add(rightVec.scale(-slashWidth / 2)),
				startPos.add(lookVec.scale(slashRange)).add(rightVec.scale(slashWidth / 2))).inflate(0, 1.35, 0);
		// Unlike the dash, there is no line-distance test here; the box and occlusion decide.
		List<Entity> entitiesInSlash = world.getEntities(attacker, slashHitBox,
				(e) -> !e.isSpectator() && (e instanceof LivingEntity livingTarget)
						&& (!e.isAlliedTo(attacker) && !FactionManager.areFriendly(attacker, e) && CombatOcclusionHelper.canHitTarget(world, attacker, startPos, livingTarget)));

		if (entitiesInSlash.isEmpty()) {
			return;
		}

		float finalDamage = DamageHelper.calculate(attacker, (float) resolveRandomSlashDamage(attacker),
				DamageHelper.DamageType.SWORD);
		for (Entity target : entitiesInSlash) {
			if (target instanceof LivingEntity livingTarget) {
				AttackData.dealDamage(attacker, livingTarget, finalDamage, "npc_sword_heavy_random_slash", null);
				// This knockback is the same for every attacker type and weaker than the dash's.
				SorceryEffects.applyKnockback(livingTarget, livingTarget.position().subtract(attacker.position()), 1.15D,
						0.25D, attacker, 0.15f);
				if (attacker instanceof SamuraEntity && attacker.getPersistentData().getBoolean("SuzakuActive")) {
					CombatBurningHelper.applyBurn(attacker, livingTarget, CombatBurningHelper.BurnTier.EMBER,
							NpcFatigueRuntime.scaleDuration(attacker,
									CombatBurningHelper.durationFromSeconds(CombatBurningHelper.BurnTier.EMBER, 1)),
							"npc_sword_heavy_random_slash_suzaku");
				}
			}
		}
	}

	/**
	 * Grows the target's box by 2 and accepts it if the line starts inside that box or `clip`
	 * finds where the line enters it.
	 */
	private static boolean isNearDashLine(Entity target, Vec3 start, Vec3 end) {
		AABB box = target.getBoundingBox().inflate(2.0);
		return box.contains(start) || box.clip(start, end).isPresent();
	}

	/**
	 * Any type not listed, Samura included, gets 6.0; each listed type's slash is about 60% of its
	 * dash, for example 4.2 against 7.0.
	 */
	private static double resolveRandomSlashDamage(LivingEntity attacker) {
		if (attacker instanceof HiyukiEntity)
			return 4.2D;
		if (attacker instanceof SojoEntity)
			return 4.2D;
		if (attacker instanceof HirotoSogaEntity)
			return 5.2D;
		if (attacker instanceof ChichiroVSSojoArcEntity)
			return 2.4D;
		return 6.0D;
	}

	private static double resolveDashDamage(LivingEntity attacker) {
		if (attacker instanceof HiyukiEntity)
			return 7.0D;
		if (attacker instanceof SojoEntity)
			return 7.0D;
		if (attacker instanceof HirotoSogaEntity)
			return 8.6D;
		if (attacker instanceof ChichiroVSSojoArcEntity)
			return 4.0D;
		return 10.0D;
	}

}
