/*
 * Runs the server side of the Sumika abilities: five cast actions, a toggled special mode, a timed
 * field zone and a charge-based awakening. All state lives in the owner's persistent NBT under
 * SumikaNbtKeys, so the execute methods, tickOwner and the damage hooks share it through that tag
 * rather than through fields. tickOwner advances awakening, then field, then special; shouldTick
 * reports whether any of those three flags is set. The field is re-published each tick to
 * InteractionEngine under one publisher key and removed through clearFieldState. Changes to the
 * special and awakening flags are pushed to clients with UpdateSumikaVisualPacket.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SumikaRuntime {

	/**
	 * Publisher key for the field's runtime object. Publishing, per-tick clearing and
	 * clearFieldState all use it, so a replace or clear always hits the same set.
	 */
	public static final String FIELD_INTERACTION_PUBLISHER_KEY = "sumika_field_zone";
	/**
	 * Intent id given to the published field; removeFieldByIntentId and redirectFieldByIntentId
	 * act only when handed exactly this id.
	 */
	public static final String FIELD_INTENT_ID = "sumika_field";

	private SumikaRuntime() {}

	// =========================================================
	// Public execute API
	// =========================================================

	public static boolean executePrimary(ServerPlayer owner) {
		// The lane intent is published before the target lookup, so it goes out even when no
		// target is found and the method returns false. The Math.max calls evaluate to 1.3 and
		// 8.0.
		InteractionEngine.publishCustomIntent(owner, "sumika_primary_puncture", InteractionProfileId.SORCERY_IMPACT,
				InteractionIntentShape.lane(Math.max(1.1D, 1.3D), Math.max(2.8D, 8.0D)), 1.2f, 1.05f, 0.50f,
				0.05f, 0.15f, 0.30f, 1.20f, 1.00f, 0.85f, 1, 0.82f, InteractionSceneType.DRAG_CORRIDOR,
				EnumSet.of(InteractionVerb.PIERCE, InteractionVerb.CARRY, InteractionVerb.REDIRECTABLE), 6);
		// Looks 8 blocks ahead with a 1.3 search box and skips allies of the owner.
		LivingEntity target = resolveLookTarget(owner, 8.0D, 1.30D, true);
		if (target == null)
			return false;

		Vec3 look = normalizeLook(owner);
		// During awakening the base 9.5 becomes 9.5 × 1.55 = 14.725 before DamageHelper.calculate
		// scales it.
		float damage = DamageHelper.calculate(owner, 9.5f * primaryDamageMultiplier(owner));
		// This attack id is what onConfirmedDamageDealt checks to add blindness while awakening is
		// active.
		AttackData.dealDamage(owner, target, damage, "sumika_primary_puncture", null);
		// Lunges along the horizontal look direction with a fixed 0.18 upward push, whatever the
		// pitch.
		ActorMovementRuntime.setVelocity(owner, look.x * 0.95D, 0.18D, look.z * 0.95D);
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, true, true));
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, true, true));

		ServerLevel level = owner.serverLevel();
		// Effects are centred at 55% of the target's height.
		Vec3 at = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
		level.sendParticles(ParticleTypes.SCULK_SOUL, at.x, at.y, at.z, 10, 0.20D, 0.30D, 0.20D, 0.01D);
		level.sendParticles(ParticleTypes.DRAGON_BREATH, at.x, at.y, at.z, 8, 0.15D, 0.15D, 0.15D, 0.01D);
		level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.80f, 1.30f);
		return true;
	}

	/**
	 * Any earlier field is overwritten. The radius is stored once here (4.2, or 5.2 during
	 * awakening), so an awakening that starts later does not grow this field. The zone is first
	 * published on the next tickField.
	 */
	public static boolean executeSecondary(ServerPlayer owner) {
		Vec3 look = normalizeLook(owner);
		// The field sits 3 blocks ahead of the eyes. Its stored centre is lowered 0.6 below the
		// point used for the particles.
		Vec3 center = owner.getEyePosition().add(look.scale(3.0D));
		CompoundTag nbt = owner.getPersistentData();
		nbt.putBoolean(SumikaNbtKeys.FIELD_ACTIVE, true);
		// The field lasts 140 ticks from the cast.
		nbt.putLong(SumikaNbtKeys.FIELD_END_TICK, owner.level().getGameTime() + 140L);
		nbt.putDouble(SumikaNbtKeys.FIELD_CENTER_X, center.x);
		nbt.putDouble(SumikaNbtKeys.FIELD_CENTER_Y, center.y - 0.6D);
		nbt.putDouble(SumikaNbtKeys.FIELD_CENTER_Z, center.z);
		nbt.putDouble(SumikaNbtKeys.FIELD_RADIUS, currentFieldRadius(owner));

		ServerLevel level = owner.serverLevel();
		// The particle spread scales with radius, e.g. 4.2 × 0.20 = 0.84 horizontally.
		level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x, center.y, center.z, 24, currentFieldRadius(owner) * 0.20D, 0.60D, currentFieldRadius(owner) * 0.20D, 0.02D);
		level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y, center.z, 18, currentFieldRadius(owner) * 0.15D, 0.30D, currentFieldRadius(owner) * 0.15D, 0.01D);
		level.playSound(null, BlockPos.containing(center), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.70f, 0.70f);
		return true;
	}

	public static boolean executeUtility(ServerPlayer owner) {
		Vec3 look = normalizeLook(owner);
		// Vertical speed never drops below 0.18. Looking straight down gives -0.45 + 0.18 = -0.27,
		// which is clamped up to 0.18.
		ActorMovementRuntime.setVelocity(owner, look.x * 1.45D, Math.max(0.18D, look.y * 0.45D + 0.18D), look.z * 1.45D);
		// Clearing fallDistance stops fall already built up from being applied when the dash
		// lands.
		owner.fallDistance = 0F;
		// The speed amplifier is 1 during awakening and 0 otherwise; the invisibility lasts only
		// 10 ticks.
		owner.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30, isAwakeningActive(owner) ? 1 : 0, false, false, true));
		owner.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 10, 0, false, false, true));

		ServerLevel level = owner.serverLevel();
		Vec3 at = owner.position().add(0.0D, 1.0D, 0.0D);
		level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 10, 0.20D, 0.20D, 0.20D, 0.02D);
		level.sendParticles(ParticleTypes.DRAGON_BREATH, at.x, at.y, at.z, 8, 0.15D, 0.15D, 0.15D, 0.01D);
		level.playSound(null, owner.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.40f, 1.35f);
		return true;
	}

	public static boolean executeSupportive1(ServerPlayer owner) {
		// Heals 8 during awakening or 5 otherwise.
		owner.heal(isAwakeningActive(owner) ? 8.0F : 5.0F);
		owner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, isAwakeningActive(owner) ? 2 : 1, false, true, true));
		// Runs after regeneration is added; regeneration is not in the cleanse list, so it stays.
		cleanseNegativeEffects(owner);
		// Grants 8 progress, which addAwakeningProgress ignores while awakening is active.
		addAwakeningProgress(owner, 8.0F);

		ServerLevel level = owner.serverLevel();
		Vec3 at = owner.position().add(0.0D, 1.0D, 0.0D);
		level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.x, at.y, at.z, 12, 0.40D, 0.50D, 0.40D, 0.03D);
		level.playSound(null, owner.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.65f, 1.25f);
		return true;
	}

	public static boolean executeSupportive2(ServerPlayer owner) {
		// hostileOnly is false, so allies can be picked. If nothing is within 10 blocks, the heal
		// falls back to the caster.
		LivingEntity target = resolveLookTarget(owner, 10.0D, 1.40D, false);
		if (target == null)
			target = owner;

		target.heal(isAwakeningActive(owner) ? 9.0F : 6.0F);
		target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, false, true, true));
		cleanseNegativeEffects(target);
		// Progress is always credited to the caster, even when another entity was healed.
		addAwakeningProgress(owner, 6.0F);

		ServerLevel level = owner.serverLevel();
		Vec3 at = target.position().add(0.0D, target.getBbHeight() * 0.60D, 0.0D);
		level.sendParticles(ParticleTypes.HEART, at.x, at.y, at.z, 8, 0.25D, 0.25D, 0.25D, 0.02D);
		level.playSound(null, target.blockPosition(), SoundEvents.ALLAY_ITEM_GIVEN, SoundSource.PLAYERS, 0.70f, 1.25f);
		return true;
	}

	public static void setSpecialActive(ServerPlayer owner, boolean active) {
		CompoundTag nbt = owner.getPersistentData();
		nbt.putBoolean(SumikaNbtKeys.SPECIAL_ACTIVE, active);
		// Resetting the drain timer here makes the first SE drain land 20 ticks after turning on,
		// not on the next tick.
		nbt.putLong(SumikaNbtKeys.SPECIAL_LAST_DRAIN_TICK, owner.level().getGameTime());
		// Runs after the flag is written, because the one-argument syncVisualState reads the flags
		// back from NBT.
		syncVisualState(owner);

		if (active) {
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.65f, 1.15f);
		} else {
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.55f, 0.90f);
		}
	}

	public static boolean isSpecialActive(@Nullable LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(SumikaNbtKeys.SPECIAL_ACTIVE);
	}

	public static boolean shouldTick(ServerPlayer owner) {
		CompoundTag nbt = owner.getPersistentData();
		// True if any of the three timed states is flagged; with none set, tickOwner would change
		// nothing except clearing the field publication.
		return nbt.getBoolean(SumikaNbtKeys.FIELD_ACTIVE) || nbt.getBoolean(SumikaNbtKeys.SPECIAL_ACTIVE) || nbt.getBoolean(SumikaNbtKeys.AWAKENING_ACTIVE);
	}

	public static void tickOwner(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		// Awakening runs first, so an expiry on this tick already lowers the field's amplifiers in
		// the same tick.
		tickAwakening(owner, now, nbt);
		tickField(owner, now, nbt);
		tickSpecial(owner, now, nbt);
	}

	public static void onConfirmedDamageDealt(ServerPlayer owner, LivingEntity target, float damage, @Nullable String attackId) {
		// Zero or negative hits grant nothing.
		if (damage <= 0.0F)
			return;

		// Each damage point gives 1.8 progress, so a 10-damage hit adds 18.
		addAwakeningProgress(owner, damage * 1.8F);
		if (isSpecialActive(owner) || isAwakeningActive(owner)) {
			// Lifesteal is 8% of damage capped at 2.5: 10 damage heals 0.8, while 40 damage would
			// give 3.2 and is capped to 2.5.
			owner.heal(Math.min(2.5F, damage * 0.08F));
		}

		// Blindness is added only for the primary puncture while awakening is active.
		if ("sumika_primary_puncture".equals(attackId) && isAwakeningActive(owner)) {
			target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 24, 0, false, true, true));
		}
	}

	/**
	 * Returns true when Sumika should fully block/cancel the incoming sorcery-fueled damage.
	 * Returns false when the damage should only be reduced by the provided multiplier.
	 */
	public static boolean mitigateIncomingSorceryDamage(Player player, DamageSource source, float incomingDamage) {
		// The multiplier mirrors sorceryDamageMultiplier and is 0 only during awakening, so true
		// means awakening plus sorcery damage. This method does not check whether special is
		// active; applyAntiSorceryInterception does that.
		if (incomingDamage <= 0.0F)
			return false;
		if (!isSorceryDamageSource(source))
			return false;

		float multiplier = isAwakeningActive(player) ? 0.0f : 0.20f;
		if (multiplier <= 0.0F)
			return true;
		return false;
	}

	public static void applyAntiSorceryInterception(Player player, LivingDamageEvent.Pre event) {
		// Both null checks come first because the event and player may come straight from an event
		// handler.
		if (player == null || event == null)
			return;
		// Protection applies only while special or awakening is active.
		if (!isSpecialActive(player) && !isAwakeningActive(player))
			return;

		// During awakening, sorcery damage is zeroed outright.
		if (mitigateIncomingSorceryDamage(player, event.getSource(), event.getNewDamage())) {
			event.setNewDamage(0.0F);
			return;
		}

		// With only special active the multiplier is 0.20, so 10 incoming sorcery damage becomes
		// 2.
		if (isSorceryDamageSource(event.getSource()) && sorceryDamageMultiplier(player) < 1.0F) {
			float reduced = event.getNewDamage() * sorceryDamageMultiplier(player);
			if (reduced < event.getNewDamage()) {
				event.setNewDamage(reduced);
			}
		}
	}

	public static float sorceryDamageMultiplier(Player player) {
		// Returns 0.20 even when special is off. The caller gates on the active states.
		return isAwakeningActive(player) ? 0.0f : 0.20f;
	}

	public static boolean isSorceryDamageSource(@Nullable DamageSource source) {
		// Classification depends only on the attack id AttackData recorded on the source.
		return source != null && isSorceryAttackId(AttackData.getAttackId(source));
	}

	public static boolean toggleAwakening(ServerPlayer owner) {
		// Only activates awakening, never ends it. It is blocked by the awakenings game rule.
		if (!owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED))
			return false;

		// Needs a full 100 progress; the 0.001 slack absorbs float error, so 99.9995 passes. While
		// awakening runs, progress stays at the 0 written below because addAwakeningProgress skips
		// active owners, so a second call returns false.
		if (getAwakeningProgress(owner) + 0.001f < 100.0f)
			return false;

		CompoundTag nbt = owner.getPersistentData();
		nbt.putFloat(SumikaNbtKeys.AWAKENING_PROGRESS, 0.0f);
		nbt.putBoolean(SumikaNbtKeys.AWAKENING_ACTIVE, true);
		// Awakening lasts 360 ticks. The speed effect below matches that; the resistance lasts
		// only 80.
		nbt.putLong(SumikaNbtKeys.AWAKENING_END_TICK, owner.level().getGameTime() + 360L);
		syncVisualState(owner);
		owner.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 360, 1, false, false, true));
		owner.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 80, 1, false, false, true));
		owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.85f, 1.40f);
		owner.sendSystemMessage(Component.translatable("message.kagurabachi_craft.sumika.awakening.activated"));
		return true;
	}

	public static boolean isAwakeningActive(@Nullable LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(SumikaNbtKeys.AWAKENING_ACTIVE);
	}

	public static float getAwakeningProgress(@Nullable LivingEntity entity) {
		if (entity == null)
			return 0.0f;
		// The stored value is clamped on read, so out-of-range NBT still reports within 0 to 100.
		return Mth.clamp(entity.getPersistentData().getFloat(SumikaNbtKeys.AWAKENING_PROGRESS), 0.0f, 100.0f);
	}

	public static void setAwakeningProgress(ServerPlayer owner, float value) {
		// Also ends any running awakening and drops its end tick without sending the expiry
		// message.
		owner.getPersistentData().putFloat(SumikaNbtKeys.AWAKENING_PROGRESS, Mth.clamp(value, 0.0f, 100.0f));
		owner.getPersistentData().putBoolean(SumikaNbtKeys.AWAKENING_ACTIVE, false);
		owner.getPersistentData().remove(SumikaNbtKeys.AWAKENING_END_TICK);
		syncVisualState(owner);
	}

	public static void addAwakeningProgress(ServerPlayer owner, float amount) {
		// No gain during awakening or from non-positive amounts.
		if (amount <= 0.0F || isAwakeningActive(owner))
			return;
		CompoundTag nbt = owner.getPersistentData();
		// Adds to the raw stored value and caps at 100; e.g. 95 + 18 stores 100.
		float next = Math.min(100.0f, nbt.getFloat(SumikaNbtKeys.AWAKENING_PROGRESS) + amount);
		nbt.putFloat(SumikaNbtKeys.AWAKENING_PROGRESS, next);
	}

	public static void cleanup(ServerPlayer owner) {
		// Clients are told both states are off before the flags are removed. Awakening progress is
		// left in place.
		syncVisualState(owner, false, false);
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(SumikaNbtKeys.SPECIAL_ACTIVE);
		nbt.remove(SumikaNbtKeys.SPECIAL_LAST_DRAIN_TICK);
		clearFieldState(owner, nbt);
		nbt.remove(SumikaNbtKeys.AWAKENING_ACTIVE);
		nbt.remove(SumikaNbtKeys.AWAKENING_END_TICK);
	}

	public static void removeFieldByIntentId(LivingEntity owner, String intentId) {
		// Non-player owners and any id other than FIELD_INTENT_ID are ignored.
		if (!(owner instanceof Player player))
			return;
		if (intentId == null || intentId.isBlank() || !FIELD_INTENT_ID.equals(intentId))
			return;
		clearFieldState(player);
	}

	/**
	 * Slides an active field sideways relative to the scene direction (or the player's look), then
	 * republishes it right away at the new centre.
	 */
	public static void redirectFieldByIntentId(LivingEntity owner, String intentId, @Nullable InteractionSceneSpec sceneSpec, int sign, double strength) {
		if (!(owner instanceof Player player))
			return;
		if (intentId == null || intentId.isBlank() || !FIELD_INTENT_ID.equals(intentId))
			return;
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.getBoolean(SumikaNbtKeys.FIELD_ACTIVE))
			return;

		Vec3 center = new Vec3(
				nbt.getDouble(SumikaNbtKeys.FIELD_CENTER_X),
				nbt.getDouble(SumikaNbtKeys.FIELD_CENTER_Y),
				nbt.getDouble(SumikaNbtKeys.FIELD_CENTER_Z));

		// A zero-length direction falls back to +Z.
		Vec3 baseDirection = sceneSpec != null ? sceneSpec.direction() : player.getLookAngle();
		if (baseDirection.lengthSqr() <= 1.0E-6D)
			baseDirection = new Vec3(0.0D, 0.0D, 1.0D);
		else
			baseDirection = baseDirection.normalize();
		// Drops the vertical part. Looking straight up or down leaves nothing, so +Z is used
		// again.
		Vec3 horizontal = new Vec3(baseDirection.x, 0.0D, baseDirection.z);
		if (horizontal.lengthSqr() <= 1.0E-6D)
			horizontal = new Vec3(0.0D, 0.0D, 1.0D);
		else
			horizontal = horizontal.normalize();
		// Rotates the horizontal direction 90° in the XZ plane. sign chooses the side; a sign of 0
		// gives no shift. Y is 0, so the field's height never changes.
		Vec3 side = new Vec3(-horizontal.z, 0.0D, horizontal.x).normalize().scale(sign);

		// Reads radius with a floor of 1.5, which covers a missing radius entry that reads as 0.
		double radius = Math.max(1.5D, nbt.getDouble(SumikaNbtKeys.FIELD_RADIUS));
		// Shift distance is max(1.2, radius × 0.30) × max(0.35, strength). With radius 4.2 and
		// strength 1 that is 1.26; with strength 0.1 it is 1.26 × 0.35 = 0.441.
		Vec3 shiftedCenter = center.add(side.scale(Math.max(1.2D, radius * 0.30D) * Math.max(0.35D, strength)));
		nbt.putDouble(SumikaNbtKeys.FIELD_CENTER_X, shiftedCenter.x);
		nbt.putDouble(SumikaNbtKeys.FIELD_CENTER_Y, shiftedCenter.y);
		nbt.putDouble(SumikaNbtKeys.FIELD_CENTER_Z, shiftedCenter.z);
		publishFieldInteractionObject(player, shiftedCenter, radius, player.level().getGameTime());
	}

	// =========================================================
	// Ticking / helpers
	// =========================================================

	private static void tickField(ServerPlayer owner, long now, CompoundTag nbt) {
		// When no field is active, any publication under the key is cleared every tick, so a
		// leftover object cannot linger.
		if (!nbt.getBoolean(SumikaNbtKeys.FIELD_ACTIVE)) {
			InteractionEngine.clearPublishedRuntimeObjects(owner, FIELD_INTERACTION_PUBLISHER_KEY);
			return;
		}
		// At or past the end tick, the field's NBT and publication are removed together.
		if (now >= nbt.getLong(SumikaNbtKeys.FIELD_END_TICK)) {
			clearFieldState(owner, nbt);
			return;
		}

		ServerLevel level = owner.serverLevel();
		Vec3 center = new Vec3(
				nbt.getDouble(SumikaNbtKeys.FIELD_CENTER_X),
				nbt.getDouble(SumikaNbtKeys.FIELD_CENTER_Y),
				nbt.getDouble(SumikaNbtKeys.FIELD_CENTER_Z));
		double radius = nbt.getDouble(SumikaNbtKeys.FIELD_RADIUS);
		// The search area is a cube of half-width radius, so its corners reach farther than radius
		// from the centre.
		AABB area = new AABB(center, center).inflate(radius);
		int slownessAmp = isAwakeningActive(owner) ? 2 : 1;
		int weaknessAmp = isAwakeningActive(owner) ? 1 : 0;
		// Re-published every tick with a validity window from now-1 to now+4, replacing the
		// previous object.
		publishFieldInteractionObject(owner, center, radius, now);

		// The owner gets speed each tick regardless of where they stand relative to the field.
		owner.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 25, isAwakeningActive(owner) ? 1 : 0, false, false, true));
		// The owner, the owner's allies and dead entities are excluded.
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
				candidate -> candidate.isAlive() && candidate != owner && !owner.isAlliedTo(candidate))) {
			// These 30-tick effects are refreshed every tick, so they last about 1.5 seconds after
			// a target leaves.
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, slownessAmp, false, true, true));
			target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, weaknessAmp, false, true, true));
			if (isAwakeningActive(owner)) {
				target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 30, 0, false, false, true));
			}
		}

		// now & 3 is zero on every fourth tick, limiting particles to that rate.
		if ((now & 3L) == 0L) {
			level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x, center.y + 0.2D, center.z, 5,
					radius * 0.35D, 0.20D, radius * 0.35D, 0.01D);
			level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y + 0.1D, center.z, 4,
					radius * 0.25D, 0.15D, radius * 0.25D, 0.01D);
		}
	}

	private static void tickSpecial(ServerPlayer owner, long now, CompoundTag nbt) {
		// Drains every 20 ticks. The timer advances before the creative check, so creative players
		// keep the cadence but pay nothing.
		if (!nbt.getBoolean(SumikaNbtKeys.SPECIAL_ACTIVE))
			return;
		long lastDrain = nbt.getLong(SumikaNbtKeys.SPECIAL_LAST_DRAIN_TICK);
		if (now - lastDrain < 20L)
			return;
		nbt.putLong(SumikaNbtKeys.SPECIAL_LAST_DRAIN_TICK, now);

		if (owner.isCreative())
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = owner.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Below 24 SE the mode shuts itself off through setSpecialActive, which also syncs visuals
		// and plays the off sound.
		if (vars.currentSE < 24D) {
			setSpecialActive(owner, false);
			owner.sendSystemMessage(Component.translatable("message.kagurabachi_craft.sumika.special.deactivated_low_se"));
			return;
		}
		vars.currentSE -= 24D;
		vars.syncPlayerVariables(owner);
		// The cleanse happens only on ticks where SE was actually paid.
		cleanseNegativeEffects(owner);
	}

	private static void tickAwakening(ServerPlayer owner, long now, CompoundTag nbt) {
		// On expiry, only the flags are removed and visuals synced; progress was already zeroed on
		// activation.
		if (!nbt.getBoolean(SumikaNbtKeys.AWAKENING_ACTIVE))
			return;
		if (now >= nbt.getLong(SumikaNbtKeys.AWAKENING_END_TICK)) {
			nbt.remove(SumikaNbtKeys.AWAKENING_ACTIVE);
			nbt.remove(SumikaNbtKeys.AWAKENING_END_TICK);
			syncVisualState(owner);
			owner.sendSystemMessage(Component.translatable("message.kagurabachi_craft.sumika.awakening.expired"));
			return;
		}

		// These 25-tick effects are refreshed every tick while awakening lasts.
		owner.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 25, 1, false, false, true));
		owner.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 25, 0, false, false, true));
		// 19 is binary 10011, so this holds when now mod 32 is 0, 4, 8 or 12: 1 health on four
		// ticks of every 32.
		if ((now & 19L) == 0L) {
			owner.heal(1.0F);
		}
	}

	private static double currentFieldRadius(ServerPlayer owner) {
		// Used only at cast time; tickField reads the stored radius instead.
		return isAwakeningActive(owner) ? 5.2D : 4.2D;
	}

	private static float primaryDamageMultiplier(ServerPlayer owner) {
		return isAwakeningActive(owner) ? 1.55f : 1.0f;
	}

	private static void cleanseNegativeEffects(LivingEntity entity) {
		// Only these six effects are removed; any other harmful effect stays.
		entity.removeEffect(MobEffects.POISON);
		entity.removeEffect(MobEffects.WITHER);
		entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		entity.removeEffect(MobEffects.WEAKNESS);
		entity.removeEffect(MobEffects.BLINDNESS);
		entity.removeEffect(MobEffects.DARKNESS);
	}

	private static boolean isSorceryAttackId(@Nullable String attackId) {
		// Null or blank ids never count as sorcery.
		if (attackId == null || attackId.isBlank())
			return false;
		String normalized = attackId.toLowerCase(Locale.ROOT);
		for (ISorcery sorcery : SorceryRegistry.getAll()) {
			String sorceryId = sorcery.getId().toLowerCase(Locale.ROOT);
			// Case-insensitive match of a registered id followed by an underscore. For an id abc,
			// "abc_slash" and "x_abc_y" match, but "abc" and "x_abc" do not.
			if (normalized.startsWith(sorceryId + "_") || normalized.contains("_" + sorceryId + "_")) {
				return true;
			}
		}
		return false;
	}

	private static void publishFieldInteractionObject(Player owner, Vec3 center, double radius, long now) {
		// Skipped on the client and for a null owner.
		if (owner == null || owner.level().isClientSide())
			return;

		// Replaces the whole set under the key with this one object. Shape sizes are radius × 0.72
		// and radius × 0.90 with floors 1.6 and 2.2, e.g. 3.024 and 3.78 for radius 4.2. The
		// second strength value is 1.35 during awakening, otherwise 1.15.
		InteractionEngine.replacePublishedRuntimeObjects(owner, FIELD_INTERACTION_PUBLISHER_KEY, List.of(
				InteractionEngine.buildRuntimeObjectIntent(
						FIELD_INTERACTION_PUBLISHER_KEY,
						FIELD_INTENT_ID,
						"sumika_secondary_field",
						InteractionProfileId.FIELD_TRAP,
						CombatStyleDetector.detectStyle(owner),
						InteractionIntentShape.field(Math.max(1.6D, radius * 0.72D), Math.max(2.2D, radius * 0.90D)),
						0.95f, isAwakeningActive(owner) ? 1.35f : 1.15f, 0.55f, 0.0f, 0.45f, 0.35f, 0.20f, 0.80f, 0.25f,
						1, 0.72f, InteractionSceneType.PIN_IMPACT,
						Set.of(InteractionVerb.FIELD, InteractionVerb.BIND, InteractionVerb.ANCHOR, InteractionVerb.REDIRECTABLE),
						center, Vec3.ZERO, now - 1L, now + 4L)));
	}

	private static void clearFieldState(Player owner) {
		if (owner == null)
			return;
		// Null-safe entry that reads the tag from the player itself.
		clearFieldState(owner, owner.getPersistentData());
	}

	private static void clearFieldState(Player owner, CompoundTag nbt) {
		if (owner != null) {
			// The published object is cleared before the NBT, and each is null-checked on its own,
			// so either half can run without the other.
			InteractionEngine.clearPublishedRuntimeObjects(owner, FIELD_INTERACTION_PUBLISHER_KEY);
		}
		if (nbt == null)
			return;
		nbt.remove(SumikaNbtKeys.FIELD_ACTIVE);
		nbt.remove(SumikaNbtKeys.FIELD_END_TICK);
		nbt.remove(SumikaNbtKeys.FIELD_CENTER_X);
		nbt.remove(SumikaNbtKeys.FIELD_CENTER_Y);
		nbt.remove(SumikaNbtKeys.FIELD_CENTER_Z);
		nbt.remove(SumikaNbtKeys.FIELD_RADIUS);
	}

	private static void syncVisualState(ServerPlayer owner) {
		// Sends whatever the flags currently say in NBT, so it must run after they are written.
		syncVisualState(owner, isSpecialActive(owner), isAwakeningActive(owner));
	}

	private static void syncVisualState(ServerPlayer owner, boolean specialActive, boolean awakeningActive) {
		if (owner == null || owner.serverLevel() == null) {
			return;
		}
		UpdateSumikaVisualPacket packet = new UpdateSumikaVisualPacket(owner.getUUID(), specialActive, awakeningActive);
		// Sent to the owner directly as well as to the tracking players, since the tracking send
		// covers the others watching the owner.
		PacketDistributor.sendToPlayer(owner, packet);
		PacketDistributor.sendToPlayersTrackingEntity(owner, packet);
	}

	/**
	 * Steps from 1 block to range in 0.5 steps (15 samples for range 8), searching a box of the
	 * given radius at each point. The first step that finds a live candidate returns the one whose
	 * feet are nearest the eyes, so a nearer step always wins. getEntities excludes the owner, and
	 * hostileOnly also skips allies.
	 */
	@Nullable
	private static LivingEntity resolveLookTarget(ServerPlayer owner, double range, double radius, boolean hostileOnly) {
		Vec3 look = normalizeLook(owner);
		Vec3 start = owner.getEyePosition();
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;

		for (double i = 1.0D; i <= range; i += 0.5D) {
			Vec3 head = start.add(look.scale(i));
			AABB box = new AABB(head, head).inflate(radius);
			for (Entity entity : owner.level().getEntities(owner, box,
					candidate -> candidate instanceof LivingEntity living && living.isAlive())) {
				LivingEntity living = (LivingEntity) entity;
				if (hostileOnly && owner.isAlliedTo(living))
					continue;
				double distance = start.distanceToSqr(living.position());
				if (distance < bestDist) {
					bestDist = distance;
					best = living;
				}
			}
			if (best != null)
				return best;
		}
		return null;
	}

	private static Vec3 normalizeLook(LivingEntity entity) {
		Vec3 look = entity.getLookAngle();
		// A near-zero look vector falls back to +Z so callers never scale a zero vector.
		return look.lengthSqr() <= 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();
	}
}
