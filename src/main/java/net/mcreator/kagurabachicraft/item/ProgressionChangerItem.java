/*
 * Defines a held item that permanently sets one progression choice (origin, faction or clan) on
 * the player who right-clicks it. Each instance is bound at construction to one ChangeType and one
 * id string, so the registry holds one item per selectable value. On use, the server sends the id
 * to the matching progression service and shows an action-bar confirmation. The tooltip and that
 * message share typeLabel and displayValue, so both always name the same kind and value.
 */
package net.mcreator.kagurabachicraft.item;

import java.util.List;

import net.mcreator.kagurabachicraft.progression.ClanLineageService;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.ProgressionDisplayHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The type and value are fixed per instance and never change after construction.
 */
public class ProgressionChangerItem extends Item {
	private final ChangeType type;
	private final String value;

	public enum ChangeType {
		ORIGIN, FACTION, CLAN
	}

	public ProgressionChangerItem(ChangeType type, String value, Item.Properties properties) {
		// Forces uncommon rarity on whatever properties the caller passes, overriding any rarity
		// already set there.
		super(properties.rarity(Rarity.UNCOMMON));
		this.type = type;
		this.value = value;
	}

	/**
	 * Turns the stored id into a readable name through the helper that matches the type, for
	 * example an ORIGIN item asks originName for its value.
	 */
	private String displayValue() {
		return switch (this.type) {
			case ORIGIN -> ProgressionDisplayHelper.originName(this.value);
			case FACTION -> ProgressionDisplayHelper.factionName(this.value);
			case CLAN -> ProgressionDisplayHelper.clanName(this.value);
		};
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);

		// The change runs only on the logical server, so the progression services are never called
		// from the client copy of the world.
		if (!world.isClientSide()) {
			switch (this.type) {
				case ORIGIN -> PlayerProgressionService.applyOriginChoice(player, this.value);
				case FACTION -> PlayerProgressionService.setPrimaryFaction(player, this.value);
				case CLAN -> ClanLineageService.assignLineage(player, this.value);
			}

			// Passing true shows the text in the action bar rather than in chat, as a gray label
			// followed by the value in aqua.
			player.displayClientMessage(Component.literal(this.typeLabel() + " set to ").withStyle(ChatFormatting.GRAY).append(Component.literal(this.displayValue()).withStyle(ChatFormatting.AQUA)), true);
		}

		// Gives success on the client and consume on the server; the stack is never shrunk, so the
		// item can be used again.
		return InteractionResultHolder.sidedSuccess(stack, world.isClientSide());
	}

	private String typeLabel() {
		return switch (this.type) {
			case ORIGIN -> "Origin";
			case FACTION -> "Faction";
			case CLAN -> "Clan";
		};
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// Two tooltip lines name what a right-click sets and the target value, added before any
		// lines from the base class.
		tooltip.add(Component.literal("Right-click: set " + this.typeLabel()).withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("→ ").withStyle(ChatFormatting.DARK_GRAY).append(Component.literal(this.displayValue()).withStyle(ChatFormatting.AQUA)));
		super.appendHoverText(stack, context, tooltip, flag);
	}
}
