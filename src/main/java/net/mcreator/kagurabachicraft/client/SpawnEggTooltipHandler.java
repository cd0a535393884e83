/*
 * Adds extra lines to the tooltip of NPC spawn egg items each time the game builds an item
 * tooltip, and NPCSpawnEggTooltipHelper supplies their content.
 */
package net.mcreator.kagurabachicraft.client;

import net.mcreator.kagurabachicraft.item.NPCSpawnEggItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.GAME)
public class SpawnEggTooltipHandler {
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Every other item returns at once, and the pattern variable passes the egg to the helper
        // already cast.
        if (!(stack.getItem() instanceof NPCSpawnEggItem spawnEgg)) return;

        NPCSpawnEggTooltipHelper.appendTooltip(spawnEgg, event.getToolTip());
    }
}
