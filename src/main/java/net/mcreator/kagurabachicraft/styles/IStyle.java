package net.mcreator.kagurabachicraft.styles;

import net.minecraft.world.entity.player.Player;

/**
 * Interface defining the contract for a KagurabachiCraft Style.
 */
public interface IStyle {

    /**
     * @return The unique string identifier of the style (e.g., "Iai_White_Purity").
     */
    String getId();

    /**
     * @return The GUI-related information for this style.
     */
    StyleGuiInfo getGuiInfo();

    /**
     * The core execution logic when a player activates this style.
     * 
     * @param player The player who is using the style.
     * @return true if the style was successfully executed, false otherwise.
     */
    boolean execute(Player player);
}
