package net.mcreator.kagurabachicraft.sorcery.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Immutable definition of a single option in a radial menu.
 *
 * @param id          Identifier for this option
 * @param displayName Component shown on the radial menu
 * @param icon        ItemStack used as the icon on the radial menu
 */
public record RadialMenuOption(String id, Component displayName, ItemStack icon) {
    /**
     * Convenience factory for icon-less options (empty ItemStack).
     */
    public static RadialMenuOption of(String id, Component displayName) {
        // Gives an option with no icon, using ItemStack.EMPTY as the icon.
        return new RadialMenuOption(id, displayName, ItemStack.EMPTY);
    }
}
