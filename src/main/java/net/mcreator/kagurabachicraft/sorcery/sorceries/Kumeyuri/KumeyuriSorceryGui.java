/*
 * Builds the static info shown in the sorcery's GUI: the name key, the Kumeyuri item as its icon,
 * and one entry per ability with name and description translation keys, a key hint, cost text and
 * cooldown text. Icons for PRIMARY, SECONDARY, UTILITY and both supportive slots come from the
 * sorcery's HUD info, so they follow createHudInfo.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;

public final class KumeyuriSorceryGui {
	private KumeyuriSorceryGui() {
	}

	/**
	 * The cost and cooldown strings are fixed text, not read from the registered abilities, and
	 * show "tap / hold" pairs for the tap-or-charge slots.
	 */
	public static SorceryGuiInfo createGuiInfo(KumeyuriSorcery sorcery) {
		return new SorceryGuiInfo(
				"kagurabachi_craft.sorcery.kumeyuri.name",
				new ItemStack(KagurabachiCraftModItems.KUMEYURI.get()),
				List.of(
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(),
								"kagurabachi_craft.sorcery.kumeyuri.ability.primary.name",
								"R + LMB",
								"kagurabachi_craft.sorcery.kumeyuri.ability.primary.description",
								"120.0 SE",
								"2.0s"),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(),
								"kagurabachi_craft.sorcery.kumeyuri.ability.secondary.name",
								"R + RMB (tap/hold)",
								"kagurabachi_craft.sorcery.kumeyuri.ability.secondary.description",
								"280.0 / 760.0 SE",
								"4.5 / 7.5s"),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(),
								"kagurabachi_craft.sorcery.kumeyuri.ability.utility.name",
								"R + Shift",
								"kagurabachi_craft.sorcery.kumeyuri.ability.utility.description",
								"1000.0 SE",
								"40.0s"),
						new SorceryGuiInfo.AbilityInfo(ItemStack.EMPTY,
								"kagurabachi_craft.sorcery.kumeyuri.ability.special.name",
								"G",
								"kagurabachi_craft.sorcery.kumeyuri.ability.special.description",
								"-",
								"-"),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(),
								"kagurabachi_craft.sorcery.kumeyuri.ability.supportive_1.name",
								"Z (tap/hold)",
								"kagurabachi_craft.sorcery.kumeyuri.ability.supportive_1.description",
								"500.0 / 920.0 SE",
								"11.0 / 18.0s"),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(),
								"kagurabachi_craft.sorcery.kumeyuri.ability.supportive_2.name",
								"X (tap/hold)",
								"kagurabachi_craft.sorcery.kumeyuri.ability.supportive_2.description",
								"900.0 / 1500.0 SE",
								"40.0 / 40.0s")));
	}
}
