package net.mcreator.kagurabachicraft.combat;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.item.MagatsumiItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Detects the player's current combat style based on weapons held
 * SWORD style: main hand has sword drawn
 * HAND style: default when no other style applies
 * DUAL_KATANA style: both main and off hand have swords drawn
 * SHEATHED_KATANA style: main hand sword is sheathed (stored in component), off hand empty
 * TRIDENT style: main hand holds a trident-style weapon
 */
public class CombatStyleDetector {

    /**
     * The order here carries no meaning; priority is set in detectStyle.
     */
    public enum CombatStyle {
        SWORD, HAND, DUAL_KATANA, SHEATHED_KATANA, TRIDENT
    }

    private static final ResourceLocation SWORD_TAG = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords");

    private static final ResourceLocation HAND_WEAPON_TAG = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "hand_weapon");

    /**
     * Detect combat style from player's held items
     */
    public static CombatStyle detectStyle(Player player) {
        return detectStyle((LivingEntity) player);
    }

    /**
     * A null entity falls back to HAND, so callers always get a usable style.
     */
    public static CombatStyle detectStyle(LivingEntity entity) {
        if (entity == null) return CombatStyle.HAND;
        ItemStack mainHand = entity.getMainHandItem();
        ItemStack offHand = entity.getOffhandItem();

        boolean mainHandSword = isSwordDrawn(mainHand);
        boolean offHandSword = isSwordDrawn(offHand);
        boolean mainHandSheathedSword = isSwordSheathed(mainHand);
        boolean mainHandTrident = isTridentStyleWeapon(mainHand);

        // Priority: trident > dual katanas > drawn katana > sheathed katana > HAND
        if (mainHandTrident) {
            return CombatStyle.TRIDENT;
        }

        // Check for dual katanas
        if (mainHandSword && offHandSword) {
            return CombatStyle.DUAL_KATANA;
        }

        // Check for sword style
        if (mainHandSword) {
            return CombatStyle.SWORD;
        }

        // Sheathed sword in main hand with an empty off hand
        if (mainHandSheathedSword && offHand.isEmpty()) {
            return CombatStyle.SHEATHED_KATANA;
        }

        // Default: hand style
        return CombatStyle.HAND;
    }

    /**
     * Check if player is in sword combat style
     */
    public static boolean isSwordStyle(Player player) {
        return detectStyle(player) == CombatStyle.SWORD;
    }

    /**
     * Check if player is in hand combat style
     */
    public static boolean isHandStyle(Player player) {
        return detectStyle(player) == CombatStyle.HAND;
    }

    /**
     * Check if player is in dual katana combat style
     */
    public static boolean isDualKatanaStyle(Player player) {
        return detectStyle(player) == CombatStyle.DUAL_KATANA;
    }

    /**
     * Check if player is in sheathed katana style
     */
    public static boolean isSheathedKatanaStyle(Player player) {
        return detectStyle(player) == CombatStyle.SHEATHED_KATANA;
    }

    /**
     * Check if player is using a trident-style weapon
     */
    public static boolean isTridentStyle(Player player) {
        return detectStyle(player) == CombatStyle.TRIDENT;
    }

    /**
     * Check if item is a drawn sword
     */
    private static boolean isSwordDrawn(ItemStack item) {
        // Empty stacks are never swords, drawn or sheathed.
        if (item.isEmpty()) return false;

        // MagatsumiItem always counts as drawn, whatever its tag or sheath component says.
        if (item.getItem() instanceof MagatsumiItem) {
            return true;
        }

        boolean isSword = item.is(ItemTags.create(SWORD_TAG));
        // A stack without the component reads as 0, unsheathed, so tagged swords are drawn by
        // default; only the value 1 means sheathed.
        int sheathState =
                item.getOrDefault(
                        KagurabachiCraftModDataComponents.SHEATHED_COMPONENT,
                        Integer.valueOf(0)).intValue();

        boolean isSheathed = sheathState == 1;

        return isSword && !isSheathed;
    }

    /**
     * Check if item is a sheathed sword
     */
    private static boolean isSwordSheathed(ItemStack item) {
        if (item.isEmpty()) return false;
        // MagatsumiItem is never treated as sheathed, which keeps it out of SHEATHED_KATANA.
        if (item.getItem() instanceof MagatsumiItem) return false;

        boolean isSword = item.is(ItemTags.create(SWORD_TAG));
        int sheathState =
                item.getOrDefault(
                        KagurabachiCraftModDataComponents.SHEATHED_COMPONENT,
                        Integer.valueOf(0)).intValue();

        boolean isSheathed = sheathState == 1;

        return isSword && isSheathed;
    }

    /**
     * Check if player's main hand is empty or holds a hand weapon
     */
    public static boolean canPerformUnarmed(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        return mainHand.isEmpty() || mainHand.is(ItemTags.create(HAND_WEAPON_TAG));
    }

    /**
     * Check if player can perform any combat action
     */
    public static boolean canPerformCombat(Player player) {
        // Allow either combat style: weapon for swords/katana and empty/hand-weapon for hand style
        CombatStyle style = detectStyle(player);
        // The trailing true makes this always return true; the style checks before it do not
        // change the result.
        return style == CombatStyle.SWORD || style == CombatStyle.DUAL_KATANA || style == CombatStyle.SHEATHED_KATANA || style == CombatStyle.TRIDENT || true; // Always allow hand style
    }

    private static boolean isTridentStyleWeapon(ItemStack item) {
        // Only the vanilla trident and the mod's golden trident count; a null stack is allowed and
        // gives false.
        return item != null && !item.isEmpty() && (item.is(Items.TRIDENT) || item.is(KagurabachiCraftModItems.GOLDEN_TRIDENT.get()));
    }
}
