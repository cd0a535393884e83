/*
 * Builds the fixed GUI description for the Murasama sorcery. It holds a name translation key, the
 * Murasama item as the display icon, and one entry per ability in the order primary, secondary,
 * utility, supportive 1. Each entry takes its icon from sorcery.getHudInfo(), and its key-binding,
 * cost and cooldown text are literal strings.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;

/**
 * GUI definition for the Murasama sorcery.
 */
public final class MurasamaSorceryGui {

    /**
     * The private constructor blocks instantiation, leaving only the static factory.
     */
    private MurasamaSorceryGui() {
    }

    /**
     * The cost and cooldown strings are not derived from the Ability registrations in
     * MurasamaSorcery.defineAbilities. For example, the 160-tick primary cooldown appears here as
     * the hand-written "8.0s", so any change there needs a matching edit here. The supportive
     * entry shows the slot name instead of a key combination.
     */
    public static SorceryGuiInfo createGuiInfo(MurasamaSorcery sorcery) {
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.murasama.name",
                new ItemStack(KagurabachiCraftModItems.MURASAMA.get()),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.murasama.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.murasama.ability.primary.description",
                                "400.0 SE/s",
                                "8.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.murasama.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.murasama.ability.secondary.description",
                                "600.0 SE/s",
                                "15.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.murasama.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.murasama.ability.utility.description",
                                "500.0 SE",
                                "10.0s"),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.murasama.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.murasama.ability.supportive_1.description",
                                "1500.0 SE",
                                "30.0s")));
    }
}
