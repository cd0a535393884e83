/*
 * Inventory helpers for contract turn-ins and rewards. countItem and removeItems match stacks by
 * item and components in the main inventory list. grantRewardOrDrop gives a reward and drops it at
 * the player when addItem reports failure.
 */
package net.mcreator.kagurabachicraft.progression.contracts;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ContractRuntimeHelper {
	private ContractRuntimeHelper() {
	}

	public static int countItem(Inventory inventory, ItemStack template) {
		int total = 0;
		for (ItemStack stack : inventory.items) {
			if (ItemStack.isSameItemSameComponents(stack, template))
				total += stack.getCount();
		}
		return total;
	}

	public static void removeItems(Inventory inventory, ItemStack template, int count) {
		int remaining = count;
		for (ItemStack stack : inventory.items) {
			if (!ItemStack.isSameItemSameComponents(stack, template))
				continue;
			// Shrinks matching stacks in slot order until count is removed; if fewer exist, every
			// matching stack is emptied without error, so only a prior countItem check guarantees
			// the full amount.
			int remove = Math.min(remaining, stack.getCount());
			stack.shrink(remove);
			remaining -= remove;
			if (remaining <= 0)
				return;
		}
	}

	public static void grantRewardOrDrop(Player player, ItemStack reward) {
		if (player == null || reward == null || reward.isEmpty())
			return;
		if (!player.addItem(reward))
			player.drop(reward, false);
	}
}
