/*
 * Implements a harmful effect that drains a target for its owner and grows or decays in stacks
 * held as the amplifier. Each server tick it resolves the owner from a UUID in the target's NBT.
 * It then applies a 40-tick damage pulse that heals the owner by the health actually lost, and
 * finally steps the amplifier up or down on its own timer. Drain and growth both need the owner
 * alive, within 16 blocks, unsheathed and with its passive refreshed in the last 5 ticks.
 */
package net.mcreator.kagurabachicraft.potion;

import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiCounterPolicy;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiSorcery;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MagatsumiMobEffect extends MobEffect {
	public MagatsumiMobEffect() {
		super(MobEffectCategory.HARMFUL, 4853326);
	}

	@Override
	public ParticleOptions createParticleOptions(MobEffectInstance mobEffectInstance) {
		return ParticleTypes.SOUL;
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity.level().isClientSide())
			return false;

		if (!(entity.level() instanceof ServerLevel serverLevel))
			return false;

		CompoundTag targetNbt = entity.getPersistentData();
		long now = serverLevel.getGameTime();

		Player owner = null;
		if (targetNbt.hasUUID(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER)) {
			UUID ownerUUID = targetNbt.getUUID(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER);
			Entity ownerEntity = serverLevel.getEntity(ownerUUID);
			// The owner counts only if it is a live player found in this same level.
			if (ownerEntity instanceof Player playerOwner && playerOwner.isAlive() && !playerOwner.isRemoved())
				owner = playerOwner;
		}

		boolean ownerUnsheathed = owner != null && MagatsumiSorcery.isShinuchiUnsheathed(owner);
		long ownerPassiveTick = owner != null ? owner.getPersistentData().getLong(SorceryNbtKeys.MAGATSUMI_PASSIVE_LAST_ACTIVE_TICK) : 0L;
		boolean passiveActive = ownerUnsheathed && (now - ownerPassiveTick) <= 5L;
		double radius = 16.0d;
		boolean inRange = owner != null && owner.distanceToSqr(entity) <= radius * radius;

		MobEffectInstance current = entity.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
		int baseDuration = 400;
		// Clamped to 0..9, the stack range used by both the drain and the stacking.
		int clampedAmp = Math.min(Math.max(amplifier, 0), 9);

		// 1) Un objetivo totalmente contrarrestado pierde el efecto.
		if (MagatsumiCounterPolicy.isFullyCountered(entity)) {
			entity.removeEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
			return false;
		}

		// 2) Drenaje por pulso.
		long lastDamageTick = targetNbt.getLong(SorceryNbtKeys.MAGATSUMI_LAST_DAMAGE_TICK);
		// A first tick only stamps the time, so the first pulse lands 40 ticks later.
		if (lastDamageTick == 0L) {
			targetNbt.putLong(SorceryNbtKeys.MAGATSUMI_LAST_DAMAGE_TICK, now);
			lastDamageTick = now;
		}
		// The timestamp resets every 40 ticks even when the drain conditions fail, so pulses keep
		// a fixed rhythm.
		if ((now - lastDamageTick) >= 40L) {
			targetNbt.putLong(SorceryNbtKeys.MAGATSUMI_LAST_DAMAGE_TICK, now);

			if (passiveActive && inRange && !MagatsumiCounterPolicy.blocksDot(entity) && owner != null) {
				double base = 2.5d * (1.0d + (clampedAmp * 0.35d));
				// Example: amplifier 0 gives 2.5 * 0.03 = 0.075, and amplifier 9 gives 10.375 *
				// 0.03 = 0.31125, before the amount passes through DamageHelper.calculate with the
				// owner.
				double amount = base * 0.03d;
				float calculatedDamage = DamageHelper.calculate(owner, amount);
				CompoundTag params = new CompoundTag();
				params.putBoolean("ignore_stability", true);
				params.putBoolean("status_damage", true);
				// Healing uses the health plus absorption lost across the hit, clamped at zero, so
				// reduced or blocked damage heals the owner less or not at all.
				float before = entity.getHealth() + entity.getAbsorptionAmount();
				AttackData.dealDamage(owner, entity, calculatedDamage, "magatsumi_dot", params);
				float after = entity.getHealth() + entity.getAbsorptionAmount();
				float actualDamage = Math.max(0f, before - after);
				if (actualDamage > 0f)
					owner.heal(actualDamage);
			}
		}

		// 3) Crecimiento/decay de stacks.
		long lastStackTick = targetNbt.getLong(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK);
		if (lastStackTick == 0L) {
			targetNbt.putLong(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK, now);
			lastStackTick = now;
		}

		boolean shouldGrow = passiveActive && inRange && !MagatsumiCounterPolicy.suppressesPassiveGrowth(entity);
		// Growth steps every 40 ticks; otherwise the counter policy picks the decay interval, with
		// 40 passed as the base.
		int stepInterval = shouldGrow ? 40 : MagatsumiCounterPolicy.resolveDecayInterval(entity, 40);
		if ((now - lastStackTick) >= stepInterval) {
			targetNbt.putLong(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK, now);
			if (shouldGrow) {
				if (clampedAmp < 9) {
					int nextAmp = clampedAmp + 1;
					// Each step sets the duration to at least 400 ticks. Example: amplifier 3 with
					// 120 ticks left becomes amplifier 4 with 400. At amplifier 9 growth stops,
					// but the timer still resets.
					int duration = current != null ? Math.max(current.getDuration(), baseDuration) : baseDuration;
					entity.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.MAGATSUMI, duration, nextAmp, false, true, true));
				}
			} else {
				// Decaying from amplifier 0 removes the effect entirely.
				if (clampedAmp <= 0) {
					entity.removeEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
				} else {
					int nextAmp = clampedAmp - 1;
					int duration = current != null ? Math.max(current.getDuration(), baseDuration) : baseDuration;
					// forceAddEffect replaces the instance outright, whereas addEffect would not
					// lower an existing higher amplifier.
					entity.forceAddEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.MAGATSUMI, duration, nextAmp, false, true, true), null);
				}
			}
		}

		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}
}
