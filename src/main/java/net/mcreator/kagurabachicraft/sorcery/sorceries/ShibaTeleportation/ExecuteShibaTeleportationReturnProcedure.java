/*
 * On the server only, teleports the player, plus nearby enemies when mass teleport is active, back
 * to the return mark written by the set-mark procedure.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteShibaTeleportationReturnProcedure {
    public static void execute(Entity entity) {
        // Needs a stored return mark set in the current dimension; a mark from another dimension
        // is not used, as the group can only land in the current level.
        if (entity == null || !(entity instanceof Player player) || player.level().isClientSide()) return;
        // Without a stored mark nothing happens. The mark is not removed after use, so the player
        // can return to it again.
        if (!player.getPersistentData().contains(ShibaTeleportationSorcery.RETURN_MARK_POS_KEY)) return;
        if (!player.level().dimension().location().toString().equals(player.getPersistentData().getString(ShibaTeleportationSorcery.RETURN_MARK_DIM_KEY))) return;
        ServerLevel world = (ServerLevel) player.level();
        // The position was stored with BlockPos.asLong and is unpacked here.
        BlockPos targetPos = BlockPos.of(player.getPersistentData().getLong(ShibaTeleportationSorcery.RETURN_MARK_POS_KEY));
        List<Entity> teleportGroup = new ArrayList<>();
        teleportGroup.add(player);
        if (player.getPersistentData().getBoolean(ShibaTeleportationSorcery.MASS_TELEPORT_ACTIVE_KEY)) {
            teleportGroup.addAll(ShibaTeleportationSorcery.collectNearbyEnemies(player));
        }
        // The animation packet goes to every player in this dimension; unlike the primary blink,
        // no sound is played.
        PacketDistributor.sendToPlayersInDimension(world,
                new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false)
        );
        // Landing is at the block's bottom centre, so mark (10, 64, -3) gives (10.5, 64.0, -2.5).
        ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, Vec3.atBottomCenterOf(targetPos));
    }
}
