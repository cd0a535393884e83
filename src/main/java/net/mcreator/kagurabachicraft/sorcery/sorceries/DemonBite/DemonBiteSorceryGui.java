/*
 * Builds the Demon Bite ability-screen entry. It holds the sorcery name, a wither skeleton skull
 * icon, and one row per ability in primary, secondary, utility and supportive-1 order. The cost
 * and cooldown strings are fixed text. They restate numbers from DemonBiteSorcery and the
 * secondary procedure and do not follow those values if they change.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class DemonBiteSorceryGui {
    private DemonBiteSorceryGui() {
    }

    /**
     * Takes the sorcery so each row reuses the icon its slot has on the HUD. Special and
     * supportive-2 get no row, matching their empty HUD icons and the sorcery never allowing them.
     */
    public static SorceryGuiInfo createGuiInfo(DemonBiteSorcery sorcery) {
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.demon_bite.name",
                new ItemStack(Items.WITHER_SKELETON_SKULL),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.demon_bite.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.demon_bite.ability.primary.description",
                                "250.0 SE / 0.0 Gauge",
                                "1.5s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.demon_bite.ability.secondary.name",
                                "R + RMB (Tap/Hold)",
                                "kagurabachi_craft.sorcery.demon_bite.ability.secondary.description",
                                "450.0/900.0 SE | 15.0/30.0 Gauge",
                                "2.25/6.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.demon_bite.ability.utility.name",
                                "UTILITY",
                                "kagurabachi_craft.sorcery.demon_bite.ability.utility.description",
                                "1400.0 SE / 55.0 Gauge",
                                "12.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.demon_bite.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.demon_bite.ability.supportive_1.description",
                                "600.0 SE / 25.0 Gauge",
                                "5.0s")));
    }
}
