/*
 * Builds the sorcery's GUI page: a translated name, an ender chest icon and one entry per ability
 * from PRIMARY through SUPPORTIVE_2. Each entry reuses the matching HUD icon and carries a name
 * key, a key binding label, a description key, cost text and cooldown text.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ShibaTeleportationSorceryGui {

    private ShibaTeleportationSorceryGui() {}

    public static SorceryGuiInfo createGuiInfo(ShibaTeleportationSorcery sorcery) {
        // Cost and cooldown text are fixed strings rather than values read from
        // ShibaTeleportationConfig, so a config change needs a matching edit here. At 20 ticks per
        // second, 60 ticks shows as 3.0s, 240 as 12.0s and 300 as 15.0s, and the costs 250, 500
        // and 1000 appear with an SE suffix. SPECIAL shows Toggle instead of a time, and the
        // supportive entries, registered with cost 0 and cooldown 0, show None.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.shiba_teleportation.name",
                new ItemStack(Items.ENDER_CHEST),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), "kagurabachi_craft.sorcery.shiba_teleportation.ability.primary.name", "R + LMB", "kagurabachi_craft.sorcery.shiba_teleportation.ability.primary.description", "250.0 SE", "3.0s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), "kagurabachi_craft.sorcery.shiba_teleportation.ability.secondary.name", "R + RMB", "kagurabachi_craft.sorcery.shiba_teleportation.ability.secondary.description", "500.0 SE", "12.0s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), "kagurabachi_craft.sorcery.shiba_teleportation.ability.utility.name", "R + Shift", "kagurabachi_craft.sorcery.shiba_teleportation.ability.utility.description", "1000.0 SE", "15.0s"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), "kagurabachi_craft.sorcery.shiba_teleportation.ability.special.name", "SPECIAL", "kagurabachi_craft.sorcery.shiba_teleportation.ability.special.description", "0.0 SE", "Toggle"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.shiba_teleportation.ability.supportive_1.name", "SUPPORTIVE_1", "kagurabachi_craft.sorcery.shiba_teleportation.ability.supportive_1.description", "0 SE", "None"),
                        new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(), "kagurabachi_craft.sorcery.shiba_teleportation.ability.supportive_2.name", "SUPPORTIVE_2", "kagurabachi_craft.sorcery.shiba_teleportation.ability.supportive_2.description", "0 SE", "None")
                )
        );
    }
}
