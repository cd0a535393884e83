/*
 * Gives a player the guide book from the Patchouli API at most once. A flag in the player's
 * persistent data makes later calls return at once. The flag is written after any attempt to give
 * the book.
 */
package net.mcreator.kagurabachicraft.guide;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.api.PatchouliAPI;

/*
 * Entrega la guía canónica una sola vez por jugador usando su persistent data.
 */
public final class GuideBookService {

    private static final ResourceLocation GUIDE_BOOK = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "kagurabachi_guide");

    private GuideBookService() {
    }

    public static void giveIfNeeded(ServerPlayer player) {
        // The flag is set even when the book stack comes back empty, so a missing book is never
        // retried for that player.
        if (player.getPersistentData().getBoolean("kbc_guide_book_granted")) {
            return;
        }

        ItemStack guide = PatchouliAPI.get().getBookStack(GUIDE_BOOK);
        // If the inventory cannot take the stack, it is dropped at the player instead; an empty
        // stack is neither added nor dropped.
        if (!guide.isEmpty() && !player.addItem(guide)) {
            player.drop(guide, false);
        }

        player.getPersistentData().putBoolean("kbc_guide_book_granted", true);
    }
}
