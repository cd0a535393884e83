/*
 * A metal block that, when a player uses it with an empty hand on the server, trades Datenseki
 * Fragments from the inventory for one refined item. Cost and output depend on the player's
 * primary faction id: kamunabi and hishaku members pay 3 and get their own variant plus 1 public
 * fame or underworld infamy respectively, while anyone else pays 4 for the standard item. The
 * fragment count is checked before anything is removed, so a short inventory consumes nothing.
 */
package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class DatensekiRefineryBlock extends Block {
	private static final int STANDARD_FRAGMENT_COST = 4;
	/**
	 * Reduced cost, granted only to the two faction ids checked in getRequiredFragments.
	 */
	private static final int FACTION_FRAGMENT_COST = 3;

	public DatensekiRefineryBlock() {
		super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5f, 6f).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK));
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The client only reports success; all inventory and progression changes happen on the
		// server.
		if (level.isClientSide())
			return InteractionResult.SUCCESS;

		int requiredFragments = getRequiredFragments(player);
		int currentFragments = countFragments(player.getInventory());
		// Example: a player outside both factions holding 3 fragments sees "Need 4 Datenseki
		// Fragments. Current: 3" and keeps all of them.
		if (currentFragments < requiredFragments) {
			player.displayClientMessage(Component.literal("Need " + requiredFragments + " Datenseki Fragments. Current: " + currentFragments), true);
			return InteractionResult.CONSUME;
		}

		// removeFragments does not check that enough fragments exist; the count check above
		// guarantees it.
		removeFragments(player.getInventory(), requiredFragments);
		ItemStack reward = new ItemStack(getRefinedOutput(player));
		// If the inventory cannot hold the reward, it is dropped at the player instead of being
		// lost.
		if (!player.addItem(reward))
			player.drop(reward, false);
		String faction = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).primaryFactionId;
		// equals is called on the literal, so a null faction id falls through to no reputation
		// gain.
		if ("kagurabachi_craft:kamunabi".equals(faction)) {
			PlayerProgressionService.addPublicFame(player, 1);
		} else if ("kagurabachi_craft:hishaku".equals(faction)) {
			PlayerProgressionService.addUnderworldInfamy(player, 1);
		}
		level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.0f, 1.1f);
		player.displayClientMessage(Component.literal("Datenseki refined."), true);
		return InteractionResult.CONSUME;
	}

	/**
	 * A null or unknown faction id gets the standard cost of 4.
	 */
	private static int getRequiredFragments(Player player) {
		String faction = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).primaryFactionId;
		if ("kagurabachi_craft:kamunabi".equals(faction) || "kagurabachi_craft:hishaku".equals(faction))
			return FACTION_FRAGMENT_COST;
		return STANDARD_FRAGMENT_COST;
	}

	private static Item getRefinedOutput(Player player) {
		String faction = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).primaryFactionId;
		if ("kagurabachi_craft:kamunabi".equals(faction))
			return KagurabachiCraftModItems.KAMUNABI_DATENSEKI.get();
		if ("kagurabachi_craft:hishaku".equals(faction))
			return KagurabachiCraftModItems.UNSTABLE_DATENSEKI.get();
		return KagurabachiCraftModItems.REFINED_DATENSEKI.get();
	}

	/**
	 * Only the main inventory list is scanned, so fragments in the offhand or armor slots are not
	 * counted.
	 */
	private static int countFragments(Inventory inventory) {
		int total = 0;
		for (ItemStack stack : inventory.items)
			if (stack.is(KagurabachiCraftModItems.DATENSEKI_FRAGMENT.get()))
				total += stack.getCount();
		return total;
	}

	/**
	 * Slots are drained in list order. Example: stacks of 2 and 5 with a cost of 4 leave the first
	 * stack empty and the second at 3, then the method returns early.
	 */
	private static void removeFragments(Inventory inventory, int count) {
		int remaining = count;
		for (ItemStack stack : inventory.items) {
			if (!stack.is(KagurabachiCraftModItems.DATENSEKI_FRAGMENT.get()))
				continue;
			int remove = Math.min(remaining, stack.getCount());
			stack.shrink(remove);
			remaining -= remove;
			if (remaining <= 0)
				return;
		}
	}
}
