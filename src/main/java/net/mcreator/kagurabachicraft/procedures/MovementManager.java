/*
 * Runs every registered movement procedure once per player tick, before the player's own update,
 * and keeps the persistent data they share. The jump counter is set to 2 whenever the player is on
 * the ground and is seeded on login. The two wall-movement flags are read and then cleared before
 * the procedures run, so they hold only what the current tick sets again.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.procedures.movement.IMovementProcedure;
import net.mcreator.kagurabachicraft.procedures.movement.MovementProcedureRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class MovementManager {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();

        if (player == null || player.isSpectator()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();

        boolean wasWallRunning = nbt.getBoolean("kagura_was_wall_running");
        boolean wasWallSliding = nbt.getBoolean("kagura_was_wall_sliding");

        nbt.putBoolean("kagura_was_wall_running", false);
        nbt.putBoolean("kagura_was_wall_sliding", false);

        if (player.onGround()) {
            nbt.putInt("kagurabachicraft_jumps", 2);
            player.fallDistance = 0;
        }

        for (IMovementProcedure procedure : MovementProcedureRegistry.getAll()) {
            procedure.handleTick(player);
        }

        // Uses the flags saved before the clear. On landing straight from a wall run or slide,
        // fall distance is reset again after the procedures have run.
        if (player.onGround() && (wasWallRunning || wasWallSliding)) {
            player.fallDistance = 0;
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        CompoundTag nbt = player.getPersistentData();

        // Leaves any stored count untouched, so only a player without the key gets 2.
        if (!nbt.contains("kagurabachicraft_jumps")) {
            nbt.putInt("kagurabachicraft_jumps", 2);
        }
    }
}
