/*
 * Builds the fixed GUI description of the PineTree sorcery: a name key, a sapling icon, and one
 * entry per ability slot with its controls, cost and timing text.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only the static factory, and the private constructor blocks instances.
 */
public final class PineTreeSorceryGui {
	private PineTreeSorceryGui() {
	}

	/**
	 * Icons come from the sorcery's HUD info, so the GUI and HUD match. The cost and time strings
	 * are typed here and are not read from the Ability registrations, so changing a number in
	 * PineTreeSorcery means editing the matching string here too.
	 */
	public static SorceryGuiInfo createGuiInfo(PineTreeSorcery sorcery) {
		// Entries follow slot order. Supportive entries show tap and hold values as pairs, in the
		// order given by "(tap/hold)", so "260/920 SE" is the tap cost and then the hold cost.
		return new SorceryGuiInfo(
				"kagurabachi_craft.sorcery.pine_tree.name",
				new ItemStack(Items.SPRUCE_SAPLING),
				List.of(
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getPrimaryIcon(),
								"kagurabachi_craft.sorcery.pine_tree.ability.primary.name",
								"R + LMB",
								"kagurabachi_craft.sorcery.pine_tree.ability.primary.description",
								"180 SE",
								"1.75s",
								AbilitySlot.PRIMARY
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSecondaryIcon(),
								"kagurabachi_craft.sorcery.pine_tree.ability.secondary.name",
								"R + RMB",
								"kagurabachi_craft.sorcery.pine_tree.ability.secondary.description",
								"320 SE",
								"1.7s",
								AbilitySlot.SECONDARY
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getUtilityIcon(),
								"kagurabachi_craft.sorcery.pine_tree.ability.utility.name",
								"R + Shift",
								"kagurabachi_craft.sorcery.pine_tree.ability.utility.description",
								"480 SE",
								"6.0s",
								AbilitySlot.UTILITY
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSupportive1Icon(),
								"kagurabachi_craft.sorcery.pine_tree.ability.supportive_1.name",
								"Z (tap/hold)",
								"kagurabachi_craft.sorcery.pine_tree.ability.supportive_1.description",
								"260/920 SE",
								"3.75s / 9.0s",
								AbilitySlot.SUPPORTIVE_1
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSupportive2Icon(),
								"kagurabachi_craft.sorcery.pine_tree.ability.supportive_2.name",
								"X (tap/hold)",
								"kagurabachi_craft.sorcery.pine_tree.ability.supportive_2.description",
								"360/1200 SE",
								"6.0s / 12.0s",
								AbilitySlot.SUPPORTIVE_2
						),
						new SorceryGuiInfo.AbilityInfo(
								sorcery.getHudInfo().getSpecialIcon(),
								"kagurabachi_craft.sorcery.pine_tree.ability.special.name",
								"G",
								"kagurabachi_craft.sorcery.pine_tree.ability.special.description",
								"1350 SE",
								"30.0s",
								AbilitySlot.SPECIAL
						)
				)
		);
	}
}
