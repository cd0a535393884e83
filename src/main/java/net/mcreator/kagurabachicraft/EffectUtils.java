package net.mcreator.kagurabachicraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.entity.SuspendedBlockEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EffectUtils {

	private static final double PROTECTION_RADIUS_HORIZONTAL = 2.0;
	private static final double LOOK_DOWN_THRESHOLD = -0.75;

	/**
	 * Creates an effect where solid, unprotected blocks in a radius are turned into
	 * falling blocks and launched outwards from the center and upwards.
	 *
	 * @param world        The world the effect happens in.
	 * @param center       The center of the explosion.
	 * @param radius       The radius of the effect.
	 * @param launchSpeed  The horizontal speed at which blocks are launched outwards from the center.
	 * @param upwardBoost  The base vertical launch speed, with a small random amount added.
	 * @param damage       The damage falling blocks deal to entities.
	 * @param hurtTime     The invulnerability time for hurt entities.
	 * @param attacker     The entity responsible for the explosion for safety checks.
	 */
	public static void createFallingBlockEffect(LevelAccessor world, Vec3 center, double radius, double launchSpeed, double upwardBoost, float damage, int hurtTime, @Nullable Entity attacker) {
		// Everything here needs a concrete Level to spawn entities; any other accessor ends the
		// effect silently with nothing gathered or removed.
		if (!(world instanceof Level level))
			return;

		// Step 1: Gather blocks and clear out the area
		Map<BlockPos, BlockState> blocksToLaunch = gatherBlocks(level, center, radius, attacker);

		// Step 2: Launch each gathered block
		for (Map.Entry<BlockPos, BlockState> entry : blocksToLaunch.entrySet()) {
			BlockPos pos = entry.getKey();
			BlockState blockState = entry.getValue();
			FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, pos, blockState);

			// Blocks tagged breakable_by_impact start with a high fall timer and drop nothing,
			// while every other block drops its item when it cannot be placed.
			if (blockState.is(BlockTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachicraft", "breakable_by_impact")))) {
				fallingBlock.time = 100;
				fallingBlock.dropItem = false;
			} else {
				fallingBlock.dropItem = true;
			}

			fallingBlock.setHurtsEntities(damage, hurtTime);

			Vec3 motionDir = Vec3.atCenterOf(pos).subtract(center).normalize();
			// A block whose centre coincides with the explosion centre normalizes to a zero
			// vector, so it is sent straight up instead of having no horizontal push.
			if (motionDir.lengthSqr() < 0.0001) {
				motionDir = new Vec3(0, 1, 0);
			}

			// The random term adds up to ±0.2 to each horizontal axis, so blocks in the same
			// direction still scatter.
			double x = motionDir.x * launchSpeed + (level.getRandom().nextDouble() - 0.5) * 0.4;
			double z = motionDir.z * launchSpeed + (level.getRandom().nextDouble() - 0.5) * 0.4;
			double y = upwardBoost + level.getRandom().nextDouble() * 0.5;

			fallingBlock.setDeltaMovement(x, y, z);
		}
	}

	/**
	 * Creates a more directed effect where blocks in a radius are turned into falling blocks
	 * and launched primarily in the direction of an attack.
	 * This method also handles glass blocks by destroying them instead of launching them.
	 *
	 * @param world           The world the effect happens in.
	 * @param impactPoint     The central point of impact.
	 * @param attackDirection The primary direction for the launch.
	 * @param radius          The radius of the effect.
	 * @param force           A general force multiplier.
	 * @param spread          The horizontal and vertical spread.
	 * @param lift            The vertical lift.
	 * @param damage          The damage falling blocks deal to entities.
	 * @param hurtTime        The invulnerability time for hurt entities.
	 * @param attacker        The entity responsible for the explosion for safety checks.
	 */
	public static void createDirectedFallingBlockEffect(LevelAccessor world, Vec3 impactPoint, Vec3 attackDirection, double radius, double force, double spread, double lift, float damage, int hurtTime, @Nullable Entity attacker) {
		// The game rule selects between suspended entities (no damage or hurt time used) and plain
		// falling blocks that hurt entities.
		if (world.getLevelData().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_CINEMATIC_DESTRUCTION)) {
			// --- CINEMATIC MODE ---
			int launchDuration = 20;   // 1 second to launch
			int suspendDuration = 160; // 8 seconds to hang
			createCinematicFallingBlockEffect(world, impactPoint, attackDirection, radius, force, spread, lift, launchDuration, suspendDuration, attacker);
		} else {
			// --- BRUTEFORCE MODE ---
			createBruteforceFallingBlockEffect(world, impactPoint, attackDirection, radius, force, spread, lift, damage, hurtTime, attacker);
		}
	}

	private static void createCinematicFallingBlockEffect(LevelAccessor world, Vec3 impactPoint, Vec3 attackDirection, double radius, double force, double spread, double lift, int launchDuration, int suspendDuration, @Nullable Entity attacker) {
		if (!(world instanceof Level level)) return;

		Map<BlockPos, BlockState> blocksToLaunchMap = gatherBlocks(level, impactPoint, radius, attacker);
		List<Map.Entry<BlockPos, BlockState>> blocksToLaunch = new ArrayList<>(blocksToLaunchMap.entrySet());
		if (blocksToLaunch.isEmpty()) return;

		// Define the path for the block launch
		double pathDistance = Math.min(blocksToLaunch.size(), 10 + (int) (force * 5));
		double stepSize = 1.0;

		for (int i = 0; i < pathDistance && i < blocksToLaunch.size(); i++) {
			Map.Entry<BlockPos, BlockState> entry = blocksToLaunch.get(i);
			BlockPos startPos = entry.getKey();
			BlockState blockState = entry.getValue();

			// Calculate a target position along the attack path, with some randomness
			Vec3 pathPoint = impactPoint.add(attackDirection.scale(2 + i * stepSize));
			Vec3 pathSway = new Vec3(
					(level.getRandom().nextDouble() - 0.5) * spread * 0.7,
					(level.getRandom().nextDouble() - 0.5) * spread * 0.4 + lift * 0.5,
					(level.getRandom().nextDouble() - 0.5) * spread * 0.7
			);
			Vec3 targetPosition = pathPoint.add(pathSway);

			// Create the suspended block entity
			SuspendedBlockEntity suspendedBlock = new SuspendedBlockEntity(level, startPos, blockState, targetPosition, launchDuration, suspendDuration);
			level.addFreshEntity(suspendedBlock);
		}
	}

	// Launches the gathered blocks directly as falling blocks along the attack direction.
	private static void createBruteforceFallingBlockEffect(LevelAccessor world, Vec3 impactPoint, Vec3 attackDirection, double radius, double force, double spread, double lift, float damage, int hurtTime, @Nullable Entity attacker) {
		if (!(world instanceof Level level)) return;

		Map<BlockPos, BlockState> blocksToLaunch = gatherBlocks(level, impactPoint, radius, attacker);

		// Launch each gathered block
		for (Map.Entry<BlockPos, BlockState> entry : blocksToLaunch.entrySet()) {
			BlockPos pos = entry.getKey();
			BlockState blockState = entry.getValue();

			FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, pos, blockState);
			if (blockState.is(BlockTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachicraft", "breakable_by_impact")))) {
				fallingBlock.time = 100;
				fallingBlock.dropItem = false;
			} else {
				fallingBlock.dropItem = true;
			}
			fallingBlock.setHurtsEntities(damage, hurtTime);
			// This resets the fall timer to 1, which overrides the 100 set for breakable_by_impact
			// blocks just above.
			fallingBlock.time = 1;

			Vec3 finalVelocity = calculateBruteforceVelocity(level, impactPoint, pos, attackDirection, force, spread, lift);
			fallingBlock.setDeltaMovement(finalVelocity);
		}
	}

	/**
	 * Shared method that gathers blocks within a radius, destroys glass, clears the gathered blocks from the world, and returns them.
	 */
	private static Map<BlockPos, BlockState> gatherBlocks(Level level, Vec3 center, double radius, @Nullable Entity attacker) {
		Map<BlockPos, BlockState> blocksToLaunch = new HashMap<>();
		TagKey<Block> glassTag = BlockTags.create(ResourceLocation.fromNamespaceAndPath("minecraft", "glass"));

		// The box is a cube of side 2*radius; the distance check below trims it to a sphere
		// measured from the block containing the centre.
		AABB area = new AABB(center, center).inflate(radius);

		BlockPos.betweenClosedStream(BlockPos.containing(area.minX, area.minY, area.minZ), BlockPos.containing(area.maxX, area.maxY, area.maxZ)).forEach(pos -> {
			if (pos.distSqr(BlockPos.containing(center)) > radius * radius)
				return;

			if (isBlockProtected(pos, attacker))
				return;

			BlockState blockState = level.getBlockState(pos);

			// Glass gets the break particles and sound event and is destroyed without drops, so it
			// never enters the returned map.
			if (blockState.is(glassTag)) {
				level.levelEvent(2001, pos, Block.getId(blockState));
				level.destroyBlock(pos, false);
				return;
			}

			// Skip air, indestructible blocks, bedrock and blocks with block entities.
			if (!blockState.isAir() && blockState.getDestroySpeed(level, pos) >= 0.0f && !blockState.is(Blocks.BEDROCK) && !(blockState.getBlock() instanceof EntityBlock)) {
				blocksToLaunch.put(pos.immutable(), blockState);
			}
		});

		// Once all blocks are gathered, clear them from the world.
		for (BlockPos pos : blocksToLaunch.keySet()) {
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
		}

		return blocksToLaunch;
	}

	private static boolean isBlockProtected(BlockPos pos, @Nullable Entity attacker) {
		if (attacker == null) {
			return false;
		}

		// A look vector y below -0.75 means aiming steeply downward, in which case the blocks
		// under the attacker may be launched too.
		boolean isLookingDown = attacker.getLookAngle().y < LOOK_DOWN_THRESHOLD;

		if (isLookingDown) {
			return false;
		}

		boolean isBelow = pos.getY() < attacker.getY();
		// The protected column is the blocks strictly below the attacker's feet within less than 2
		// blocks on both X and Z, so the attacker is not left without ground.
		boolean isInHorizontalRadius = Math.abs(pos.getX() - attacker.getX()) < PROTECTION_RADIUS_HORIZONTAL && Math.abs(pos.getZ() - attacker.getZ()) < PROTECTION_RADIUS_HORIZONTAL;

		return isBelow && isInHorizontalRadius;
	}

	private static Vec3 calculateBruteforceVelocity(Level level, Vec3 impactPoint, BlockPos blockPos, Vec3 attackDirection, double force, double spread, double lift) {
		Vec3 spreadVec = Vec3.atCenterOf(blockPos).subtract(impactPoint);
		Vec3 randomVec = new Vec3(level.getRandom().nextDouble() - 0.5, level.getRandom().nextDouble() - 0.5, level.getRandom().nextDouble() - 0.5);

		// When the block sits on the impact point the outward vector is zero, so the attack
		// direction stands in for it before normalizing.
		if (spreadVec.lengthSqr() < 0.0001) {
			spreadVec = attackDirection;
		}

		// The direction is normalized after mixing, so spread changes only the angle and force
		// alone sets the speed: force 2 gives speed 3 plus an upward 1.6*lift.
		Vec3 finalDirection = attackDirection.add(spreadVec.normalize().scale(spread)).add(randomVec.scale(0.5)).normalize();
		double finalLift = lift * force * 0.8;
		double finalPower = 1.5 * force;

		return new Vec3(finalDirection.x * finalPower, finalDirection.y * finalPower + finalLift, finalDirection.z * finalPower);
	}
}
