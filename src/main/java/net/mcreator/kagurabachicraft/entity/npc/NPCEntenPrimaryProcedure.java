/*
 * Fires a fixed-size ink slash from the attacker toward a given target on the server, after
 * publishing a living-attack intent. A head point advances in 0.5-block steps over a random reach
 * of 20 to 25 blocks. At each step a wavy particle trail is drawn behind the head, and living
 * non-allied entities within a 2-block cube of it are damaged, each at most once per cast. The aim
 * comes from the target's position rather than the look, and no blocks are touched.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCEntenPrimaryProcedure {

	public static void execute(LivingEntity attacker, LivingEntity target) {
		if (attacker == null || target == null || attacker.level().isClientSide())
			return;

		LevelAccessor world = attacker.level();
		InteractionEngine.publishLivingAttackIntent(attacker, "enten_primary", false);

		if (world instanceof ServerLevel serverLevel) {
			RandomSource random = serverLevel.getRandom();
			double slashDistance = 20.0 + (random.nextDouble() * 5.0);
			double slashLength = 5.0;
			double slashWidth = 1.2;
			double step = 0.5;

			// The direction runs eye to eye, so the slash aims at the target even when the
			// attacker faces elsewhere.
			Vec3 directionVec = new Vec3(target.getX() - attacker.getX(), target.getEyeY() - attacker.getEyeY(), target.getZ() - attacker.getZ()).normalize();
			Vec3 startPos = attacker.getEyePosition().add(directionVec.scale(1.5));

			// The random angle picks the plane the wave swings in, mixing the horizontal and up
			// axes that are perpendicular to the aim.
			double randomAngle = random.nextDouble() * 2.0 * Math.PI;
			Vec3 horizontalVec = new Vec3(-directionVec.z, 0, directionVec.x).normalize();
			Vec3 upVec = directionVec.cross(horizontalVec).normalize();
			Vec3 slashPlaneVec = horizontalVec.scale(Math.cos(randomAngle)).add(upVec.scale(Math.sin(randomAngle)));

			// 汎用メソッドでダメージ計算
			float damage = DamageHelper.calculate(attacker, 4.48, DamageHelper.DamageType.SORCERY);

			List<Entity> alreadyHit = new ArrayList<>();

			for (double i = 0; i < slashDistance; i += step) {
				Vec3 headPos = startPos.add(directionVec.scale(i));

				// エフェクト処理
				for (double j = 0; j < slashLength; j += step) {
					Vec3 currentSegmentPos = headPos.subtract(directionVec.scale(j));
					// The offset swings between -1.2 and +1.2 blocks. Each of the 40 to 50 steps
					// draws 10 trail points at 2 particles each, so 20 particles per step.
					double wave = Math.sin((i + j) * 1.5) * slashWidth;
					Vec3 particlePos = currentSegmentPos.add(slashPlaneVec.scale(wave));
					serverLevel.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 2, 0.05, 0.05, 0.05, 0.0);
				}

				// The cube is centred on the head position only; the trail and its wave deal no
				// damage.
				AABB currentHitbox = new AABB(headPos, headPos).inflate(2.0, 2.0, 2.0);
				List<Entity> targets = world.getEntities(attacker, currentHitbox,
						e -> e instanceof LivingEntity && !e.is(attacker) && !alreadyHit.contains(e) && !attacker.isAlliedTo(e) && !FactionManager.areFriendly(attacker, e));

				for (Entity hitTarget : targets) {
					// No extra params are passed with this hit.
					AttackData.dealDamage(attacker, hitTarget, damage, "enten_primary", null);
					alreadyHit.add(hitTarget);
				}
			}
		}
	}
}
