/*
 * Runs a charged lightning dash on the server, keeping all of its state in the player's persistent
 * NBT. A press records the charge start tick, each charge tick shows growing particles and fires
 * the release once ten ticks have passed, and the release turns the charge into a dash speed and
 * direction, then stores them. While the active flag is set, handleDashTick is expected to run
 * every tick: it steers, grabs and tethers a target, and breaks through blocks up to four times.
 * It ends after sixteen ticks, or on a collision, through finalizeImpactAndStop, which deals
 * damage once and hands off to stopDash to clear the state. cleanupIfInvalid stops a dash if the
 * player dies, leaves combat mode or no longer has this sorcery selected.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightningMenaceSecondaryProcedure {
	private static final String ID = "LightningMenace";
	/**
	 * Each dash key is public so other code can read the state. stopDash removes all eleven of
	 * them together, so a new key must also be added to its removal list or it will outlive the
	 * dash.
	 */
	public static final String DASH_ACTIVE_KEY = SorceryNbtKeys.state(ID, "secondary_dash_active");
	public static final String DASH_START_TICK_KEY = SorceryNbtKeys.state(ID, "secondary_dash_start_tick");
	public static final String DASH_DIRECTION_X_KEY = SorceryNbtKeys.state(ID, "secondary_dash_direction_x");
	public static final String DASH_DIRECTION_Y_KEY = SorceryNbtKeys.state(ID, "secondary_dash_direction_y");
	public static final String DASH_DIRECTION_Z_KEY = SorceryNbtKeys.state(ID, "secondary_dash_direction_z");
	public static final String DASH_SPEED_KEY = SorceryNbtKeys.state(ID, "secondary_dash_speed");
	public static final String CHARGE_PROGRESS_KEY = SorceryNbtKeys.state(ID, "secondary_charge_progress");
	public static final String DASH_TARGET_ID_KEY = SorceryNbtKeys.state(ID, "secondary_dash_target_id");
	public static final String DASH_SCENE_SEGMENTS_KEY = SorceryNbtKeys.state(ID, "secondary_dash_scene_segments");
	public static final String DASH_IMPACT_DONE_KEY = SorceryNbtKeys.state(ID, "secondary_dash_impact_done");
	public static final String DASH_STEER_TURN_KEY = SorceryNbtKeys.state(ID, "secondary_dash_steer_turn");
	/**
	 * No code here writes this key. cleanupLegacyRuntime only deletes it whenever cleanup or
	 * stopDash runs.
	 */
	private static final String LEGACY_GRABBED_ENTITIES_KEY = SorceryNbtKeys.state(ID, "secondary_grabbed_entities");

	private ExecuteLightningMenaceSecondaryProcedure() {
	}

	/**
	 * Each call handles a single phase, PRESS, TICK or RELEASE, and ignores any other. All work is
	 * server-side.
	 */
	public static void execute(Player player, Ability.ActivationPhase phase, LightningMenaceSorcery sorcery) {
		if (player == null || player.level().isClientSide())
			return;
		CompoundTag nbt = player.getPersistentData();
		if (phase == Ability.ActivationPhase.PRESS) {
			nbt.putLong(sorcery.getChargeStartTickKey(net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY), player.level().getGameTime());
			CombatSoundRouter.playElectricCharge(player.level(), player.blockPosition(), 0.35f, 1.05f, net.minecraft.sounds.SoundSource.PLAYERS);
			return;
		}
		if (phase == Ability.ActivationPhase.TICK) {
			long chargeStartTick = nbt.getLong(sorcery.getChargeStartTickKey(net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY));
			// A missing start key reads as 0, which makes the duration the whole game time and so
			// a full charge. Math.max keeps the result from going negative when the stored tick
			// lies ahead of now.
			long chargeDuration = Math.max(0, player.level().getGameTime() - chargeStartTick);
			if (player.level() instanceof ServerLevel serverLevel) {
				// Progress reaches 1 at ten ticks. At 5 ticks it is 0.5, giving 4 + 5 = 9
				// particles with a horizontal spread of 0.525.
				float chargeProgress = Mth.clamp(chargeDuration / 10.0f, 0.0f, 1.0f);
				serverLevel.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), (int) (4 + chargeProgress * 10), 0.35 + chargeProgress * 0.35, 0.3, 0.35 + chargeProgress * 0.35, 0.02);
				// The charge sound repeats on every eighth tick of charging rather than every
				// tick.
				if (chargeDuration % 8 == 0)
					CombatSoundRouter.playElectricCharge(serverLevel, player.blockPosition(), 0.3f, 1.0f + chargeProgress * 0.2f, net.minecraft.sounds.SoundSource.PLAYERS);
			}
			// A full charge fires the dash automatically
			if (chargeDuration >= 10L)
				sorcery.triggerAbility(player, net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE);
			return;
		}
		if (phase != Ability.ActivationPhase.RELEASE)
			return;
		// A release during a running dash sets the skip-cooldown flag and starts nothing. This
		// keeps a second press from restarting or re-cooling the dash.
		if (nbt.getBoolean(DASH_ACTIVE_KEY)) {
			nbt.putBoolean(sorcery.getChargeSkipCooldownKey(net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY), true);
			return;
		}
		long chargeStartTick = nbt.getLong(sorcery.getChargeStartTickKey(net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY));
		long chargeDuration = Math.max(0, player.level().getGameTime() - chargeStartTick);
		// A release after fewer than two ticks counts as a tap. It is cancelled without a
		// cooldown.
		if (chargeDuration < 2L) {
			nbt.putBoolean(sorcery.getChargeSkipCooldownKey(net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY), true);
			return;
		}
		Ability secondaryAbility = sorcery.getAbility(net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY).orElse(null);
		if (secondaryAbility == null) {
			nbt.putBoolean(sorcery.getChargeSkipCooldownKey(net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY), true);
			return;
		}
		// The cooldown is applied only once every cancel case above has been passed.
		sorcery.setCooldown(player, secondaryAbility);
		float rawChargeProgress = Mth.clamp(chargeDuration / 10.0f, 0.0f, 1.0f);
		// The 1.2 exponent bends small charges lower. At the two-tick minimum, raw 0.2 becomes
		// about 0.145, giving a distance of about 15.2 and a speed near 0.95 per tick. A full
		// charge gives 49.4 blocks at 3.0875 per tick.
		float chargeProgress = Mth.clamp((float) Math.pow(rawChargeProgress, 1.2f), 0.0f, 1.0f);
		double dashDistance = 9.36 + 40.04 * chargeProgress;
		// The distance is spread over the sixteen ticks after which handleDashTick ends the dash.
		double dashSpeed = dashDistance / 16.0;
		Vec3 look = player.getLookAngle();
		// When the look vector is close to zero, the direction is rebuilt from pitch and yaw so
		// that normalize gets a usable vector.
		if (look.lengthSqr() <= 1.0e-6)
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		Vec3 direction = HeavyDashPathHelper.resolveOffensiveDashDirection(player, look.normalize());
		nbt.putBoolean(DASH_ACTIVE_KEY, true);
		nbt.putLong(DASH_START_TICK_KEY, player.level().getGameTime());
		nbt.putDouble(DASH_DIRECTION_X_KEY, direction.x);
		nbt.putDouble(DASH_DIRECTION_Y_KEY, direction.y);
		nbt.putDouble(DASH_DIRECTION_Z_KEY, direction.z);
		nbt.putDouble(DASH_SPEED_KEY, dashSpeed);
		nbt.putFloat(CHARGE_PROGRESS_KEY, chargeProgress);
		// -1 means no grabbed target, because resolveCarriedTarget treats any id of zero or less
		// as none.
		nbt.putInt(DASH_TARGET_ID_KEY, -1);
		nbt.putInt(DASH_SCENE_SEGMENTS_KEY, 0);
		nbt.putBoolean(DASH_IMPACT_DONE_KEY, false);
		nbt.putFloat(DASH_STEER_TURN_KEY, 0.0f);
		PlayerAnimationUtils.playAnimation(player, "dash", true);
		ActorMovementRuntime.setVelocity(player, HeavyDashPathHelper.resolveOffensiveDashVelocity(player, direction, dashSpeed));
		// Resetting fall distance here and on every dash tick stops height gained or lost during
		// the dash from counting toward a fall.
		player.fallDistance = 0.0f;
		CombatSoundRouter.playThunderImpact(player.level(), player.blockPosition(), 0.75f, 1.2f, net.minecraft.sounds.SoundSource.PLAYERS);
	}

	public static void handleDashTick(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.getBoolean(DASH_ACTIVE_KEY))
			return;
		long now = player.level().getGameTime();
		long startTick = nbt.getLong(DASH_START_TICK_KEY);
		long elapsed = now - startTick;
		// Once sixteen ticks have passed, the dash ends with a soft impact on whatever target is
		// still carried, if there is one.
		if (elapsed >= 16L) {
			finalizeImpactAndStop(player, resolveCarriedTarget(player), false);
			return;
		}
		Vec3 direction = new Vec3(nbt.getDouble(DASH_DIRECTION_X_KEY), nbt.getDouble(DASH_DIRECTION_Y_KEY), nbt.getDouble(DASH_DIRECTION_Z_KEY));
		// A stored direction of zero length cannot be normalized, so the dash stops with no impact
		// or damage.
		if (direction.lengthSqr() <= 1.0e-6) {
			stopDash(player);
			return;
		}
		direction = direction.normalize();
		direction = steerDashDirection(player, nbt, direction);
		double speed = nbt.getDouble(DASH_SPEED_KEY);
		Vec3 velocity = HeavyDashPathHelper.resolveOffensiveDashVelocity(player, direction, speed);
		ActorMovementRuntime.setVelocity(player, velocity);
		player.fallDistance = 0.0f;
		LivingEntity carried = resolveCarriedTarget(player);
		if (carried == null) {
			// With no carried target, the search covers this tick's movement segment, widened by
			// 6.2. The first hit is stored as the target for later ticks.
			carried = findDashCollisionTarget(player, player.position(), player.position().add(velocity), 6.2);
			if (carried != null)
				nbt.putInt(DASH_TARGET_ID_KEY, carried.getId());
		}
		if (carried != null && carried.isAlive()) {
			// The tether is renewed each tick to outlast the dash by three ticks, with a minimum
			// of four. At 5 elapsed ticks it lasts 14; at 15 elapsed it lasts 4.
			int remaining = (int) Math.max(4L, 16L - elapsed + 3L);
			ReactionRuntimeManager.startCarryTether(player, carried, remaining, ReactionRuntimeManager.CarryTetherStrength.STRONG_PLUS);
			boolean brokeCarriedPath = tryCarriedBreachSegment(player, carried, direction);
			// When the carried target hits a wall it could not break through, it is slammed
			// against that wall with a hard stop.
			if (!brokeCarriedPath && carried.horizontalCollision) {
				finalizeImpactAndStop(player, carried, true);
				return;
			}
		} else {
			// A dead or missing target clears the id, so the next tick searches for a new one.
			nbt.putInt(DASH_TARGET_ID_KEY, -1);
		}
		// The probe runs 1.9 blocks ahead from the eyes, so walls are seen before the body reaches
		// them.
		BlockHitResult blockHit = player.level().clip(new net.minecraft.world.level.ClipContext(player.getEyePosition(), player.getEyePosition().add(direction.scale(1.9)), net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
		if (blockHit.getType() == HitResult.Type.BLOCK || player.horizontalCollision) {
			// A horizontal collision with no ray hit uses a point 0.75 ahead of the feet as the
			// impact point.
			Vec3 impactPoint = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : player.position().add(direction.scale(0.75));
			// A failed breach means the wall holds or the four-segment limit is used up, so the
			// dash ends with a hard stop.
			if (!tryBreachSegment(player, impactPoint, direction)) {
				finalizeImpactAndStop(player, resolveCarriedTarget(player), true);
				return;
			}
			// After a breach, the player is moved 0.9 past the impact point and the velocity is
			// reapplied. Without this, the collision would repeat on the next tick.
			Vec3 pushAhead = impactPoint.add(direction.scale(0.9));
			player.teleportTo(pushAhead.x, pushAhead.y, pushAhead.z);
			ActorMovementRuntime.setVelocity(player, velocity);
		}
		if (player.level() instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), player.getX(), player.getY() + player.getBbHeight() * 0.45, player.getZ(), 10, 0.28, 0.2, 0.28, 0.02);
		}
	}

	/**
	 * Legacy cleanup runs before the active check, so it also happens for players who are not
	 * dashing.
	 */
	public static void cleanupIfInvalid(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		CompoundTag nbt = player.getPersistentData();
		cleanupLegacyRuntime(nbt);
		if (!nbt.getBoolean(DASH_ACTIVE_KEY))
			return;
		boolean inCombat = nbt.getBoolean("kbc_combat_mode");
		net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Quotes are stripped from the sorcery name before it is compared with ID.
		String selectedSorcery = vars.SorceryType == null ? "" : vars.SorceryType.replace("\"", "");
		boolean lightningSelected = ID.equals(selectedSorcery);
		if (!player.isAlive() || !inCombat || !lightningSelected)
			stopDash(player);
	}

	/**
	 * The impact-done flag makes damage apply at most once per dash. A repeat call only stops the
	 * dash.
	 */
	private static void finalizeImpactAndStop(Player player, @Nullable LivingEntity target, boolean hardStop) {
		if (player == null || player.level().isClientSide())
			return;
		CompoundTag nbt = player.getPersistentData();
		if (nbt.getBoolean(DASH_IMPACT_DONE_KEY)) {
			stopDash(player);
			return;
		}
		nbt.putBoolean(DASH_IMPACT_DONE_KEY, true);
		float chargeProgress = Mth.clamp(nbt.getFloat(CHARGE_PROGRESS_KEY), 0.0f, 1.0f);
		if (target == null) {
			Vec3 velocity = player.getDeltaMovement();
			Vec3 from = player.position().subtract(velocity.scale(0.35));
			Vec3 to = player.position().add(velocity.scale(0.65));
			// The fallback search looks from 0.35 of the velocity behind the player to 0.65 ahead,
			// with a slightly larger radius than the per-tick search.
			target = findDashCollisionTarget(player, from, to, 6.820000000000001);
		}
		if (target != null && target.isAlive() && !player.isAlliedTo(target)) {
			// Base damage runs from 6 with no charge to 14 at full charge, before DamageHelper
			// adjusts it. At full charge the impact force is 3.05.
			double scaledDamage = 6.0 + 8.0 * chargeProgress;
			float finalDamage = DamageHelper.calculate(player, scaledDamage);
			net.minecraft.nbt.CompoundTag params = new net.minecraft.nbt.CompoundTag();
			params.putDouble("stability_multiplier", 1.90d);
			net.mcreator.kagurabachicraft.util.AttackData.dealDamage(player, target, finalDamage, "lightning_menace_secondary_ram", params);
			float impactForce = 2.45f + chargeProgress * 0.6f;
			ReactionRuntimeManager.applyImpactCollision(target, impactForce, player);
		}
		if (player.level() instanceof ServerLevel level) {
			Vec3 pos = player.position().add(0.0, player.getBbHeight() * 0.4, 0.0);
			level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), pos.x, pos.y, pos.z, hardStop ? 24 : 12, 0.42, 0.32, 0.42, 0.04);
			if (hardStop)
				level.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y, pos.z, 12, 0.35, 0.15, 0.35, 0.02);
			CombatSoundRouter.playThunderImpact(level, net.minecraft.core.BlockPos.containing(pos), hardStop ? 0.9f : 0.75f, hardStop ? 0.85f : 1.2f, net.minecraft.sounds.SoundSource.PLAYERS);
		}
		stopDash(player);
	}

	/**
	 * The tether is released first because resolveCarriedTarget reads the target id that the
	 * removals below delete.
	 */
	private static void stopDash(Player player) {
		CompoundTag nbt = player.getPersistentData();
		LivingEntity carried = resolveCarriedTarget(player);
		if (carried != null)
			ReactionRuntimeManager.stopCarryTether(carried);
		nbt.remove(DASH_ACTIVE_KEY);
		nbt.remove(DASH_START_TICK_KEY);
		nbt.remove(DASH_DIRECTION_X_KEY);
		nbt.remove(DASH_DIRECTION_Y_KEY);
		nbt.remove(DASH_DIRECTION_Z_KEY);
		nbt.remove(DASH_SPEED_KEY);
		nbt.remove(CHARGE_PROGRESS_KEY);
		nbt.remove(DASH_TARGET_ID_KEY);
		nbt.remove(DASH_SCENE_SEGMENTS_KEY);
		nbt.remove(DASH_IMPACT_DONE_KEY);
		nbt.remove(DASH_STEER_TURN_KEY);
		cleanupLegacyRuntime(nbt);
		// Speed is kept at 22% and downward speed is capped at -0.1. For example, (3, -0.5, 0)
		// becomes (0.66, -0.1, 0).
		Vec3 slowed = player.getDeltaMovement().scale(0.22);
		ActorMovementRuntime.setVelocity(player, slowed.x, Math.max(-0.1, slowed.y), slowed.z);
	}

	@Nullable
	private static LivingEntity resolveCarriedTarget(Player player) {
		// A missing key reads as 0, so a cleared dash finds no target.
		int entityId = player.getPersistentData().getInt(DASH_TARGET_ID_KEY);
		if (entityId <= 0)
			return null;
		Entity entity = player.level().getEntity(entityId);
		if (entity instanceof LivingEntity living && living.isAlive())
			return living;
		return null;
	}

	@Nullable
	private static LivingEntity findDashCollisionTarget(Player player, Vec3 from, Vec3 to, double inflateRadius) {
		// This broad box only pre-filters candidates. The clip below decides which ones actually
		// lie along the segment.
		AABB collisionBox = new AABB(from, to).inflate(inflateRadius);
		LivingEntity nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (LivingEntity candidate : player.level().getEntitiesOfClass(LivingEntity.class, collisionBox, entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
			// A candidate counts only if the segment passes through its bounding box widened by
			// the same radius.
			if (candidate.getBoundingBox().inflate(inflateRadius).clip(from, to).isEmpty())
				continue;
			double proximitySqr = candidate.distanceToSqr(from.x, from.y, from.z);
			// Without a contact line, a candidate is still kept if it is within about 1.48 times
			// the radius of the segment start. For a radius of 6.2, that is about 9.2 blocks.
			if (!HeavyDashPathHelper.hasDashContactLine(player, candidate) && proximitySqr > inflateRadius * inflateRadius * 2.2)
				continue;
			// Among valid candidates, the one nearest the segment start wins.
			if (proximitySqr < nearestDistance) {
				nearestDistance = proximitySqr;
				nearest = candidate;
			}
		}
		return nearest;
	}

	/**
	 * Breaks blocks where the player hits a wall. It returns true only when at least one block
	 * broke, and each success uses up one of the four segments.
	 */
	private static boolean tryBreachSegment(Player player, Vec3 impactPoint, Vec3 direction) {
		if (!(player.level() instanceof ServerLevel level))
			return false;
		CompoundTag nbt = player.getPersistentData();
		int sceneSegments = nbt.getInt(DASH_SCENE_SEGMENTS_KEY);
		// This four-segment limit is shared with tryCarriedBreachSegment, so the player and
		// carried breaches together stop at four.
		if (sceneSegments >= 4)
			return false;
		// The breach point is moved 0.18 back toward the player from the impact point.
		DestructionExecutionResult result = HeavyDashPathHelper.applyOffensiveDashBreach(level, player, impactPoint.add(direction.scale(-0.18)), direction, 8.0, 3.4, 46);
		if (result.brokenCount() <= 0)
			return false;
		nbt.putInt(DASH_SCENE_SEGMENTS_KEY, sceneSegments + 1);
		level.sendParticles(ParticleTypes.CLOUD, impactPoint.x, impactPoint.y, impactPoint.z, 8, 0.3, 0.25, 0.3, 0.02);
		CombatSoundRouter.playThunderImpact(level, net.minecraft.core.BlockPos.containing(impactPoint), 0.7f, 1.35f, net.minecraft.sounds.SoundSource.PLAYERS);
		return true;
	}

	/**
	 * Tries to break a wall in front of the carried target. A false result means the target may be
	 * slammed against the wall instead.
	 */
	private static boolean tryCarriedBreachSegment(Player player, LivingEntity carried, Vec3 direction) {
		if (!(player.level() instanceof ServerLevel level))
			return false;
		CompoundTag nbt = player.getPersistentData();
		int sceneSegments = nbt.getInt(DASH_SCENE_SEGMENTS_KEY);
		if (sceneSegments >= 4)
			return false;
		Vec3 carriedCenter = carried.position().add(0.0, carried.getBbHeight() * 0.38, 0.0);
		// The ray starts at 38% of the target's height and runs 1.25 ahead. The target is passed
		// as the ray's entity, rather than the player.
		BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(carriedCenter, carriedCenter.add(direction.scale(1.25)), net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, carried));
		if (hit.getType() != HitResult.Type.BLOCK)
			return false;
		DestructionExecutionResult result = HeavyDashPathHelper.applyOffensiveDashBreach(level, player, hit.getLocation().add(direction.scale(-0.12)), direction, 7.0, 3.0, 40);
		if (result.brokenCount() <= 0)
			return false;
		nbt.putInt(DASH_SCENE_SEGMENTS_KEY, sceneSegments + 1);
		level.sendParticles(ParticleTypes.CLOUD, carriedCenter.x, carriedCenter.y, carriedCenter.z, 6, 0.25, 0.2, 0.25, 0.015);
		return true;
	}

	private static void cleanupLegacyRuntime(CompoundTag nbt) {
		nbt.remove(LEGACY_GRABBED_ENTITIES_KEY);
	}

	/**
	 * Each tick, the direction turns 32% of the way toward where the player now looks, and the
	 * result is written back to NBT so steering builds up over ticks. For example, going from
	 * (1,0,0) toward (0,0,1) gives about (0.905, 0, 0.426), a turn of about 0.44 radians.
	 */
	private static Vec3 steerDashDirection(Player player, CompoundTag nbt, Vec3 currentDirection) {
		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() <= 1.0e-6)
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		Vec3 desired = HeavyDashPathHelper.resolveOffensiveDashDirection(player, look.normalize());
		if (desired.lengthSqr() <= 1.0e-6)
			return currentDirection;
		Vec3 steered = currentDirection.lerp(desired.normalize(), 0.32).normalize();
		// The dot product is clamped because rounding can push it just outside the range -1 to 1,
		// where acos returns NaN.
		double dot = Mth.clamp(currentDirection.dot(steered), -1.0, 1.0);
		nbt.putFloat(DASH_STEER_TURN_KEY, (float) Math.acos(dot));
		nbt.putDouble(DASH_DIRECTION_X_KEY, steered.x);
		nbt.putDouble(DASH_DIRECTION_Y_KEY, steered.y);
		nbt.putDouble(DASH_DIRECTION_Z_KEY, steered.z);
		return steered;
	}
}
