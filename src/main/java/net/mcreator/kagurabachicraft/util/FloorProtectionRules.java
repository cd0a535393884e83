/*
 * Decides whether a block must survive destruction because it forms the floor under an entity, or
 * lies below a fixed height set by game rule. The dynamic mode scans down from the entity's feet
 * to find its floor block. It protects a square column band around that block, except where the
 * column holds a floor of three or fewer solid blocks over air.
 */
package net.mcreator.kagurabachicraft.util;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class FloorProtectionRules {

	public static final int DEFAULT_HORIZONTAL_RADIUS = 1;
	public static final int DEFAULT_FLOOR_DEPTH = 1;
	/**
	 * The scan checks offsets 0 through 12, which is 13 positions below the feet.
	 */
	private static final int FLOOR_SEARCH_DEPTH = 12;

	private FloorProtectionRules() {
	}

	public static double resolveProtectedFloorY(LivingEntity owner) {
		if (owner == null) {
			return 0.0D;
		}

		Level level = owner.level();
		// The 0.05 drop makes an entity standing exactly on a block face sample the block beneath
		// it.
		BlockPos origin = BlockPos.containing(owner.getX(), owner.getY() - 0.05D, owner.getZ());

		for (int offset = 0; offset <= FLOOR_SEARCH_DEPTH; offset++) {
			BlockPos checkPos = origin.below(offset);
			if (isSolidFloor(level, checkPos)) {
				// Returns the top face of the floor block. Example: feet at 64.0 sample y 63; if
				// 63 is solid, the result is 64.0.
				return checkPos.getY() + 1.0D;
			}
		}

		// With no solid block within range, the entity's own floored height is used.
		return Math.floor(owner.getY());
	}

	public static int resolveDynamicProtectedFloorY(@Nullable LivingEntity source) {
		if (source == null) {
			// Integer.MIN_VALUE is the sentinel for "no source", which shouldProtectDestruction
			// checks for.
			return Integer.MIN_VALUE;
		}

		// Converts the floor's top face back to the floor block's own y; for example, 64.0 becomes
		// 63.
		return (int) Math.floor(resolveProtectedFloorY(source)) - 1;
	}

	public static int resolveConfiguredProtectedFloorY(Level level) {
		if (level == null) {
			return 0;
		}

		return level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_FLOOR_Y);
	}

	public static boolean shouldProtectDestruction(Level level, @Nullable LivingEntity source, BlockPos blockPos) {
		return shouldProtectDestruction(level, source, blockPos, DEFAULT_HORIZONTAL_RADIUS, DEFAULT_FLOOR_DEPTH);
	}

	public static boolean shouldProtectDestruction(Level level, @Nullable LivingEntity source, BlockPos blockPos, int horizontalRadius, int floorDepth) {
		if (level == null || blockPos == null) {
			return false;
		}

		if (level.getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_USE_ABSOLUTE_DESTRUCTION_FLOOR)) {
			// Absolute mode ignores the source and protects every block at or below the configured
			// y.
			return blockPos.getY() <= resolveConfiguredProtectedFloorY(level);
		}

		if (source == null) {
			return false;
		}

		int protectedFloorBlockY = resolveDynamicProtectedFloorY(source);
		if (protectedFloorBlockY == Integer.MIN_VALUE) {
			return false;
		}

		BlockPos sourceFloorPos = BlockPos.containing(source.getX(), protectedFloorBlockY, source.getZ());
		int clampedHorizontalRadius = Math.max(0, horizontalRadius);
		int clampedFloorDepth = Math.max(0, floorDepth);
		// The band is a square of side 2 * radius + 1 around the source column, covering
		// floorDepth + 1 layers from the floor block down. With the defaults, that is 3 by 3
		// blocks over two layers.
		boolean protectedBand =
				Math.abs(blockPos.getX() - sourceFloorPos.getX()) <= clampedHorizontalRadius &&
						Math.abs(blockPos.getZ() - sourceFloorPos.getZ()) <= clampedHorizontalRadius &&
						blockPos.getY() <= protectedFloorBlockY &&
						blockPos.getY() >= protectedFloorBlockY - clampedFloorDepth;
		if (!protectedBand) {
			return false;
		}

		// The thin-floor test runs in the column of the block being checked, starting at the floor
		// height, not in the source's column.
		ThinFloorSpan thinFloor = resolveThinBreakableFloor(level, new BlockPos(blockPos.getX(), protectedFloorBlockY, blockPos.getZ()));
		return thinFloor == null || !thinFloor.contains(blockPos.getY());
	}

	public static boolean isProtectedFloorBlock(LivingEntity owner, BlockPos blockPos, int horizontalRadius, int floorDepth) {
		return owner != null && shouldProtectDestruction(owner.level(), owner, blockPos, horizontalRadius, floorDepth);
	}

	public static boolean shouldSkipBreakUnderOwner(LivingEntity owner, BlockPos blockPos) {
		return shouldSkipBreakUnderOwner(owner, blockPos, DEFAULT_HORIZONTAL_RADIUS, DEFAULT_FLOOR_DEPTH);
	}

	public static boolean shouldSkipBreakUnderOwner(LivingEntity owner, BlockPos blockPos, int horizontalRadius, int floorDepth) {
		return owner != null && shouldProtectDestruction(owner.level(), owner, blockPos, horizontalRadius, floorDepth);
	}

	private static boolean isSolidFloor(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		return !state.isAir() && !state.getCollisionShape(level, pos).isEmpty();
	}

	// A floor of at most three solid blocks with air below it counts as breakable.
	@Nullable
	private static ThinFloorSpan resolveThinBreakableFloor(Level level, BlockPos topPos) {
		if (level == null || topPos == null || !isSolidFloor(level, topPos)) {
			return null;
		}

		// At most four layers are counted, so four or more solid blocks yield null; a non-solid
		// but non-air block under the floor also yields null.
		int thickness = 0;
		BlockPos cursor = topPos;
		while (thickness < 4 && isSolidFloor(level, cursor)) {
			thickness++;
			cursor = cursor.below();
		}

		if (thickness > 3 || !level.getBlockState(cursor).isAir()) {
			return null;
		}

		// Example: solid blocks at 63 and 62 with air at 61 give the span 63 to 62.
		return new ThinFloorSpan(topPos.getY(), cursor.getY() + 1);
	}

	private record ThinFloorSpan(int topY, int bottomY) {
		private boolean contains(int y) {
			return y <= topY && y >= bottomY;
		}
	}
}
