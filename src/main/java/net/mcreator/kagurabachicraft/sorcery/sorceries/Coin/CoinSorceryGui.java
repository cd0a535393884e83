/*
 * Builds the description of the Coin sorcery shown on the selection screen: a translated name key,
 * a gold nugget icon and one entry per ability. Icons come from the sorcery's HUD info, so they
 * match the HUD in game. The input hints and the cost and cooldown labels are fixed strings.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CoinSorceryGui {
    private CoinSorceryGui() {
    }

    /**
     * Builds a new SorceryGuiInfo on each call; the sorcery argument supplies only the five HUD
     * icons.
     */
    public static SorceryGuiInfo createGuiInfo(CoinSorcery sorcery) {
        // The entries run primary, secondary, utility, special, supportive 2. Each lists its icon,
        // name key, input hint, description key, cost label and cooldown label. The labels restate
        // CoinConfig in seconds at 20 ticks per second; for example, PRIMARY_COOLDOWN_TICKS 10
        // becomes "0.5s" and UTILITY_COOLDOWN_TICKS 200 becomes "10.0s".
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.coin.name",
                new ItemStack(Items.GOLD_NUGGET),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.coin.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.coin.ability.primary.description",
                                "50 SE",
                                "0.5s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.coin.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.coin.ability.secondary.description",
                                "Requires Shot Coins",
                                "5.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.coin.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.coin.ability.utility.description",
                                "150 SE",
                                "10.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSpecialIcon(),
                                "kagurabachi_craft.sorcery.coin.ability.special.name",
                                "SPECIAL",
                                "kagurabachi_craft.sorcery.coin.ability.special.description",
                                "4.0 SE/tick",
                                "3.0s (after OFF)"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive2Icon(),
                                "kagurabachi_craft.sorcery.coin.ability.supportive_2.name",
                                "SUPPORTIVE_2",
                                "kagurabachi_craft.sorcery.coin.ability.supportive_2.description",
                                "10.0 SE/tick",
                                "3.0s (after OFF)")
                )
        );
    }
}
