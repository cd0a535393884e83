/*
 * Runs Hiruhiko's area ultimate around the caster and returns false on the client or when nobody
 * qualifies. Living entities are gathered that are not the caster, not allied by team or faction,
 * and within 12 blocks. Each one gets its own intoxication roll with argument 3, 7.0 base damage
 * scaled by fatigue and DamageHelper, and an outward push recorded in ImpactSystem. Particles and
 * two sounds play once, after the loop.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiruhiko;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriNPCIntoxicationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hiruhiko PUPPET RIOT (ultimate).
 *   - Hits every non-allied entity within 12 blocks.
 *   - Rolls intoxication stacks, deals 7.0 base damage and knocks targets outward.
 */
public final class NPCKumeyuriPuppetRiotProcedure {
	private NPCKumeyuriPuppetRiotProcedure() {}

	public static boolean execute(HiruhikoEntity caster) {
		if (caster == null || caster.level().isClientSide()) return false;

		double range = 12.0;
		// The box is 24 wide but only 12 tall, so ±6 blocks vertically; the distance check then
		// trims it to a sphere. An entity 8 blocks straight up is within 12 yet never found.
		AABB box = AABB.ofSize(caster.position(), range * 2.0, range, range * 2.0);
		List<LivingEntity> targets = caster.level().getEntitiesOfClass(
				LivingEntity.class, box,
				entity -> entity != caster && entity.isAlive()
						&& !caster.isAlliedTo(entity) && !FactionManager.areFriendly(caster, entity)
						&& caster.distanceTo(entity) <= range);

		// No targets means no particles or sound either.
		if (targets.isEmpty()) return false;

		long now = caster.level().getGameTime();
		for (LivingEntity entity : targets) {
			// Intoxication via NPC fatigue-rolled stacks
			int level = NpcFatigueRuntime.rollEffectiveStacks(caster, 3);
			if (level > 0) {
				KumeyuriNPCIntoxicationRuntime.applyBanquetFromNPC(caster, entity, level, now);
			}

			float dmg = DamageHelper.calculate(caster, NpcFatigueRuntime.scalePotency(caster, 7.0f));
			AttackData.dealDamage(caster, entity, dmg, "npc_kumeyuri_puppet_riot", null);

			// Outward knockback
			float kb = NpcFatigueRuntime.scalePotency(caster, 0.9f);
			ImpactSystem.setImpactForce(entity, kb, caster);
			// Vec3.normalize yields a zero vector for an entity standing on the caster's position,
			// so only the 0.35 lift applies. Because dir keeps its y part, a target far above or
			// below gets less horizontal push than kb.
			Vec3 dir = entity.position().subtract(caster.position()).normalize();
			// The vertical speed is replaced by 0.35 rather than added to, so a falling target is
			// launched up.
			entity.setDeltaMovement(
					entity.getDeltaMovement().x + dir.x * kb,
					0.35,
					entity.getDeltaMovement().z + dir.z * kb);
			// Marking the entity hurt makes the server sync this velocity to clients.
			entity.hurtMarked = true;
		}

		if (caster.level() instanceof ServerLevel sl) {
			Vec3 center = caster.position().add(0, caster.getBbHeight() * 0.5, 0);
			sl.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 4, 1.5, 0.5, 1.5, 0.0);
			sl.sendParticles(ParticleTypes.END_ROD,   center.x, center.y, center.z, 40, 2.0, 1.0, 2.0, 0.06);
			sl.sendParticles(ParticleTypes.ENCHANT,   center.x, center.y, center.z, 60, 2.5, 1.0, 2.5, 0.12);
			sl.sendParticles(ParticleTypes.WITCH,     center.x, center.y, center.z, 16, 1.5, 0.8, 1.5, 0.04);
		}
		caster.level().playSound(null, caster.blockPosition(),
				net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
				net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 0.75f);
		caster.level().playSound(null, caster.blockPosition(),
				net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
				net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 0.65f);
		return true;
	}
}
