/*
 * Slows a falling, non-sprinting player in combat mode to a steady slide down an adjacent block
 * tagged as wall-runnable, and plays a side animation. It sets the wall-sliding flag and the wall
 * contact timer that MovementManager counts down, and refreshes air options on each tick of
 * contact.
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

public class WallSlideProcedure implements IMovementProcedure {
	private static final double WALL_CHECK_DISTANCE = 0.7;
	private static final ResourceLocation WALL_RUNNABLE_TAG = ResourceLocation.fromNamespaceAndPath(
			"kagurabachi_craft",
			"reaction_wall_runnable");

	@Override
	public void handleTick(Player player) {
		CompoundTag nbt = player.getPersistentData();
		// Yields to an active wall run. The lingering wall-running flag also blocks sliding for a
		// few ticks after leaving a wall mid-air.
		if (!nbt.getBoolean("kbc_combat_mode") || nbt.getBoolean("kbc_movement_is_wall_running")) {
			return;
		}

		Direction wallDirection = getAdjacentWallDirection(player);

		// Sprinting players are left to WallRunProcedure, and a slide starts only once vertical
		// speed is negative.
		if (!player.onGround() && player.getDeltaMovement().y < 0 && wallDirection != null && !player.isSprinting()) {

			// The same -0.4 is applied on every tick of contact, whatever the fall speed was.
			ActorMovementRuntime.setVerticalVelocity(player, -0.4);
			player.fallDistance = 0;

			playWallSlideAnimation(player, wallDirection);

			nbt.putBoolean("kbc_movement_was_wall_sliding", true);
			nbt.putBoolean("kbc_movement_is_wall_sliding", true);
			AirOptionsRuntime.refreshFromWallContact(player);
			nbt.putInt(MovementManager.WALL_CONTACT_TIMER_TAG, 5);
		}
	}

	private void playWallSlideAnimation(Player player, Direction wallDir) {
		// rightVec is the look turned a quarter turn clockwise seen from above, so a positive dot
		// with the wall normal means the wall is on the right. Unlike WallRunProcedure, this uses
		// the exact look angle instead of the snapped facing.
		Vec3 lookVec = player.getLookAngle();
		Vec3 rightVec = new Vec3(-lookVec.z, 0, lookVec.x).normalize();
		Vec3 wallNormal = new Vec3(wallDir.getStepX(), 0, wallDir.getStepZ());

		if (rightVec.dot(wallNormal) > 0) {
			PlayerAnimationUtils.playAnimation(player, "wall_run_right", false);
		} else {
			PlayerAnimationUtils.playAnimation(player, "wall_run_left", false);
		}
	}

	/**
	 * Uses the same neighbour scan and 0.7 plus half-width threshold as WallRunProcedure.
	 */
	private Direction getAdjacentWallDirection(Player player) {
		Level world = player.level();
		BlockPos playerPos = player.blockPosition();
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos checkPos = playerPos.relative(dir);
			BlockState state = world.getBlockState(checkPos);
			VoxelShape collisionShape = state.getCollisionShape(world, checkPos);

			if (!collisionShape.isEmpty() && state.is(BlockTags.create(WALL_RUNNABLE_TAG))) {
				double distanceToWall;
				if (dir.getAxis() == Direction.Axis.X) {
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
}
