package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.types.ShibaTeleportationSorcery;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteShibaTeleportationReturnProcedure {
	/**
	 * Teleports back to the stored return mark and does nothing when no mark exists.
	 */
	public static void execute(Entity entity) {
		if (entity == null || !(entity instanceof Player player) || player.level().isClientSide())
			return;

		if (!player.getPersistentData().contains("shiba_return_mark_pos"))
			return;

		// A mark set in another dimension is not used: the return happens in the player's
		// current level.
		if (!player.level().dimension().location().toString().equals(player.getPersistentData().getString("shiba_return_mark_dim")))
			return;

		ServerLevel world = (ServerLevel) player.level();
		BlockPos targetPos = BlockPos.of(player.getPersistentData().getLong("shiba_return_mark_pos"));

		// --- Group Teleport Logic ---
		List<Entity> teleportGroup = new ArrayList<>();
		teleportGroup.add(player); // Always include the player.

		// Check if the "mass teleport" flag is set.
		if (player.getPersistentData().getBoolean("shiba_mass_teleport_active")) {
			teleportGroup.addAll(ShibaTeleportationSorcery.collectNearbyEnemies(player));
			// The mass flag is cleared only when it was set, so it lasts until the next teleport
			// that consumes it.
			player.getPersistentData().remove("shiba_mass_teleport_active");
		}

		// --- Send Animation Packet & Execute Teleport ---
		PacketDistributor.sendToPlayersInDimension(world, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false));
		// Lands on the bottom centre of the marked block, the block the player stood in when
		// marking.
		ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, Vec3.atBottomCenterOf(targetPos));
	}
}
