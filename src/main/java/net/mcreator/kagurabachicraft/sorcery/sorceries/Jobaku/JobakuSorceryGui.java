/*
 * Builds the fixed menu description for the Jobaku technique: a translation key for its name, an
 * ender eye icon, and four ability entries. Each entry pairs an icon from the sorcery's HUD info
 * with name and description keys, a key label, a cost string and a time string. These strings are
 * literals, not read from the Ability objects registered in JobakuSorcery, so changing a cost or
 * duration there means editing it here as well.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * GUI-информация для заклинания Jobaku (Ender Eye)
 */
public final class JobakuSorceryGui {
    /**
     * All members are static, so the class is never instantiated.
     */
    private JobakuSorceryGui() {
        // Static utility class
    }

    /**
     * Icons come from sorcery.getHudInfo(), so the sorcery's HUD info must be ready before this is
     * called. JobakuSorcery.createGuiInfo passes itself in.
     */
    public static SorceryGuiInfo createGuiInfo(JobakuSorcery sorcery) {
        // Entries follow slot order: primary, secondary, utility, supportive 1. Supportive 2 and
        // Domain get no entry, matching the empty icons in the HUD info.
        return new SorceryGuiInfo(
                // Название техники
                "kagurabachi_craft.sorcery.jobaku.name",

                // Иконка техники
                new ItemStack(Items.ENDER_EYE),

                // Список способностей
                List.of(
                        // Primary - Нанесение символа
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.jobaku.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.jobaku.ability.primary.description",
                                "100.0 SE",
                                "0.0s"
                        ),

                        // Secondary - Конус щупалец
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.jobaku.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.jobaku.ability.secondary.description",
                                "300.0 SE/s",
                                "15.0s"
                        ),

                        // Utility - Удаление колышков
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.jobaku.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.jobaku.ability.utility.description",
                                "50.0 SE",
                                "1.0s"
                        ),

                        // Supportive 1 - Техника Чёрного Сингулярного Герцога-Обелиска
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.jobaku.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.jobaku.ability.supportive_1.description",
                                "600.0 SE",
                                "5.0s"
                        )
                )
        );
    }
}
