/*
 * Teleports the player, plus nearby enemies when the mass flag is set, onto the entity whose UUID
 * the mark step saved, after announcing the animation to the dimension.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.kagurabachicraft.sorcery.types.ShibaTeleportationSorcery;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteShibaTeleportationToEntityProcedure {
	public static void execute(Entity entity) {
		if (entity == null || !(entity instanceof Player player) || player.level().isClientSide())
			return;

		if (!player.getPersistentData().contains("shiba_marked_entity_uuid"))
			return;

		ServerLevel world = (ServerLevel) player.level();
		UUID targetUUID = player.getPersistentData().getUUID("shiba_marked_entity_uuid");
		// Looks only in the player's current level, so a marked entity that is elsewhere or not
		// loaded gives null and nothing happens. In that case the mark stays in place and the mass
		// flag is not consumed.
		Entity target = world.getEntity(targetUUID);

		if (target != null && target.isAlive()) {
			// --- Group Teleport Logic ---
			List<Entity> teleportGroup = new ArrayList<>();
			teleportGroup.add(player);

			// Check if the "mass teleport" flag was set.
			if (player.getPersistentData().getBoolean("shiba_mass_teleport_active")) {
				teleportGroup.addAll(ShibaTeleportationSorcery.collectNearbyEnemies(player));
				player.getPersistentData().remove("shiba_mass_teleport_active");
			}

			// --- Send Animation Packet & Execute Teleport ---
			PacketDistributor.sendToPlayersInDimension(world, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false));
			// The destination is the target's exact position, not an offset beside it.
			ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, target.position());
		}
	}
}
