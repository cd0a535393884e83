/*
 * Builds the menu description of the Di Algodze sorcery. It holds a translation key for the name,
 * a gold ingot icon, and one entry per ability slot in the fixed order primary, secondary,
 * utility, the two supportives and special. Each entry pairs the icon that the sorcery's HUD info
 * supplies for that slot with translation keys for the name and description. It also carries plain
 * display strings for the key binding, SE cost and cooldown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class DiAlgodzeSorceryGui {
    private DiAlgodzeSorceryGui() {
    }

    /**
     * The cost and cooldown strings are literal text and are not read from the procedures. They
     * stay correct only while they match what the Execute procedures charge, for example 420/900
     * SE and 70/160 ticks (3.5/8.0 s) for the secondary.
     */
    public static SorceryGuiInfo createGuiInfo(DiAlgodzeSorcery sorcery) {
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.di_algodze.name",
                new ItemStack(Items.GOLD_INGOT),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), "kagurabachi_craft.sorcery.di_algodze.ability.primary.name", "R + LMB", "kagurabachi_craft.sorcery.di_algodze.ability.primary.description", "260.0 SE", "1.4s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), "kagurabachi_craft.sorcery.di_algodze.ability.secondary.name", "R + RMB (Tap/Hold)", "kagurabachi_craft.sorcery.di_algodze.ability.secondary.description", "420.0/900.0 SE", "3.5/8.0s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), "kagurabachi_craft.sorcery.di_algodze.ability.utility.name", "C (Charge)", "kagurabachi_craft.sorcery.di_algodze.ability.utility.description", "700.0 SE", "9.0s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.di_algodze.ability.supportive_1.name", "Z (Charge)", "kagurabachi_craft.sorcery.di_algodze.ability.supportive_1.description", "540.0 SE", "5.5s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(), "kagurabachi_craft.sorcery.di_algodze.ability.supportive_2.name", "X (Toggle)", "kagurabachi_craft.sorcery.di_algodze.ability.supportive_2.description", "220.0 SE", "4.0s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), "kagurabachi_craft.sorcery.di_algodze.ability.special.name", "G", "kagurabachi_craft.sorcery.di_algodze.ability.special.description", "950.0 SE", "12.0s")
                )
        );
    }
}
