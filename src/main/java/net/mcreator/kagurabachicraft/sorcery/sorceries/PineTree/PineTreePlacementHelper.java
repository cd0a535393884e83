/*
 * Finds block positions where Pine Tree growth can start or continue, and turns player look angles
 * or random rotations into unit direction vectors. findSurfaceRoot scans one column for solid
 * ground with open space above. findGrowthRoot falls back to an open cell next to a solid side
 * block. findVeinAnchor scores cells in square rings around a point, and findNextVeinAnchor probes
 * up to eight steps along a direction, calling findVeinAnchor at each step. Every search skips
 * positions below the higher of groundReferenceY and one above the level's minimum build height.
 * The direction helpers fall back to +Z when a vector is close to zero.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared placement and geometry helpers for Pine Tree ability frontiers.
 */
final class PineTreePlacementHelper {
    private PineTreePlacementHelper() {
    }

    /**
     * Walks a single column from three blocks above the origin down to seven below, and returns
     * the cell above the first block that has a collision shape and whose upper neighbour is
     * replaceable or air. Scanning from the top means the highest matching ground wins, and null
     * means no ground in that window.
     */
    @Nullable
    static BlockPos findSurfaceRoot(ServerLevel level, Vec3 origin, int groundReferenceY) {
        BlockPos base = BlockPos.containing(origin);
        // Floor for the search; for example, a minimum build height of -64 and a groundReferenceY
        // of 60 give 60, so nothing lower is considered.
        int minY = Math.max(level.getMinBuildHeight() + 1, groundReferenceY);
        for (int dy = 3; dy >= -7; dy--) {
            BlockPos ground = base.offset(0, dy, 0);
            if (ground.getY() < minY) {
                continue;
            }
            BlockPos above = ground.above();
            if (!level.getBlockState(ground).getCollisionShape(level, ground).isEmpty()
                    && (level.getBlockState(above).canBeReplaced() || level.getBlockState(above).isAir())) {
                return above;
            }
        }
        return null;
    }

    /**
     * Prefers a surface root; otherwise scans from three above down to six below and returns the
     * first replaceable or air cell that has any horizontal neighbour with a collision shape.
     * Returns null when neither search succeeds.
     */
    @Nullable
    static BlockPos findGrowthRoot(ServerLevel level, Vec3 origin, int groundReferenceY, Vec3 preferredDirection) {
        BlockPos surfaceRoot = findSurfaceRoot(level, origin, groundReferenceY);
        if (surfaceRoot != null) {
            return surfaceRoot;
        }

        BlockPos base = BlockPos.containing(origin);
        int minY = Math.max(level.getMinBuildHeight() + 1, groundReferenceY);
        // Turns the preferred direction into its dominant horizontal axis, so the side probes
        // start on the side the caller is facing.
        Direction preferred = directionToCardinal(preferredDirection);
        Direction[] supportOrder = {
                preferred,
                preferred.getClockWise(),
                preferred.getCounterClockWise(),
                preferred.getOpposite()
        };

        for (int dy = 3; dy >= -6; dy--) {
            BlockPos center = base.offset(0, dy, 0);
            if (center.getY() < minY) {
                continue;
            }
            for (Direction support : supportOrder) {
                BlockPos supported = center.relative(support);
                if (!level.getBlockState(supported).getCollisionShape(level, supported).isEmpty()
                        && (level.getBlockState(center).canBeReplaced() || level.getBlockState(center).isAir())) {
                    return center;
                }
            }
        }

        return null;
    }

