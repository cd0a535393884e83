/*
 * Performs Hiruhiko's mid-range fan strike and returns false unless the primary target is 5 to 14
 * blocks away. It scans non-allied living entities within 12 blocks and keeps those inside a
 * forward cone. Each one gets its own intoxication roll with argument 2, 6.5 base damage scaled by
 * fatigue and DamageHelper, and a push away from the caster with a fixed 0.25 lift. Particles and
 * sound play whether or not anything was hit.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiruhiko;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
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
 * Hiruhiko SECONDARY (fan dance).
 *   - Used when the target is 5 to 14 blocks away.
 *   - Hits entities within 12 blocks in a forward cone (dot >= 0.65).
 *   - Rolls intoxication stacks, deals 6.5 base damage and applies 0.5 knockback.
 */
public final class NPCKumeyuriSecondaryProcedure {
	private NPCKumeyuriSecondaryProcedure() {}

	public static boolean execute(HiruhikoEntity caster, LivingEntity primaryTarget) {
		if (caster == null || primaryTarget == null || caster.level().isClientSide()) return false;
		double dist = caster.distanceTo(primaryTarget);
		// The cone reaches only 12 blocks, so a primary target at 13 or 14 blocks passes this
		// check yet cannot be hit itself.
		if (dist < 5.0 || dist > 14.0) return false;

		// The forward vector is read before the look control is pointed at the target, so the cone
		// follows the caster's current facing, not the target direction.
		Vec3 forward = caster.getLookAngle().normalize();
		caster.getLookControl().setLookAt(primaryTarget, 35f, 35f);

		AABB scanBox = AABB.ofSize(caster.position(), 24.0, 12.0, 24.0);
		List<LivingEntity> candidates = caster.level().getEntitiesOfClass(
				LivingEntity.class, scanBox,
				entity -> entity != caster && entity.isAlive() && !caster.isAlliedTo(entity) && !FactionManager.areFriendly(caster, entity)
						&& caster.distanceTo(entity) <= 12.0);

		long now = caster.level().getGameTime();
		boolean hit = false;
		for (LivingEntity e : candidates) {
			Vec3 toward = e.position().subtract(caster.position()).normalize();
			// A dot product of 0.65 allows about 49 degrees off forward. Because toward keeps its
			// y part, a target well above or below can fall outside the cone even when straight
			// ahead.
			if (toward.dot(forward) < 0.65) continue;

			// Intoxication before damage
			int level = NpcFatigueRuntime.rollEffectiveStacks(caster, 2);
			if (level > 0) {
				KumeyuriNPCIntoxicationRuntime.applyBanquetFromNPC(caster, e, level, now);
			}

			float dmg = DamageHelper.calculate(caster, NpcFatigueRuntime.scalePotency(caster, 6.5f));
			AttackData.dealDamage(caster, e, dmg, "npc_kumeyuri_fan_dance", null);

			// Knockback away from the caster
			Vec3 kb = toward.scale(NpcFatigueRuntime.scalePotency(caster, 0.5f));
			// Horizontal push is added to existing motion while the vertical speed is replaced
			// with 0.25; kb keeps toward's y part, but only x and z are used.
			ActorMovementRuntime.setVelocity(e, e.getDeltaMovement().x + kb.x, 0.25,
					e.getDeltaMovement().z + kb.z);
			hit = true;
		}

		if (caster.level() instanceof ServerLevel sl) {
			// The particle burst sits 6 blocks ahead of the eyes along forward, regardless of
			// where targets were hit.
			Vec3 mid = caster.getEyePosition().add(forward.scale(6.0));
			sl.sendParticles(ParticleTypes.END_ROD, mid.x, mid.y, mid.z, 20, 0.40, 0.30, 0.40, 0.04);
			sl.sendParticles(ParticleTypes.ENCHANT, mid.x, mid.y, mid.z, 12, 0.50, 0.30, 0.50, 0.06);
		}
		caster.level().playSound(null, caster.blockPosition(),
				net.minecraft.sounds.SoundEvents.ALLAY_ITEM_TAKEN,
				net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 1.05f);
		// True only when at least one entity fell inside the cone.
		return hit;
	}
}
