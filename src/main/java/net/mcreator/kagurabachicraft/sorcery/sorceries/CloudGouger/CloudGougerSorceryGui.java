/*
 * Builds the fixed menu description of the Cloud Gouger sorcery: a translation key for its name,
 * the blade as its icon, and eight ability entries in display order. SECONDARY and UTILITY each
 * appear twice, once for tap and once for charge, with each pair sharing one slot and one icon.
 * Icons come from the sorcery's HUD info, but input hints, costs and cooldowns are literal text
 * written here rather than read from the registered abilities. A cooldown changed in
 * defineAbilities must therefore be edited here as well; SUPPORTIVE_1's 120-tick cooldown, for
 * example, appears as "6.0s".
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;

/**
 * 구름사냥꾼 술사 GUI 및 설명 관계 파일
 * CloudGougerSorcery.createGuiInfo() 에서 호출됩니다.
 */
public final class CloudGougerSorceryGui {

    /**
     * The private constructor keeps this holder of a single static factory from being
     * instantiated.
     */
    private CloudGougerSorceryGui() {
    }

    /**
     * Every entry takes its icon from sorcery.getHudInfo(), so the icons follow createHudInfo's
     * slot order: both secondary entries use the secondary icon and both utility entries use the
     * utility icon.
     */
    public static SorceryGuiInfo createGuiInfo(CloudGougerSorcery sorcery) {
        // Each entry gives, in order, an icon, a name translation key, an input hint, a
        // description key, cost text, cooldown text and the slot; List.of makes the list
        // immutable, and the utility pair lists charge before tap while the secondary pair lists
        // tap first.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.cloud_gouger.name",
                new ItemStack(KagurabachiCraftModItems.CLOUD_GOUGER.get()),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.primary.description",
                                "300.0 SE + 1 Thunder",
                                "2.0s",
                                AbilitySlot.PRIMARY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.secondary.tap.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.secondary.tap.description",
                                "200.0 SE + Thunder",
                                "4.0s",
                                AbilitySlot.SECONDARY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.secondary.charge.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.secondary.charge.description",
                                "100.0 SE/thunder",
                                "8.0s",
                                AbilitySlot.SECONDARY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.utility.charge.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.utility.charge.description",
                                "300.0 SE",
                                "7.0s",
                                AbilitySlot.UTILITY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.utility.tap.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.utility.tap.description",
                                "150.0 SE",
                                "5.0s",
                                AbilitySlot.UTILITY
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.supportive_1.description",
                                "250.0 SE",
                                "6.0s",
                                AbilitySlot.SUPPORTIVE_1
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive2Icon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.supportive_2.name",
                                "SUPPORTIVE_2",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.supportive_2.description",
                                "400.0 SE",
                                "10.0s",
                                AbilitySlot.SUPPORTIVE_2
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSpecialIcon(),
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.special.name",
                                "SPECIAL",
                                "kagurabachi_craft.sorcery.cloud_gouger.ability.special.description",
                                "15.0 SE/tick",
                                "2.0s",
                                AbilitySlot.SPECIAL
                        )
                )
        );
    }
}
