/*
 * Launches the Hiroto NPC in a horizontal dash toward a living target, on the server only. The
 * caster-to-target offset is flattened to x/z and normalized, then scaled to 1.55 horizontal speed
 * with a 0.36 upward lift. Fall distance is reset and hidden slow falling is added for 24 ticks.
 * Ink particles and a flap sound follow.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiroto;

import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Hiroto UTILITY:
 * - Burst forward toward the target with a slight vertical lift and brief slow falling.
 */
public final class NPCKurotsuchiUtilityProcedure {
	private NPCKurotsuchiUtilityProcedure() {
	}

	public static boolean execute(HirotoSogaEntity caster, LivingEntity target) {
		if (caster == null || target == null || !target.isAlive() || caster.level().isClientSide()) return false;

		Vec3 toward = target.position().subtract(caster.position());
		toward = new Vec3(toward.x, 0.0, toward.z);
		// A squared length of at most 1.0E-6 means the target is straight above or below, with no
		// horizontal direction to use, so the look vector is used instead; its y part is kept, so
		// looking steeply up or down gives a horizontal speed below 1.55.
		if (toward.lengthSqr() <= 1.0E-6) toward = caster.getLookAngle();
		toward = toward.normalize();

		ActorMovementRuntime.setVelocity(caster, toward.x * 1.55, 0.36, toward.z * 1.55);
		caster.fallDistance = 0.0f;
		caster.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 24, 0, false, false));

		if (caster.level() instanceof ServerLevel level) {
			Vec3 at = caster.position();
			level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y + 1.4, at.z, 8, 0.18, 0.18, 0.18, 0.02);
		}
		caster.level().playSound(null, caster.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.HOSTILE, 0.7f, 0.8f);
		return true;
	}
}
