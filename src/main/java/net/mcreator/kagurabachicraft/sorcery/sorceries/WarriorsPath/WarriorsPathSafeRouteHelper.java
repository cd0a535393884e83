/*
 * Picks a landing point near a target entity for a Warriors Path move, as a block-centred
 * position, or null when none is found. Each public resolver turns its inputs into a flat
 * direction and a maximum distance. resolvePhaseDestination then walks back along that direction
 * toward the target, asking findSafeAround to scan a small block neighbourhood at each step, and
 * isSafePosition judges each cell. resolveByDirectionVariants repeats that search over the base
 * direction and four rotated ones. The class is static-only and keeps no state between calls.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WarriorsPathSafeRouteHelper {
	private WarriorsPathSafeRouteHelper() {
	}

	@Nullable
	public static Vec3 resolvePhaseDestination(ServerPlayer owner, LivingEntity target, Vec3 direction, double maxDistance) {
		if (owner == null || target == null || !target.isAlive()) {
			return null;
		}
		Vec3 horizontalDir = normalizeHorizontal(direction, owner.getYRot());
		// Clamping to at least 2 makes the loop run at least once; maxDistance 11 tries 11, 10, …
		// 2 (ten steps), while 5.5 tries 5.5, 4.5, 3.5 and 2.5, then stops.
		double max = Math.max(2.0D, maxDistance);
		for (double distance = max; distance >= 2.0D; distance -= 1.0D) {
			Vec3 desired = target.position().add(horizontalDir.scale(distance));
			// Ground is demanded only while the target itself stands on ground, so an airborne
			// target may land in air.
			Vec3 safe = findSafeAround(target, desired, 2, 2, target.onGround());
			// A cell more than one block below the target's feet is rejected, and the search moves
			// one block closer.
			if (safe != null && safe.y >= target.getY() - 1.0D) {
				return safe;
			}
		}
		// Last resort, with no height limit: a wider radius-3 search centred on the target's own
		// position.
		return findSafeAround(target, target.position(), 3, 2, target.onGround());
	}

	@Nullable
	public static Vec3 resolveRescueDestination(ServerPlayer owner, LivingEntity rescued, @Nullable LivingEntity threat) {
		// Points from the threat through the rescued entity, or from the owner when there is no
		// threat, so the rescued entity is moved away from it.
		Vec3 baseDirection = threat != null ? rescued.position().subtract(threat.position()) : rescued.position().subtract(owner.position());
		return resolveByDirectionVariants(owner, rescued, baseDirection, 12.0D);
	}

	@Nullable
	public static Vec3 resolvePeelDestination(ServerPlayer owner, LivingEntity enemy, LivingEntity protectedTarget) {
		Vec3 away = enemy.position().subtract(protectedTarget.position());
		// Moves the enemy further out along the line from the protected target through the enemy.
		return resolveByDirectionVariants(owner, enemy, away, 10.0D);
	}

	@Nullable
	public static Vec3 resolveEmergencyDestination(ServerPlayer owner, LivingEntity target, int laneIndex) {
		Vec3 look = normalizeHorizontal(owner.getLookAngle(), owner.getYRot());
		// Lane 1 turns the owner's flat look 30 degrees one way, lane 2 turns it 30 degrees the
		// other way, and any other lane keeps it straight.
		float yawOffset = switch (laneIndex) {
			case 1 -> 30.0F;
			case 2 -> -30.0F;
			default -> 0.0F;
		};
		Vec3 directed = rotateHorizontal(look, yawOffset);
		Vec3 safe = resolvePhaseDestination(owner, target, directed, 11.0D);
		if (safe != null) {
			return safe;
		}
		// Reached only when the single-direction search, including its fallback around the target,
		// gives null; the variant list starts with this same direction.
		return resolveByDirectionVariants(owner, target, directed, 11.0D);
	}

	@Nullable
	public static Vec3 resolveAutoRescueDestination(ServerPlayer owner, LivingEntity rescued, @Nullable LivingEntity attacker) {
		return resolveRescueDestination(owner, rescued, attacker);
	}

	public static Vec3 resolveUtilityDirection(Player player) {
		// zza and xxa are read as forward and strafe input; if both are within 0.01 of zero, or
		// they cancel out, the player's look decides instead.
		float forwardInput = player.zza;
		float strafeInput = player.xxa;
		if (Math.abs(forwardInput) > 0.01F || Math.abs(strafeInput) > 0.01F) {
			Vec3 forward = Vec3.directionFromRotation(0.0F, player.getYRot()).normalize();
			// A perpendicular to forward in the horizontal plane; subtracting its strafe-scaled
			// copy adds sideways motion to the forward motion.
			Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
			Vec3 movement = forward.scale(forwardInput).subtract(right.scale(strafeInput));
			if (movement.lengthSqr() > 1.0E-6D) {
				return movement.normalize();
			}
		}
		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6D) {
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		}
		return normalizeHorizontal(look, player.getYRot());
	}

	@Nullable
	private static Vec3 resolveByDirectionVariants(ServerPlayer owner, LivingEntity target, Vec3 baseDirection, double maxDistance) {
		Vec3 base = normalizeHorizontal(baseDirection, owner.getYRot());
		List<Vec3> variants = new ArrayList<>();
		variants.add(base);
		// Tried in order 0, +32, −32, +58, −58 degrees; the first direction that yields a spot
		// wins.
		variants.add(rotateHorizontal(base, 32.0F));
		variants.add(rotateHorizontal(base, -32.0F));
		variants.add(rotateHorizontal(base, 58.0F));
		variants.add(rotateHorizontal(base, -58.0F));
		for (Vec3 direction : variants) {
			Vec3 safe = resolvePhaseDestination(owner, target, direction, maxDistance);
			if (safe != null) {
				return safe;
			}
		}
		return null;
	}

	@Nullable
	private static Vec3 findSafeAround(LivingEntity entity, Vec3 center, int horizontalRadius, int verticalRadius, boolean requireGround) {
		BlockPos origin = BlockPos.containing(center);
		// Order of search: vertical layers 0, +1, −1, +2, −2; in each layer, square rings of
		// growing radius around the origin.
		for (int dy = 0; dy <= Math.max(0, verticalRadius); dy++) {
			int[] yOffsets = dy == 0 ? new int[]{0} : new int[]{dy, -dy};
			for (int yOffset : yOffsets) {
				for (int radius = 0; radius <= Math.max(0, horizontalRadius); radius++) {
					for (int dx = -radius; dx <= radius; dx++) {
						for (int dz = -radius; dz <= radius; dz++) {
							// Interior cells of a ring were already seen at smaller radii, so only
							// the perimeter is visited: radius 2 checks 1 + 8 + 16 = 25 cells per
							// layer.
							if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
								continue;
							}
							BlockPos candidate = origin.offset(dx, yOffset, dz);
							// x and z sit at the block centre; y is the block's floor.
							Vec3 candidatePos = new Vec3(candidate.getX() + 0.5D, candidate.getY(), candidate.getZ() + 0.5D);
							if (isSafePosition(entity, candidatePos, requireGround)) {
								return candidatePos;
							}
						}
					}
				}
			}
		}
		return null;
	}

	private static boolean isSafePosition(LivingEntity entity, Vec3 targetPos, boolean requireGround) {
		// Client-side levels never yield a safe spot.
		if (!(entity.level() instanceof ServerLevel level)) {
			return false;
		}
		BlockPos pos = BlockPos.containing(targetPos);
		if (!level.hasChunkAt(pos)) {
			return false;
		}
		// Keeps at least one block clear of the bottom build limit and two below the top one.
		if (targetPos.y <= level.getMinBuildHeight() + 1 || targetPos.y >= level.getMaxBuildHeight() - 2) {
			return false;
		}
		// Shifts the entity's current bounding box onto the candidate, so the cell must fit that
		// entity's own size.
		if (!level.noCollision(entity, entity.getBoundingBox().move(targetPos.x - entity.getX(), targetPos.y - entity.getY(), targetPos.z - entity.getZ()))) {
			return false;
		}
		if (!requireGround) {
			return true;
		}
		BlockPos below = pos.below();
		BlockState belowState = level.getBlockState(below);
		// Ground means the block under the feet has a non-empty collision shape.
		return !belowState.getCollisionShape(level, below).isEmpty();
	}

	private static Vec3 normalizeHorizontal(Vec3 vector, float fallbackYaw) {
		Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
		// A near-vertical or zero vector has no usable flat part, so the direction of the fallback
		// yaw at level pitch is used.
		if (horizontal.lengthSqr() <= 1.0E-6D) {
			return Vec3.directionFromRotation(0.0F, fallbackYaw).normalize();
		}
		return horizontal.normalize();
	}

	private static Vec3 rotateHorizontal(Vec3 vector, float degrees) {
		double radians = Math.toRadians(degrees);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		// Standard rotation about the vertical axis by the given degrees; the input is returned
		// unchanged if the result has almost no length.
		double x = vector.x * cos - vector.z * sin;
		double z = vector.x * sin + vector.z * cos;
		Vec3 rotated = new Vec3(x, 0.0D, z);
		if (rotated.lengthSqr() <= 1.0E-6D) {
			return vector;
		}
		return rotated.normalize();
	}
}
