/*
 * Builds the Warriors Path menu entry: a name key, an ender pearl icon, and one info row per
 * ability slot. Each row reuses the icon from the sorcery's HUD info.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WarriorsPathSorceryGui {

   private WarriorsPathSorceryGui() {
   }

   public static SorceryGuiInfo createGuiInfo(WarriorsPathSorcery sorcery) {
      return new SorceryGuiInfo(
         "kagurabachi_craft.sorcery.warriors_path.name",
         new ItemStack(Items.ENDER_PEARL),
         List.of(
            new SorceryGuiInfo.AbilityInfo(
               sorcery.getHudInfo().getPrimaryIcon(),
               "kagurabachi_craft.sorcery.warriors_path.ability.primary.name",
               "R + LMB",
               "kagurabachi_craft.sorcery.warriors_path.ability.primary.description",
               "150.0 SE",
               "0.5s",
               AbilitySlot.PRIMARY
            ),
            new SorceryGuiInfo.AbilityInfo(
               sorcery.getHudInfo().getSecondaryIcon(),
               "kagurabachi_craft.sorcery.warriors_path.ability.secondary.name",
               "R + RMB",
               "kagurabachi_craft.sorcery.warriors_path.ability.secondary.description",
               "1200.0 SE",
               "6.0s",
               AbilitySlot.SECONDARY
            ),
            new SorceryGuiInfo.AbilityInfo(
               sorcery.getHudInfo().getUtilityIcon(),
               "kagurabachi_craft.sorcery.warriors_path.ability.utility.name",
               "R + Shift",
               "kagurabachi_craft.sorcery.warriors_path.ability.utility.description",
               "900.0 SE",
               "4.0s",
               AbilitySlot.UTILITY
            ),
            new SorceryGuiInfo.AbilityInfo(
               sorcery.getHudInfo().getSpecialIcon(),
               "kagurabachi_craft.sorcery.warriors_path.ability.special.name",
               "G",
               "kagurabachi_craft.sorcery.warriors_path.ability.special.description",
               "2500.0 SE",
               "15.0s",
               AbilitySlot.SPECIAL
            )
         )
      );
   }
}
