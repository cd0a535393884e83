/*
 * Applies, merges and reads back a custom burning mob effect whose amplifier selects one of three
 * tiers. `applyBurn` merges a new burn with any existing one by keeping the higher amplifier and
 * the longer duration. When the new burn is stronger or longer, it also records the owner's UUID
 * and an attack id in the target's persistent NBT and removes the stored last-damage tick.
 * `inferSpec` turns an attack id into a tier and duration by substring matching, and
 * `applyInferredBurn` chains it into `applyBurn`. The other helpers read this state back:
 * `resolveOwner` and `resolveDotAttackId` read the NBT, while `resolveTickDamage` and
 * `getClientShaderIntensity` use the tier. `clearBurnState` removes the NBT keys and puts out
 * vanilla fire.
 */
package net.mcreator.kagurabachicraft.combat.effects;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CombatBurningHelper {
	private CombatBurningHelper() {
	}

	/**
	 * Constructor arguments in order: effect amplifier, default duration in ticks, damage interval
	 * in ticks, base damage, damage cap and particles per tick.
	 */
	public enum BurnTier {
		EMBER(0, 60, 32, 0.50F, 1.15F, 1),
		TWILIGHT(1, 90, 26, 0.75F, 1.70F, 1),
		FLAME_BONE(2, 120, 20, 1.10F, 2.50F, 1);

		private final int amplifier;
		private final int defaultDurationTicks;
		private final int damageIntervalTicks;
		private final float baseDamage;
		private final float maxDamage;
		private final int particlesPerTick;

		BurnTier(int amplifier, int defaultDurationTicks, int damageIntervalTicks, float baseDamage, float maxDamage, int particlesPerTick) {
			this.amplifier = amplifier;
			this.defaultDurationTicks = defaultDurationTicks;
			this.damageIntervalTicks = damageIntervalTicks;
			this.baseDamage = baseDamage;
			this.maxDamage = maxDamage;
			this.particlesPerTick = particlesPerTick;
		}

		public int amplifier() {
			return amplifier;
		}

		public int defaultDurationTicks() {
			return defaultDurationTicks;
		}

		public int damageIntervalTicks() {
			return damageIntervalTicks;
		}

		public float baseDamage() {
			return baseDamage;
		}

		public float maxDamage() {
			return maxDamage;
		}

		public int particlesPerTick() {
			return particlesPerTick;
		}

		/**
		 * Thresholds are checked from the top down, so amplifier 1 gives TWILIGHT, any value of 2
		 * or more gives FLAME_BONE, and 0 or any negative value gives EMBER.
		 */
		public static BurnTier fromAmplifier(int amplifier) {
			if (amplifier >= FLAME_BONE.amplifier)
				return FLAME_BONE;
			if (amplifier >= TWILIGHT.amplifier)
				return TWILIGHT;
			return EMBER;
		}
	}

	public static void applyBurn(@Nullable LivingEntity attacker, LivingEntity target, BurnTier tier) {
		applyBurn(attacker, target, tier, tier.defaultDurationTicks(), defaultAttackId(tier));
	}

	public static void applyBurn(@Nullable LivingEntity attacker, LivingEntity target, BurnTier tier, int durationTicks, @Nullable String attackId) {
		// A null target, a duration of zero or less, or a fire-immune target leaves everything
		// unchanged.
		if (target == null || durationTicks <= 0 || target.fireImmune())
			return;

		// A null attacker is allowed; an attacker never burns itself or an ally.
		if (attacker != null && (attacker.is(target) || attacker.isAlliedTo(target)))
			return;

		MobEffectInstance current = target.getEffect(KagurabachiCraftModMobEffects.BURNING);
		// The -1 used when there is no current effect lets the tier's amplifier win. Example:
		// TWILIGHT (amplifier 1) with 30 ticks left plus a new EMBER burn of 60 ticks merges to
		// amplifier 1 for 60 ticks.
		int mergedAmplifier = Math.max(tier.amplifier(), current != null ? current.getAmplifier() : -1);
		int mergedDuration = Math.max(durationTicks, current != null ? current.getDuration() : 0);
		// Vanilla fire is put out, so only the custom effect stays on the target.
		target.setRemainingFireTicks(0);
		target.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.BURNING, mergedDuration, mergedAmplifier, false, false, false));

		// Only take over ownership when the new burn is at least as strong or as long as the current one
		if (current == null || tier.amplifier() >= current.getAmplifier() || durationTicks >= current.getDuration()) {
			// The check is an OR, so being stronger or longer is enough. Example: a current
			// amplifier 2 with 200 ticks left against a new amplifier 1 for 60 ticks fails both
			// tests and keeps the old owner and attack id.
			CompoundTag nbt = target.getPersistentData();
			if (attacker != null) {
				nbt.putUUID(SorceryNbtKeys.FIRE_EFFECT_OWNER, attacker.getUUID());
			} else {
				// With no attacker, the previous owner is removed, so `resolveOwner` then returns
				// null.
				nbt.remove(SorceryNbtKeys.FIRE_EFFECT_OWNER);
			}
			if (attackId != null && !attackId.isBlank()) {
				nbt.putString(SorceryNbtKeys.FIRE_EFFECT_ATTACK_ID, attackId);
			} else {
				nbt.putString(SorceryNbtKeys.FIRE_EFFECT_ATTACK_ID, defaultAttackId(tier));
			}
			nbt.remove(SorceryNbtKeys.FIRE_LAST_DAMAGE_TICK);
		}
	}

	public static void applyInferredBurn(@Nullable LivingEntity attacker, LivingEntity target, @Nullable String attackId) {
		BurnSpec spec = inferSpec(attackId);
		if (spec == null)
			return;
		applyBurn(attacker, target, spec.tier(), spec.durationTicks(), spec.attackId());
	}

	@Nullable
	public static BurnSpec inferSpec(@Nullable String attackId) {
		if (attackId == null || attackId.isBlank())
			return null;
		// Matching ignores case; the returned spec still carries the id as given.
		String normalized = attackId.toLowerCase();

		// Families are tested in order and the first match wins, so an id containing both
		// "hiyuki_" and "phoenix" is FLAME_BONE. Within a family, "slam" is checked before "dash":
		// "hiyuki_dash" gets 135 ticks and "hiyuki_slam_dash" gets 150.
		if (normalized.contains("flame_bone") || normalized.contains("hiyuki_")) {
			int duration = BurnTier.FLAME_BONE.defaultDurationTicks();
			if (normalized.contains("slam") || normalized.contains("explosion")) {
				duration = 150;
			} else if (normalized.contains("dash") || normalized.contains("jump")) {
				duration = 135;
			}
			return new BurnSpec(BurnTier.FLAME_BONE, duration, attackId);
		}

		if (normalized.contains("twilight_wave")) {
			int duration = BurnTier.TWILIGHT.defaultDurationTicks();
			if (normalized.contains("special_heat_blast")) {
				duration = 140;
			} else if (normalized.contains("utility")) {
				duration = 120;
			}
			return new BurnSpec(BurnTier.TWILIGHT, duration, attackId);
		}

		if (normalized.contains("phoenix") || normalized.contains("suzaku") || normalized.contains("cross_slash") || normalized.contains("aka_") || normalized.contains("daruma")) {
			return new BurnSpec(BurnTier.EMBER, BurnTier.EMBER.defaultDurationTicks(), attackId);
		}

		// Ids matching no family give null, and `applyInferredBurn` then does nothing.
		return null;
	}

	public static BurnTier getTier(MobEffectInstance effectInstance) {
		return BurnTier.fromAmplifier(effectInstance == null ? 0 : effectInstance.getAmplifier());
	}

	public static float getClientShaderIntensity(@Nullable MobEffectInstance effectInstance) {
		if (effectInstance == null)
			return 0.0F;

		BurnTier tier = getTier(effectInstance);
		float base = switch (tier) {
			case EMBER -> 0.22F;
			case TWILIGHT -> 0.38F;
			case FLAME_BONE -> 0.56F;
		};

		// Example: TWILIGHT with 20 ticks left gives 20/50 = 0.4, raised to 0.45, so the intensity
		// is 0.38 × 0.45 = 0.171. At 50 or more ticks the factor is 1. The final floor lifts
		// EMBER's lowest value (0.099) to 0.12.
		float durationFactor = Mth.clamp(effectInstance.getDuration() / 50.0F, 0.45F, 1.0F);
		return Mth.clamp(base * durationFactor, 0.12F, 0.72F);
	}

	public static int durationFromSeconds(BurnTier tier, int seconds) {
		// The result is never shorter than the tier default: FLAME_BONE for 3 s gives max(120, 60)
		// = 120 ticks, for 10 s gives 200, and negative seconds count as 0.
		return Math.max(tier.defaultDurationTicks(), Math.max(0, seconds) * 20);
	}

	public static float resolveTickDamage(@Nullable LivingEntity attacker, BurnTier tier) {
		// With an attacker, the base damage is scaled by DamageHelper and then capped; if EMBER
		// scales to 2.0, the tick deals 1.15.
		float scaled = attacker == null ? tier.baseDamage() : DamageHelper.calculate(attacker, tier.baseDamage());
		return Math.min(tier.maxDamage(), scaled);
	}

	public static void clearBurnState(LivingEntity target) {
		if (target == null)
			return;
		CompoundTag nbt = target.getPersistentData();
		nbt.remove(SorceryNbtKeys.FIRE_EFFECT_OWNER);
		nbt.remove(SorceryNbtKeys.FIRE_EFFECT_ATTACK_ID);
		nbt.remove(SorceryNbtKeys.FIRE_LAST_DAMAGE_TICK);
		target.setRemainingFireTicks(0);
	}

	public static String resolveDotAttackId(LivingEntity target, BurnTier tier) {
		CompoundTag nbt = target.getPersistentData();
		// A missing key reads as an empty string, so the blank check also covers burns that have
		// no stored id.
		String storedAttackId = nbt.getString(SorceryNbtKeys.FIRE_EFFECT_ATTACK_ID);
		if (storedAttackId == null || storedAttackId.isBlank())
			return defaultAttackId(tier);
		// The suffix is added once: "hiyuki_slam" becomes "hiyuki_slam_burn", while the default
		// ids already end in "_burn" and pass through unchanged.
		return storedAttackId.endsWith("_burn") ? storedAttackId : storedAttackId + "_burn";
	}

	@Nullable
	public static LivingEntity resolveOwner(LivingEntity target) {
		if (target == null || target.level().isClientSide() || !target.getPersistentData().hasUUID(SorceryNbtKeys.FIRE_EFFECT_OWNER))
			return null;
		if (!(target.level() instanceof ServerLevel level))
			return null;
		Entity ownerEntity = level.getEntity(target.getPersistentData().getUUID(SorceryNbtKeys.FIRE_EFFECT_OWNER));
		// The owner must be found in this server level, be living and be alive, and must not be
		// removed; otherwise the burn has no owner.
		return ownerEntity instanceof LivingEntity livingOwner && livingOwner.isAlive() && !livingOwner.isRemoved() ? livingOwner : null;
	}

	private static String defaultAttackId(BurnTier tier) {
		return switch (tier) {
			case EMBER -> "custom_burn_ember";
			case TWILIGHT -> "custom_burn_twilight";
			case FLAME_BONE -> "custom_burn_flame_bone";
		};
	}

	/**
	 * Returned by `inferSpec`; the tier, duration and attack id are passed straight into
	 * `applyBurn`.
	 */
	public record BurnSpec(BurnTier tier, int durationTicks, String attackId) {
	}
}
