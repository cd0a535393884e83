/*
 * Beneficial effect that, on the server, emits flame particles every eighth tick, keeps
 * Regeneration running and strips harmful effects except Magatsumi on each tick; the particle type
 * comes from TobimuneBlackFlamesRuntime.
 */
package net.mcreator.kagurabachicraft.potion;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneBlackFlamesRuntime;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class SuzakuMobEffect extends MobEffect {

	public static final int REGEN_DURATION_TICKS = 40;
	public static final int REGEN_AMPLIFIER = 6;

	public SuzakuMobEffect() {
		super(MobEffectCategory.BENEFICIAL, 15227916);
	}

	@Override
	public ParticleOptions createParticleOptions(MobEffectInstance mobEffectInstance) {
		return TobimuneBlackFlamesRuntime.resolveFlameParticle((LivingEntity) null);
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		// Client calls return early, so all of the work below happens server-side.
		if (entity.level().isClientSide())
			return false;
		// tickCount & 7 is zero every 8th tick (16 yes, 17 no); x and z fall within 0.25 of the
		// centre, and y falls between the feet and the top of the bounding box.
		if ((entity.tickCount & 7) == 0 && entity.level() instanceof ServerLevel sl) {
			double px = entity.getX() + (entity.getRandom().nextDouble() - 0.5) * 0.5;
			double py = entity.getY() + entity.getRandom().nextDouble() * entity.getBbHeight();
			double pz = entity.getZ() + (entity.getRandom().nextDouble() - 0.5) * 0.5;
			sl.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(entity),
					px, py, pz, 1, 0.08, 0.04, 0.08, 0.006);
		}
		// Added only when absent, so the 40-tick, amplifier 6 Regeneration renews when it lapses
		// instead of resetting on every tick.
		if (!entity.hasEffect(MobEffects.REGENERATION)) {
			entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, REGEN_DURATION_TICKS, REGEN_AMPLIFIER, false, false, true));
		}
		// Cleanse every harmful effect except Magatsumi
		List<Holder<MobEffect>> toRemove = new ArrayList<>();
		for (MobEffectInstance inst : entity.getActiveEffects()) {
			Holder<MobEffect> h = inst.getEffect();
			MobEffect me = h.value();
			if (me.getCategory() == MobEffectCategory.HARMFUL && me != KagurabachiCraftModMobEffects.MAGATSUMI.get()) {
				toRemove.add(h);
			}
		}
		// Removing after the scan avoids changing the active effects while iterating them; the
		// harmful Wetness effect is cleared here too.
		for (Holder<MobEffect> h : toRemove) {
			entity.removeEffect(h);
		}
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}
}
