/*
 * Runs the Black Flames gauge and awakening for a Tobimune user, keeping all of its state in the
 * entity's persistent NBT under three keys: a progress float, an active flag and an end tick.
 * Damage taken and Suzaku passive ticks fill progress while inactive, and once the gauge is full
 * toggleAwakening switches it on. tickOwner, given the current game time, then drains progress
 * over the fixed duration, keeps the owner free of Magatsumi and Kumeyuri stacks, and kills the
 * owner when time runs out. Two game rules gate the flow: one enables awakenings at all, and the
 * other makes them endless and turns each death path into a plain deactivation. Suzaku queries
 * read the same flags to scale damage, radius, repair speed and particle type.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriIntoxicationRuntime;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Holds no fields, so nothing is kept between calls; every read and write goes through the
 * entity's NBT.
 */
public final class TobimuneBlackFlamesRuntime {
	private TobimuneBlackFlamesRuntime() {
	}

	/**
	 * Returns true when the state changed in either direction, and false when the call was
	 * refused: on the client, with awakenings disabled, or when inactive with a gauge that is not
	 * full. Turning it off while active kills the owner unless infinite awakenings is on.
	 */
	public static boolean toggleAwakening(ServerPlayer owner) {
		if (owner == null || owner.level().isClientSide()) {
			return false;
		}
		// The rule check comes before the active check, so with awakenings disabled an active
		// state cannot be toggled off here; it still runs out in tickOwner.
		if (!areAwakeningsEnabled(owner)) {
			return false;
		}
		CompoundTag nbt = owner.getPersistentData();
		if (isBlackFlamesActive(owner)) {
			if (hasInfiniteAwakening(owner)) {
				deactivateWithoutDeath(owner);
			} else {
				forceBlackFlamesDeath(owner, true);
			}
			return true;
		}
		float progress = getBlackFlamesProgress(owner);
		// The 1.0E-3 tolerance lets float sums that land just under the maximum count as full; for
		// example, 99.9995 plus 0.001 passes the check against 100.
		if (progress + 1.0E-3F < TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS) {
			return false;
		}
		long now = owner.level().getGameTime();
		nbt.putBoolean(TobimuneNbtKeys.BLACK_FLAMES_ACTIVE, true);
		nbt.putFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS, TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS);
		// The end tick is set from the current game time, so with 1200 duration ticks an
		// activation at tick 5000 ends at tick 6200.
		nbt.putLong(TobimuneNbtKeys.BLACK_FLAMES_END_TICK, now + TobimuneConfig.BLACK_FLAMES_DURATION_TICKS);
		// Activation strips the countered effects at once, rather than waiting for the next
		// tickOwner call.
		cleanseCounteredEffects(owner);
		owner.serverLevel().playSound(null, owner.blockPosition(),
				SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9F, 0.6F);
		owner.sendSystemMessage(Component.translatable("message.kagurabachi_craft.tobimune.black_flames.activated"), false);
		return true;
	}

	/**
	 * Each call either refreshes an active state or normalises an inactive gauge; it never starts
	 * an activation.
	 */
	public static void tickOwner(ServerPlayer owner, long now) {
		if (owner == null || owner.level().isClientSide()) {
			return;
		}
		CompoundTag nbt = owner.getPersistentData();
		float progress = Mth.clamp(nbt.getFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS), 0.0F,
				TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS);
		boolean active = nbt.getBoolean(TobimuneNbtKeys.BLACK_FLAMES_ACTIVE);
		if (active) {
			// With infinite awakenings the end tick is ignored and progress stays full, so the
			// state lasts until it is toggled off.
			if (hasInfiniteAwakening(owner)) {
				nbt.putFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS, TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS);
				cleanseCounteredEffects(owner);
				// now & 7 is zero on every eighth tick, which limits the particle bursts to one
				// per 8 ticks.
				if ((now & 7L) == 0L) {
					owner.serverLevel().sendParticles(resolveFlameParticle(owner), owner.getX(),
							owner.getY() + owner.getBbHeight() * 0.35, owner.getZ(), 3, 0.22, 0.25, 0.22, 0.01);
				}
				return;
			}
			long endTick = nbt.getLong(TobimuneNbtKeys.BLACK_FLAMES_END_TICK);
			// An absent end tick reads as 0, so it also counts as expired.
			if (endTick <= now) {
				forceBlackFlamesDeath(owner, false);
				return;
			}
			// Progress is the remaining share of the duration times the maximum; with 600 of 1200
			// ticks left it becomes 0.5 × 100 = 50.
			float remaining = Mth.clamp((float) (endTick - now) / TobimuneConfig.BLACK_FLAMES_DURATION_TICKS, 0.0F, 1.0F);
			progress = remaining * TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS;
			nbt.putFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS, progress);
			// Cleansing on every call keeps Magatsumi and Kumeyuri stacks from building up while
			// the state is active.
			cleanseCounteredEffects(owner);
			if ((now & 7L) == 0L) {
				owner.serverLevel().sendParticles(resolveFlameParticle(owner), owner.getX(),
						owner.getY() + owner.getBbHeight() * 0.35, owner.getZ(), 3, 0.22, 0.25, 0.22, 0.01);
			}
			return;
		}
		// Writes back the clamped value, so stored progress outside 0..max is corrected while
		// inactive.
		nbt.putFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS, progress);
	}

	public static void onIncomingHpDamageTaken(ServerPlayer owner, float hpDamage) {
		if (owner == null || hpDamage <= 0.0F) {
			return;
		}
		// Gain scales with HP lost: 10 HP at 0.30 per point adds 3 progress, so filling the gauge
		// from zero takes about 333 HP.
		addProgress(owner, hpDamage * TobimuneConfig.BLACK_FLAMES_GAIN_PER_INCOMING_HP_DAMAGE);
	}

	public static void onSuzakuPassiveTick(ServerPlayer owner) {
		if (owner == null) {
			return;
		}
		// At 0.025 per call, 4000 calls fill an empty gauge.
		addProgress(owner, TobimuneConfig.BLACK_FLAMES_PASSIVE_GAIN_PER_SUZAKU_TICK);
	}

	public static boolean isBlackFlamesActive(@Nullable LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(TobimuneNbtKeys.BLACK_FLAMES_ACTIVE);
	}

	/**
	 * Enhanced Suzaku needs both the Suzaku flag and the Black Flames flag set on the same entity.
	 */
	public static boolean isEnhancedSuzaku(@Nullable LivingEntity entity) {
		if (entity == null) {
			return false;
		}
		CompoundTag nbt = entity.getPersistentData();
		return nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)
				&& nbt.getBoolean(TobimuneNbtKeys.BLACK_FLAMES_ACTIVE);
	}

	public static float getSuzakuDamageMultiplier(@Nullable LivingEntity entity) {
		if (!isEnhancedSuzaku(entity)) {
			return 1.0F;
		}
		// Only the bonus part of the multiplier is scaled by the mode effectiveness scalar; with
		// multiplier 2.0 and scalar 0.5 the result is 1.5, and with scalar 0 it is 1.0.
		float scalar = CombatConditionRuntime.getModeEffectivenessScalar(entity);
		return 1.0F + (TobimuneConfig.BLACK_FLAMES_SUZAKU_DAMAGE_MULTIPLIER - 1.0F) * scalar;
	}

	public static double getSuzakuRadiusMultiplier(@Nullable LivingEntity entity) {
		if (!isEnhancedSuzaku(entity)) {
			return 1.0D;
		}
		double scalar = CombatConditionRuntime.getModeEffectivenessScalar(entity);
		// The radius uses the same scaling, 1 + 1.5 × scalar, so it reaches 2.5 at scalar 1.
		return 1.0D + (TobimuneConfig.BLACK_FLAMES_SUZAKU_RADIUS_MULTIPLIER - 1.0D) * scalar;
	}

	public static int getSuzakuRepairBlocksMultiplier(@Nullable LivingEntity entity) {
		// Not scaled by effectiveness; Math.max keeps the result at 1 or more even if the config
		// value is set to zero or below.
		return isEnhancedSuzaku(entity) ? Math.max(1, TobimuneConfig.BLACK_FLAMES_SUZAKU_REPAIR_BLOCKS_MULTIPLIER) : 1;
	}

	public static ParticleOptions resolveFlameParticle(@Nullable LivingEntity entity) {
		// Either check picks the black particle; otherwise the ordinary flame particle is used.
		if (isEnhancedSuzaku(entity) || isBlackFlamesActive(entity)) {
			return KagurabachiCraftModParticleTypes.BLACK_FLAME.get();
		}
		return KagurabachiCraftModParticleTypes.FLAME_LIT.get();
	}

	public static float getBlackFlamesProgress(@Nullable LivingEntity entity) {
		if (entity == null) {
			return 0.0F;
		}
		// A missing key reads as 0, and stored values outside 0..max are clamped on read.
		return Mth.clamp(entity.getPersistentData().getFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS), 0.0F,
				TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS);
	}

	public static void setBlackFlamesProgress(ServerPlayer owner, float progress) {
		if (owner == null) {
			return;
		}
		owner.getPersistentData().putFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS,
				Mth.clamp(progress, 0.0F, TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS));
	}

	/**
	 * Turning off removes the end tick but leaves progress as it is. Turning on repeats
	 * toggleAwakening's NBT writes without its rule checks, cleanse, sound or message.
	 */
	public static void setBlackFlamesActive(ServerPlayer owner, boolean active) {
		if (owner == null || owner.level().isClientSide()) {
			return;
		}
		CompoundTag nbt = owner.getPersistentData();
		if (!active) {
			nbt.putBoolean(TobimuneNbtKeys.BLACK_FLAMES_ACTIVE, false);
			nbt.remove(TobimuneNbtKeys.BLACK_FLAMES_END_TICK);
			return;
		}
		nbt.putBoolean(TobimuneNbtKeys.BLACK_FLAMES_ACTIVE, true);
		nbt.putFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS, TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS);
		nbt.putLong(TobimuneNbtKeys.BLACK_FLAMES_END_TICK, owner.level().getGameTime() + TobimuneConfig.BLACK_FLAMES_DURATION_TICKS);
	}

	/**
	 * Resets to inactive with an empty gauge by removing progress, which then reads back as 0.
	 */
	public static void clearState(Player owner) {
		if (owner == null) {
			return;
		}
		CompoundTag nbt = owner.getPersistentData();
		nbt.putBoolean(TobimuneNbtKeys.BLACK_FLAMES_ACTIVE, false);
		nbt.remove(TobimuneNbtKeys.BLACK_FLAMES_END_TICK);
		nbt.remove(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS);
	}

	/**
	 * Removes the Magatsumi effect together with its owner and timing NBT, then clears all
	 * Kumeyuri intoxication stacks.
	 */
	public static void cleanseCounteredEffects(@Nullable LivingEntity target) {
		if (target == null) {
			return;
		}
		target.removeEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
		CompoundTag nbt = target.getPersistentData();
		nbt.remove(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER);
		nbt.remove(SorceryNbtKeys.MAGATSUMI_LAST_DAMAGE_TICK);
		nbt.remove(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK);
		KumeyuriIntoxicationRuntime.clearAllStacksAndSync(target);
	}

	/**
	 * manualCancel only chooses which message is sent. With infinite awakenings the owner is
	 * deactivated and stays alive instead.
	 */
	public static void forceBlackFlamesDeath(ServerPlayer owner, boolean manualCancel) {
		if (owner == null || owner.level().isClientSide()) {
			return;
		}
		if (hasInfiniteAwakening(owner)) {
			deactivateWithoutDeath(owner);
			return;
		}
		// State is cleared before kill(), so the gauge is already empty and inactive by the time
		// the owner dies.
		clearState(owner);
		cleanseCounteredEffects(owner);
		owner.serverLevel().playSound(null, owner.blockPosition(),
				SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 0.9F, 0.45F);
		if (manualCancel) {
			owner.sendSystemMessage(Component.translatable("message.kagurabachi_craft.tobimune.black_flames.cancelled_death"), false);
		} else {
			owner.sendSystemMessage(Component.translatable("message.kagurabachi_craft.tobimune.black_flames.expired_death"), false);
		}
		owner.kill();
	}

	private static void addProgress(ServerPlayer owner, float amount) {
		// Ignored while active, so damage and Suzaku ticks cannot refill the gauge during an
		// awakening.
		if (owner == null || amount <= 0.0F || isBlackFlamesActive(owner)) {
			return;
		}
		if (!areAwakeningsEnabled(owner)) {
			return;
		}
		CompoundTag nbt = owner.getPersistentData();
		// The sum is capped at the maximum, and the cap does not depend on the activation
		// tolerance.
		float next = Math.min(TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS,
				nbt.getFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS) + amount);
		nbt.putFloat(TobimuneNbtKeys.BLACK_FLAMES_PROGRESS, next);
	}

	private static boolean areAwakeningsEnabled(ServerPlayer owner) {
		return owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED);
	}

	private static boolean hasInfiniteAwakening(ServerPlayer owner) {
		return owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_INFINITE_AWAKENINGS);
	}

	/**
	 * Leaves the gauge full, so the owner can reactivate straight away.
	 */
	private static void deactivateWithoutDeath(ServerPlayer owner) {
		if (owner == null || owner.level().isClientSide()) {
			return;
		}
		setBlackFlamesActive(owner, false);
		setBlackFlamesProgress(owner, TobimuneConfig.BLACK_FLAMES_MAX_PROGRESS);
		cleanseCounteredEffects(owner);
		owner.serverLevel().playSound(null, owner.blockPosition(),
				SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6F, 0.9F);
	}
}
