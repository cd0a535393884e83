/*
 * Builds the menu entry for Airborne Spikes: a translation key for its name, an arrow icon and one
 * AbilityInfo each for the primary, secondary and utility abilities, in that order. Icons are read
 * from the sorcery's HUD info. Costs and cooldowns are read from AirborneSpikesConfig, so the
 * displayed text follows the same constants the abilities are registered with.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * GUI info builder for Airborne Spikes sorcery.
 */
public final class AirborneSpikesSorceryGui {
    
    /**
     * The private constructor keeps this a static-only helper.
     */
    private AirborneSpikesSorceryGui() {
        // Utility class
    }
    
    /**
     * Creates GUI info for the Airborne Spikes sorcery.
     */
    public static SorceryGuiInfo createGuiInfo(AirborneSpikesSorcery sorcery) {
        // Cost text appends " SE" to the double, so 500.0 becomes "500.0 SE". Cooldowns divide
        // ticks by 20.0 (Minecraft's 20 ticks per second), so 50 shows as "2.5s", 150 as "7.5s"
        // and 200 as "10.0s". Key labels such as "R + LMB" are display strings only and bind no
        // input here.
        return new SorceryGuiInfo(
            "kagurabachi_craft.sorcery.airborne_spikes.name",
            new ItemStack(Items.ARROW),
            List.of(
                new SorceryGuiInfo.AbilityInfo(
                    sorcery.getHudInfo().getPrimaryIcon(),
                    "kagurabachi_craft.sorcery.airborne_spikes.ability.primary.name",
                    "R + LMB",
                    "kagurabachi_craft.sorcery.airborne_spikes.ability.primary.description",
                    AirborneSpikesConfig.PRIMARY_COST + " SE",
                    (AirborneSpikesConfig.PRIMARY_COOLDOWN_TICKS / 20.0) + "s"
                ),
                new SorceryGuiInfo.AbilityInfo(
                    sorcery.getHudInfo().getSecondaryIcon(),
                    "kagurabachi_craft.sorcery.airborne_spikes.ability.secondary.name",
                    "R + RMB",
                    "kagurabachi_craft.sorcery.airborne_spikes.ability.secondary.description",
                    AirborneSpikesConfig.SECONDARY_COST + " SE",
                    (AirborneSpikesConfig.SECONDARY_COOLDOWN_TICKS / 20.0) + "s"
                ),
                new SorceryGuiInfo.AbilityInfo(
                    sorcery.getHudInfo().getUtilityIcon(),
                    "kagurabachi_craft.sorcery.airborne_spikes.ability.utility.name",
                    "R + Shift",
                    "kagurabachi_craft.sorcery.airborne_spikes.ability.utility.description",
                    AirborneSpikesConfig.UTILITY_COST + " SE",
                    (AirborneSpikesConfig.UTILITY_COOLDOWN_TICKS / 20.0) + "s"
                )
            )
        );
    }
}
