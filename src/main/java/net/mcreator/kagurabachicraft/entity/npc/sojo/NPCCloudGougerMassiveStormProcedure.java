/*
 * Runs a storm ability on the server. It spends 3 to 5 thunder charges through SojoThunderManager
 * and scales damage, radius and bolt count by the number spent. It then announces the cast, draws
 * ring particles and spawns visual-only lightning. Finally it damages every living entity in the
 * area except the caster, with distance falloff and a 1.5x bonus on wet targets.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import java.util.EnumSet;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.entity.ai.SojoThunderManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.potion.WetnessMobEffect;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCCloudGougerMassiveStormProcedure {
	public static void execute(LivingEntity entity, LivingEntity target) {
		if (entity == null || entity.level().isClientSide()) return;
		if (entity.level() instanceof ServerLevel serverLevel) {
			CompoundTag data = entity.getPersistentData();
			// Slot and tick are written before the charge checks, so they update even when the
			// cast then aborts.
			data.putString("kbc_npc_last_used_ability_slot", "SECONDARY");
			data.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());

			if (!SojoThunderManager.hasCharges(entity, 3)) {
				return;
			}
			int availableCharges = SojoThunderManager.getCharges(entity);
			// 3 + nextInt(3) rolls 3 to 5 and is capped by the available charges; with 4 available
			// and a roll of 5, 4 are used.
			int chargesUsed = Math.min(5, Math.min(availableCharges, 3 + entity.getRandom().nextInt(3)));
			if (!SojoThunderManager.consumeCharges(entity, chargesUsed)) {
				return;
			}

			// Example with 4 charges: base 24 + 24 = 48 damage and radius 7 + 48 = 55 blocks;
			// finalDamage is 35% of DamageHelper's sorcery value for 48.
			float baseDamage = 24 + (chargesUsed * 6);
			double radius = 7 + (chargesUsed * 12);
			float finalDamage = DamageHelper.calculate(entity, baseDamage, DamageHelper.DamageType.SORCERY) * 0.35f;

			Vec3 center;
			if (target != null) {
				center = target.position();
			} else {
				// With pitch 0 the point is 5 blocks ahead along the caster's yaw at its own
				// height.
				Vec3 direction = Vec3.directionFromRotation(0, entity.getYRot());
				center = entity.position().add(direction.scale(5));
			}
			InteractionEngine.publishCustomIntent(
					entity,
					"npc_cloud_gouger_massive_storm_cast",
					InteractionProfileId.SORCERY_IMPACT,
					InteractionIntentShape.field(Math.max(1.4D, radius * 0.6D), Math.max(2.4D, radius * 1.45D)),
					EnumSet.of(
							InteractionVerb.BEAM,
							InteractionVerb.FIELD,
							InteractionVerb.PROJECTILE,
							InteractionVerb.STRUCTURE_SHEAR,
							InteractionVerb.REDIRECTABLE
					),
					12
			);

			createStormEffects(serverLevel, center, radius, chargesUsed);
			// Two bolts are added per charge: 9, 11 or 13 bolts for 3, 4 or 5 charges.
			int lightningCount = 3 + (chargesUsed * 2);
			for (int i = 0; i < lightningCount; i++) {
				double angle = Math.random() * 2 * Math.PI;
				double distance = Math.random() * radius;
				double x = center.x + Math.cos(angle) * distance;
				double z = center.z + Math.sin(angle) * distance;
				// The MOTION_BLOCKING heightmap puts each bolt on the top surface of its truncated
				// column, not at the centre's y.
				double y = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) x, (int) z);

				LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(serverLevel);
				if (lightning != null) {
					lightning.moveTo(x, y, z);
					// Visual-only bolts deal no damage and start no fires; all damage comes from
					// the box pass below.
					lightning.setVisualOnly(true);
					serverLevel.addFreshEntity(lightning);
				}
			}

			// Vertical reach is half the radius, for example 27.5 blocks at radius 55.
			AABB damageArea = new AABB(center, center).inflate(radius, radius / 2.0, radius);
			List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea, e -> e != entity && e.isAlive());
			for (LivingEntity targetEntity : targets) {
				float damage = finalDamage;
				double dist = targetEntity.position().distanceTo(center);
				// The multiplier is 1 - 0.5*dist/radius, floored at 0.5: 1.0 at the centre, 0.75
				// at half the radius, and 0.5 at the radius or in box corners beyond it.
				damage = (float) (damage * Math.max(0.5, 1.0 - (dist / radius) * 0.5));
				if (WetnessMobEffect.isWet(targetEntity)) {
					// Removing the wetness right after the bonus means one wetting boosts only one
					// hit.
					damage *= 1.5f;
					WetnessMobEffect.removeWetness(targetEntity);
				}

				AttackData.dealDamage(entity, targetEntity, damage, "cloud_gouger_storm", null);
			}

			serverLevel.playSound(null, BlockPos.containing(center), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 2.0f, 0.7f);
		}
	}

	/**
	 * Three rings are drawn at radius/3, 2*radius/3 and radius, each with 20 + 5*intensity points;
	 * intensity 4 gives 40 points of 3 particles per ring.
	 */
	private static void createStormEffects(ServerLevel level, Vec3 center, double radius, int intensity) {
		for (int ring = 0; ring < 3; ring++) {
			double ringRadius = radius * (ring + 1) / 3.0;
			int particleCount = 20 + (intensity * 5);

			for (int i = 0; i < particleCount; i++) {
				double angle = Math.random() * 2 * Math.PI;
				double x = center.x + Math.cos(angle) * ringRadius;
				double z = center.z + Math.sin(angle) * ringRadius;
				double y = center.y + Math.random() * 3;

				level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), x, y, z, 3, 0.2, 0.2, 0.2, 0.1);
			}
		}

		// Explosion count 5 + intensity and smoke count 30 * intensity grow with the charges
		// spent, spread over a quarter and a half of the radius.
		level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 1, center.z, 5 + intensity, radius / 4.0, radius / 4.0, radius / 4.0, 0.1);
		level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 1, center.z, 30 * intensity, radius / 2.0, radius / 2.0, radius / 2.0, 0.05);
	}
}
