/*
 * Runs an NPC thunder attack on the server side. It records the ability use in the NPC's
 * persistent data, spends one to three thunder charges through SojoThunderManager, and scales
 * damage and radius by the number spent. execute publishes a cast intent, draws the explosion, and
 * damages each living entity in a flattened box around a point two blocks ahead. It then passes
 * the set of entities it hit to the chain step, so wet entities farther out are struck once and
 * nobody is hit twice. Wetness is removed wherever it boosted damage.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * NPC ability procedure for Cloud Gouger Thunder Strike
 * Thunder explosion + wet chain lightning
 * Scales with thunder charges (1-3)
 */
public class NPCCloudGougerThunderStrikeProcedure {

	public static void execute(LivingEntity npc, LivingEntity target) {
		if (npc == null || npc.level().isClientSide())
			return;

		if (!(npc.level() instanceof ServerLevel serverLevel))
			return;
		CompoundTag npcNBT = npc.getPersistentData();
		// The slot and tick are written before the charge check, so they are recorded even when
		// the cast stops for lack of charges.
		npcNBT.putString("kbc_npc_last_used_ability_slot", "PRIMARY");
		npcNBT.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());

		// Require at least 1 thunder stock
		if (!SojoThunderManager.hasCharges(npc, 1))
			return;

		// The level is the smaller of the available charges and a random roll of 1 to 3. For
		// example, with 2 charges and a roll of 3, the level is 2 and exactly 2 charges are
		// consumed.
		int availableCharges = SojoThunderManager.getCharges(npc);
		// Random level 1-3, capped by available charges
		int thunderLevel = Math.min(3, Math.min(availableCharges, 1 + npc.getRandom().nextInt(3)));

		// Consume thunder charges
		if (!SojoThunderManager.consumeCharges(npc, thunderLevel))
			return;

		// Calculate damage and AoE
		float baseDamage = 2.8f + (thunderLevel * 1.68f);
		// Level 1 gives base 4.48 and radius 4.5, and level 3 gives base 7.84 and radius 7.5.
		double aoeRadius = 3.0 + (thunderLevel * 1.5);
		// The sorcery-scaled damage is quartered. This per-target value also feeds the chain step.
		float finalDamage = DamageHelper.calculate(npc, baseDamage, DamageHelper.DamageType.SORCERY) * 0.25f;

		// Get targeting direction
		Vec3 direction;
		// A target yields a full 3D direction toward it. Without one, pitch 0 gives a level
		// direction from the NPC's yaw.
		if (target != null) {
			direction = target.position().subtract(npc.position()).normalize();
		} else {
			direction = Vec3.directionFromRotation(0, npc.getYRot());
		}

		// Place thunder center slightly in front of NPC
		Vec3 explosionCenter = npc.position().add(direction.scale(2.0));
		// The intent field grows with the radius. At radius 7.5 it is about 4.1 by 10.1, and the
		// floors of 1.2 and 2.0 only apply to radii below about 2.2 and 1.5.
		InteractionEngine.publishCustomIntent(
				npc,
				"npc_cloud_gouger_thunder_strike_cast",
				InteractionProfileId.SORCERY_IMPACT,
				InteractionIntentShape.field(Math.max(1.2, aoeRadius * 0.55), Math.max(2.0, aoeRadius * 1.35)),
				EnumSet.of(InteractionVerb.BEAM, InteractionVerb.PROJECTILE, InteractionVerb.STRUCTURE_SHEAR,
						InteractionVerb.REDIRECTABLE),
				8
		);
		createThunderExplosion(serverLevel, explosionCenter, aoeRadius, thunderLevel);

