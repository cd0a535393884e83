/*
 * Defines a plain, unstackable item used for display.
 */
package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;

public class SpiderWebDisplayItem extends Item {
	public SpiderWebDisplayItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
