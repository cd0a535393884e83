/*
 * Runs on the logical server only. It collects every registered sorcery id except the holder's
 * current one and picks one uniformly with the world's random source. The pick goes to
 * SorceryTransitionService with the ADMIN reason, and the choice is shown on the action bar.
 */
package net.mcreator.kagurabachicraft.item;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Developer tool: each use switches the holder to a random registered sorcery other than the
 * current one. The item is never used up.
 */
public class RandomSorceryItem extends Item {
	public RandomSorceryItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// On the client this branch is skipped, and the use still reports success below.
		if (player instanceof ServerPlayer serverPlayer) {
			// The stored SorceryType goes through sanitizeSorceryId before it is compared with the
			// registry ids.
			String current = SorceryTransitionService.sanitizeSorceryId(player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType);
			List<String> candidates = new ArrayList<>();
			for (ISorcery sorcery : SorceryRegistry.getAll()) {
				// If the stored id matches no registered sorcery, every registered sorcery becomes
				// a candidate.
				if (!sorcery.getId().equals(current))
					candidates.add(sorcery.getId());
			}
			// The list is empty when the registry holds nothing or only the current sorcery;
			// returning here keeps nextInt from getting a bound of 0.
			if (candidates.isEmpty())
				return InteractionResultHolder.fail(stack);
			// With three candidates, nextInt(3) yields 0, 1 or 2 with equal chance, and each maps
			// to one list entry.
			String picked = candidates.get(world.getRandom().nextInt(candidates.size()));
			// Sorcery changes from dev tools go through the admin path, like the command.
			SorceryTransitionService.switchSorcery(serverPlayer, picked, SorceryTransitionService.Reason.ADMIN);
			// The true flag puts the message on the action bar instead of in chat.
			player.displayClientMessage(Component.literal("Sorcery set to ").withStyle(ChatFormatting.GRAY).append(Component.literal(picked).withStyle(ChatFormatting.AQUA)), true);
		}
		return InteractionResultHolder.sidedSuccess(stack, world.isClientSide());
	}
}
