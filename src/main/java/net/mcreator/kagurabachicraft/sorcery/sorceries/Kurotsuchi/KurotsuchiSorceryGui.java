/*
 * Builds the static GUI description of the Kurotsuchi sorcery: a name key, an ender pearl icon and
 * one entry per ability slot, listed in slot order. Each ability entry takes its icon from the
 * sorcery's HUD info, so the GUI and HUD show the same items. The key labels, cost text and time
 * text are fixed strings and are not read from the registered Ability values.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class KurotsuchiSorceryGui {
    /**
     * Holds only a static factory, so instances are blocked.
     */
    private KurotsuchiSorceryGui() {}

    public static SorceryGuiInfo createGuiInfo(KurotsuchiSorcery sorcery) {
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.kurotsuchi.name",
                new ItemStack(Items.ENDER_PEARL),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), "kagurabachi_craft.sorcery.kurotsuchi.ability.primary.name", "R + LMB", "kagurabachi_craft.sorcery.kurotsuchi.ability.primary.description", "300 SE", "1.5s", AbilitySlot.PRIMARY),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), "kagurabachi_craft.sorcery.kurotsuchi.ability.secondary.name", "R + RMB", "kagurabachi_craft.sorcery.kurotsuchi.ability.secondary.description", "450 SE", "3.5s", AbilitySlot.SECONDARY),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), "kagurabachi_craft.sorcery.kurotsuchi.ability.utility.name", "R + Shift", "kagurabachi_craft.sorcery.kurotsuchi.ability.utility.description", "250 SE", "1.25s", AbilitySlot.UTILITY),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.kurotsuchi.ability.supportive_1.name", "Z", "kagurabachi_craft.sorcery.kurotsuchi.ability.supportive_1.description", "500 SE", "8.0s", AbilitySlot.SUPPORTIVE_1),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(), "kagurabachi_craft.sorcery.kurotsuchi.ability.supportive_2.name", "X", "kagurabachi_craft.sorcery.kurotsuchi.ability.supportive_2.description", "350 SE", "5.5s", AbilitySlot.SUPPORTIVE_2),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), "kagurabachi_craft.sorcery.kurotsuchi.ability.special.name", "G", "kagurabachi_craft.sorcery.kurotsuchi.ability.special.description", "0 SE", "1.0s", AbilitySlot.SPECIAL)
                )
        );
    }
}
