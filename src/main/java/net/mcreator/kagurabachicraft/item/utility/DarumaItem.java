/*
 * Declares an item that stacks to one and has common rarity, with no behavior of its own.
 */
package net.mcreator.kagurabachicraft.item.utility;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class DarumaItem extends Item {

    public DarumaItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.COMMON));
    }
}
