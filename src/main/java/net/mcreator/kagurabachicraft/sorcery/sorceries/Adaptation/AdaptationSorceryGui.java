/*
 * Builds the static ability-screen description for Adaptation: a name key, a header icon, and one
 * entry each for the primary, secondary, utility and two supportive slots. Each entry carries an
 * icon, name and description keys, a key binding label, an energy cost and cooldown text. Icons
 * come from the sorcery's HUD info, so they stay in step with createHudInfo. SPECIAL has no entry,
 * which matches isAbilityUsable always rejecting it.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;

public final class AdaptationSorceryGui {
	private AdaptationSorceryGui() {
	}

	public static SorceryGuiInfo createGuiInfo(AdaptationSorcery sorcery) {
		// Cooldown strings are only display text: 5.0s and 4.0s equal the 100 and 80 passed to the
		// secondary and utility abilities at 20 ticks per second, so a change to either side needs
		// the other updated too.
		return new SorceryGuiInfo(
				"kagurabachi_craft.sorcery.adaptation.name",
				sorcery.getHudInfo().getSupportive1Icon(),
				List.of(
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getPrimaryIcon(),
								"kagurabachi_craft.sorcery.adaptation.ability.primary.name",
								"R + LMB",
								"kagurabachi_craft.sorcery.adaptation.ability.primary.description",
								"0 SE",
								"None",
								AbilitySlot.PRIMARY
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSecondaryIcon(),
								"kagurabachi_craft.sorcery.adaptation.ability.secondary.name",
								"R + RMB",
								"kagurabachi_craft.sorcery.adaptation.ability.secondary.description",
								"0 SE",
								"5.0s",
								AbilitySlot.SECONDARY
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getUtilityIcon(),
								"kagurabachi_craft.sorcery.adaptation.ability.utility.name",
								"C",
								"kagurabachi_craft.sorcery.adaptation.ability.utility.description",
								"0 SE",
								"4.0s",
								AbilitySlot.UTILITY
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSupportive1Icon(),
								"kagurabachi_craft.sorcery.adaptation.ability.supportive_1.name",
								"Z",
								"kagurabachi_craft.sorcery.adaptation.ability.supportive_1.description",
								"0 SE",
								"None",
								AbilitySlot.SUPPORTIVE_1
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSupportive2Icon(),
								"kagurabachi_craft.sorcery.adaptation.ability.supportive_2.name",
								"X",
								"kagurabachi_craft.sorcery.adaptation.ability.supportive_2.description",
								"0 SE",
								"None",
								AbilitySlot.SUPPORTIVE_2
						)
				)
		);
	}
}
