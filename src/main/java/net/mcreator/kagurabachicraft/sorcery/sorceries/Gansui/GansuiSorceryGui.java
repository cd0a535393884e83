/*
 * Builds the Gansui entry for the sorcery GUI: a name key, a stone icon and six ability cards in
 * the order primary, secondary, utility, special, supportive 1 and supportive 2. Each card pairs
 * an icon from the sorcery's HUD info with translation keys, an input hint, and cost and cooldown
 * text.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class GansuiSorceryGui {
  /**
   * The private constructor keeps the class from being instantiated, since it only holds the
   * static factory.
   */
  private GansuiSorceryGui() {
  }

  /**
   * Icons come from the sorcery's HUD info, so each card shows the same item as the matching HUD
   * slot.
   */
  public static SorceryGuiInfo createGuiInfo(GansuiSorcery sorcery) {
    // Cost and cooldown strings are fixed text, not read from the registered abilities; cooldowns
    // are ticks divided by 20, for example primary 60 ticks becomes "3.0s". Changing a value in
    // GansuiSorcery needs a matching edit here.
    return new SorceryGuiInfo(
        "kagurabachi_craft.sorcery.gansui.name",
        new ItemStack(Items.STONE),
        List.of(new SorceryGuiInfo.AbilityInfo(
                sorcery.getHudInfo().getPrimaryIcon(),
                "kagurabachi_craft.sorcery.gansui.ability.primary.name",
                "R + LMB",
                "kagurabachi_craft.sorcery.gansui.ability.primary.description",
                "20.0 SE",
                "3.0s"),
            new SorceryGuiInfo.AbilityInfo(
                sorcery.getHudInfo().getSecondaryIcon(),
                "kagurabachi_craft.sorcery.gansui.ability.secondary.name",
                "R + RMB",
                "kagurabachi_craft.sorcery.gansui.ability.secondary.description",
                "250.0 SE",
                "5.0s"),
            new SorceryGuiInfo.AbilityInfo(
                sorcery.getHudInfo().getUtilityIcon(),
                "kagurabachi_craft.sorcery.gansui.ability.utility.name",
                "R + Shift",
                "kagurabachi_craft.sorcery.gansui.ability.utility.description",
                "35.0 SE",
                "5.0s"),
            new SorceryGuiInfo.AbilityInfo(
                sorcery.getHudInfo().getSpecialIcon(),
                "kagurabachi_craft.sorcery.gansui.ability.special.name",
                "SPECIAL",
                "kagurabachi_craft.sorcery.gansui.ability.special.description",
                "100.0 SE",
                "120.0s"),
            new SorceryGuiInfo.AbilityInfo(
                sorcery.getHudInfo().getSupportive1Icon(),
                "kagurabachi_craft.sorcery.gansui.ability.supportive_1.name",
                "SUPPORTIVE_1",
                "kagurabachi_craft.sorcery.gansui.ability.supportive_1.description",
                "220.0 SE",
                "6.0s"),
            new SorceryGuiInfo.AbilityInfo(
                sorcery.getHudInfo().getSupportive2Icon(),
                "kagurabachi_craft.sorcery.gansui.ability.supportive_2.name",
                "SUPPORTIVE_2",
                "kagurabachi_craft.sorcery.gansui.ability.supportive_2.description",
                "650.0 SE",
                "10.0s")));
  }
}
