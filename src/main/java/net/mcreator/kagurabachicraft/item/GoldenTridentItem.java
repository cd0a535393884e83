/*
 * Plain item with no behaviour of its own, limited to one per stack and fire resistant.
 */
package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;

public class GoldenTridentItem extends Item {
	public GoldenTridentItem() {
		super(new Item.Properties().stacksTo(1).fireResistant());
	}
}
