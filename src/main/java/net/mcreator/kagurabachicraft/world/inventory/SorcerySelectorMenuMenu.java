package net.mcreator.kagurabachicraft.world.inventory;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Slotless menu behind the sorcery selector screen. The choice itself travels in
 * SelectSorceryPacket, so the menu only carries the player and where it was opened.
 */
public class SorcerySelectorMenuMenu extends AbstractContainerMenu {
	public final Level world;
	public final Player entity;
	public int x, y, z;

	/**
	 * The buffer holds the block position the menu was opened at; without it the position stays
	 * 0, 0, 0.
	 */
	public SorcerySelectorMenuMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(KagurabachiCraftModMenus.SORCERY_SELECTOR_MENU.get(), id);
		this.entity = inv.player;
		// Taken from the player, so it is the level of whichever side built the menu.
		this.world = inv.player.level();
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}
	}

	@Override
	public boolean stillValid(Player player) {
		// Always true: the menu has no block or items to guard, so it is never closed for distance
		// or a missing block.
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
