/*
 * Harmful effect with dripping-water particles, plus static helpers that other code can use to
 * test for or clear wetness.
 */
package net.mcreator.kagurabachicraft.potion;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class WetnessMobEffect extends MobEffect {

	public WetnessMobEffect() {
		super(MobEffectCategory.HARMFUL, 3381759);
	}

	@Override
	public ParticleOptions createParticleOptions(MobEffectInstance mobEffectInstance) {
		return ParticleTypes.DRIPPING_WATER;
	}

	/**
	 * An entity counts as wet if it has the Wetness effect or is in water or rain, so a dry entity
	 * standing in rain is wet without the effect; null returns false.
	 */
	public static boolean isWet(LivingEntity entity) {
		if (entity == null)
			return false;
		if (entity.hasEffect(KagurabachiCraftModMobEffects.WETNESS))
			return true;

		return entity.isInWaterOrRain() || entity.isInWater();
	}

	public static void removeWetness(LivingEntity entity) {
		if (entity == null)
			return;
		if (entity.hasEffect(KagurabachiCraftModMobEffects.WETNESS))
			entity.removeEffect(KagurabachiCraftModMobEffects.WETNESS);
	}
}
