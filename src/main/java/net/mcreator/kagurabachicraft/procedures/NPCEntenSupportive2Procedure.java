/*
 * Gives a living entity ten seconds of Regeneration III and Absorption V on the server, then plays
 * a beacon sound and scatters 30 electric-spark particles within 2 blocks of its feet.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * This procedure applies a strong regeneration and absorption effect for Kagura/Cilian.
 */
public class NPCEntenSupportive2Procedure {
	/**
	 * 200 ticks is 10 seconds at 20 ticks per second and sets the length of both effects.
	 */
	private static final int BUFF_DURATION_TICKS = 200; // 10 seconds

	public static void execute(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide())
			return;

		// --- 1. APPLY EFFECTS ---
		entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BUFF_DURATION_TICKS, 2, false, true, true));
		// Amplifier 4 is level V, which adds 4 × (4 + 1) = 20 absorption health points.
		entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, BUFF_DURATION_TICKS, 4, false, true, true));

		// --- 2. SOUND & PARTICLE EFFECTS ---
		entity.level().playSound(null, entity.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.NEUTRAL, 0.8f, 1.5f);
		// This uses the same disc pattern as the other buffs: a random angle and a radius up to 2
		// around the feet, and a height up to 1 block.
		if (entity.level() instanceof ServerLevel serverLevel) {
			for (int i = 0; i < 30; i++) {
				double angle = serverLevel.random.nextDouble() * Math.PI * 2;
				double radius = serverLevel.random.nextDouble() * 2.0;
				double x = entity.getX() + Math.cos(angle) * radius;
				double y = entity.getY() + serverLevel.random.nextDouble();
				double z = entity.getZ() + Math.sin(angle) * radius;
				serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0.0, 0.0, 0.0, 0.1);
			}
		}
	}
}
