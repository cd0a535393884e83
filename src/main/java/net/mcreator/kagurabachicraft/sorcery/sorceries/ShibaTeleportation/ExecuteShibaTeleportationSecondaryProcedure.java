/*
 * Swaps places with a target picked along the look direction. The player jumps onto the target,
 * gets a timed power modifier and makes a light attack there. Then both are sent to the player's
 * starting X and Z, 100 blocks above the higher of their two heights.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.attacks.ExecuteLightAttackProcedure;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteShibaTeleportationSecondaryProcedure {
	public static void execute(Entity entity) {
		if (entity == null || !(entity instanceof Player player)) return;
		LevelAccessor world = player.level();
		Vec3 startPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		Vec3 endPos = startPos.add(lookVec.scale(48.0D));
		// The box spans from the eye to a point 48 blocks ahead and is grown by 2, so it holds
		// candidates well off the line. findClosestEntityToRay narrows them down.
		AABB checkZone = new AABB(startPos, endPos).inflate(2.0D);
		List<LivingEntity> nearbyEntities = world.getEntitiesOfClass(LivingEntity.class, checkZone, e -> e != player && e.isAlive());
		if (nearbyEntities.isEmpty()) return;
		LivingEntity target = findClosestEntityToRay(nearbyEntities, startPos, lookVec);
		if (target == null) return;
		if (world instanceof ServerLevel serverLevel) {
			PacketDistributor.sendToPlayersInDimension(serverLevel,
					new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false)
			);
			serverLevel.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.8F);
		}
		Vec3 originalPlayerPos = player.position();
		// This is read before any teleport: with the player at Y 64 and the target at Y 70, both
		// end at Y 170.
		double teleportY = Math.max(player.getY(), target.getY()) + 100.0D;
		Vec3 targetPos = target.position();
		player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
		// Set before ExecuteLightAttackProcedure runs, while the player stands where the target
		// was.
		PowerModifierEngine.setTimedModifier(player, "shiba_secondary", 6.0F, 1L, player.level().getGameTime());
		ExecuteLightAttackProcedure.execute(world, player);
		if (target instanceof ServerPlayer serverTarget) {
			serverTarget.teleportTo(originalPlayerPos.x, teleportY, originalPlayerPos.z);
		} else {
			target.teleportTo(originalPlayerPos.x, teleportY, originalPlayerPos.z);
		}
		player.teleportTo(originalPlayerPos.x, teleportY, originalPlayerPos.z);
		target.fallDistance = 0.0F;
		player.fallDistance = 0.0F;
	}

	/**
	 * Picks the entity whose box centre lies nearest the look ray, within 3 blocks and not behind
	 * the eye, or returns null if none does.
	 */
	private static LivingEntity findClosestEntityToRay(List<LivingEntity> entities, Vec3 rayStart, Vec3 rayDirection) {
		LivingEntity closestEntity = null;
		double minDistance = Double.MAX_VALUE;
		for (LivingEntity entity : entities) {
			Vec3 entityPos = entity.getBoundingBox().getCenter();
			Vec3 toEntity = entityPos.subtract(rayStart);
			// getLookAngle is a unit vector, so the dot product is the distance along the ray.
			// With the eye at the origin looking toward +x and a centre at (10, 2, 0), the
			// projection is 10, the ray point is (10, 0, 0) and the distance is 2, which passes.
			double projectionLength = toEntity.dot(rayDirection);
			if (projectionLength < 0) continue;
			Vec3 closestPointOnRay = rayStart.add(rayDirection.scale(projectionLength));
			double distanceToRay = entityPos.distanceTo(closestPointOnRay);
			if (distanceToRay <= 3.0D && distanceToRay < minDistance) {
				minDistance = distanceToRay;
				closestEntity = entity;
			}
		}
		return closestEntity;
	}
}
