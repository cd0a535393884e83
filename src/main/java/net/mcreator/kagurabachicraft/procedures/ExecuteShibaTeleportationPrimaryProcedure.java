/*
 * Teleports a player, and optionally nearby enemies, to where the player is looking. It announces
 * the animation to the dimension, plays a sound, casts a 50-block ray against blocks and entities,
 * picks a destination, then hands the group to the shared group teleport. A mass-teleport flag in
 * persistent data widens the group and is removed once used.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.types.ShibaTeleportationSorcery;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteShibaTeleportationPrimaryProcedure {
	public static void execute(Entity entity) {
		if (entity == null || !(entity instanceof Player player) || player.level().isClientSide())
			return;

		ServerLevel world = (ServerLevel) player.level();
		// --- Send Animation Packet ---
		PacketDistributor.sendToPlayersInDimension(world, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false));

		world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);

		// --- Raycast for target location ---
		double maxDistance = 50.0;
		Vec3 startPos = player.getEyePosition(1.0F);
		Vec3 lookVec = player.getLookAngle();
		Vec3 endPos = startPos.add(lookVec.scale(maxDistance));
		// The clip always yields a location; on a miss it is the ray's end point, 50 blocks out.
		HitResult blockHitResult = world.clip(new ClipContext(startPos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));

		// Raycast for entity
		AABB searchBox = player.getBoundingBox().expandTowards(lookVec.scale(maxDistance)).inflate(1.0D);
		EntityHitResult entityHitResult = ProjectileUtil.getEntityHitResult(player.level(), player, startPos, endPos, searchBox, e -> !e.isSpectator() && e.isPickable());

		Vec3 targetPos;
		// An entity counts only when it is nearer than the block hit, so a wall between the player
		// and an entity sends the player to the wall.
		if (entityHitResult != null && startPos.distanceToSqr(entityHitResult.getLocation()) < startPos.distanceToSqr(blockHitResult.getLocation())) {
			Entity targetEntity = entityHitResult.getEntity();
			// Lands 1.5 blocks opposite to where the target faces, behind it. For a target looking
			// due north (-Z), the spot is 1.5 blocks south of it.
			targetPos = targetEntity.position().subtract(targetEntity.getLookAngle().scale(1.5));
		} else {
			targetPos = blockHitResult.getLocation();
		}

		// --- Group Teleport Logic ---
		List<Entity> teleportGroup = List.of(player); // Default group is just the player

		// Check if the "mass teleport" flag was set.
		if (player.getPersistentData().getBoolean("shiba_mass_teleport_active")) {
			// If so, collect all nearby enemies at the moment of execution.
			teleportGroup = ShibaTeleportationSorcery.collectNearbyEnemies(player);
			teleportGroup.add(player);
			// Important: Clean up the temporary flag from the player's NBT.
			player.getPersistentData().remove("shiba_mass_teleport_active");
		}

		// Execute the teleport.
		ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, targetPos);
	}
}
