/*
 * Shared helpers that change an entity's motion and placement. Every velocity write ends in
 * setVelocity(Entity, Vec3). That method sets the delta movement and raises hurtMarked, which
 * flags the new motion to be sent to clients. The LivingEntity overloads cast and delegate. The
 * derived helpers read the current motion, rebuild it and pass it on. moveTraversalEntity chooses
 * a move call by entity type, then stops all motion and fall distance.
 */
package net.mcreator.kagurabachicraft.movement.runtime;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ActorMovementRuntime {
	private ActorMovementRuntime() {
	}

	/**
	 * A null entity is ignored here, which also makes the callers built on this method tolerate
	 * null.
	 */
	public static void setVelocity(Entity entity, Vec3 velocity) {
		if (entity == null) {
			return;
		}
		entity.setDeltaMovement(velocity);
		entity.hurtMarked = true;
	}

	public static void setVelocity(LivingEntity entity, Vec3 velocity) {
		setVelocity((Entity) entity, velocity);
	}

	public static void setVelocity(Entity entity, double x, double y, double z) {
		setVelocity(entity, new Vec3(x, y, z));
	}

	public static void setVelocity(LivingEntity entity, double x, double y, double z) {
		setVelocity(entity, new Vec3(x, y, z));
	}

	/**
	 * Example: motion (0.2, -0.5, 0) plus impulse (0, 1, 0) gives (0.2, 0.5, 0).
	 */
	public static void addVelocity(Entity entity, Vec3 impulse) {
		if (entity == null) {
			return;
		}
		setVelocity(entity, entity.getDeltaMovement().add(impulse));
	}

	public static void addVelocity(LivingEntity entity, Vec3 impulse) {
		addVelocity((Entity) entity, impulse);
	}

	/**
	 * Each axis scales on its own. A y scale of 0 stops vertical motion but keeps horizontal
	 * speed.
	 */
	public static void multiplyVelocity(Entity entity, double xScale, double yScale, double zScale) {
		if (entity == null) {
			return;
		}
		Vec3 current = entity.getDeltaMovement();
		setVelocity(entity, current.x * xScale, current.y * yScale, current.z * zScale);
	}

	public static void multiplyVelocity(LivingEntity entity, double xScale, double yScale, double zScale) {
		multiplyVelocity((Entity) entity, xScale, yScale, zScale);
	}

	/**
	 * Vertical motion is untouched. For example, a scale of 0.5 turns (0.4, -0.3, 0.2) into (0.2,
	 * -0.3, 0.1).
	 */
	public static void scaleHorizontalVelocity(Entity entity, double horizontalScale) {
		if (entity == null) {
			return;
		}
		Vec3 current = entity.getDeltaMovement();
		setVelocity(entity, current.x * horizontalScale, current.y, current.z * horizontalScale);
	}

	public static void scaleHorizontalVelocity(LivingEntity entity, double horizontalScale) {
		scaleHorizontalVelocity((Entity) entity, horizontalScale);
	}

	/**
	 * Only x and z of the argument are used. Its y is ignored, and the current vertical motion is
	 * kept.
	 */
	public static void setHorizontalVelocity(Entity entity, Vec3 horizontalVelocity) {
		if (entity == null) {
			return;
		}
		Vec3 current = entity.getDeltaMovement();
		setVelocity(entity, horizontalVelocity.x, current.y, horizontalVelocity.z);
	}

	public static void setHorizontalVelocity(LivingEntity entity, Vec3 horizontalVelocity) {
		setHorizontalVelocity((Entity) entity, horizontalVelocity);
	}

	public static void setVerticalVelocity(Entity entity, double yVelocity) {
		if (entity == null) {
			return;
		}
		Vec3 current = entity.getDeltaMovement();
		setVelocity(entity, current.x, yVelocity, current.z);
	}

	public static void setVerticalVelocity(LivingEntity entity, double yVelocity) {
		setVerticalVelocity((Entity) entity, yVelocity);
	}

	public static void zeroVelocity(Entity entity) {
		setVelocity(entity, Vec3.ZERO);
	}

	public static void zeroVelocity(LivingEntity entity) {
		setVelocity(entity, Vec3.ZERO);
	}

	/**
	 * Zeroing goes through setVelocity, which already skips null, so only the fall-distance reset
	 * needs its own null check.
	 */
	public static void zeroVelocity(Entity entity, boolean resetFallDistance) {
		zeroVelocity(entity);
		if (entity != null && resetFallDistance) {
			entity.fallDistance = 0.0F;
		}
	}

	public static void zeroVelocity(LivingEntity entity, boolean resetFallDistance) {
		zeroVelocity(entity);
		if (entity != null && resetFallDistance) {
			entity.fallDistance = 0.0F;
		}
	}

	/**
	 * Clears motion and fall distance and sets hasImpulse, so no leftover momentum or fall damage
	 * carries across a repositioning.
	 */
	public static void haltTraversal(Entity entity) {
		if (entity == null) {
			return;
		}
		zeroVelocity(entity, true);
		entity.hasImpulse = true;
	}

	public static void haltTraversal(LivingEntity entity) {
		haltTraversal((Entity) entity);
	}

	public static void moveTraversalEntity(Entity entity, Vec3 position, float yaw, float pitch) {
		if (entity == null || position == null) {
			return;
		}
		// Server players use the level-aware teleport that also takes rotation. Other players
		// teleport by position and then get rotation set separately. Non-player entities are
		// simply repositioned.
		if (entity instanceof ServerPlayer serverPlayer) {
			serverPlayer.teleportTo(serverPlayer.serverLevel(), position.x, position.y, position.z, yaw, pitch);
		} else if (entity instanceof Player player) {
			player.teleportTo(position.x, position.y, position.z);
			player.setYRot(yaw);
			player.setXRot(pitch);
		} else {
			entity.setPos(position.x, position.y, position.z);
			entity.setYRot(yaw);
			entity.setXRot(pitch);
		}
		// Halting after the move drops any velocity and fall distance built up before it.
		haltTraversal(entity);
	}

	/**
	 * These overloads keep the entity's current yaw and pitch.
	 */
	public static void moveTraversalEntity(LivingEntity entity, Vec3 position) {
		moveTraversalEntity(entity, position, entity.getYRot(), entity.getXRot());
	}

	public static void moveTraversalEntity(Entity entity, Vec3 position) {
		moveTraversalEntity(entity, position, entity.getYRot(), entity.getXRot());
	}
}
