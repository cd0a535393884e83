/*
 * Plans and carves a player's heavy offensive dash on the server. It finds how far the dash can
 * travel before a solid block that the dash cannot breach, checks for a clear line to a target,
 * and detects breachable barriers ahead. It can also push the player through a breach it has
 * opened. Destruction runs as up to three DestructionExecutor passes: a sweep over an explicit
 * candidate set, a narrower tunnel, and a follow-up pass. Their block budgets are derived from
 * maxBlocksOverride. Candidate blocks come from sampling vertical cross-sections of a body-high
 * corridor, and every member is static with no shared state.
 */
package net.mcreator.kagurabachicraft.combat.attacks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.destruction.CombatBreakRules;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionParticleEmitter;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class HeavyDashPathHelper {
	/**
	 * Spacing of the samples along the dash ray in getEffectiveDashDistance; STOP_OFFSET pulls the
	 * result back from the first blocking sample so the player stops short of it.
	 */
	private static final double STEP = 0.25D;
	private static final double STOP_OFFSET = 0.18D;
	private static final double BREACH_RADIUS_BONUS = 0.35D;
	private static final double BREACH_FORWARD_START_OFFSET = 0.28D;
	private static final double BREACH_SECOND_PASS_SHIFT_SCALE = 0.85D;
	private static final double SWEEP_REAR_INSET = 0.22D;
	private static final double SWEEP_STEP_FORWARD = 0.48D;
	private static final double SWEEP_STEP_LATERAL = 0.48D;
	private static final double SWEEP_STEP_VERTICAL = 0.58D;
	private static final double SWEEP_FRONT_CAP = 0.75D;
	private static final double SWEEP_SIDE_MARGIN = 0.20D;
	private static final double SWEEP_FRONT_WIDTH_BONUS = 0.24D;
	private static final double SWEEP_TOP_MARGIN = 0.22D;
	private static final double SWEEP_BOTTOM_MARGIN = 0.05D;
	private static final double BREACH_PASS_THROUGH_DISTANCE = 0.78D;
	private static final double BREACH_PASS_THROUGH_COLLIDED_DISTANCE = 1.12D;

	private HeavyDashPathHelper() {
	}

	/**
	 * Walks from the body centre in 0.25 steps and skips breachable blocks, so only unbreachable
	 * solids shorten the dash. Example: maxDistance 6 with the first such block sampled at 2.5
	 * returns 2.32. A maxDistance below 0.25 never enters the loop and is returned unchanged.
	 */
	public static double getEffectiveDashDistance(ServerLevel level, Player player, Vec3 lookVec, double maxDistance) {
		Vec3 direction = lookVec.lengthSqr() > 1.0E-6D ? lookVec.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
		Vec3 startPos = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
		for (double distance = STEP; distance <= maxDistance; distance += STEP) {
			Vec3 checkPos = startPos.add(direction.scale(distance));
			BlockPos blockPos = BlockPos.containing(checkPos);
			BlockState blockState = level.getBlockState(blockPos);
			// Non-air blocks with an empty collision shape do not stop the dash.
			if (!blockState.isAir() && !blockState.getCollisionShape(level, blockPos).isEmpty()) {
				if (canDashBreach(level, blockPos, blockState)) {
					continue;
				}
				return Math.max(0.0D, distance - STOP_OFFSET);
			}
		}
		return maxDistance;
	}

	/**
	 * Null or near-zero vectors become the +Z unit vector, so callers never normalize or scale a
	 * zero vector.
	 */
	public static Vec3 normalizeOrFallback(Vec3 vector) {
		if (vector == null || vector.lengthSqr() <= 1.0E-6D)
			return new Vec3(0.0D, 0.0D, 1.0D);
		return vector.normalize();
	}

	public static Vec3 resolveOffensiveDashDirection(Player player, Vec3 aimDirection) {
		// The dash direction follows the aim direction exactly.
		return normalizeOrFallback(aimDirection);
	}

	public static Vec3 resolveOffensiveDashVelocity(Player player, Vec3 aimDirection, double speed) {
		if (speed <= 0.0D)
			return Vec3.ZERO;
		return resolveOffensiveDashDirection(player, aimDirection).scale(speed);
	}

	/**
	 * Does nothing on the client. It teleports the player forward by at least 1.05 times the
	 * bounding width, or 0.78 (1.12 after a collision) when that is larger. For width 0.6, 0.63 is
	 * below 0.78, so 0.78 is used. Negative speed is clamped to zero.
	 */
	public static void advancePlayerThroughBreach(Player player, Vec3 dashDirection, double speed, boolean collided) {
		if (player == null || player.level().isClientSide())
			return;

		Vec3 direction = normalizeOrFallback(dashDirection);
		double passDistance = Math.max(player.getBbWidth() * 1.05D, collided ? BREACH_PASS_THROUGH_COLLIDED_DISTANCE : BREACH_PASS_THROUGH_DISTANCE);
		Vec3 targetPos = player.position().add(direction.scale(passDistance));
		player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
		ActorMovementRuntime.setVelocity(player, direction.scale(Math.max(0.0D, speed)));

		player.fallDistance = 0.0F;
		// Resets fall damage from the jump, and hurtMarked makes the server send the new velocity
		// to the client.
		player.hurtMarked = true;
	}

	/**
	 * Casts a collider-only, fluid-ignoring ray from the attacker's eyes to 45% of the target's
	 * height. A miss, or a block hit at or just past the target, counts as contact.
	 */
	public static boolean hasDashContactLine(Player attacker, Entity target) {
		if (attacker == null || target == null) {
			return false;
		}

		Vec3 start = attacker.getEyePosition();
		Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
		BlockHitResult hit = attacker.level().clip(new ClipContext(
				start,
				targetCenter,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				attacker));
		if (hit.getType() != HitResult.Type.BLOCK) {
			return true;
		}

		double hitDistSq = hit.getLocation().distanceToSqr(start);
		double targetDistSq = targetCenter.distanceToSqr(start);
		// The 0.06 tolerance is on squared distances. For a target 3 blocks away (9), a hit at
		// about 2.99 blocks (8.94) still passes.
		return hitDistSq + 0.06D >= targetDistSq;
	}

	public static DestructionExecutionResult applyOffensiveDashBreach(ServerLevel level, Player player, Vec3 origin, Vec3 lookVec, double dashDistance, double radius,
			int maxBlocksOverride) {
		if (level == null || player == null || dashDistance <= 0.0D || radius <= 0.0D) {
			return DestructionExecutionResult.empty();
		}

		Vec3 direction = lookVec.lengthSqr() > 1.0E-6D ? lookVec.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
		Vec3 breachOrigin = origin.add(direction.scale(BREACH_FORWARD_START_OFFSET));
		// Example: dashDistance 4 and radius 1.5 give breachRadius 1.85 and breachLength 4.55.
		double breachRadius = Math.max(1.0D, radius + BREACH_RADIUS_BONUS);
		double breachLength = Math.max(1.25D, dashDistance + 0.55D);

		// Primary pass: sweeps a body-sized volume along the whole dash path.
		DestructionExecutionResult sweepPass = DestructionExecutor.execute(
				buildSweepDashBreachRequest(level, player, breachOrigin, direction, breachRadius, breachLength, maxBlocksOverride));

		// Secondary pass: a narrower tunnel starting slightly further ahead.
		int tunnelBudget = maxBlocksOverride > 0 ? Math.max(8, (int) Math.ceil(maxBlocksOverride * BREACH_SECOND_PASS_SHIFT_SCALE)) : 0;
		DestructionExecutionResult tunnelPass = DestructionExecutor.execute(
				buildDashBreachRequest(level, player, breachOrigin.add(direction.scale(Math.max(0.5D, player.getBbWidth() * 0.65D))), direction, Math.max(0.95D, breachRadius * 0.82D), Math.max(1.5D, breachLength + 0.35D), tunnelBudget));
		// Both passes have already run. The one that broke more blocks is reported, and ties go to
		// the sweep.
		DestructionExecutionResult primaryResult = sweepPass.brokenCount() >= tunnelPass.brokenCount() ? sweepPass : tunnelPass;

		// When nothing broke, smoke marks the first collider hit ahead. For dashDistance 4 and
		// radius 1.5 the intensity is 0.88 + 0.6 = 1.48, inside the 0.7 to 2.3 clamp.
		if (primaryResult.brokenCount() <= 0) {
			Vec3 collisionPos = resolveDashCollisionPoint(level, player, breachOrigin, direction, Math.max(1.2D, Math.min(3.5D, breachLength * 0.55D)));
			if (collisionPos != null) {
				float intensity = (float) Math.max(0.7D, Math.min(2.3D, dashDistance * 0.22D + radius * 0.40D));
				DestructionParticleEmitter.emitHighSpeedCollisionSmoke(level, collisionPos, intensity);
			}
			return primaryResult;
		}

		// The follow-up pass runs only after a successful break. Its result is discarded, so the
		// returned count excludes it. Its budget is half the override, at least 6 (20 gives 10).
		Vec3 secondOrigin = breachOrigin.add(direction.scale(Math.max(0.7D, breachRadius * 0.85D)));
		int secondBudget = maxBlocksOverride > 0 ? Math.max(6, maxBlocksOverride / 2) : 0;
		DestructionExecutor.execute(
				buildDashBreachRequest(level, player, secondOrigin, direction, Math.max(0.95D, breachRadius * 0.86D), Math.max(1.6D, Math.min(3.8D, breachLength * 0.52D)), secondBudget));
		return primaryResult;
	}

	/**
	 * Samples the same corridor without a rear inset. It returns true only for a collidable block
	 * the dash can breach, so unbreachable walls alone give false.
	 */
	public static boolean hasOffensiveDashBarrierAhead(ServerLevel level, Player player, Vec3 origin, Vec3 lookVec, double probeLength, double radius) {
		if (level == null || player == null || probeLength <= 0.0D || radius <= 0.0D)
			return false;

		Vec3 direction = lookVec.lengthSqr() > 1.0E-6D ? lookVec.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
		Vec3 breachOrigin = origin.add(direction.scale(BREACH_FORWARD_START_OFFSET));
		Set<BlockPos> candidates = collectSweepCandidates(player, breachOrigin, direction, Math.max(1.0D, radius + BREACH_RADIUS_BONUS), Math.max(0.9D, probeLength), 0.0D);
		for (BlockPos pos : candidates) {
			BlockState state = level.getBlockState(pos);
			if (state.isAir() || state.getCollisionShape(level, pos).isEmpty()) {
				continue;
			}

			if (canDashBreach(level, pos, state)) {
				return true;
			}
		}
		return false;
	}

	private static boolean canDashBreach(ServerLevel level, BlockPos pos, BlockState state) {
		return CombatBreakRules.isDashBreachable(level, pos, state);
	}

	/**
	 * Returns null when the ray reaches its end without hitting a collider.
	 */
	private static Vec3 resolveDashCollisionPoint(ServerLevel level, Player player, Vec3 origin, Vec3 direction, double probeLength) {
		BlockHitResult hit = level.clip(new ClipContext(
				origin,
				origin.add(direction.scale(Math.max(0.8D, probeLength))),
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				player));
		if (hit.getType() != HitResult.Type.BLOCK) {
			return null;
		}
		return hit.getLocation();
	}

	/**
	 * Besides the shape parameters, this request carries the explicit sweep candidates built from
	 * the player's body box.
	 */
	private static DestructionRequest buildSweepDashBreachRequest(ServerLevel level, Player player, Vec3 origin, Vec3 direction, double radius, double length,
			int maxBlocksOverride) {
		DestructionRequest.Builder builder = DestructionRequest.builder(level, DestructionProfile.DASH_PATH)
				.attacker(player)
				.origin(origin)
				.direction(direction)
				.radius(radius)
				.length(length)
				.dropItems(false)
				.addCandidates(collectSweepCandidates(player, origin, direction, radius, length, SWEEP_REAR_INSET));
		if (maxBlocksOverride > 0) {
			builder.maxBlocksOverride(maxBlocksOverride);
		}
		return builder.build();
	}

	/**
	 * No explicit candidates are added, so block selection rests on the origin, direction, radius
	 * and length given to the executor.
	 */
	private static DestructionRequest buildDashBreachRequest(ServerLevel level, Player player, Vec3 origin, Vec3 direction, double radius, double length, int maxBlocksOverride) {
		DestructionRequest.Builder builder = DestructionRequest.builder(level, DestructionProfile.DASH_PATH)
				.attacker(player)
				.origin(origin)
				.direction(direction)
				.radius(radius)
				.length(length)
				.dropItems(false);
		if (maxBlocksOverride > 0) {
			builder.maxBlocksOverride(maxBlocksOverride);
		}
		return builder.build();
	}

	/**
	 * The LinkedHashSet removes duplicate positions and keeps insertion order, so nearer sections
	 * are visited first when scanning.
	 */
	private static Set<BlockPos> collectSweepCandidates(Player player, Vec3 origin, Vec3 direction, double radius, double length, double rearInset) {
		LinkedHashSet<BlockPos> candidates = new LinkedHashSet<>();
		// Horizontal perpendicular to the dash. A vertical dash has no horizontal part, so the X
		// axis stands in.
		Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
		if (side.lengthSqr() <= 1.0E-6D) {
			side = new Vec3(1.0D, 0.0D, 0.0D);
		} else {
			side = side.normalize();
		}

		double halfWidth = resolveSweepHalfWidth(player, radius);
		// Heights come from the player's feet rather than the section centre, so the corridor
		// stays body-high however steeply the dash aims.
		double minY = player.getY() + SWEEP_BOTTOM_MARGIN;
		double maxY = player.getY() + player.getBbHeight() + SWEEP_TOP_MARGIN;
		double end = Math.max(length, 0.9D);

		// Example with end 4.55: sections at 0, 0.48, ... 4.32. Only 4.32 lies at or past 4.07, so
		// only that section gets the extra 0.24 width.
		for (double t = 0.0D; t <= end + 1.0E-6D; t += SWEEP_STEP_FORWARD) {
			double frontBias = t >= end - SWEEP_STEP_FORWARD ? SWEEP_FRONT_WIDTH_BONUS : 0.0D;
			Vec3 sectionCenter = origin.add(direction.scale(t));
			addSweepSectionCandidates(candidates, sectionCenter, side, halfWidth + frontBias, minY, maxY);
		}

		if (rearInset > 0.0D) {
			for (double t = SWEEP_STEP_FORWARD * 0.5D; t <= rearInset + 1.0E-6D; t += SWEEP_STEP_FORWARD * 0.5D) {
				Vec3 sectionCenter = origin.add(direction.scale(-t));
				addSweepSectionCandidates(candidates, sectionCenter, side, halfWidth, minY, maxY);
			}
		}

		// An extra widened section 0.75 past the end covers blocks just in front of where the dash
		// stops.
		Vec3 frontCapCenter = origin.add(direction.scale(end + SWEEP_FRONT_CAP));
		addSweepSectionCandidates(candidates, frontCapCenter, side, halfWidth + SWEEP_FRONT_WIDTH_BONUS, minY, maxY);
		return candidates;
	}

	/**
	 * The block at minY is added for every lane before the vertical samples; the set drops any
	 * repeat.
	 */
	private static void addSweepSectionCandidates(Set<BlockPos> out, Vec3 sectionCenter, Vec3 side, double halfWidth, double minY, double maxY) {
		List<Double> lateralSamples = buildSymmetricSamples(halfWidth, SWEEP_STEP_LATERAL);
		List<Double> verticalSamples = buildVerticalSamples(minY, maxY, SWEEP_STEP_VERTICAL);
		for (double lateral : lateralSamples) {
			Vec3 lanePoint = sectionCenter.add(side.scale(lateral));
			out.add(BlockPos.containing(lanePoint.x, minY, lanePoint.z));
			for (double y : verticalSamples) {
				out.add(BlockPos.containing(lanePoint.x, y, lanePoint.z));
			}
		}
	}

	/**
	 * Example with maxExtent 0.96: samples 0, ±0.48, ±0.96, then break. With 1.0 the loop ends at
	 * ±0.96 because 1.44 exceeds the extent, so the exact edge is not sampled. Below 0.48 only the
	 * centre lane is sampled.
	 */
	private static List<Double> buildSymmetricSamples(double maxExtent, double step) {
		ArrayList<Double> samples = new ArrayList<>();
		samples.add(0.0D);
		for (double offset = step; offset <= maxExtent + 1.0E-6D; offset += step) {
			double clamped = Math.min(offset, maxExtent);
			samples.add(clamped);
			samples.add(-clamped);
			if (clamped >= maxExtent - 1.0E-6D) {
				break;
			}
		}
		return samples;
	}

	/**
	 * Example with minY 64.05 and maxY 66.02: samples 64.05, 64.63, 65.21, 65.79. The last is not
	 * maxY, so 66.02 is appended and the top is always sampled.
	 */
	private static List<Double> buildVerticalSamples(double minY, double maxY, double step) {
		ArrayList<Double> samples = new ArrayList<>();
		for (double y = minY; y <= maxY + 1.0E-6D; y += step) {
			samples.add(Math.min(y, maxY));
			if (y >= maxY - 1.0E-6D) {
				break;
			}
		}
		if (samples.isEmpty() || Math.abs(samples.get(samples.size() - 1) - maxY) > 1.0E-6D) {
			samples.add(maxY);
		}
		return samples;
	}

	/**
	 * With width 0.6 and radius 1.85: 0.42 + 0.74 = 1.16, below the 1.35 cap and above the 0.5
	 * body floor, so the result is 1.16.
	 */
	private static double resolveSweepHalfWidth(Player player, double radius) {
		double playerWidthHalf = player.getBbWidth() * 0.5D;
		return Math.max(playerWidthHalf + SWEEP_SIDE_MARGIN, Math.min(1.35D, 0.42D + radius * 0.40D));
	}
}
