/*
 * Defines a plain item that stacks to 64.
 */
package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;

public class TenYenCoinItem extends Item {
	public TenYenCoinItem() {
		super(new Item.Properties().stacksTo(64));
	}
}
