package net.mcreator.kagurabachicraft.procedures.movement;

import net.minecraft.world.entity.player.Player;

/**
 * A standard interface for movement procedures that are handled tick by tick.
 */
public interface IMovementProcedure {
    /**
     * Handles one tick of this movement procedure.
     * @param player The player this tick applies to.
     */
    void handleTick(Player player);
}
