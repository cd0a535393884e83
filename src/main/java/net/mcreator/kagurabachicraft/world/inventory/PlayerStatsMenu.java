package net.mcreator.kagurabachicraft.world.inventory;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMenus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Slotless menu behind the player stats screen; the screen reads the viewing player from it.
 */
public class PlayerStatsMenu extends AbstractContainerMenu {
	/**
	 * The player whose inventory opened the menu, on client and server alike.
	 */
	public final Player entity;

	/**
	 * The buffer is the extra data sent with the open request; this menu needs none of it.
	 */
	public PlayerStatsMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(KagurabachiCraftModMenus.PLAYER_STATS.get(), id);
		this.entity = inv.player;
	}

	@Override
	public boolean stillValid(Player player) {
		// There is no block or distance to check, so the menu stays open until the player closes
		// it.
		return true;
	}

	/**
	 * The menu has no slots, so there is nothing to move.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}
}
