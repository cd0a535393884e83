/*
 * Tracks which entities are locked on as a set of entity ids kept in static fields, so the state
 * is shared by every caller whatever player is passed in. toggleLockOn, acquireLockOn and the
 * cycle methods choose candidates through getValidTargets and findBestTarget, then change the set
 * through addTarget and removeTarget, which keep the id set and the unseen-tick map in step. tick
 * has to run repeatedly to drop targets that died, can no longer be found in the level, moved too
 * far away or stayed out of sight too long. The getters resolve ids back to entities in the
 * player's level, and getTargetDirection turns the lock into an aim vector.
 */
package net.mcreator.kagurabachicraft.combat.targeting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LockOnManager {
	public static final double LOCK_ON_RANGE = 32.0;
	/**
	 * Largest angle, in degrees, that findBestTarget allows between the look vector and the
	 * direction to a target's mid-height.
	 */
	public static final double LOCK_ON_ANGLE = 60.0;
	/**
	 * Wider than LOCK_ON_RANGE, so a target acquired within 32 blocks stays locked until it is
	 * more than 60 blocks away.
	 */
	public static final double LOSE_TARGET_RANGE = 60.0;
	/**
	 * Consecutive ticks without line of sight before tick drops a target; one visible tick
	 * restarts the count.
	 */
	public static final int LOSE_TARGET_TICKS = 100;

	public static boolean isTargetLockEnabled(Player player) {
		// The game rule is only read on the server, where its value lives; the client's copy of the
		// game rules never gets the server's values, so on the client target lock counts as enabled.
		if (!player.level().isClientSide()) {
			GameRules gameRules = player.level().getGameRules();
			return gameRules.getBoolean(KagurabachiCraftModGameRules.KBC_TARGET_LOCK_ENABLED);
		}
		return true;
	}

	/**
	 * A HashSet, so the id that getLockedTarget and getLockedTargetId report is whichever the
	 * iterator yields first, not the earliest locked.
	 */
	private static final Set<Integer> lockedTargetIds = new HashSet<>();
	/**
	 * Counts consecutive unseen ticks per locked id; its keys track lockedTargetIds through
	 * addTarget and removeTarget.
	 */
	private static final Map<Integer, Integer> ticksSinceLastSeen = new HashMap<>();

	/**
	 * Locks the best candidate, or unlocks it if it is already locked; when there is no candidate
	 * nothing changes.
	 */
	public static void toggleLockOn(Player player) {
		if (!isTargetLockEnabled(player)) {
			return;
		}

		LivingEntity target = findBestTarget(player);
		if (target != null) {
			int targetId = target.getId();
			if (lockedTargetIds.contains(targetId)) {
				removeTarget(targetId);
			} else {
				addTarget(targetId);
			}
		}
	}

	public static void addTarget(int targetId) {
		lockedTargetIds.add(targetId);
		// Starting at 0 gives a newly locked or re-added target the full LOSE_TARGET_TICKS grace
		// period.
		ticksSinceLastSeen.put(targetId, 0);
	}

	public static void removeTarget(int targetId) {
		lockedTargetIds.remove(targetId);
		ticksSinceLastSeen.remove(targetId);
	}

	public static void releaseLockOn() {
		lockedTargetIds.clear();
		ticksSinceLastSeen.clear();
	}

	/**
	 * Adds to the set without clearing it, so repeated calls can hold several ids; re-adding a
	 * locked id only resets its unseen count.
	 */
	public static void acquireLockOn(Player player) {
		if (!isTargetLockEnabled(player)) {
			return;
		}
		LivingEntity target = findBestTarget(player);
		if (target != null) {
			addTarget(target.getId());
		}
	}

	public static void cycleTargetRight(Player player) {
		cycleTarget(player, true);
	}

	public static void cycleTargetLeft(Player player) {
		cycleTarget(player, false);
	}

	private static void cycleTarget(Player player, boolean clockwise) {
		if (!isTargetLockEnabled(player)) {
			return;
		}

		if (lockedTargetIds.isEmpty()) {
			acquireLockOn(player);
			return;
		}

		List<LivingEntity> targets = getValidTargets(player);
		if (targets.isEmpty())
			return;

		Vec3 playerPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();

		// Sorting by signed horizontal angle orders candidates from one side of the view to the
		// other, so stepping along the list moves the lock sideways.
		targets.sort((a, b) -> {
			double angleA = getAngleFromLook(playerPos, lookVec, a.position());
			double angleB = getAngleFromLook(playerPos, lookVec, b.position());
			return Double.compare(angleA, angleB);
		});

		int currentIndex = -1;
		List<Integer> targetIds = targets.stream().map(Entity::getId).collect(Collectors.toList());
		// Scanning from the end picks the highest-index locked candidate when several ids are
		// locked.
		for (int i = targetIds.size() - 1; i >= 0; i--) {
			if (lockedTargetIds.contains(targetIds.get(i))) {
				currentIndex = i;
				break;
			}
		}

		// The current lock is not among valid candidates, for example because it is beyond 32
		// blocks, so a fresh acquire is done instead.
		if (currentIndex == -1) {
			acquireLockOn(player);
			return;
		}

		int nextIndex;
		if (clockwise) {
			// With 3 targets, clockwise from index 2 gives 0; counter-clockwise from 0 gives (0 -
			// 1 + 3) % 3 = 2, the added size keeping the left operand non-negative.
			nextIndex = (currentIndex + 1) % targets.size();
		} else {
			nextIndex = (currentIndex - 1 + targets.size()) % targets.size();
		}

		// The lock moves from the current target to the next one.
		removeTarget(targetIds.get(currentIndex));
		addTarget(targets.get(nextIndex).getId());
	}

	/**
	 * LOSE_TARGET_TICKS only means ticks if this runs once per tick; turning the game rule off
	 * clears every lock.
	 */
	public static void tick(Player player) {
		if (!isTargetLockEnabled(player)) {
			releaseLockOn();
			return;
		}

		if (lockedTargetIds.isEmpty())
			return;

		List<Integer> targetsToRemove = new ArrayList<>();
		// Looping over a copy and removing afterwards keeps the set unchanged while it is being
		// iterated.
		for (Integer targetId : new ArrayList<>(lockedTargetIds)) {
			Entity target = player.level().getEntity(targetId);

			if (target == null || !target.isAlive()) {
				targetsToRemove.add(targetId);
				continue;
			}

			double distance = player.distanceTo(target);

			if (distance > LOSE_TARGET_RANGE) {
				targetsToRemove.add(targetId);
				continue;
			}

			if (!canSeeTarget(player, target)) {
				int ticks = ticksSinceLastSeen.getOrDefault(targetId, 0) + 1;
				ticksSinceLastSeen.put(targetId, ticks);
				// A target hidden for 100 consecutive calls is dropped on the 100th.
				if (ticks >= LOSE_TARGET_TICKS) {
					targetsToRemove.add(targetId);
				}
			} else {
				ticksSinceLastSeen.put(targetId, 0);
			}
		}

		for (Integer targetId : targetsToRemove) {
			removeTarget(targetId);
		}
	}

	/**
	 * Returns one locked entity, or null if its id no longer resolves; unlike getLockedTargets it
	 * does not check that the entity is alive.
	 */
	@Nullable
	public static Entity getLockedTarget(Player player) {
		if (lockedTargetIds.isEmpty())
			return null;
		return player.level().getEntity(lockedTargetIds.iterator().next());
	}

	/**
	 * Ids that no longer resolve or whose entity is dead are skipped, so the list can be shorter
	 * than the id set.
	 */
	public static List<Entity> getLockedTargets(Player player) {
		List<Entity> targets = new ArrayList<>();
		for (Integer targetId : lockedTargetIds) {
			Entity target = player.level().getEntity(targetId);
			if (target != null && target.isAlive()) {
				targets.add(target);
			}
		}
		return targets;
	}

	@Nullable
	public static LivingEntity getLockedLivingTarget(Player player) {
		Entity target = getLockedTarget(player);
		return target instanceof LivingEntity living ? living : null;
	}

	public static boolean isLockOnActive() {
		return !lockedTargetIds.isEmpty();
	}

	/**
	 * -1 signals that nothing is locked.
	 */
	public static int getLockedTargetId() {
		if (lockedTargetIds.isEmpty())
			return -1;
		return lockedTargetIds.iterator().next();
	}

	public static Set<Integer> getLockedTargetIds() {
		// A copy, so callers cannot change the internal set.
		return new HashSet<>(lockedTargetIds);
	}

	public static boolean isTargetLocked(int targetId) {
		return lockedTargetIds.contains(targetId);
	}

	/**
	 * Prefers the nearest candidate within LOCK_ON_ANGLE of the look direction; if none qualifies
	 * it takes the nearest candidate in any direction, so it returns null only when there are no
	 * valid candidates.
	 */
	@Nullable
	private static LivingEntity findBestTarget(Player player) {
		List<LivingEntity> targets = getValidTargets(player);
		if (targets.isEmpty())
			return null;

		Vec3 playerPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		double halfAngleRad = Math.toRadians(LOCK_ON_ANGLE);

		Optional<LivingEntity> best = targets.stream()
				.filter(target -> {
					Vec3 toTarget = target.position().add(0, target.getBbHeight() / 2, 0).subtract(playerPos).normalize();
					// Both vectors are unit length, so acos gives the angle in radians from 0 to
					// π: 0 for a target dead ahead, π for one directly behind.
					double angle = Math.acos(lookVec.dot(toTarget));
					return angle <= halfAngleRad;
				})
				.min(Comparator.comparingDouble(target -> target.distanceToSqr(player)));

		if (best.isEmpty()) {
			best = targets.stream()
					.min(Comparator.comparingDouble(target -> target.distanceToSqr(player)));
		}

		return best.orElse(null);
	}

	private static List<LivingEntity> getValidTargets(Player player) {
		// The inflated box reaches past 32 blocks at its corners; the distance check in
		// isValidTarget trims it to a true radius.
		AABB searchArea = player.getBoundingBox().inflate(LOCK_ON_RANGE);
		return player.level().getEntitiesOfClass(LivingEntity.class, searchArea,
				target -> isValidTarget(player, target));
	}

	private static boolean isValidTarget(Player player, LivingEntity target) {
		if (target == player)
			return false;
		if (!target.isAlive())
			return false;
		if (target.isSpectator())
			return false;
		if (target.isInvisible())
			return false;

		if (player.isAlliedTo(target))
			return false;

		// Matches by substring of the simple class name, so any entity class whose name contains
		// one of these words is skipped.
		String className = target.getClass().getSimpleName();
		if (className.contains("Fish") || className.contains("Ribs") || className.contains("SuspendedBlock")
				|| className.contains("Daruma")) {
			return false;
		}

		double distance = player.distanceTo(target);
		if (distance > LOCK_ON_RANGE)
			return false;

		return true;
	}

	private static boolean canSeeTarget(Player player, Entity target) {
		return player.hasLineOfSight(target);
	}

	/**
	 * Signed angle in radians between the look vector and the direction to targetPos, whose sign,
	 * from the vertical part of the cross product, tells which side the target is on; callers pass
	 * the target's feet position here.
	 */
	private static double getAngleFromLook(Vec3 eyePos, Vec3 lookVec, Vec3 targetPos) {
		Vec3 toTarget = targetPos.subtract(eyePos).normalize();
		Vec3 cross = lookVec.cross(toTarget);
		double dot = lookVec.dot(toTarget);
		double angle = Math.atan2(cross.y, dot);
		return angle;
	}

	/**
	 * Unit vector from the eyes to the locked target's mid-height, or the look vector when nothing
	 * locked can be resolved.
	 */
	public static Vec3 getTargetDirection(Player player) {
		Entity target = getLockedTarget(player);
		if (target == null)
			return player.getLookAngle();

		Vec3 playerPos = player.getEyePosition();
		Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2, 0);
		return targetPos.subtract(playerPos).normalize();
	}

	public static void reset() {
		releaseLockOn();
	}
}
