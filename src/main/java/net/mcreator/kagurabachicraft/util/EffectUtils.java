/*
 * Turns block-destruction requests into visible effects. Each public effect asks
 * DestructionExecutor to break blocks under a profile. It then respawns the broken states as
 * launched FallingBlockEntity or SuspendedBlockEntity instances. When destruction is disabled or
 * nothing broke, it emits cloud particles instead. Directed effects pick SLAM_RING or BURST_ARC
 * from how steeply the attack points down, and BlockBreaker decides between cinematic and physical
 * launching. The floor helpers run a SLAM_RING pass and return the broken positions in the
 * executor's order.
 */
package net.mcreator.kagurabachicraft.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.entity.construct.SuspendedBlockEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class EffectUtils {

	/**
	 * Used only by executeFloorDestruction to choose which broken blocks get an extra level event.
	 */
	private static final TagKey<Block> GLASS_TAG = BlockTags.create(ResourceLocation.fromNamespaceAndPath("minecraft", "glass"));

	public static void breakBlockWithParticles(ServerLevel level, BlockPos pos) {
		BlockState blockState = level.getBlockState(pos);
		// Air positions return before any destruction request is built, so no request is made and
		// no event fires for them.
		if (blockState.isAir()) {
			return;
		}

		// Single-block request: the position is the only candidate and at most one block is asked
		// for, so the result is expected to hold zero or one block.
		DestructionExecutionResult result = DestructionExecutor.execute(
				DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
						.origin(Vec3.atCenterOf(pos))
						.direction(new Vec3(0.0D, -1.0D, 0.0D))
						.radius(1.0D)
						.maxBlocksOverride(1)
						.addCandidate(pos)
						.build());

		if (result.brokenCount() > 0) {
			// The event uses the state read before the break, because the position may already
			// hold a different state afterwards.
			level.levelEvent(2001, pos, Block.getId(blockState));
		}
	}

	public static void createFallingBlockEffect(LevelAccessor world, Vec3 center, double radius, double launchSpeed, double upwardBoost, float damage, int hurtTime,
			@Nullable Entity attacker) {
		if (world instanceof Level level) {
			// With gameplay destruction off, only particles appear and no block changes.
			if (!BlockBreaker.isGameplayDestructionEnabled(level)) {
				spawnPerceptionOnlyPulse(level, center, radius);
				return;
			}

			DestructionExecutionResult result = DestructionExecutor.execute(
					DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
							.attacker(attacker)
							.origin(center)
							.direction(new Vec3(0.0D, -1.0D, 0.0D))
							.radius(radius)
							.maxBlocksOverride(8)
							.dropItems(false)
							.build());

			// An empty break still shows the particle pulse, so the hit is never silent.
			if (result.brokenCount() == 0) {
				spawnPerceptionOnlyPulse(level, center, radius);
				return;
			}

			for (Map.Entry<BlockPos, BlockState> entry : result.brokenStates().entrySet()) {
				BlockPos pos = entry.getKey();
				BlockState blockState = entry.getValue();
				// Each broken state is recreated as a falling block at its former position;
				// dropItem is cleared so it leaves no item.
				FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, pos, blockState);
				fallingBlock.time = 100;
				fallingBlock.dropItem = false;
				fallingBlock.setHurtsEntities(damage, hurtTime);

				Vec3 motionDir = Vec3.atCenterOf(pos).subtract(center).normalize();
				// A block centred exactly on center has a zero offset, so its direction is
				// replaced by straight up.
				if (motionDir.lengthSqr() < 0.0001D) {
					motionDir = new Vec3(0.0D, 1.0D, 0.0D);
				}

				// Example: launchSpeed 1.0 and upwardBoost 1.0 give a horizontal speed of 0.5
				// along motionDir plus jitter of up to ±0.2, and a vertical speed of 0.4 plus 0 to
				// 0.5.
				double adjustedSpeed = launchSpeed * 0.5D;
				double adjustedBoost = upwardBoost * 0.4D;

				ActorMovementRuntime.setVelocity(
						fallingBlock,
						(motionDir.x * adjustedSpeed) + (level.getRandom().nextDouble() - 0.5D) * 0.4D,
						adjustedBoost + level.getRandom().nextDouble() * 0.5D,
						(motionDir.z * adjustedSpeed) + (level.getRandom().nextDouble() - 0.5D) * 0.4D);
			}
		}
	}

	public static void createDirectedFallingBlockEffect(
			LevelAccessor world,
			Vec3 impactPoint,
			Vec3 attackDirection,
			double radius,
			double force,
			double spread,
			double lift,
			float damage,
			int hurtTime,
			@Nullable Entity attacker) {

		// Non-Level accessors and disabled destruction both fall back to the particle-only effect.
		if (!(world instanceof Level level) || !BlockBreaker.isGameplayDestructionEnabled(level)) {
			createPerceptionOnlyImpactEffect(world, impactPoint, attackDirection, radius, spread, lift);
			return;
		}

		DestructionExecutionResult destructionResult = executeDirectedDestruction(level, impactPoint, attackDirection, radius, attacker);

		if (destructionResult.brokenCount() == 0) {
			createPerceptionOnlyImpactEffect(world, impactPoint, attackDirection, radius, spread, lift);
			return;
		}

		// Cinematic mode hands the states to SuspendedBlockEntity with durations 20 and 80;
		// otherwise physical falling blocks are launched.
		if (BlockBreaker.isCinematicDestructionMode(level)) {
			int launchDuration = 20;
			int suspendDuration = 80;
			createCinematicFallingBlockEffect(world, impactPoint, attackDirection, force, spread, lift, launchDuration, suspendDuration, destructionResult.brokenStates());
		} else {
			createBruteforceFallingBlockEffect(world, impactPoint, attackDirection, force, spread, lift, damage, hurtTime, destructionResult.brokenStates());
		}
	}

	private static void createCinematicFallingBlockEffect(
			LevelAccessor world,
			Vec3 impactPoint,
			Vec3 attackDirection,
			double force,
			double spread,
			double lift,
			int launchDuration,
			int suspendDuration,
			Map<BlockPos, BlockState> brokenBlocks) {

		if (!(world instanceof Level level)) {
			return;
		}

		List<Map.Entry<BlockPos, BlockState>> blocksToLaunch = new ArrayList<>(brokenBlocks.entrySet());
		if (blocksToLaunch.isEmpty()) {
			return;
		}

		// For any force of zero or more, the inner min is 6, so at most six entities spawn.
		// Example: 8 broken blocks and force 1 give min(8, min(6, 15)) = 6.
		double pathDistance = Math.min(blocksToLaunch.size(), Math.min(6, 10 + (int) (force * 5)));
		double stepSize = 1.0;

		for (int i = 0; i < pathDistance && i < blocksToLaunch.size(); i++) {
			Map.Entry<BlockPos, BlockState> entry = blocksToLaunch.get(i);
			BlockPos startPos = entry.getKey();
			BlockState blockState = entry.getValue();

			// Targets lie along attackDirection, starting 2 units out and stepping one unit per
			// block. attackDirection is not normalized here, so its length scales the spacing.
			Vec3 pathPoint = impactPoint.add(attackDirection.scale(2.0 + (i * stepSize)));
			Vec3 pathSway = new Vec3(
					(level.getRandom().nextDouble() - 0.5D) * spread * 0.7D,
					(level.getRandom().nextDouble() - 0.5D) * spread * 0.4D + lift * 0.5D,
					(level.getRandom().nextDouble() - 0.5D) * spread * 0.7D);

			// The sway raises the average target by lift * 0.5 and scatters it sideways by up to
			// ±0.35 * spread.
			Vec3 targetPosition = pathPoint.add(pathSway);

			// Only the first pathDistance entries in map order get an entity; the remaining broken
			// states produce no visual.
			SuspendedBlockEntity suspendedBlock = new SuspendedBlockEntity(level, startPos, blockState, targetPosition, launchDuration, suspendDuration);

			level.addFreshEntity(suspendedBlock);
		}
	}

	private static void createBruteforceFallingBlockEffect(LevelAccessor world, Vec3 impactPoint, Vec3 attackDirection, double force, double spread, double lift,
			float damage, int hurtTime, Map<BlockPos, BlockState> brokenBlocks) {
		if (!(world instanceof Level level)) {
			return;
		}

		for (Map.Entry<BlockPos, BlockState> entry : brokenBlocks.entrySet()) {
			BlockPos pos = entry.getKey();
			BlockState blockState = entry.getValue();

			FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, pos, blockState);
			fallingBlock.dropItem = false;
			fallingBlock.setHurtsEntities(damage, hurtTime);
			// time is set to 1 here, unlike the 100 used in createFallingBlockEffect.
			fallingBlock.time = 1;

			Vec3 finalVelocity = calculateBruteforceVelocity(level, impactPoint, pos, attackDirection, force, spread, lift);
			ActorMovementRuntime.setVelocity(fallingBlock, finalVelocity);
		}
	}

	private static void createPerceptionOnlyImpactEffect(LevelAccessor world, Vec3 impactPoint, Vec3 attackDirection, double radius, double spread, double lift) {
		if (!(world instanceof ServerLevel level)) {
			return;
		}

		// A near-zero direction falls back to straight up. Only its x and z shift the cloud, by
		// 0.35.
		Vec3 direction = attackDirection.lengthSqr() > 1.0E-6D ? attackDirection.normalize() : new Vec3(0.0D, 1.0D, 0.0D);
		// Example: radius 2 gives 36 particles, while radius 0.5 gives 9, which is raised to the
		// minimum of 12.
		int particles = Math.max(12, (int) (radius * 18.0D));

		for (int i = 0; i < particles; i++) {
			double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
			double dist = level.getRandom().nextDouble() * radius;
			double x = impactPoint.x + Math.cos(angle) * dist + direction.x * 0.35D;
			// Vertical scatter spans a band 0.6 + lift tall, centred on the impact height.
			double y = impactPoint.y + (level.getRandom().nextDouble() - 0.5D) * (0.6D + lift);
			double z = impactPoint.z + Math.sin(angle) * dist + direction.z * 0.35D;

			level.sendParticles(ParticleTypes.CLOUD, x, y, z, 1,
					0.08D + spread * 0.03D,
					0.08D,
					0.08D + spread * 0.03D,
					0.01D);

			// Every fourth cloud particle also gets a smoke puff at the same spot.
			if (i % 4 == 0) {
				level.sendParticles(ParticleTypes.SMOKE, x, y, z, 1,
						0.05D,
						0.05D,
						0.05D,
						0.005D);
			}
		}
	}

	private static void spawnPerceptionOnlyPulse(Level level, Vec3 center, double radius) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		// Example: radius 3 gives 42 particles, while radius 1 gives 14, which is raised to 16.
		// Particles rise 0 to 0.6 above center but never sit below it.
		int particles = Math.max(16, (int) (radius * 14.0D));
		for (int i = 0; i < particles; i++) {
			double angle = serverLevel.getRandom().nextDouble() * Math.PI * 2.0D;
			double dist = serverLevel.getRandom().nextDouble() * radius;
			double x = center.x + Math.cos(angle) * dist;
			double z = center.z + Math.sin(angle) * dist;
			double y = center.y + serverLevel.getRandom().nextDouble() * 0.6D;
			serverLevel.sendParticles(ParticleTypes.CLOUD, x, y, z, 1, 0.08D, 0.08D, 0.08D, 0.01D);
		}
	}

	public static void breakRandomFloorBlocks(Level level, Vec3 impactPoint, double radius, @Nullable Entity attacker) {
		executeFloorDestruction(level, impactPoint, radius, new Vec3(0.0D, -1.0D, 0.0D), attacker);
	}

	public static void breakRandomFloorBlocks(Level level, Vec3 impactPoint, double radius, Vec3 attackDirection, @Nullable Entity attacker) {
		executeFloorDestruction(level, impactPoint, radius, attackDirection, attacker);
	}

	/**
	 * Blocks are broken just as in breakRandomFloorBlocks; this overload also returns what broke.
	 */
	public static Map<BlockPos, BlockState> gatherFloorBlocks(Level level, Vec3 impactPoint, double radius, Vec3 attackDirection, @Nullable Entity attacker) {
		return executeFloorDestruction(level, impactPoint, radius, attackDirection, attacker);
	}

	private static Map<BlockPos, BlockState> executeFloorDestruction(Level level, Vec3 impactPoint, double radius, Vec3 attackDirection, @Nullable Entity attacker) {
		// The fallback is used only when attackDirection is near zero: the attacker's look vector,
		// or straight down when there is no attacker.
		Vec3 fallbackDirection = attacker != null ? attacker.getLookAngle() : new Vec3(0.0D, -1.0D, 0.0D);
		Vec3 normalizedDirection = normalizeOrFallback(attackDirection, fallbackDirection);

		DestructionExecutionResult result = DestructionExecutor.execute(
				DestructionRequest.builder(level, DestructionProfile.SLAM_RING)
						.attacker(attacker)
						.origin(impactPoint)
						.direction(normalizedDirection)
						.radius(radius * 0.6D)
						.dropItems(false)
						.build());

		if (result.brokenCount() == 0) {
			// The empty result is an immutable Map.of(), while a non-empty result is a mutable
			// LinkedHashMap.
			return Map.of();
		}

		// LinkedHashMap keeps the executor's iteration order for callers.
		Map<BlockPos, BlockState> broken = new LinkedHashMap<>(result.brokenStates().size());
		for (Map.Entry<BlockPos, BlockState> entry : result.brokenStates().entrySet()) {
			BlockPos pos = entry.getKey();
			BlockState state = entry.getValue();
			// Only glass-tagged states get the extra level event; every broken block is still
			// returned.
			if (state.is(GLASS_TAG)) {
				level.levelEvent(2001, pos, Block.getId(state));
			}
			broken.put(pos, state);
		}

		return broken;
	}

	private static DestructionExecutionResult executeDirectedDestruction(Level level, Vec3 impactPoint, Vec3 attackDirection, double radius, @Nullable Entity attacker) {
		Vec3 fallbackDirection = attacker != null ? attacker.getLookAngle() : new Vec3(0.0D, -1.0D, 0.0D);
		Vec3 normalizedDirection = normalizeOrFallback(attackDirection, fallbackDirection);
		// Directions with y at -0.55 or below count as downward slams. Example: (0, -1, 0) and
		// (0.8, -0.6, 0) use SLAM_RING, while (1, 0, 0) uses BURST_ARC.
		DestructionProfile profile = normalizedDirection.y <= -0.55D ? DestructionProfile.SLAM_RING : DestructionProfile.BURST_ARC;
		return DestructionExecutor.execute(
				DestructionRequest.builder(level, profile)
						.attacker(attacker)
						.origin(impactPoint)
						.direction(normalizedDirection)
						.radius(radius * 0.6D)
						.dropItems(false)
						.build());
	}

	private static Vec3 normalizeOrFallback(Vec3 direction, Vec3 fallback) {
		// Vectors with squared length of 1e-6 or less are treated as having no direction.
		return direction.lengthSqr() > 1.0E-6D ? direction.normalize() : fallback;
	}

	private static Vec3 calculateBruteforceVelocity(Level level, Vec3 impactPoint, BlockPos blockPos, Vec3 attackDirection, double force, double spread, double lift) {
		Vec3 spreadVec = Vec3.atCenterOf(blockPos).subtract(impactPoint);
		Vec3 randomVec = new Vec3(level.getRandom().nextDouble() - 0.5, level.getRandom().nextDouble() - 0.5, level.getRandom().nextDouble() - 0.5);
		// A block at the impact point has no outward offset, so it spreads along attackDirection
		// instead.
		if (spreadVec.lengthSqr() < 0.0001) {
			spreadVec = attackDirection;
		}
		// The direction blends attackDirection, the outward offset weighted by spread, and random
		// jitter of up to ±0.25 per axis, then is renormalized.
		Vec3 finalDirection = attackDirection.add(spreadVec.normalize().scale(spread)).add(randomVec.scale(0.5)).normalize();
		// Example: force 2 and lift 1 give an extra upward 0.64 and a speed of 1.5 along
		// finalDirection.
		double finalLift = lift * force * 0.8 * 0.4;
		double finalPower = 1.5 * force * 0.5;
		return new Vec3(finalDirection.x * finalPower, finalDirection.y * finalPower + finalLift, finalDirection.z * finalPower);
	}
}
