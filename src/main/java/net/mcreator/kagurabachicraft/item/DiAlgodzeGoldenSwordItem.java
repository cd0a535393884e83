/*
 * Gold-tier sword whose attributes give an attack damage modifier of 8 plus the gold bonus and an
 * attack-speed modifier of -2.4.
 */
package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class DiAlgodzeGoldenSwordItem extends SwordItem {
	public DiAlgodzeGoldenSwordItem() {
		super(Tiers.GOLD, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.GOLD, 8f, -2.4f)));
	}
}
