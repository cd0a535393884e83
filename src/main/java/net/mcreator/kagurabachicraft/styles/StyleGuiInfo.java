package net.mcreator.kagurabachicraft.styles;

import net.minecraft.world.item.ItemStack;

/**
 * Display data of one style for the GUI: its name, icon and a one-line description.
 */
public record StyleGuiInfo(String displayName, ItemStack icon, String description) {
}
