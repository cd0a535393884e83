/*
 * Runs the server side of the first supportive ability. executeTap picks a path from the owner's
 * persistent NBT. With the suzaku flag set, it fires an instant cross of two diagonal flame
 * slashes down the look line that damage, burn and break blocks. Otherwise it marks the nearest
 * visible enemy ahead and stores a pending strike, made of a target UUID and a due tick, in that
 * same NBT. tickPending has to be polled to fire that strike once the tick is reached; the strike
 * teleports the owner behind the target and hits it. clearPending removes the record.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TobimuneSupportive1Runtime {
	private TobimuneSupportive1Runtime() {
	}

	/**
	 * Returns true only when a cross was fired or a strike was scheduled. It returns false for a
	 * null player, the client side, a non-server level, or no target found.
	 */
	public static boolean executeTap(Player player) {
		if (player == null || player.level().isClientSide()) {
			return false;
		}

		if (player.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)) {
			return executeSuzakuCross(player);
		}

		return scheduleDelayedStrike(player);
	}

	public static void tickPending(Player player) {
		if (!(player instanceof ServerPlayer owner) || owner.level().isClientSide()) {
			return;
		}

		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.getBoolean(TobimuneNbtKeys.SUPPORTIVE1_PENDING)) {
			return;
		}

		long now = owner.level().getGameTime();
		// The strike fires on the first poll at or after the stored tick. A missing tick reads as
		// 0, so a pending flag with no tick fires at once.
		if (now < nbt.getLong(TobimuneNbtKeys.SUPPORTIVE1_PENDING_EXECUTE_TICK)) {
			return;
		}

		UUID targetId = parseUuid(nbt.getString(TobimuneNbtKeys.SUPPORTIVE1_PENDING_TARGET_UUID));
		// The record is cleared before the target is checked, so an unparsable, dead, removed or
		// allied target uses up the strike instead of being retried on every poll.
		clearPending(owner);
		if (targetId == null) {
			return;
		}

		Entity entity = owner.serverLevel().getEntity(targetId);
		if (!(entity instanceof LivingEntity target) || !target.isAlive() || target.isRemoved() || owner.isAlliedTo(target)) {
			return;
		}

		executeDelayedStrike(owner, target);
	}

	public static void clearPending(Player player) {
		if (player == null) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		nbt.putBoolean(TobimuneNbtKeys.SUPPORTIVE1_PENDING, false);
		nbt.remove(TobimuneNbtKeys.SUPPORTIVE1_PENDING_TARGET_UUID);
		nbt.remove(TobimuneNbtKeys.SUPPORTIVE1_PENDING_EXECUTE_TICK);
	}

	/**
	 * Looks up to 64 blocks ahead inside a cone of dot 0.45 (about 63 degrees off the look axis).
	 * A miss plays a weak sound and leaves the NBT untouched. A hit stores the target and a due
	 * tick 10 game ticks later, which overwrites any earlier pending strike.
	 */
	private static boolean scheduleDelayedStrike(Player player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}

		LivingEntity target = findNearestTargetInFront(player, 64.0D, 0.45D);
		if (target == null) {
			level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS, 0.5F, 0.8F);
			return false;
		}

		CompoundTag nbt = player.getPersistentData();
		nbt.putBoolean(TobimuneNbtKeys.SUPPORTIVE1_PENDING, true);
		nbt.putString(TobimuneNbtKeys.SUPPORTIVE1_PENDING_TARGET_UUID, target.getUUID().toString());
		nbt.putLong(TobimuneNbtKeys.SUPPORTIVE1_PENDING_EXECUTE_TICK, level.getGameTime() + 10L);

		Vec3 markerDir = target.getLookAngle();
		// A zero look vector cannot be normalized, so it falls back to +Z. The marker then sits
		// 0.9 blocks in front of the target at 55% of its height.
		if (markerDir.lengthSqr() < 1.0E-6D) {
			markerDir = new Vec3(0.0D, 0.0D, 1.0D);
		} else {
			markerDir = markerDir.normalize();
		}

		Vec3 marker = target.position().add(markerDir.scale(0.90D)).add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
		level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), marker.x, marker.y, marker.z, 4, 0.22D, 0.40D, 0.22D, 0.03D);
		level.sendParticles(ParticleTypes.FALLING_OBSIDIAN_TEAR, marker.x, marker.y + 0.1D, marker.z, 2, 0.12D, 0.25D, 0.12D, 0.01D);
		level.playSound(null, player.blockPosition(), SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM, SoundSource.PLAYERS, 0.8F, 0.7F);
		return true;
	}

	/**
	 * Places the owner 1.8 blocks behind the target, opposite its look and at its foot height. It
	 * then turns the owner toward the target's box center and resets the fall distance built up
	 * before the teleport.
	 */
	private static void executeDelayedStrike(ServerPlayer owner, LivingEntity target) {
		if (!(owner.level() instanceof ServerLevel level)) {
			return;
		}

		Vec3 targetPos = target.position();
		Vec3 targetLook = target.getLookAngle().normalize();
		Vec3 teleport = targetPos.subtract(targetLook.scale(1.8D));

		Vec3 lookAt = target.getBoundingBox().getCenter();
		Vec3 lookDir = lookAt.subtract(teleport).normalize();
		// Yaw follows the convention where 0 faces +Z: for lookDir (0,0,1), atan2 gives 90
		// degrees, and minus 90 gives 0. Pitch is positive when looking down, hence the negated y.
		float yaw = (float) Mth.wrapDegrees(Mth.atan2(lookDir.z, lookDir.x) * (180D / Math.PI) - 90D);
		float pitch = (float) Mth.wrapDegrees(Mth.atan2(-lookDir.y, Math.sqrt(lookDir.x * lookDir.x + lookDir.z * lookDir.z)) * (180D / Math.PI));

		owner.teleportTo(owner.serverLevel(), teleport.x, teleport.y, teleport.z, yaw, pitch);
		owner.fallDistance = 0.0F;

		PlayerAnimationUtils.playAnimation(owner, "tobimune_phoenix_strike", true);

		// ignore_stability is set only when the target is not blocking, clashing or parrying. An
		// empty tag is passed as null.
		CompoundTag params = new CompoundTag();
		if (!isTargetDefending(target)) {
			params.putBoolean("ignore_stability", true);
		}

		float damage = DamageHelper.calculate(owner, 7.0D);
		AttackData.dealDamage(owner, target, damage, "Tobimune_supportive1_delayed", params.isEmpty() ? null : params);

		level.playSound(null, owner.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.35F);
		level.playSound(null, owner.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.95F);

		Vec3 center = target.getBoundingBox().getCenter();
		level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), center.x, center.y, center.z, 3, 0.22D, 0.22D, 0.22D, 0.04D);
	}

	/**
	 * Fires within one call: it steps 0.35 blocks along the look from 0.6 to 180 blocks, which is
	 * roughly 513 steps, and draws two slash lines at each step.
	 */
	private static boolean executeSuzakuCross(Player player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}

		PlayerAnimationUtils.playAnimation(player, "tobimune_cross_slash", true);

		// Damage (12 base) and block power (4) both scale by the suzaku multiplier. A pitch above
		// 30 degrees (looking down) lets the slashes break the floor.
		float multiplier = TobimuneBlackFlamesRuntime.getSuzakuDamageMultiplier(player);
		double range = 180.0D;
		float damage = DamageHelper.calculate(player, 12.0F * multiplier);
		float blockPower = 4.0F * multiplier;
		boolean lookingDown = player.getXRot() > 30.0F;
		double playerFloorY = player.getY();

		Vec3 startPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		Vec3 upVec = new Vec3(0, 1, 0);
		Vec3 rightVec = lookVec.cross(upVec).normalize();

		// Rotating the horizontal right vector by ±45 degrees about the look axis gives two
		// diagonals at right angles to the look, forming an X as seen from behind.
		Vec3 slash1Dir = rotateAroundAxis(rightVec, lookVec, Math.toRadians(45.0D)).normalize();
		Vec3 slash2Dir = rotateAroundAxis(rightVec, lookVec, Math.toRadians(-45.0D)).normalize();

		// alreadyHit is shared across every step and both lines, so each entity is damaged and
		// burned at most once per cast.
		Set<UUID> alreadyHit = new HashSet<>();
		double step = 0.35D;

		for (double dist = 0.6D; dist <= range; dist += step) {
			Vec3 center = startPos.add(lookVec.scale(dist));
			// Slashes widen with distance: 2.35 blocks at the start, and 2.35 + 180 * 0.035 = 8.65
			// blocks at full range.
			double slashLength = 2.35D + (dist * 0.035D);

			drawSlashLine(level, player, center, slash1Dir, slashLength, damage, blockPower, alreadyHit, lookingDown, playerFloorY);
			drawSlashLine(level, player, center, slash2Dir, slashLength, damage, blockPower, alreadyHit, lookingDown, playerFloorY);

			// Extra flame particles appear only where the tenths value is a multiple of 5. For
			// example, dist 1.3 gives 13 and is skipped, while dist 2.0 gives 20 and is drawn
			// (ignoring floating rounding).
			if ((int) (dist * 10.0D) % 5 == 0) {
				level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(player), center.x, center.y, center.z, 2, 0.08D, 0.08D, 0.08D, 0.01D);
			}
		}

		level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.75F);
		level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.85F, 0.95F);
		return true;
	}

	private static void drawSlashLine(ServerLevel level, Player player, Vec3 center, Vec3 direction, double length, float damage, float blockPower, Set<UUID> alreadyHit, boolean lookingDown,
			double playerFloorY) {
		double halfLength = length / 2.0D;
		double hitboxRadius = 1.30D;

		for (int i = 0; i < 14; i++) {
			// t runs from -0.5 at i=0 to 0.5 at i=13, so the end samples coincide with lineStart
			// and lineEnd used for hits.
			double t = i / 13.0D - 0.5D;
			Vec3 point = center.add(direction.scale(t * length));
			level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(player), point.x, point.y, point.z, 1, 0.03D, 0.03D, 0.03D, 0.01D);

			// Block breaking is tried only at i = 0, 3, 6, 9 and 12, which is five attempts per
			// line.
			if (i % 3 == 0) {
				BlockPos blockPos = BlockPos.containing(point);
				// Spare the floor the player stands on unless they are aiming downward
				if (!lookingDown && Math.abs(blockPos.getY() - playerFloorY) < 1.5D) {
					continue;
				}
				BlockBreaker.tryBreakGameplayBlock(level, blockPos, player, false, DestructionProfile.LIGHT_SLASH, blockPower);
			}
		}

		Vec3 lineStart = center.add(direction.scale(-halfLength));
		Vec3 lineEnd = center.add(direction.scale(halfLength));
		// The box is the segment's bounds padded by the 1.3 radius. It is only a coarse filter;
		// the exact distance to the segment is checked below.
		AABB box = new AABB(Math.min(lineStart.x, lineEnd.x) - hitboxRadius, Math.min(lineStart.y, lineEnd.y) - hitboxRadius, Math.min(lineStart.z, lineEnd.z) - hitboxRadius,
				Math.max(lineStart.x, lineEnd.x) + hitboxRadius, Math.max(lineStart.y, lineEnd.y) + hitboxRadius, Math.max(lineStart.z, lineEnd.z) + hitboxRadius);

		// Passing the player as the excluded entity keeps the caster out of the results. The
		// filter also drops allies and anything already hit this cast.
		List<Entity> entities = level.getEntities(player, box,
				e -> e instanceof LivingEntity living1 && living1.isAlive() && living1.isAttackable() && !player.isAlliedTo(e) && !alreadyHit.contains(e.getUUID()));

		// Enhanced suzaku raises the burn tier. Either tier is applied for 6 seconds, converted by
		// durationFromSeconds.
		CombatBurningHelper.BurnTier burnTier = TobimuneBlackFlamesRuntime.isEnhancedSuzaku(player) ? CombatBurningHelper.BurnTier.FLAME_BONE : CombatBurningHelper.BurnTier.EMBER;

		for (Entity entity : entities) {
			Vec3 pos = entity.getBoundingBox().getCenter();
			// An entity counts as hit when its center is within 1.3 plus half its width of the
			// segment. For example, a 0.6-wide mob must be within 1.6 blocks.
			if (pointToLineDistance(pos, lineStart, lineEnd) > hitboxRadius + entity.getBbWidth() * 0.5D) {
				continue;
			}

			AttackData.dealDamage(player, entity, damage, "Tobimune_supportive1_suzaku_cross", null);
			if (entity instanceof LivingEntity living) {
				CombatBurningHelper.applyBurn(player, living, burnTier, CombatBurningHelper.durationFromSeconds(burnTier, 6), "Tobimune_supportive1_suzaku_cross");
			}
			alreadyHit.add(entity.getUUID());
		}
	}

	/**
	 * Returns the closest living, attackable, non-allied entity whose box center is within
	 * maxDistance of the eye and inside the dot cone, with line of sight. Returns null if none
	 * qualifies.
	 */
	@Nullable
	private static LivingEntity findNearestTargetInFront(Player player, double maxDistance, double dotThreshold) {
		Vec3 eyePos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		AABB searchBox = new AABB(eyePos, eyePos).inflate(maxDistance);

		LivingEntity closest = null;
		double closestDistance = maxDistance;

		List<LivingEntity> entities = player.level().getEntitiesOfClass(LivingEntity.class, searchBox,
				entity -> entity != player && entity.isAlive() && entity.isAttackable() && !player.isAlliedTo(entity));
		for (LivingEntity entity : entities) {
			Vec3 center = entity.getBoundingBox().getCenter();
			Vec3 dir = center.subtract(eyePos);
			double distance = dir.length();
			// The search box is a cube, so its corners beyond maxDistance are trimmed here.
			// Centers at the eye are skipped because their direction cannot be normalized.
			if (distance > maxDistance || distance <= 0.01D) {
				continue;
			}

			double dot = lookVec.dot(dir.normalize());
			if (dot < dotThreshold) {
				continue;
			}

			HitResult hit = player.level()
					.clip(new ClipContext(eyePos, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			// A block hit still counts as visible if it lands within 1 block of the target's
			// center, so targets pressed against a wall are kept.
			if (hit.getType() != HitResult.Type.MISS && hit.getLocation().distanceTo(center) > 1.0D) {
				continue;
			}

			if (distance < closestDistance) {
				closestDistance = distance;
				closest = entity;
			}
		}
		return closest;
	}

	/**
	 * Defending means blocking, being in a clash, or a parry window that is still open; the window
	 * includes its final tick. Missing keys read as false or 0.
	 */
	private static boolean isTargetDefending(LivingEntity target) {
		CompoundTag nbt = target.getPersistentData();
		long now = target.level().getGameTime();
		return nbt.getBoolean("kbc_combat_is_blocking") || nbt.getBoolean("kbc_clash_in_clash") || now <= nbt.getLong("kbc_combat_parry_window_until");
	}

	/**
	 * Returns null for null, blank or malformed text instead of throwing, so bad NBT just cancels
	 * the pending strike.
	 */
	@Nullable
	private static UUID parseUuid(String raw) {
		try {
			return raw == null || raw.isBlank() ? null : UUID.fromString(raw);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	// Rodrigues' rotation of vec around axis by angle (radians)
	private static Vec3 rotateAroundAxis(Vec3 vec, Vec3 axis, double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		Vec3 axisNorm = axis.normalize();
		Vec3 term1 = vec.scale(cos);
		Vec3 term2 = axisNorm.cross(vec).scale(sin);
		// term3 is the part of vec along the axis. The right vector passed in here is
		// perpendicular to the look axis, so this term is zero.
		Vec3 term3 = axisNorm.scale(axisNorm.dot(vec) * (1.0D - cos));
		return term1.add(term2).add(term3);
	}

	private static double pointToLineDistance(Vec3 point, Vec3 lineStart, Vec3 lineEnd) {
		Vec3 lineDir = lineEnd.subtract(lineStart);
		double len = lineDir.length();
		// A zero-length segment falls back to plain point distance, which avoids normalizing a
		// zero vector.
		if (len < 1.0E-6D) {
			return point.distanceTo(lineStart);
		}
		Vec3 norm = lineDir.normalize();
		// Clamping to [0, len] measures to the segment rather than the infinite line, so a point
		// past either end measures to that end point.
		double projection = Mth.clamp(point.subtract(lineStart).dot(norm), 0.0D, len);
		Vec3 closest = lineStart.add(norm.scale(projection));
		return point.distanceTo(closest);
	}
}
