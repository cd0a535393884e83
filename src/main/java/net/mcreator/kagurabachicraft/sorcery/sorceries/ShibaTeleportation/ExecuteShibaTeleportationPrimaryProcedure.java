/*
 * Blinks the player up to 12 blocks along the look direction, either to the first block hit or to
 * a spot behind an entity that is nearer than that block. With mass teleport active, nearby
 * enemies are carried along through the shared teleportGroup helper.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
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
		if (entity == null || !(entity instanceof Player player)) return;
		if (!player.level().isClientSide()) {
			ServerLevel world = (ServerLevel) player.level();
			PacketDistributor.sendToPlayersInDimension(world,
					new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false)
			);
			world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
			final double maxDistance = 12.0D;
			Vec3 startPos = player.getEyePosition(1.0f);
			Vec3 lookVec = player.getLookAngle();
			Vec3 endPos = startPos.add(lookVec.scale(maxDistance));
			// Uses OUTLINE shapes and ignores fluids. With no block in range, the result's
			// location is the 12-block end point.
			HitResult blockHitResult = world.clip(new ClipContext(startPos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
			Vec3 targetPos;
			AABB checkZone = player.getBoundingBox().expandTowards(lookVec.scale(maxDistance)).inflate(1.0);
			EntityHitResult entityHitResult = ProjectileUtil.getEntityHitResult(player.level(), player, startPos, endPos, checkZone,
					e -> !e.isSpectator() && e.isPickable());
			// An entity counts only if it is closer than the block hit, so a wall in front hides
			// any entity behind it.
			if (entityHitResult != null && startPos.distanceToSqr(entityHitResult.getLocation()) < startPos.distanceToSqr(blockHitResult.getLocation())) {
				Entity targetEntity = entityHitResult.getEntity();
				// Lands 1.5 blocks behind the target along its facing. A target at (0, 64, 0)
				// looking toward +z puts the player at (0, 64, -1.5), and a pitched look also
				// shifts Y.
				targetPos = targetEntity.position().subtract(targetEntity.getLookAngle().scale(1.5D));
			} else {
				targetPos = blockHitResult.getLocation();
			}
			List<Entity> teleportGroup = List.of(player);
			if (player.getPersistentData().getBoolean(ShibaTeleportationSorcery.MASS_TELEPORT_ACTIVE_KEY)) {
				// The next line's add needs collectNearbyEnemies to return a mutable list, because
				// the List.of above cannot grow. Here the player goes last in the group.
				teleportGroup = ShibaTeleportationSorcery.collectNearbyEnemies(player);
				teleportGroup.add(player);
			}
			ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, targetPos);
		}
	}
}
