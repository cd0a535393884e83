// Stand-in for the host (Minecraft 1.21.1): a screen that shows a menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Empty here; Minecraft's declares getMenu.
 */
public interface MenuAccess<T extends AbstractContainerMenu> {
}
