/*
 * Builds the static description shown in the sorcery GUI: a name translation key, the Magatsumi
 * item as icon, and four ability entries with translation keys, key labels, cost text and cooldown
 * text. Icons are taken from the sorcery's HUD info, and the passive entry reuses the utility
 * icon. All cost and cooldown strings are fixed text here and are not read from the Ability
 * registrations.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;

public final class MagatsumiSorceryGui {

    /**
     * Private constructor; the class only offers the static factory.
     */
    private MagatsumiSorceryGui() {
    }

    /**
     * Calls getHudInfo on the sorcery, so that HUD info must already be available when this runs.
     */
    public static SorceryGuiInfo createGuiInfo(MagatsumiSorcery sorcery) {
        // Labels assume 20 ticks per second: 5.0s for primary matches a 100 value, while the
        // secondary shows 15.0s and utility 20.0s alongside values of 300 and 400.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.magatsumi.name",
                new ItemStack(KagurabachiCraftModItems.MAGATSUMI.get()),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.magatsumi.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.magatsumi.ability.primary.description",
                                "500 SE",
                                "5.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.magatsumi.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.magatsumi.ability.secondary.description",
                                "50.0 SE/tick",
                                "15.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.magatsumi.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.magatsumi.ability.utility.description",
                                "200.0 SE",
                                "20.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.magatsumi.ability.passive.name",
                                "Passive",
                                "kagurabachi_craft.sorcery.magatsumi.ability.passive.description",
                                "0 SE",
                                "Always")));
    }
}
