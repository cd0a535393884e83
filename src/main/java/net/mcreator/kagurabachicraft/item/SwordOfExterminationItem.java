/*
 * Defines a Netherite-tier sword with an attack damage modifier of 8 and an attack speed modifier
 * of -2.4.
 */
package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class SwordOfExterminationItem extends SwordItem {
	public SwordOfExterminationItem() {
		super(Tiers.NETHERITE, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 8f, -2.4f)));
	}
}
