/*
 * Defines a consumable stack of up to 16 that refills the player's SE, scaled by their primary
 * faction, and grants faction-specific reputation plus sorcery experience. All changes happen on
 * the server, and player variables are synced back to the client before the stack is used up.
 */
package net.mcreator.kagurabachicraft.item;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class RefinedDatensekiItem extends Item {
	/**
	 * Restore amounts per faction; any faction not matched below uses the civilian amount.
	 */
	private static final double CIVILIAN_SE_RESTORE = 900;
	private static final double KAMUNABI_SE_RESTORE = 1200;
	private static final double HISHAKU_SE_RESTORE = 1600;

	public RefinedDatensekiItem() {
		super(new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);

		// The client only plays the swing; the server owns the SE change.
		if (world.isClientSide())
			return InteractionResultHolder.success(stack);

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// A full SE bar fails the use, so the item is not consumed for nothing.
		if (vars.currentSE >= vars.maxSE)
			return InteractionResultHolder.fail(stack);

		String faction = vars.primaryFactionId;
		double restore = CIVILIAN_SE_RESTORE;

		if ("kagurabachi_craft:kamunabi".equals(faction)) {
			restore = KAMUNABI_SE_RESTORE;
			PlayerProgressionService.addPublicFame(player, 2);
		} else if ("kagurabachi_craft:hishaku".equals(faction)) {
			restore = HISHAKU_SE_RESTORE;
			PlayerProgressionService.addUnderworldInfamy(player, 2);
		} else if ("unaffiliated".equals(faction) || faction == null || faction.isBlank() || "\"\"".equals(faction)) {
			PlayerProgressionService.addPublicFame(player, 1);
		}

		// Clamped at maxSE, for example currentSE 500 and maxSE 1000 with Kamunabi's 1200 gives
		// min(1000, 1700) = 1000.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + restore);
		// Sync must follow the change so the client display matches the server value.
		vars.syncPlayerVariables(player);
		PlayerProgressionService.addSorceryExperience(player, 24);
		stack.shrink(1);
		return InteractionResultHolder.consume(stack);
	}
}