		// Apply damage to targets in AoE
		Set<LivingEntity> hitEntities = new HashSet<>();
		// The box's vertical half-size is half the radius. Radius 6 gives a 12 by 6 by 12 volume.
		AABB damageArea = new AABB(explosionCenter, explosionCenter).inflate(aoeRadius, aoeRadius / 2, aoeRadius);
		List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea, e -> e != npc && e.isAlive());

		for (LivingEntity entity : entities) {
			float damage = finalDamage;

			// Bonus damage if target is wet
			if (WetnessMobEffect.isWet(entity)) {
				// Wet targets take 1.5 times the damage here and lose their wetness, which is
				// spent by this hit.
				damage *= 1.5f;
				WetnessMobEffect.removeWetness(entity);
			}

			// Apply damage
			AttackData.dealDamage(npc, entity, damage, "cloud_gouger_thunder_strike", null);

			// This set is handed to the chain step so these entities are excluded from chaining.
			hitEntities.add(entity);
		}

		// Chain lightning to nearby wet targets not already hit
		chainLightningToWetTargets(serverLevel, npc, explosionCenter, hitEntities, finalDamage);

		// Sound effects
		CombatSoundRouter.playThunderImpact(serverLevel, BlockPos.containing(explosionCenter), 1.5F, 0.8F + (thunderLevel * 0.1F),
				SoundSource.HOSTILE);
	}

	/**
	 * Create a massive thunder explosion with lightning bolts
	 */
	private static void createThunderExplosion(ServerLevel level, Vec3 center, double radius, int thunderLevel) {
		// Spawn main lightning bolt (visual only)
		LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
		// create may return null, in which case the central bolt is skipped and the particles
		// still play.
		if (bolt != null) {
			bolt.moveTo(center.x, center.y, center.z);
			bolt.setVisualOnly(true);
			level.addFreshEntity(bolt);
		}

		// Ring-filling thunder particles
		int particleCount = (int) (radius * 20 * thunderLevel);
		// The count grows with radius and level. Radius 4.5 at level 1 gives 90 bursts of 3
		// particles, while radius 7.5 at level 3 gives 450. Distances are uniform from the center,
		// so particles cluster toward the middle.
		for (int i = 0; i < particleCount; i++) {
			double angle = Math.random() * 2 * Math.PI;
			double distance = Math.random() * radius;
			double x = center.x + Math.cos(angle) * distance;
			double z = center.z + Math.sin(angle) * distance;
			double y = center.y + Math.random() * 2;

			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), x, y, z, 3, 0.1, 0.1, 0.1, 0.0);
		}

		// Explosion effect at center
		level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 1, center.z, 3 + thunderLevel, radius / 4, radius / 4, radius / 4, 0.1);
		level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 1, center.z, 15 * thunderLevel, radius / 3, radius / 3, radius / 3, 0.05);

		// Additional lightning bolts for higher levels (visual only)
		if (thunderLevel >= 2) {
			// Level 2 places 3 bolts 120 degrees apart, and level 3 places 6 bolts 60 degrees
			// apart, all at 70 percent of the radius.
			int strikeCount = (thunderLevel - 1) * 3;
			for (int i = 0; i < strikeCount; i++) {
				double angle = 2 * Math.PI * i / strikeCount;
				double strikeRadius = radius * 0.7;
				Vec3 strikePos = center.add(Math.cos(angle) * strikeRadius, 0, Math.sin(angle) * strikeRadius);

				LightningBolt strikeBolt = EntityType.LIGHTNING_BOLT.create(level);
				if (strikeBolt != null) {
					strikeBolt.moveTo(strikePos.x, strikePos.y, strikePos.z);
					strikeBolt.setVisualOnly(true);
					level.addFreshEntity(strikeBolt);
				}
			}
		}
	}

	/**
	 * Chain lightning to nearby wet targets
	 */
	private static void chainLightningToWetTargets(ServerLevel level, LivingEntity npc, Vec3 center, Set<LivingEntity> alreadyHit, float baseDamage) {
		// The chain reach is fixed at 15 blocks whatever the thunder level, so the search box is a
		// 30-block cube around the explosion center.
		double aoeRadius = 7.5;
		double chainRadius = aoeRadius * 2.0;
		AABB searchArea = new AABB(center, center).inflate(chainRadius);
		List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, searchArea, e -> e != npc && e.isAlive() && !alreadyHit.contains(e) && WetnessMobEffect.isWet(e));
		// The arc intent is published only when at least one wet, unhit target exists.
		if (!nearbyEntities.isEmpty()) {
			InteractionEngine.publishCustomIntent(
					npc,
					"npc_cloud_gouger_thunder_chain_arc",
					InteractionProfileId.BEAM_LINE,
					InteractionIntentShape.beam(0.85, Math.max(4.0, chainRadius)),
					EnumSet.of(InteractionVerb.BEAM, InteractionVerb.PROJECTILE, InteractionVerb.REDIRECTABLE),
					8
			);
		}

		for (LivingEntity entity : nearbyEntities) {
			// Lightning chain visual effect
			createLightningChain(level, center, entity.position().add(0, entity.getBbHeight() / 2, 0));

			// Chain damage: half of base damage, boosted 1.5x for wetness
			float chainDamage = baseDamage * 0.50f * 1.5f;
			// Chain damage is 75 percent of the per-target value. A 4.0 base becomes 3.0.
			AttackData.dealDamage(npc, entity, chainDamage, "cloud_gouger_chain_lightning", null);
			WetnessMobEffect.removeWetness(entity);

			// Adding the target to the shared set after damage keeps the set complete for any
			// later use by the caller.
			alreadyHit.add(entity);
		}
	}

	/**
	 * Create visual lightning chain between two points using thunder particles
	 */
	private static void createLightningChain(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 direction = end.subtract(start);
		double distance = direction.length();
		Vec3 step = direction.normalize().scale(0.5);

		// The step count is the distance in half-block units, rounded down. At 3.2 blocks it gives
		// 6 steps, so points are drawn at i from 0 to 6, reaching 3.0 blocks and stopping short of
		// the end point.
		int steps = (int) (distance / 0.5);
		for (int i = 0; i <= steps; i++) {
			Vec3 particlePos = start.add(step.scale(i));
			// Add slight random offset for jagged lightning effect
			double offsetX = (Math.random() - 0.5) * 0.3;
			double offsetY = (Math.random() - 0.5) * 0.3;
			double offsetZ = (Math.random() - 0.5) * 0.3;

			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), particlePos.x + offsetX, particlePos.y + offsetY, particlePos.z + offsetZ, 2, 0.1, 0.1, 0.1, 0.0);
		}
	}
}
