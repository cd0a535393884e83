/*
 * Defines a neutral mob effect whose only customised behaviour is showing ash particles; it
 * overrides no tick methods.
 */
package net.mcreator.kagurabachicraft.potion;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;

public class SmokingMobEffect extends MobEffect {
	public SmokingMobEffect() {
		super(MobEffectCategory.NEUTRAL, -1);
	}

	@Override
	public ParticleOptions createParticleOptions(MobEffectInstance mobEffectInstance) {
		return ParticleTypes.ASH;
	}
}
