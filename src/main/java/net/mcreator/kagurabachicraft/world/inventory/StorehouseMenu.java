package net.mcreator.kagurabachicraft.world.inventory;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Slotless menu of the Storehouse archive. Shown values live in the state map under
 * "elementType:name" keys, which StorehouseDataSyncPacket and MenuStateUpdateMessage fill.
 */
public class StorehouseMenu extends AbstractContainerMenu {
	/**
	 * Values are untyped Objects, so a reader has to cast to whatever type the writer stored under
	 * that key. A new menu always starts with an empty map.
	 */
	private final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	public int x, y, z;

	/**
	 * The buffer holds the caster's block position at the time the archive was opened.
	 */
	public StorehouseMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(KagurabachiCraftModMenus.STOREHOUSE.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// Without a buffer the position stays 0, 0, 0 rather than failing.
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}
	}

	/**
	 * The live map, not a copy, so callers change the menu's state by writing into it.
	 */
	public Map<String, Object> getMenuState() {
		return menuState;
	}

	@Override
	public boolean stillValid(Player player) {
		// Always true: with no slots and no block to lose, nothing closes this menu from here.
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
