/*
 * Defines a stack of up to 16 that restores a fixed, large amount of SE regardless of faction, at
 * the cost of short nausea and weakness. The server applies the refill, syncs player variables,
 * adds the effects, and grants underworld infamy and sorcery experience before using up one item.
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

public class UnstableDatensekiItem extends Item {
	private static final double SE_RESTORE = 1900;

	public UnstableDatensekiItem() {
		super(new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);

		// The client only reports success; every state change below happens on the server.
		if (world.isClientSide())
			return InteractionResultHolder.success(stack);

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// A use at full SE fails, so the item stays in the stack.
		if (vars.currentSE >= vars.maxSE)
			return InteractionResultHolder.fail(stack);

		// For example currentSE 200 with maxSE 1500 gives min(1500, 2100) = 1500.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + SE_RESTORE);
		vars.syncPlayerVariables(player);
		// Durations are in ticks, 100 ticks of nausea and 120 of weakness, both at level I, not
		// ambient, with particles and icon shown.
		player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 20 * 5, 0, false, true, true));
		player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 6, 0, false, true, true));
		// Larger infamy and experience gains than the refined stone, paired with the side effects.
		PlayerProgressionService.addUnderworldInfamy(player, 3);
		PlayerProgressionService.addSorceryExperience(player, 40);
		stack.shrink(1);
		return InteractionResultHolder.consume(stack);
	}
}
