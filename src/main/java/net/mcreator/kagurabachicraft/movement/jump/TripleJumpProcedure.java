package net.mcreator.kagurabachicraft.movement.jump;

import net.mcreator.kagurabachicraft.movement.reaction.AirOptionsRuntime;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Air jump for combat mode.
 *
 * Each air jump consumes one air option (see AirOptionsRuntime).
 * While wall running, wall sliding or shortly after wall contact the jump
 * becomes a wall kick away from the wall; otherwise it is a vertical boost.
 */
public class TripleJumpProcedure {

	private static final double BASE_JUMP_FORCE = 1.0;

	/**
	 * Execute a jump at the player's current position.
	 * 
	 * @param player
	 *            The player jumping
	 */
	public static void execute(Player player) {
		if (player == null)
			return;

		CompoundTag nbt = player.getPersistentData();

		// Guard: combat mode only
		if (!nbt.getBoolean("kbc_combat_mode"))
			return;

		if (!PlayerActionFlags.isAllowed(player, PlayerAction.JUMP))
			return;

		AirOptionsRuntime.initialize(player);
		// onGround is checked first, so a grounded press never spends an option. consume
		// decrements only when it returns true.
		if (player.onGround() || !AirOptionsRuntime.consume(player))
			return;

		Direction wallDirection = getAdjacentWallDirection(player);
		// The wall state comes from NBT flags set elsewhere, so a kick can happen even when
		// getAdjacentWallDirection finds no block.
		boolean inWallState = nbt.getBoolean("kbc_movement_is_wall_running")
			|| nbt.getBoolean("kbc_movement_is_wall_sliding")
			|| nbt.getInt("kbc_movement_wall_contact_timer") > 0;

		boolean canWallKick = inWallState;
		if (canWallKick) {
			// Only the horizontal part of the look vector is used. Looking straight up or down
			// leaves it near zero, so it is normalized only above the 1.0E-6 threshold to avoid
			// dividing by zero.
			Vec3 forward = new Vec3(player.getLookAngle().x, 0.0D, player.getLookAngle().z);
			if (forward.lengthSqr() > 1.0E-6D) {
				forward = forward.normalize();
			}
			Vec3 awayFromWall;
			// Fallback order for the push direction: the detected wall's opposite, then the
			// reverse of the look direction, then the reverse of the facing direction.
			if (wallDirection != null) {
				awayFromWall = new Vec3(-wallDirection.getStepX(), 0.0D, -wallDirection.getStepZ()).normalize();
			} else if (forward.lengthSqr() > 1.0E-6D) {
				awayFromWall = forward.scale(-1.0D).normalize();
			} else {
				awayFromWall = new Vec3(-player.getDirection().getStepX(), 0.0D, -player.getDirection().getStepZ()).normalize();
			}
			if (forward.lengthSqr() <= 1.0E-6D) {
				forward = awayFromWall;
			}
			// Looking directly away from a wall on +X gives (-0.92,0,0) + (-0.22,0,0) =
			// (-1.14,0,0). Looking into the wall gives (-0.92+0.22) = -0.70.
			Vec3 kick = awayFromWall.scale(WALL_KICK_HORIZONTAL).add(forward.scale(WALL_KICK_FORWARD));
			if (kick.lengthSqr() <= 1.0E-6D) {
				kick = awayFromWall.scale(WALL_KICK_HORIZONTAL);
			}
			ActorMovementRuntime.setVelocity(
				player,
				kick.x,
				Math.max(player.getDeltaMovement().y, WALL_KICK_VERTICAL),
				kick.z
			);
			// Wall state is cleared so the same contact cannot be used again next tick.
			nbt.putBoolean("kbc_movement_is_wall_running", false);
			nbt.putBoolean("kbc_movement_is_wall_sliding", false);
			nbt.remove("kbc_movement_wall_contact_timer");
		} else {
			ActorMovementRuntime.setVelocity(
				player,
				player.getDeltaMovement().x,
				Math.max(player.getDeltaMovement().y, BASE_JUMP_FORCE),
				player.getDeltaMovement().z
			);
		}

		// Reset fall distance and set impulse
		player.fallDistance = 0.0F;
		// hasImpulse and hurtMarked make the server push the new velocity to the client.
		player.setOnGround(false);
		player.hasImpulse = true;
		player.hurtMarked = true;

		// Spawn visual particles for feedback
		spawnJumpParticles(player);
	}

	/**
	 * The key is the same one AirOptionsRuntime uses for the remaining count.
	 */
	public static final String JUMPS_TAG = "kbc_movement_air_options";
	public static final int MAX_AIR_JUMPS = 2;
	private static final ResourceLocation WALL_RUNNABLE_TAG = ResourceLocation.fromNamespaceAndPath(
		"kagurabachi_craft",
		"reaction_wall_runnable"
	);
	private static final double WALL_CHECK_DISTANCE = 0.7D;
	private static final double WALL_KICK_HORIZONTAL = 0.92D;
	private static final double WALL_KICK_FORWARD = 0.22D;
	private static final double WALL_KICK_VERTICAL = 0.78D;

	/**
	 * Returns the horizontal direction of an adjacent wall-runnable block within
	 * a fixed proximity threshold (0.7 blocks plus half the player width), or null.
	 */
	private static Direction getAdjacentWallDirection(Player player) {
		Level world = player.level();
		BlockPos playerPos = player.blockPosition();

		// Only the four blocks adjacent to the player's block position are checked, and the first
		// match in HORIZONTAL order wins.
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos checkPos = playerPos.relative(dir);
			BlockState state = world.getBlockState(checkPos);
			VoxelShape collisionShape = state.getCollisionShape(world, checkPos);
			// A block counts only if it both has collision and is in the wall-runnable tag.
			if (collisionShape.isEmpty() || !state.is(BlockTags.create(WALL_RUNNABLE_TAG))) {
				continue;
			}
			// This is the distance to the wall block's centre on that axis. For a 0.6-wide player
			// the threshold is 0.7 + 0.3 = 1.0.
			double distanceToWall = dir.getAxis() == Direction.Axis.X
				? Math.abs(player.getX() - (checkPos.getX() + 0.5))
				: Math.abs(player.getZ() - (checkPos.getZ() + 0.5));
			if (distanceToWall < WALL_CHECK_DISTANCE + player.getBbWidth() / 2.0) {
				return dir;
			}
		}

		return null;
	}

	/**
	 * Spawn particles when jumping in the air for visual feedback.
	 */
	public static void spawnJumpParticles(Player player) {
		// Particles are sent from the server to clients, so nothing is spawned on a client level.
		if (!(player.level() instanceof ServerLevel serverLevel))
			return;

		double x = player.getX();
		double y = player.getY() - 0.2;
		double z = player.getZ();

		// Cloud particle burst
		serverLevel.sendParticles(
				ParticleTypes.CLOUD,
				x,
				y,
				z,
				15,
				0.3,
				0.1,
				0.3,
				0.15);
	}
}
