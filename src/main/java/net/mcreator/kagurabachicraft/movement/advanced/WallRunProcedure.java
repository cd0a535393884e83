/*
 * Lets a sprinting, airborne player in combat mode run along an adjacent wall block that carries
 * the wall-runnable tag. It picks the wall side, pushes the player along the wall in the direction
 * they face, caps their descent and plays a side-specific animation. It writes the wall-running
 * flag, the wall contact timer and a per-airtime tick counter, which MovementManager counts down
 * and clears on landing.
 */
package net.mcreator.kagurabachicraft.movement.advanced;

import net.mcreator.kagurabachicraft.movement.IMovementProcedure;
import net.mcreator.kagurabachicraft.movement.MovementManager;
import net.mcreator.kagurabachicraft.movement.reaction.AirOptionsRuntime;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallRunProcedure implements IMovementProcedure {
	private static final String WALL_RUN_TICKS_TAG = "kbc_movement_wall_run_ticks";
	private static final int MAX_WALL_RUN_TICKS = 100;
	private static final double GRAVITY_COUNTERACTION = 0.05;
	private static final double WALL_CHECK_DISTANCE = 0.7;
	private static final ResourceLocation WALL_RUNNABLE_TAG = ResourceLocation.fromNamespaceAndPath(
			"kagurabachi_craft",
			"reaction_wall_runnable");

	@Override
	public void handleTick(Player player) {
		CompoundTag nbt = player.getPersistentData();

		// Yields to an active wall slide or roll.
		if (!nbt.getBoolean("kbc_combat_mode") ||
				nbt.getBoolean("kbc_movement_is_wall_sliding") ||
				nbt.getBoolean("kbc_movement_is_rolling")) {
			return;
		}

		if (!player.onGround() && player.isSprinting() && player.getDeltaMovement().y > -0.5) {
			Direction wallDirection = getAdjacentWallDirection(player);
			if (wallDirection != null) {
				// The counter is never reset in this class. Once it reaches 100 ticks, no further
				// wall run happens until MovementManager clears the tag on landing.
				int wallRunTicks = nbt.getInt(WALL_RUN_TICKS_TAG);
				if (wallRunTicks < MAX_WALL_RUN_TICKS) {
					Vec3 moveDirection = calculateMoveDirection(player, wallDirection);
					// Clamping y at -0.05 lets upward motion through but caps descent; for
					// example, y = -0.3 becomes -0.05.
					double verticalSpeed = Math.max(player.getDeltaMovement().y, -GRAVITY_COUNTERACTION);
					// Horizontal motion is the unit along-wall vector scaled to 0.3.
					ActorMovementRuntime.setVelocity(player, moveDirection.x * 0.3, verticalSpeed, moveDirection.z * 0.3);

					nbt.putInt(WALL_RUN_TICKS_TAG, wallRunTicks + 1);
					player.fallDistance = 0;
					AirOptionsRuntime.refreshFromWallContact(player);

					// ★★★ 调用统一的动画播放器 ★★★
					playWallRunAnimation(player, wallDirection);

					nbt.putBoolean("kbc_movement_was_wall_running", true);
					nbt.putBoolean("kbc_movement_is_wall_running", true);
					nbt.putInt(MovementManager.WALL_CONTACT_TIMER_TAG, 5);
				}
			}
		}
	}

	// ★★★ 统一的动画播放函数 ★★★
	private void playWallRunAnimation(Player player, Direction wallDir) {
		// getDirection is the snapped horizontal facing, so its clockwise neighbour is the
		// right-hand side. A wall ahead or behind also falls to the left animation.
		Direction playerFacing = player.getDirection();
		Direction rightSide = playerFacing.getClockWise();

		if (wallDir == rightSide) { // 墙在右侧
			PlayerAnimationUtils.playAnimation(player, "wall_run_right", false);
		} else { // 墙在左侧
			PlayerAnimationUtils.playAnimation(player, "wall_run_left", false);
		}
	}

	private Direction getAdjacentWallDirection(Player player) {
		Level world = player.level();
		BlockPos playerPos = player.blockPosition();
		// Scans the four horizontal neighbours of the player's block and returns the first that
		// qualifies, so at a corner only one wall is chosen.
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos checkPos = playerPos.relative(dir);
			BlockState state = world.getBlockState(checkPos);
			VoxelShape collisionShape = state.getCollisionShape(world, checkPos);

			if (!collisionShape.isEmpty() && state.is(BlockTags.create(WALL_RUNNABLE_TAG))) {
				double distanceToWall;
				if (dir.getAxis() == Direction.Axis.X) {
					// Distance is measured to the neighbour block's centre along dir's axis. For a
					// 0.6-wide player the limit is 0.7 + 0.3 = 1.0, so standing 0.9 from that
					// centre, 0.4 from the wall face, counts.
					distanceToWall = Math.abs(player.getX() - (checkPos.getX() + 0.5));
				} else {
					distanceToWall = Math.abs(player.getZ() - (checkPos.getZ() + 0.5));
				}

				if (distanceToWall < WALL_CHECK_DISTANCE + player.getBbWidth() / 2.0) {
					return dir;
				}
			}
		}
		return null;
	}

	private Vec3 calculateMoveDirection(Player player, Direction wallDir) {
		Vec3 lookVec = player.getLookAngle();
		Vec3 horizontalLook = new Vec3(lookVec.x, 0, lookVec.z).normalize();
		Vec3 wallNormal = new Vec3(wallDir.getStepX(), 0, wallDir.getStepZ());
		// alongWall is the wall normal turned a quarter turn horizontally, and the sign of its dot
		// with the look picks the travel direction. For example, a wall to the east (1,0,0) gives
		// (0,0,1): looking south keeps it, while looking north, or a dot of exactly 0, reverses
		// it.
		Vec3 alongWall = new Vec3(-wallNormal.z, 0, wallNormal.x);
		double dotProduct = horizontalLook.dot(alongWall);
		return dotProduct > 0 ? alongWall : alongWall.reverse();
	}
}
