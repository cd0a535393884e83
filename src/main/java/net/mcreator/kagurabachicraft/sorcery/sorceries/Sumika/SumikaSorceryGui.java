/*
 * Builds the Sumika entry for the sorcery screen: a name key, the fermented spider eye as the
 * sorcery's own icon, and one AbilityInfo per slot. The slots appear in the order primary,
 * secondary, utility, supportive 1, supportive 2, special.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SumikaSorceryGui {
	private SumikaSorceryGui() {
	}

	public static SorceryGuiInfo createGuiInfo(SumikaSorcery sorcery) {
		// Each entry takes its icon from the sorcery's HUD info and shows a key hint, cost and
		// cooldown as fixed text. The costs equal the SumikaConfig COST values, and the cooldowns
		// are the tick values divided by 20; for example, SECONDARY_COOLDOWN_TICKS of 140 gives
		// "7.0s". Nothing links these strings to the config, so a config change does not show up
		// here on its own.
		return new SorceryGuiInfo("kagurabachi_craft.sorcery.sumika.name", new ItemStack(Items.FERMENTED_SPIDER_EYE), List.of(new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), "kagurabachi_craft.sorcery.sumika.ability.primary.name", "R + LMB", "kagurabachi_craft.sorcery.sumika.ability.primary.description", "80 SE", "2.5s", AbilitySlot.PRIMARY), new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), "kagurabachi_craft.sorcery.sumika.ability.secondary.name", "R + RMB", "kagurabachi_craft.sorcery.sumika.ability.secondary.description", "120 SE", "7.0s", AbilitySlot.SECONDARY), new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), "kagurabachi_craft.sorcery.sumika.ability.utility.name", "R + Shift", "kagurabachi_craft.sorcery.sumika.ability.utility.description", "65 SE", "4.0s", AbilitySlot.UTILITY), new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.sumika.ability.supportive_1.name", "Z", "kagurabachi_craft.sorcery.sumika.ability.supportive_1.description", "110 SE", "11.0s", AbilitySlot.SUPPORTIVE_1), new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(), "kagurabachi_craft.sorcery.sumika.ability.supportive_2.name", "X", "kagurabachi_craft.sorcery.sumika.ability.supportive_2.description", "95 SE", "6.0s", AbilitySlot.SUPPORTIVE_2), new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), "kagurabachi_craft.sorcery.sumika.ability.special.name", "G", "kagurabachi_craft.sorcery.sumika.ability.special.description", "90 SE", "5.0s", AbilitySlot.SPECIAL)));
	}
}
