/*
 * Builds the description of the Enten sorcery for its GUI: a translation key for the name, the
 * Enten item as the icon, and six ability entries in a fixed order. Each entry pairs an icon and a
 * texture from the sorcery's HUD info with name and description keys, an input label, a cost text
 * and a cooldown text, plus the ability slot it belongs to.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EntenSorceryGui {
	private EntenSorceryGui() {
	}

	/**
	 * The cost and cooldown strings are literals and are not read from EntenConfig, so they must
	 * be edited by hand when those constants change; for example "1.5s" is PRIMARY_COOLDOWN_TICKS
	 * 30 at 20 ticks per second.
	 */
	public static SorceryGuiInfo createGuiInfo(EntenSorcery sorcery) {
		SorceryHudInfo hudInfo = sorcery.getHudInfo();

		// The summon entry shows a vanilla cod item as its icon, while the other five take their
		// icon from the HUD info; the two toggle entries show a per-tick cost and the word Toggle
		// in place of a cooldown.
		return new SorceryGuiInfo("kagurabachi_craft.sorcery.enten.name",
				new ItemStack(KagurabachiCraftModItems.ENTEN.get()), List.of(new SorceryGuiInfo.AbilityInfo(
						new ItemStack(Items.COD), hudInfo.getSupportive1Texture(),
						"kagurabachi_craft.sorcery.enten.ability.summon_kuro.name", "SUPPORTIVE_1",
						"kagurabachi_craft.sorcery.enten.ability.summon_kuro.description", "100.0 SE", "0.25s",
						AbilitySlot.SUPPORTIVE_1),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), hudInfo.getPrimaryTexture(),
						"kagurabachi_craft.sorcery.enten.ability.kuro_slash.name", "R + LMB",
						"kagurabachi_craft.sorcery.enten.ability.kuro_slash.description", "200.0 SE", "1.5s",
						AbilitySlot.PRIMARY),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), hudInfo.getSecondaryTexture(),
						"kagurabachi_craft.sorcery.enten.ability.kuro_forms.name", "R + RMB",
						"kagurabachi_craft.sorcery.enten.ability.kuro_forms.description", "1000.0 SE", "6.0s",
						AbilitySlot.SECONDARY),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), hudInfo.getUtilityTexture(),
						"kagurabachi_craft.sorcery.enten.ability.aka_red.name", "R + Shift",
						"kagurabachi_craft.sorcery.enten.ability.aka_red.description", "300.0 SE", "10.0s",
						AbilitySlot.UTILITY),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), hudInfo.getSpecialTexture(),
						"kagurabachi_craft.sorcery.enten.ability.nishiki_mode.name", "SPECIAL",
						"kagurabachi_craft.sorcery.enten.ability.nishiki_mode.description", "10.0 SE/tick", "Toggle",
						AbilitySlot.SPECIAL),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(),
						hudInfo.getSupportive2Texture(),
						"kagurabachi_craft.sorcery.enten.ability.nishiki_support.name", "SUPPORTIVE_2",
						"kagurabachi_craft.sorcery.enten.ability.nishiki_support.description", "15.0 SE/tick",
						"Toggle", AbilitySlot.SUPPORTIVE_2)));
	}
}
