/*
 * Builds the fixed GUI description of Smoke Axe: the display name key, an iron axe icon and one
 * entry for each usable ability, reusing the sorcery's HUD icons. The key, cost and cooldown texts
 * are literal strings, not read from the Ability definitions, so they have to be changed together
 * with SmokeAxeSorcery.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * GUI metadata builder for Smoke Axe sorcery.
 */
public final class SmokeAxeSorceryGui {
	private SmokeAxeSorceryGui() {
	}

	public static SorceryGuiInfo createGuiInfo(SmokeAxeSorcery sorcery) {
		return new SorceryGuiInfo(
				"kagurabachi_craft.sorcery.smoke_axe.name",
				new ItemStack(Items.IRON_AXE),
				List.of(
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getPrimaryIcon(),
								"kagurabachi_craft.sorcery.smoke_axe.ability.primary.name",
								"R + LMB",
								"kagurabachi_craft.sorcery.smoke_axe.ability.primary.description",
								"420.0 SE",
								"2.0s"
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSecondaryIcon(),
								"kagurabachi_craft.sorcery.smoke_axe.ability.secondary.name",
								"R + RMB (Hold)",
								"kagurabachi_craft.sorcery.smoke_axe.ability.secondary.description",
								"130.0 SE/tick",
								"6.5s"
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getUtilityIcon(),
								"kagurabachi_craft.sorcery.smoke_axe.ability.utility.name",
								"C",
								"kagurabachi_craft.sorcery.smoke_axe.ability.utility.description",
								"700.0 SE",
								"9.0s"
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSupportive1Icon(),
								"kagurabachi_craft.sorcery.smoke_axe.ability.supportive_1.name",
								"Z",
								"kagurabachi_craft.sorcery.smoke_axe.ability.supportive_1.description",
								"620.0 SE",
								"6.0s"
						)
				)
		);
	}
}
