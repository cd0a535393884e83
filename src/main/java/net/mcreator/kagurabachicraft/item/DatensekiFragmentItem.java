package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;

/**
 * Plain stackable item with no use action; the refinery block and contract turn-ins count it.
 */
public class DatensekiFragmentItem extends Item {
	public DatensekiFragmentItem() {
		// Stacks to 64, the same as the Item.Properties default.
		super(new Item.Properties().stacksTo(64));
	}
}
