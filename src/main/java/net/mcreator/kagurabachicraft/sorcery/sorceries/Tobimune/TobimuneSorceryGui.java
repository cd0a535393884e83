/*
 * Builds the menu description of the Tobimune sorcery from a display-name key, the TOBIMUNE item
 * as its icon, and six ability entries whose icons come from the given sorcery's HUD info. Every
 * cost and cooldown is a hard-coded display string. None of them is read from the runtime classes,
 * so any balance change has to be copied here by hand.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;

public final class TobimuneSorceryGui {
	private TobimuneSorceryGui() {
	}

	/**
	 * Entries run in slot order PRIMARY, SECONDARY, UTILITY, SPECIAL, then two SUPPORTIVE_1
	 * entries (base and suzaku) that share one icon and one hotkey label. The special entry passes
	 * a translation key where the others pass literal cost text.
	 */
	public static SorceryGuiInfo createGuiInfo(TobimuneSorcery sorcery) {
		return new SorceryGuiInfo("kagurabachi_craft.sorcery.tobimune.name", new ItemStack(KagurabachiCraftModItems.TOBIMUNE.get()), List.of(new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), "kagurabachi_craft.sorcery.tobimune.ability.primary.name",
				"R + LMB", "kagurabachi_craft.sorcery.tobimune.ability.primary.description", "100.0 SE", "1.5s", AbilitySlot.PRIMARY),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), "kagurabachi_craft.sorcery.tobimune.ability.secondary.name", "R + RMB",
						"kagurabachi_craft.sorcery.tobimune.ability.secondary.description", "200.0 SE/s", "15s reserve, +1s/3s regen", AbilitySlot.SECONDARY),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), "kagurabachi_craft.sorcery.tobimune.ability.utility.name", "R + Shift",
						"kagurabachi_craft.sorcery.tobimune.ability.utility.description", "Tap: 300.0 SE | Charge: 1500.0 SE", "Tap: 4.0s | Charge: 12.0s", AbilitySlot.UTILITY),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), "kagurabachi_craft.sorcery.tobimune.ability.special.name", "SPECIAL",
						"kagurabachi_craft.sorcery.tobimune.ability.special.description", "kagurabachi_craft.sorcery.tobimune.ability.special.cost", "3s after OFF / 3s before OFF", AbilitySlot.SPECIAL),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.tobimune.ability.supportive_1.base.name", "SUPPORTIVE_1",
						"kagurabachi_craft.sorcery.tobimune.ability.supportive_1.base.description", "150.0 SE", "15.0s", AbilitySlot.SUPPORTIVE_1),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.tobimune.ability.supportive_1.suzaku.name", "SUPPORTIVE_1",
						"kagurabachi_craft.sorcery.tobimune.ability.supportive_1.suzaku.description", "150.0 SE", "6.0s", AbilitySlot.SUPPORTIVE_1)));
	}
}
