/*
 * Builds the fixed GUI description for this sorcery: a translation-key name, a lightning rod icon
 * and one entry per ability, in the order primary, secondary, utility, supportive. Each entry
 * reuses the matching icon from the sorcery's HUD info. The key bindings, costs and cooldowns are
 * literal strings, so they do not follow the values in LightningMenaceSorcery and must be edited
 * by hand when those values change.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class LightningMenaceSorceryGui {
	/**
	 * The private constructor keeps this a static-only holder.
	 */
	private LightningMenaceSorceryGui() {
	}

	/**
	 * Requires the sorcery's HUD info to exist, because every icon is read from it.
	 */
	public static SorceryGuiInfo createGuiInfo(LightningMenaceSorcery sorcery) {
		// The text "3 max / 3s restore" matches the charge cap of 3 and the 60-tick restore at
		// Minecraft's 20 ticks per second.
		return new SorceryGuiInfo(
				"kagurabachi_craft.sorcery.lightning_menace.name",
				new ItemStack(Items.LIGHTNING_ROD),
				List.of(
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getPrimaryIcon(),
								"kagurabachi_craft.sorcery.lightning_menace.ability.primary.name",
								"R + LMB",
								"kagurabachi_craft.sorcery.lightning_menace.ability.primary.description",
								"150.0 SE",
								"1.5s"),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSecondaryIcon(),
								"kagurabachi_craft.sorcery.lightning_menace.ability.secondary.name",
								"R + RMB",
								"kagurabachi_craft.sorcery.lightning_menace.ability.secondary.description",
								"500.0 SE/s",
								"10.0s"),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getUtilityIcon(),
								"kagurabachi_craft.sorcery.lightning_menace.ability.utility.name",
								"R + Shift",
								"kagurabachi_craft.sorcery.lightning_menace.ability.utility.description",
								"200.0 SE",
								"4.0s"),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSupportive1Icon(),
								"kagurabachi_craft.sorcery.lightning_menace.ability.supportive_1.name",
								"Z",
								"kagurabachi_craft.sorcery.lightning_menace.ability.supportive_1.description",
								"1 Charge",
								"3 max / 3s restore")));
	}
}