    /**
     * Searches square rings of radius 0 to 3 around the origin, across vertical offsets, for a
     * cell that is replaceable, air, or already spruce leaves, log or wood, and that touches a
     * block with a collision shape. The highest-scoring cell wins, or null if none qualifies.
     */
    @Nullable
    static BlockPos findVeinAnchor(ServerLevel level, Vec3 origin, int groundReferenceY, Vec3 desiredDirection) {
        BlockPos base = BlockPos.containing(origin);
        int minY = Math.max(level.getMinBuildHeight() + 1, groundReferenceY);
        // Only the horizontal part counts as forward progress; a straight-up or straight-down
        // direction falls back to +Z.
        Vec3 horizontalForward = new Vec3(desiredDirection.x, 0.0D, desiredDirection.z);
        if (horizontalForward.lengthSqr() <= 1.0E-6D) {
            horizontalForward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontalForward = horizontalForward.normalize();
        Direction primary = directionToCardinal(horizontalForward);
        // If the direction climbs more steeply than a y of 0.28, a ceiling is probed first;
        // otherwise the floor is. The first solid neighbour found fixes supportPriority, so probe
        // order decides which penalty a cell gets.
        Direction[] supportOrder = desiredDirection.y > 0.28D
                ? new Direction[] {
                Direction.UP,
                primary,
                primary.getClockWise(),
                primary.getCounterClockWise(),
                Direction.DOWN,
                primary.getOpposite()
        }
                : new Direction[] {
                Direction.DOWN,
                primary,
                primary.getClockWise(),
                primary.getCounterClockWise(),
                primary.getOpposite(),
                Direction.UP
        };
        // Offsets alternate outward from zero, and the clamp to [-4, 2] turns 3 and 4 into 2, so
        // each ring visits the layer two above three times. Repeats cannot replace an equal score
        // because the comparison below is strict.
        int[] yOffsets = {0, -1, 1, -2, 2, -3, 3, -4, 4};
        BlockPos bestTarget = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (int radius = 0; radius <= 3; radius++) {
            for (int rawOffset : yOffsets) {
                int dy = Mth.clamp(rawOffset, -4, 2);
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // For radius > 0 only the ring's perimeter is visited (Chebyshev distance
                        // equal to radius); radius 2, for example, yields 16 cells per layer.
                        if (radius > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }
                        BlockPos candidate = base.offset(dx, dy, dz);
                        if (candidate.getY() < minY) {
                            continue;
                        }
                        BlockState targetState = level.getBlockState(candidate);
                        if (!targetState.canBeReplaced() && !targetState.isAir()
                                && !targetState.is(Blocks.SPRUCE_LEAVES)
                                && !targetState.is(Blocks.SPRUCE_LOG)
                                && !targetState.is(Blocks.SPRUCE_WOOD)) {
                            continue;
                        }

                        int supportPriority = -1;
                        for (Direction support : supportOrder) {
                            BlockPos supportPos = candidate.relative(support);
                            if (level.getBlockState(supportPos).getCollisionShape(level, supportPos).isEmpty()) {
                                continue;
                            }
                            // Floor support costs nothing, side support costs one unit and ceiling
                            // support costs four units of the 0.08 penalty in the score.
                            supportPriority = switch (support) {
                                case DOWN -> 0;
                                case UP -> 4;
                                default -> 1;
                            };
                            break;
                        }
                        if (supportPriority < 0) {
                            continue;
                        }

                        Vec3 targetCenter = Vec3.atCenterOf(candidate);
                        Vec3 delta = targetCenter.subtract(origin);
                        Vec3 horizontalDelta = new Vec3(delta.x, 0.0D, delta.z);
                        double progress = horizontalDelta.lengthSqr() <= 1.0E-6D
                                ? 0.0D
                                : horizontalDelta.normalize().dot(horizontalForward);
                        // Worked example: a cell straight ahead (progress 1) at horizontal
                        // distance 2, vertical offset 1, in ring 2, standing on a floor, scores
                        // 1.55 - 0.44 - 0.46 - 0.24 - 0 = 0.41.
                        double score = progress * 1.55D
                                - horizontalDelta.length() * 0.22D
                                - Math.abs(delta.y) * 0.46D
                                - radius * 0.12D
                                - supportPriority * 0.08D;
                        if (bestTarget == null || score > bestScore) {
                            bestTarget = candidate;
                            bestScore = score;
                        }
                    }
                }
            }
        }

