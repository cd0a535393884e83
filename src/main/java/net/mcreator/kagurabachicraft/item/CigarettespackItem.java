package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;

/**
 * Plain stackable item with no use action; quests and mastery rewards hand it out by id.
 */
public class CigarettespackItem extends Item {
	public CigarettespackItem() {
		// Stacks are capped at 16.
		super(new Item.Properties().stacksTo(16));
	}
}
