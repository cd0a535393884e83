/*
 * Performs Hiruhiko's close-range strike on one target and returns false, with no effect, when
 * either entity is null, the target is dead, the code runs on the client, or the target is more
 * than 5 blocks away. After turning the caster's head, it rolls intoxication stacks and applies
 * the Kumeyuri banquet when the roll is positive. It then deals 4.5 base damage passed through
 * NpcFatigueRuntime.scalePotency and DamageHelper.calculate, and adds slowness II for a
 * fatigue-scaled 50 ticks. Particles appear at 60% of the target's height.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiruhiko;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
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

/**
 * Hiruhiko PRIMARY — close-range illusion strike.
 *   - Rolls intoxication stacks, then deals 4.5 base damage.
 *   - Applies slowness II for 50 ticks (fatigue-scaled).
 */
public final class NPCKumeyuriPrimaryProcedure {
	private NPCKumeyuriPrimaryProcedure() {}

	public static boolean execute(HiruhikoEntity caster, LivingEntity target) {
		if (caster == null || target == null) return false;
		if (!target.isAlive() || caster.level().isClientSide()) return false;
		if (caster.distanceTo(target) > 5.0) return false;

		caster.getLookControl().setLookAt(target, 35f, 35f);
		long now = caster.level().getGameTime();

		// A roll of zero or less only skips intoxication; the damage and slowness below still
		// land.
		int level = NpcFatigueRuntime.rollEffectiveStacks(caster, 1);
		if (level > 0) {
			KumeyuriNPCIntoxicationRuntime.applyBanquetFromNPC(caster, target, level, now);
		}

		float damage = DamageHelper.calculate(caster, NpcFatigueRuntime.scalePotency(caster, 4.5f));
		AttackData.dealDamage(caster, target, damage, "npc_kumeyuri_illusion_strike", null);

		// Slowdown effect
		target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
				net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN,
				NpcFatigueRuntime.scaleDuration(caster, 50), 1));

		if (caster.level() instanceof ServerLevel sl) {
			double ox = target.getX(), oy = target.getY() + target.getBbHeight() * 0.6, oz = target.getZ();
			sl.sendParticles(ParticleTypes.ENCHANT,  ox, oy, oz, 14, 0.30, 0.35, 0.30, 0.05);
			sl.sendParticles(ParticleTypes.WITCH,    ox, oy, oz, 5,  0.25, 0.20, 0.25, 0.0);
		}
		caster.level().playSound(null, target.blockPosition(),
				net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
				net.minecraft.sounds.SoundSource.HOSTILE, 0.55f, 1.20f);
		// True means the strike landed, whatever the stack roll gave.
		return true;
	}
}
