/*
 * Builds the menu description of Light: a name key, an END_CRYSTAL icon and one entry per ability.
 * The entries come in the order primary, secondary, utility, special, supportive_1. Each entry
 * reuses the sorcery's HUD icon and adds a translation key for the name and description, plus a
 * literal control hint. It also carries a cost label built from LightConfig and a cooldown label
 * written as fixed text.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class LightSorceryGui {
    private LightSorceryGui() {
    }

    /**
     * The cooldown labels follow LightConfig rather than the registrations: secondary shows 15.0s
     * (300 ticks) and supportive_1 shows 9.0s (180 ticks), even though both register a cooldown of
     * 0. Supportive_1 likewise shows a cost of 500.0 SE while registering 0.
     */
    public static SorceryGuiInfo createGuiInfo(LightSorcery sorcery) {
        // Costs are built as a double plus text, so 200.0 + " SE" gives "200.0 SE", and the
        // secondary shows its per-tick drain as "55.0 SE/t". Cooldown strings are fixed text, such
        // as "0.75s" for 15 ticks and "25.0s" for 500 ticks, so editing a cooldown in LightConfig
        // leaves them unchanged.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.light.name",
                new ItemStack(Items.END_CRYSTAL),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.light.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.light.ability.primary.description",
                                LightConfig.PRIMARY_COST + " SE",
                                "0.75s",
                                AbilitySlot.PRIMARY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.light.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.light.ability.secondary.description",
                                LightConfig.SECONDARY_SE_DRAIN_PER_TICK + " SE/t",
                                "15.0s",
                                AbilitySlot.SECONDARY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.light.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.light.ability.utility.description",
                                LightConfig.UTILITY_COST + " SE",
                                "10.0s",
                                AbilitySlot.UTILITY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSpecialIcon(),
                                "kagurabachi_craft.sorcery.light.ability.special.name",
                                "SPECIAL",
                                "kagurabachi_craft.sorcery.light.ability.special.description",
                                LightConfig.SPECIAL_COST + " SE",
                                "25.0s",
                                AbilitySlot.SPECIAL
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.light.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.light.ability.supportive_1.description",
                                LightConfig.SUPPORTIVE1_COST + " SE",
                                "9.0s",
                                AbilitySlot.SUPPORTIVE_1
                        )
                )
        );
    }
}
