/*
 * Grabs the nearest living entity within 2 blocks of the player and lifts both to 100 blocks above
 * the higher of their two heights, at the player's horizontal position. Animation and sound are
 * sent only when running on a server level.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.Comparator;
import java.util.List;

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
		if (entity == null || !(entity instanceof Player player))
			return;

		// Find the nearest living entity around the player
		LevelAccessor world = player.level();
		AABB searchBox = player.getBoundingBox().inflate(2.0D);
		// Exclude the player themselves and dead entities
		List<LivingEntity> nearbyEntities = world.getEntitiesOfClass(LivingEntity.class, searchBox, e -> e != player && e.isAlive());

		// Squared distance is enough to pick the minimum. With nothing nearby, the procedure stops
		// before any effect.
		LivingEntity target = nearbyEntities.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(player))).orElse(null);
		if (target == null)
			return;

		// --- Send Animation Packet & Sound ---
		if (world instanceof ServerLevel _level) {
			PacketDistributor.sendToPlayersInDimension(_level, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false));
			_level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.8F);
		}

		// --- Lift both high above the player's position ---
		Vec3 originalPlayerPos = player.position();
		// For a player at Y 64 and a target at Y 70, both end up at Y 170.
		double teleportY = Math.max(player.getY(), target.getY()) + 100.0;

		// Teleport target up
		if (target instanceof ServerPlayer serverTarget) {
			serverTarget.teleportTo(originalPlayerPos.x, teleportY, originalPlayerPos.z);
		} else {
			target.teleportTo(originalPlayerPos.x, teleportY, originalPlayerPos.z);
		}

		// Teleport player to the same spot
		player.teleportTo(originalPlayerPos.x, teleportY, originalPlayerPos.z);

		// Reset fall distance for both
		target.fallDistance = 0;
		// Clears any fall distance gathered before the lift, so the fall that follows counts from
		// the new height.
		player.fallDistance = 0;
	}
}
