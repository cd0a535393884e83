/*
 * Implements a harmful burning effect that replaces vanilla fire. Each server tick it clears
 * vanilla fire ticks, shows flame particles on non-players, and deals status damage attributed to
 * the resolved owner at the tier's interval. Fire-immune or wet entities lose the effect and their
 * burn state at once.
 */
package net.mcreator.kagurabachicraft.potion;

import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class BurningMobEffect extends MobEffect {
	public BurningMobEffect() {
		super(MobEffectCategory.HARMFUL, 14703129);
	}

	@Override
	public ParticleOptions createParticleOptions(MobEffectInstance mobEffectInstance) {
		return ParticleTypes.FLAME;
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (!(entity.level() instanceof ServerLevel level))
			return false;

		if (entity.fireImmune() || WetnessMobEffect.isWet(entity)) {
			CombatBurningHelper.clearBurnState(entity);
			entity.removeEffect(KagurabachiCraftModMobEffects.BURNING);
			return true;
		}

		CombatBurningHelper.BurnTier tier = CombatBurningHelper.BurnTier.fromAmplifier(amplifier);
		// Vanilla fire ticks are zeroed every tick, so the entity does not also take vanilla fire
		// damage.
		entity.setRemainingFireTicks(0);
		spawnBurnParticles(level, entity, tier);

		CompoundTag nbt = entity.getPersistentData();
		long now = level.getGameTime();
		long lastDamageTick = nbt.getLong(SorceryNbtKeys.FIRE_LAST_DAMAGE_TICK);
		// A first tick only records a timestamp, so damage starts one interval later. Example:
		// with an interval of 20 and a first tick at 1000, damage lands at 1020, then at 1040.
		if (lastDamageTick == 0L) {
			nbt.putLong(SorceryNbtKeys.FIRE_LAST_DAMAGE_TICK, now);
			return true;
		}
		if (now - lastDamageTick < tier.damageIntervalTicks())
			return true;
		// The timestamp moves even when the resolved damage turns out to be zero, so the cadence
		// holds.
		nbt.putLong(SorceryNbtKeys.FIRE_LAST_DAMAGE_TICK, now);

		LivingEntity owner = CombatBurningHelper.resolveOwner(entity);
		float damage = CombatBurningHelper.resolveTickDamage(owner, tier);
		if (damage <= 0f)
			return true;

		CompoundTag params = new CompoundTag();
		params.putBoolean("ignore_stability", true);
		AttackData.dealStatusDamage(owner, entity, damage, CombatBurningHelper.resolveDotAttackId(entity, tier), params);
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	private static void spawnBurnParticles(ServerLevel level, LivingEntity entity, CombatBurningHelper.BurnTier tier) {
		if (entity instanceof Player)
			return;
		double x = entity.getX();
		double y = entity.getY();
		double z = entity.getZ();
		// Particle spread scales with the hitbox but has floors. A mob 0.6 wide and 1.8 tall gets
		// a horizontal spread of 0.15 and a vertical spread of 0.63, centred 0.81 above its feet.
		double width = Math.max(0.15D, entity.getBbWidth() * 0.25D);
		double height = Math.max(0.35D, entity.getBbHeight() * 0.35D);
		level.sendParticles(ParticleTypes.FLAME, x, y + entity.getBbHeight() * 0.45D, z, tier.particlesPerTick(), width, height, width, 0.01D);
	}
}
