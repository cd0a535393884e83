/*
 * Builds the static GUI description for the Twilight Wave sorcery: a name key, an icon, and one
 * entry per ability with translation keys, a key label, a cost string and a cooldown string. Icons
 * come from the sorcery's HUD info, so they follow createHudInfo. The cost and cooldown texts are
 * fixed strings, not read from the Ability definitions, so changing a value in TwilightWaveSorcery
 * means editing it here as well.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TwilightWaveSorceryGui {
    private TwilightWaveSorceryGui() {
    }

    /**
     * Called by TwilightWaveSorcery.createGuiInfo; entries run in slot order: primary, secondary,
     * utility, special, supportive_1.
     */
    public static SorceryGuiInfo createGuiInfo(TwilightWaveSorcery sorcery) {
        SorceryHudInfo hud = sorcery.getHudInfo();
        // The texts match the sorcery code: 350 flat, 60 heat per tick times 20 ticks for 1200/s,
        // 500 plus 4500 times the ratio for 500 to 5000, and the 2500 minimum. The cooldown
        // strings equal the tick values 20, 80, 100 and 200 passed to each Ability, divided by 20.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.twilight_wave.name",
                new ItemStack(Items.BLAZE_ROD),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                hud.getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.twilight_wave.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.twilight_wave.ability.primary.description",
                                "350.0 Heat",
                                "1.0s"
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                hud.getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.twilight_wave.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.twilight_wave.ability.secondary.description",
                                "1200.0 Heat/s",
                                "4.0s"
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                hud.getUtilityIcon(),
                                "kagurabachi_craft.sorcery.twilight_wave.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.twilight_wave.ability.utility.description",
                                "500.0-5000 Heat",
                                "5.0s"
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                hud.getSpecialIcon(),
                                "kagurabachi_craft.sorcery.twilight_wave.ability.special.name",
                                "SPECIAL",
                                "kagurabachi_craft.sorcery.twilight_wave.ability.special.description",
                                "All Heat (>2500.0)",
                                "10.0s"
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                hud.getSupportive1Icon(),
                                "kagurabachi_craft.sorcery.twilight_wave.ability.supportive_1.name",
                                "SUPPORTIVE_1",
                                "kagurabachi_craft.sorcery.twilight_wave.ability.supportive_1.description",
                                "100.0 SE/s",
                                "1.0s"
                        )
                )
        );
    }
}
