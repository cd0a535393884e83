/*
 * Consumable that refills the holder's SE pool on the server, capped at maxSE. It then grants
 * brief regeneration, fame and sorcery experience and uses up one item. When the pool is already
 * full, the early fail returns before any of that happens.
 */
package net.mcreator.kagurabachicraft.item;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class KamunabiDatensekiItem extends Item {
	/**
	 * Amount added to currentSE per use, before the cap is applied.
	 */
	private static final double SE_RESTORE = 1400.0D;

	public KamunabiDatensekiItem() {
		super(new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (world.isClientSide()) {
			// The client reports success without touching any state. The server branch below
			// decides the real outcome.
			return InteractionResultHolder.sidedSuccess(stack, true);
		}

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (vars.currentSE >= vars.maxSE) {
			return InteractionResultHolder.fail(stack);
		}

		// Example: currentSE 9000 with maxSE 10000 becomes min(10000, 10400) = 10000.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + SE_RESTORE);
		// Pushes the changed SE values to the client after the update.
		vars.syncPlayerVariables(player);
		// 120 ticks is six seconds of Regeneration I, not ambient, with particles and icon shown.
		player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 0, false, true, true));
		PlayerProgressionService.addPublicFame(player, 3);
		PlayerProgressionService.addSorceryExperience(player, 32);
		stack.shrink(1);
		return InteractionResultHolder.consume(stack);
	}
}
