/*
 * Builds the fixed description that the sorcery GUI shows for Daruma: a translation key for the
 * name, a redstone icon, and one entry for each of five ability slots. Each entry's icon comes
 * from the sorcery's HUD info, so it matches the items chosen in createHudInfo. The cost and
 * cooldown texts are literal strings, not read from DarumaConfig, so changing a config value
 * leaves the shown text as it was; "0.5s", for example, is the 10-tick primary cooldown at 20
 * ticks per second.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only a static factory; the private constructor keeps it from being instantiated.
 */
public final class DarumaSorceryGui {

    private DarumaSorceryGui() {
    }

    /**
     * Calls getHudInfo on the passed sorcery, so that sorcery's HUD info must be available when
     * this runs.
     */
    public static SorceryGuiInfo createGuiInfo(DarumaSorcery sorcery) {
        // The order of entries is primary, secondary, utility, special, supportive 1; the fifth
        // HUD icon, the air stack, has no entry.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.daruma.name",
                new ItemStack(Items.REDSTONE),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.daruma.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.daruma.ability.primary.description",
                                "30.0 SE/tick",
                                "0.5s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.daruma.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.daruma.ability.secondary.description",
                                "No Cost",
                                "1.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.daruma.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.daruma.ability.utility.description",
                                "30.0 SE/tick",
                                "0.5s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSpecialIcon(),
                                "kagurabachi_craft.sorcery.daruma.ability.special.name",
                                "SPECIAL",
                                "kagurabachi_craft.sorcery.daruma.ability.special.description",
                                "No Cost",
                                "5.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.daruma.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.daruma.ability.supportive_1.description",
                                "150.0 SE",
                                "2.0s")));
    }
}
