/*
 * On the server only, teleports the player, plus nearby enemies when mass teleport is active, to
 * the feet position of the entity marked by the mark-entity procedure.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteShibaTeleportationToEntityProcedure {
    public static void execute(Entity entity) {
        if (entity == null || !(entity instanceof Player player) || player.level().isClientSide()) return;
        if (!player.getPersistentData().contains(ShibaTeleportationSorcery.MARKED_ENTITY_UUID_KEY)) return;
        ServerLevel world = (ServerLevel) player.level();
        UUID targetUUID = player.getPersistentData().getUUID(ShibaTeleportationSorcery.MARKED_ENTITY_UUID_KEY);
        // Looks only in the player's current level, so a marked entity in another dimension or one
        // not loaded gives null, and nothing happens.
        Entity target = world.getEntity(targetUUID);
        // A dead or missing target leaves the mark stored, and the mark is also kept after a
        // successful jump.
        if (target != null && target.isAlive()) {
            List<Entity> teleportGroup = new ArrayList<>();
            teleportGroup.add(player);
            if (player.getPersistentData().getBoolean(ShibaTeleportationSorcery.MASS_TELEPORT_ACTIVE_KEY)) {
                teleportGroup.addAll(ShibaTeleportationSorcery.collectNearbyEnemies(player));
            }
            PacketDistributor.sendToPlayersInDimension(world,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false)
            );
            ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, target.position());
        }
    }
}
