package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.procedures.movement.IMovementProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wall running needs sprinting in the air beside a wall and lasts at most 100 ticks; it gives way
 * to wall sliding or rolling.
 */
public class WallRunProcedure implements IMovementProcedure {
	private static final String WALL_RUN_TICKS_TAG = "kagurabachicraft_wall_run_ticks";
	private static final int MAX_WALL_RUN_TICKS = 100;
	private static final double INITIAL_BOOST = 0.75;
	private static final double SPEED_REDUCTION = 0.015;
	private static final double WALL_CHECK_DISTANCE = 0.8; // Distancia máxima para detectar pared

	@Override
	public void handleTick(Player player) {
		CompoundTag nbt = player.getPersistentData();
		boolean isWallSliding = nbt.getBoolean("kagura_is_wall_sliding");
		boolean isRolling = nbt.getBoolean("kagura_is_rolling");

		// Sliding or rolling resets the counter, so the next wall run starts again with the full
		// boost.
		if (isWallSliding || isRolling) {
			nbt.putInt(WALL_RUN_TICKS_TAG, 0);
			nbt.putBoolean("kagura_is_wall_running", false);
			return;
		}

		if (!player.onGround() && player.isSprinting()) {
			// Detectar manualmente la pared adyacente
			Direction wallDirection = getAdjacentWallDirection(player);

			if (wallDirection != null) {
				int wallRunTicks = nbt.getInt(WALL_RUN_TICKS_TAG);

				if (wallRunTicks < MAX_WALL_RUN_TICKS) {
					// Calcular dirección basada en la pared y la dirección de la mirada
					Vec3 moveDirection = calculateMoveDirection(player, wallDirection);
					// Reducción gradual de la velocidad vertical
					double verticalSpeed = INITIAL_BOOST - (wallRunTicks * SPEED_REDUCTION);

					player.setDeltaMovement(
							moveDirection.x * 0.3,
							verticalSpeed,
							moveDirection.z * 0.3);

					nbt.putInt(WALL_RUN_TICKS_TAG, wallRunTicks + 1);
					// Resetting fall distance every tick cancels fall damage taken on the wall.
					player.fallDistance = 0;

					/** Permitir saltar en el aire mientras estás en la pared. */
					player.getPersistentData().putInt("kagurabachicraft_jumps", 2);
					nbt.putBoolean("kagura_was_wall_running", true);
					nbt.putBoolean("kagura_is_wall_running", true);
					return;
				}
				// At the limit the counter is kept while the player stays airborne beside the wall.
				nbt.putBoolean("kagura_is_wall_running", false);
				return;
			}
		}

		// Any other tick that does not wall-run clears the state and the counter.
		nbt.putBoolean("kagura_is_wall_running", false);
		nbt.putInt(WALL_RUN_TICKS_TAG, 0);
	}

	/**
	 * Detecta una pared adyacente en cualquier dirección horizontal
	 */
	private Direction getAdjacentWallDirection(Player player) {
		Level world = player.level();
		// Only the four blocks beside the player's own block are checked, so a wall one block
		// higher or lower is not found.
		BlockPos playerPos = BlockPos.containing(player.position());

		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos checkPos = playerPos.relative(dir);
			VoxelShape collisionShape = world.getBlockState(checkPos).getCollisionShape(world, checkPos);

			if (!collisionShape.isEmpty()) {
				// Verificar si la pared está dentro de la distancia máxima
				double distance = switch (dir) {
					// Distance from the player to the side of its block that faces dir; for
					// example at x=10.3 the east face is 0.7 away, so it counts, and the west face
					// is 0.3 away.
					case EAST -> 1.0 - player.getX() + playerPos.getX();
					case WEST -> player.getX() - playerPos.getX();
					case SOUTH -> 1.0 - player.getZ() + playerPos.getZ();
					case NORTH -> player.getZ() - playerPos.getZ();
					default -> Double.MAX_VALUE;
				};

				if (distance < WALL_CHECK_DISTANCE) {
					return dir;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a unit vector along the wall, facing whichever way along it the player looks.
	 */
	private Vec3 calculateMoveDirection(Player player, Direction wallDir) {
		Vec3 lookVec = player.getLookAngle();

		// Ignorar componente Y de la mirada
		Vec3 horizontalLook = new Vec3(lookVec.x, 0, lookVec.z).normalize();

		// Vector que apunta hacia la pared
		Vec3 wallNormal = new Vec3(wallDir.getStepX(), 0, wallDir.getStepZ());

		// Vector paralelo a la pared (perpendicular a la normal)
		Vec3 alongWall = new Vec3(-wallNormal.z, 0, wallNormal.x);

		// Ajustar dirección según la orientación de la mirada
		return horizontalLook.dot(alongWall) > 0 ? alongWall : alongWall.reverse();
	}
}
