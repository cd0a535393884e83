/*
 * On the server, opens SorcerySelectorMenuMenu through an anonymous MenuProvider. The player's
 * block position goes into the server-side menu's buffer and also to openMenu, which sends it to
 * the client-side menu as extra data. On the client, use only returns success.
 */
package net.mcreator.kagurabachicraft.item;

import io.netty.buffer.Unpooled;
import net.mcreator.kagurabachicraft.world.inventory.SorcerySelectorMenuMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Opens the sorcery selector menu. The stack is only used up when a sorcery is picked, which
 * SelectSorceryPacket does while the selector is still held.
 */
public class SorcerySelectorItem extends Item {
	public SorcerySelectorItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (player instanceof ServerPlayer serverPlayer) {
			// Captured once so the server menu and the client's extra data carry the same
			// position.
			BlockPos pos = player.blockPosition();
			serverPlayer.openMenu(new MenuProvider() {
				@Override
				public Component getDisplayName() {
					// A literal title, not a translation key, so the screen title is not
					// localized.
					return Component.literal("Sorcery Selector");
				}

				@Override
				public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
					// The menu reads the opening position from this buffer.
					return new SorcerySelectorMenuMenu(id, inventory, new FriendlyByteBuf(Unpooled.buffer()).writeBlockPos(pos));
				}
			}, pos);
		}
		// The stack is returned unchanged, so opening the menu by itself does not consume it.
		return InteractionResultHolder.sidedSuccess(stack, world.isClientSide());
	}
}
