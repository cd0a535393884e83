package net.mcreator.kagurabachicraft.client.camera;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Camera Collision System
 * Provides raycasting to prevent camera from clipping through walls
 */
public class CombatCameraCollision {
	
	/**
	 * Calculate safe camera distance using raycasting.
	 * Returns a distance that won't clip through walls.
	 * 
	 * @param level The client level
	 * @param eyePosition Player's eye position
	 * @param cameraDirection Direction the camera will point
	 * @param desiredDistance The ideal camera distance
	 * @return Safe camera distance (may be less than desired)
	 */
	public static double calculateSafeCameraDistance(Level level, Vec3 eyePosition, Vec3 cameraDirection, double desiredDistance) {
		// A 0.1 block step bounds the overshoot into a wall to one step, at the cost of one clip
		// test per step (a distance of 4 means 40 tests).
		double step = 0.1; // Check every 0.1 blocks
		double checkedDistance = 0.0;
		
		// Raycast from eye position outward
		Vec3 currentPos = eyePosition;
		
		while (checkedDistance < desiredDistance) {
			checkedDistance += step;
			
			// Don't go past desired distance
			if (checkedDistance > desiredDistance) {
				// Clamping makes the last test land exactly on the desired distance instead of
				// past it.
				checkedDistance = desiredDistance;
			}
			
			// Calculate position at this distance
			currentPos = eyePosition.add(cameraDirection.scale(checkedDistance));
			
			// Check if the ray up to this position hits a block
			ClipContext clipContext = new ClipContext(
				eyePosition,
				currentPos,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				level.getNearestPlayer(eyePosition.x, eyePosition.y, eyePosition.z, 10.0, false)
			);
			
			BlockHitResult hit = level.clip(clipContext);
			
			if (hit.getType() != HitResult.Type.MISS) {
				// Hit something - return safe distance (stop before the block)
				double safeDistance = Math.max(0.5, checkedDistance - step);
				return safeDistance;
			}
		}
		
		// No collision detected - use desired distance
		return desiredDistance;
	}
	
	/**
	 * Check if there's line of sight between two points.
	 */
	public static boolean hasLineOfSight(Level level, Vec3 from, Vec3 to) {
		ClipContext clipContext = new ClipContext(
			from,
			to,
			ClipContext.Block.COLLIDER,
			ClipContext.Fluid.NONE,
			level.getNearestPlayer(from.x, from.y, from.z, 10.0, false)
		);
		
		BlockHitResult hit = level.clip(clipContext);
		// Only block colliders count; fluids and entities never block the line.
		return hit.getType() == HitResult.Type.MISS;
	}
}