        return bestTarget;
    }

    /**
     * Probes points 1 to 8 blocks along the full (possibly sloped) direction from the block
     * centre, keeps the best-scoring anchor, and stops early on a close, well-aligned hit. Returns
     * null if no probe produced an anchor within its height limit.
     */
    @Nullable
    static BlockPos findNextVeinAnchor(ServerLevel level, BlockPos origin, Vec3 desiredDirection, int groundReferenceY) {
        Vec3 originVec = Vec3.atCenterOf(origin);
        Vec3 normalizedDirection = desiredDirection.lengthSqr() <= 1.0E-6D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : desiredDirection.normalize();
        Vec3 horizontalForward = new Vec3(normalizedDirection.x, 0.0D, normalizedDirection.z);
        if (horizontalForward.lengthSqr() <= 1.0E-6D) {
            horizontalForward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontalForward = horizontalForward.normalize();

        BlockPos bestAnchor = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int step = 1; step <= 8; step++) {
            Vec3 probePoint = originVec.add(normalizedDirection.scale(step));
            BlockPos anchor = findVeinAnchor(level, probePoint, groundReferenceY, normalizedDirection);
            if (anchor == null) {
                continue;
            }
            // The allowed height change grows with distance, step + 1 in total; at step 3 an
            // anchor up to 4 blocks above or below the origin is still accepted.
            int stepRise = Math.max(1, step * 1);
            int verticalDelta = Math.abs(anchor.getY() - origin.getY());
            if (verticalDelta > stepRise + 1) {
                continue;
            }
            Vec3 delta = Vec3.atCenterOf(anchor).subtract(originVec);
            Vec3 horizontalDelta = new Vec3(delta.x, 0.0D, delta.z);
            double progress = horizontalDelta.lengthSqr() <= 1.0E-6D
                    ? 0.0D
                    : horizontalDelta.normalize().dot(horizontalForward);
            // Example: an anchor at step 1, directly ahead and level, scores 1.8 - 0.16 - 0 = 1.64
            // and also meets the early-return test below.
            double score = progress * 1.8D - step * 0.16D - verticalDelta * 0.42D;
            if (bestAnchor == null || score > bestScore) {
                bestAnchor = anchor;
                bestScore = score;
            }
            // Returns bestAnchor, not the current anchor, so a better step-1 result is kept even
            // when step 2 triggers the exit.
            if (progress > 0.82D && step <= 2 && verticalDelta <= 1) {
                return bestAnchor;
            }
        }
        return bestAnchor;
    }

    /**
     * Flattens the player's look vector onto the horizontal plane; looking straight up or down
     * leaves nothing horizontal, so +Z is returned.
     */
    static Vec3 horizontalLook(Player player) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6D) {
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        if (horizontal.lengthSqr() <= 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return horizontal.normalize();
    }

    static Vec3 resolveVeinForward(Player player) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6D) {
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        // Clamping y to ±0.42 before normalizing flattens steep looks: (0.6, 0.8, 0) becomes (0.6,
        // 0.42, 0), about 35 degrees instead of 53. A purely vertical look still normalizes back
        // to straight up or down.
        Vec3 forward = new Vec3(look.x, Mth.clamp(look.y, -0.42D, 0.42D), look.z);
        if (forward.lengthSqr() <= 1.0E-6D) {
            return horizontalLook(player);
        }
        return forward.normalize();
    }

    /**
     * Rotates around the Y axis by the given degrees and then normalizes the whole vector, so the
     * result is unit length; (1, 0, 0) at 90 degrees gives (0, 0, 1).
     */
    static Vec3 rotateYaw(Vec3 vector, float yawDegrees) {
        double yawRadians = Math.toRadians(yawDegrees);
        double cos = Math.cos(yawRadians);
        double sin = Math.sin(yawRadians);
        return new Vec3(
                vector.x * cos - vector.z * sin,
                vector.y,
                vector.x * sin + vector.z * cos
        ).normalize();
    }

    static Vec3 randomBranchDirection(RandomSource random) {
        float yaw = random.nextFloat() * 360.0F;
        // Pitch lies in [-25, 30), and in Minecraft's convention negative pitch points upward, so
        // branches tilt up to 25 degrees up and under 30 degrees down from horizontal.
        float pitch = -25.0F + random.nextFloat() * 55.0F;
        Vec3 direction = Vec3.directionFromRotation(pitch, yaw);
        if (direction.lengthSqr() <= 1.0E-6D) {
            return new Vec3(0.0D, 0.25D, 1.0D);
        }
        return direction.normalize();
    }

    /**
     * The larger horizontal component picks the axis, with ties going to X; (0.5, 0, -0.7) gives
     * NORTH, and a zero vector gives EAST.
     */
    static Direction directionToCardinal(Vec3 direction) {
        if (Math.abs(direction.x) >= Math.abs(direction.z)) {
            return direction.x >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return direction.z >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    static Vec3 toHorizontal(Vec3 vector) {
        return new Vec3(vector.x, 0.0D, vector.z);
    }

    /**
     * Tries the flattened vector, then the flattened fallback, then +Z, so the result is always
     * horizontal and unit length.
     */
    static Vec3 normalizeHorizontalOrFallback(Vec3 vector, Vec3 fallback) {
        Vec3 normalized = toHorizontal(vector);
        if (normalized.lengthSqr() > 1.0E-6D) {
            return normalized.normalize();
        }
        normalized = toHorizontal(fallback);
        if (normalized.lengthSqr() > 1.0E-6D) {
            return normalized.normalize();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * Unlike the horizontal variant, this keeps the vertical component and accepts null for either
     * argument.
     */
    static Vec3 normalizeOrFallback(Vec3 vector, Vec3 fallback) {
        if (vector != null && vector.lengthSqr() > 1.0E-6D) {
            return vector.normalize();
        }
        if (fallback != null && fallback.lengthSqr() > 1.0E-6D) {
            return fallback.normalize();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * Sets the spruce log's axis to the direction's axis, so EAST or WEST give an X-axis log and
     * UP or DOWN a vertical one.
     */
    static BlockState pineLog(Direction direction) {
        return Blocks.SPRUCE_LOG.defaultBlockState().setValue(
                RotatedPillarBlock.AXIS,
                direction.getAxis() == Direction.Axis.Y ? Direction.Axis.Y : direction.getAxis()
        );
    }

    /**
     * Returns the same vertical spruce log state as pineLog(Direction.UP), not a leaves block.
     */
    static BlockState arborVeinLeaf() {
        return pineLog(Direction.UP);
    }
}
