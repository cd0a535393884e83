/*
 * Runs an NPC's unarmed heavy strike on the server only. It reads
 * `kbc_selected_directional_attack`, which the heavy attack's `execute` writes, to choose a ground
 * slam or a forward blast. It publishes the matching intent, then picks targets by type and
 * alliance only, and deals damage and knockback with fixed bases.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCUnarmedHeavyAttackProcedure {

	public static void execute(LevelAccessor world, LivingEntity attacker) {
		// Off the server it returns before publishing any intent.
		if (!(world instanceof ServerLevel serverLevel)) {
			return;
		}

		// A missing key reads as an empty string, which selects the forward branch.
		String selectedAttack = attacker.getPersistentData().getString("kbc_selected_directional_attack");
		InteractionEngine.publishLivingAttackIntent(attacker,
				"slam".equals(selectedAttack) ? "npc_unarmed_heavy_slam" : "npc_unarmed_heavy_forward", true);
		BlockBreaker.newTick();

		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0F);

		if ("slam".equals(selectedAttack)) {
			// The block under the attacker's feet is the centre of the slam.
			BlockPos impactPos = attacker.blockPosition().below();

			serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.getX() + 0.5, impactPos.getY() + 1,
					impactPos.getZ() + 0.5, 2, 0, 0, 0, 0);
			world.playSound(null, impactPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.5f, 1.0f);

			// The unit block grown by 5, 3 and 5 gives an 11×7×11 area, so the slam reaches 5
			// blocks past that block on each side.
			AABB groundSlamBox = new AABB(impactPos).inflate(5.0, 3.0, 5.0);
			List<Entity> entitiesToSlam = world.getEntities(attacker, groundSlamBox,
					e -> e instanceof LivingEntity && !e.isAlliedTo(attacker) && !FactionManager.areFriendly(attacker, e));

			if (!entitiesToSlam.isEmpty()) {
				// The slam's base is 6 and the forward blast's is 5; both are counted as unarmed
				// damage.
				float finalDamage = DamageHelper.calculate(attacker, 6.0f, DamageHelper.DamageType.UNARMED);
				for (Entity target : entitiesToSlam) {
					if (target instanceof LivingEntity livingTarget) {
						AttackData.dealDamage(attacker, livingTarget, finalDamage, "npc_unarmed_heavy_slam", null);
						SorceryEffects.applyKnockback(livingTarget, livingTarget.position().subtract(attacker.position()),
								1.6, 0.65, attacker, 0.35f);
					}
				}
			}
		} else {
			double distance = 4.0;
			// This midpoint, 2 blocks ahead, places only the particle and sound; the hit box is
			// built separately below.
			Vec3 centerOfExplosion = startPos.add(lookVec.scale(distance / 2.0));

			serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, centerOfExplosion.x, centerOfExplosion.y,
					centerOfExplosion.z, 1, 0, 0, 0, 0);
			world.playSound(null, BlockPos.containing(centerOfExplosion), SoundEvents.WARDEN_SONIC_BOOM,
					SoundSource.HOSTILE, 1.0f, 1.2f);

			// Looking along +x, the box runs from 1.2 behind the eye to 5.2 ahead, and 1.2 up,
			// down and to each side.
			AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(1.2);
			List<Entity> entitiesInArea = world.getEntities(attacker, attackBox,
					e -> e instanceof LivingEntity && !e.isAlliedTo(attacker) && !FactionManager.areFriendly(attacker, e));

			if (!entitiesInArea.isEmpty()) {
				float finalDamage = DamageHelper.calculate(attacker, 5.0f, DamageHelper.DamageType.UNARMED);
				for (Entity target : entitiesInArea) {
					if (target instanceof LivingEntity livingTarget) {
						AttackData.dealDamage(attacker, livingTarget, finalDamage, "npc_unarmed_heavy_forward", null);
						// The forward push (1.25 and 0.30) is lighter than the slam's (1.6 and
						// 0.65).
						SorceryEffects.applyKnockback(livingTarget, livingTarget.position().subtract(attacker.position()),
								1.25, 0.30, attacker, 0.20f);
					}
				}
			}
		}
	}
}
