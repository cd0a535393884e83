/*
 * Server-side helpers for progression feedback. One gives a player a stack of a mod item found by
 * its path; the other shows two text parts, joined by a space, on the action bar.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.progression.contracts.ContractRuntimeHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ProgressionRewardHelper {
	private ProgressionRewardHelper() {
	}

	/**
	 * Does nothing for a null player, a non-positive amount or a blank id. The item is looked up
	 * in the "kagurabachi_craft" namespace and handed to grantRewardOrDrop.
	 */
	public static void grantNamedReward(Player player, String itemId, int amount) {
		if (player == null || amount <= 0 || itemId == null || itemId.isBlank())
			return;
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", itemId));
		// A null or air result means the id matched no usable item, so no reward is given.
		if (item == null || item == Items.AIR)
			return;
		ContractRuntimeHelper.grantRewardOrDrop(player, new ItemStack(item, amount));
	}

	public static void sendProgressionToast(Player player, Component line1, Component line2) {
		// Skipped on the client so the message is only sent from the server.
		if (player == null || player.level().isClientSide())
			return;
		// line1 is copied before appending so the caller's component is not changed; passing true
		// shows the text on the action bar instead of in chat.
		player.displayClientMessage(line1.copy().append(Component.literal(" ")).append(line2), true);
	}
}
