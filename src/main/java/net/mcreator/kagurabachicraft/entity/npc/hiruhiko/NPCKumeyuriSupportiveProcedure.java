/*
 * Applies Hiruhiko's area bind when the primary target is within 9 blocks, returning false on the
 * client or when nobody is affected. Every non-allied living entity within 9 blocks gets its own
 * intoxication roll with argument 2. It also gets slowness III for a fatigue-scaled 70 ticks, a
 * jump effect for a scaled 40 ticks, and 3.2 base damage scaled by fatigue and DamageHelper.
 * Particles play only if something was affected; the sound plays regardless.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiruhiko;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriNPCIntoxicationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Hiruhiko SUPPORTIVE (designation bind).
 *   - Affects all non-allied entities within 9 blocks.
 *   - Rolls intoxication stacks, applies slowness and reduced jump, deals 3.2 base damage.
 */
public final class NPCKumeyuriSupportiveProcedure {
	private NPCKumeyuriSupportiveProcedure() {}

	public static boolean execute(HiruhikoEntity caster, LivingEntity primaryTarget) {
		if (caster == null || primaryTarget == null || caster.level().isClientSide()) return false;
		// The primary target only gates the cast; it is not itself checked for alliance, so the
		// scan below may affect others but not it.
		if (caster.distanceTo(primaryTarget) > 9.0) return false;

		// The box height of 9 gives ±4.5 blocks vertically, so an entity 6 blocks above, though
		// within 9, is not found.
		AABB scanBox = AABB.ofSize(caster.position(), 18.0, 9.0, 18.0);
		List<LivingEntity> targets = caster.level().getEntitiesOfClass(
				LivingEntity.class, scanBox,
				entity -> entity != caster && entity.isAlive()
						&& !caster.isAlliedTo(entity) && !FactionManager.areFriendly(caster, entity)
						&& caster.distanceTo(entity) <= 9.0);

		long now = caster.level().getGameTime();
		boolean applied = false;
		for (LivingEntity t : targets) {
			// Intoxication from fatigue-rolled stacks
			int level = NpcFatigueRuntime.rollEffectiveStacks(caster, 2);
			if (level > 0) {
				KumeyuriNPCIntoxicationRuntime.applyBanquetFromNPC(caster, t, level, now);
			}

			// Amplifier 2 is slowness III.
			t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
					NpcFatigueRuntime.scaleDuration(caster, 70), 2));
			t.addEffect(new MobEffectInstance(MobEffects.JUMP,
					NpcFatigueRuntime.scaleDuration(caster, 40), -1));

			float dmg = DamageHelper.calculate(caster, NpcFatigueRuntime.scalePotency(caster, 3.2f));
			AttackData.dealDamage(caster, t, dmg, "npc_kumeyuri_designation_bind", null);
			applied = true;
		}

		// The caster-side and primary-target particles need at least one affected entity, unlike
		// the sound below.
		if (applied && caster.level() instanceof ServerLevel sl) {
			sl.sendParticles(ParticleTypes.ENCHANT,
					caster.getX(), caster.getY() + 1.0, caster.getZ(),
					20, 0.5, 0.5, 0.5, 0.05);
			sl.sendParticles(ParticleTypes.WITCH,
					primaryTarget.getX(), primaryTarget.getY() + primaryTarget.getBbHeight() * 0.5, primaryTarget.getZ(),
					8, 0.3, 0.4, 0.3, 0.0);
		}
		caster.level().playSound(null, caster.blockPosition(),
				net.minecraft.sounds.SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM,
				net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 0.85f);
		// False when the scan found no one to bind, even though the sound still played.
		return applied;
	}
}
