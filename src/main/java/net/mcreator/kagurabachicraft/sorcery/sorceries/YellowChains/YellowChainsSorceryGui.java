/*
 * Builds the static description the Sorcery GUI shows for Yellow Chains. It gives a title
 * translation key, a chain item icon, and one entry per ability. Each entry carries a key hint, a
 * description key, and cost and cooldown text. Ability icons come from the sorcery's HUD info, so
 * the GUI and HUD show the same items.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * GUI information for Yellow Chains sorcery.
 * Contains ability descriptions and costs for display in the Sorcery GUI.
 */
public final class YellowChainsSorceryGui {
    /**
     * Only the static factory is used; the class is never instantiated.
     */
    private YellowChainsSorceryGui() {}

    /**
     * Creates the GUI information for Yellow Chains sorcery.
     * @param sorcery The sorcery instance for accessing HUD info
     * @return SorceryGuiInfo containing title, icon, and ability information
     */
    public static SorceryGuiInfo createGuiInfo(YellowChainsSorcery sorcery) {
        // Entries are in the order primary, secondary, utility, supportive 1, supportive 2. The
        // cost and cooldown texts are literal strings, not read from YellowChainsConfig, so they
        // do not follow config changes. At 20 ticks per second, 12.0 SE per tick gives 240.0 SE/s,
        // and the 150-tick cooldown gives 7.5s. The supportive entries show their slot name where
        // the other entries show a key combination.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.yellow_chains.name",
                new ItemStack(Items.CHAIN),
                List.of(
                        // Primary - Chain Fire
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.yellow_chains.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.yellow_chains.ability.primary.description",
                                "400.0 SE",
                                "2.5s"
                        ),
                        // Secondary - Chain Pull
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.yellow_chains.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.yellow_chains.ability.secondary.description",
                                "240.0 SE/s",
                                "7.5s"
                        ),
                        // Utility - Chain Cage / Mass Snare
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.yellow_chains.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.yellow_chains.ability.utility.description",
                                "600.0 SE",
                                "5.0s"
                        ),
                        // Supportive 1 - Deflection
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.yellow_chains.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.yellow_chains.ability.supportive_1.description",
                                "200.0 SE",
                                "2.0s"
                        ),
                        // Supportive 2 - Backfire
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive2Icon(),
                                "kagurabachi_craft.sorcery.yellow_chains.ability.supportive_2.name",
                                "SUPPORTIVE_2",
                                "kagurabachi_craft.sorcery.yellow_chains.ability.supportive_2.description",
                                "300.0 SE",
                                "3.0s"
                        )
                )
        );
    }
}
