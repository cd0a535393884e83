package net.mcreator.kagurabachicraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * The Adaptation wheel. The sorcery binds a copy to its owner and puts it in the head slot itself,
 * so the item carries no behaviour of its own.
 */
public class MahoragaWheelHelmetItem extends Item {
	public MahoragaWheelHelmetItem() {
		// One per stack, it survives fire and lava as a dropped item and shows the epic rarity
		// colour.
		super(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));
	}
}
