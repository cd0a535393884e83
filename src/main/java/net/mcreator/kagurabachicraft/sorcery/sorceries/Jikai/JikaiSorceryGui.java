/*
 * Builds the sorcery menu description for Jikai: a name key, an icon, and two sections of ability
 * entries, a base set and an awakening set. Each entry pairs an icon and translation keys with a
 * literal input label, cost text, cooldown text and the ability slot it describes.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only a static factory; the private constructor keeps it from being instantiated.
 */
public final class JikaiSorceryGui {
	private JikaiSorceryGui() {
	}

	/**
	 * The base entries take their icons from sorcery.getHudInfo(), so the sorcery's HUD info must
	 * already be built when this runs. The cost and cooldown strings are fixed text, not read from
	 * the registered Ability objects. If a value registered in JikaiSorcery changes, the matching
	 * string here must be edited by hand, e.g. SECONDARY registers 440 SE and 84 ticks, shown as
	 * "440.0 SE" and "4.2s" (84 / 20).
	 */
	public static SorceryGuiInfo createGuiInfo(JikaiSorcery sorcery) {
		// The awakening section has seven entries, because PRIMARY appears twice, once for the tap
		// and once for the held charge, both tied to AbilitySlot.PRIMARY. The supportive entries
		// reuse the base translation keys and HUD icons. The other awakening entries build fresh
		// item stacks as icons, so their icons differ from the HUD.
		return SorceryGuiInfo.withSections(
				"kagurabachi_craft.sorcery.jikai.name",
				new ItemStack(Items.IRON_NUGGET),
				List.of(
						new SorceryGuiInfo.AbilitySection(
								"ui.kagurabachi_craft.sorcery.section.base",
								List.of(
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(),
												"kagurabachi_craft.sorcery.jikai.ability.primary.name",
												"R + LMB",
												"kagurabachi_craft.sorcery.jikai.ability.primary.description",
												"190.0 SE",
												"0.9s",
												AbilitySlot.PRIMARY),
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(),
												"kagurabachi_craft.sorcery.jikai.ability.secondary.name",
												"R + RMB",
												"kagurabachi_craft.sorcery.jikai.ability.secondary.description",
												"440.0 SE",
												"4.2s",
												AbilitySlot.SECONDARY),
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(),
												"kagurabachi_craft.sorcery.jikai.ability.utility.name",
												"R + Shift",
												"kagurabachi_craft.sorcery.jikai.ability.utility.description",
												"250.0 SE",
												"3.6s",
												AbilitySlot.UTILITY),
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(),
												"kagurabachi_craft.sorcery.jikai.ability.supportive_1.name",
												"Z",
												"kagurabachi_craft.sorcery.jikai.ability.supportive_1.description",
												"420.0 SE",
												"4.5s",
												AbilitySlot.SUPPORTIVE_1),
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(),
												"kagurabachi_craft.sorcery.jikai.ability.supportive_2.name",
												"X",
												"kagurabachi_craft.sorcery.jikai.ability.supportive_2.description",
												"240.0 SE",
												"3.5s",
												AbilitySlot.SUPPORTIVE_2),
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(),
												"kagurabachi_craft.sorcery.jikai.ability.special.name",
												"G",
												"kagurabachi_craft.sorcery.jikai.ability.special.description",
												"12.0 SE/tick",
												"0.4s",
												AbilitySlot.SPECIAL))),
						new SorceryGuiInfo.AbilitySection(
								"ui.kagurabachi_craft.sorcery.section.awakening",
								List.of(
										new SorceryGuiInfo.AbilityInfo(new ItemStack(Items.BLACK_DYE),
												"kagurabachi_craft.sorcery.jikai.awakening.primary.name",
												"R + LMB",
												"kagurabachi_craft.sorcery.jikai.awakening.primary.description",
												"190.0 SE",
												"0.9s",
												AbilitySlot.PRIMARY),
										new SorceryGuiInfo.AbilityInfo(new ItemStack(Items.BLACK_DYE),
												"kagurabachi_craft.sorcery.jikai.awakening.primary.charge.name",
												"R + LMB (Hold)",
												"kagurabachi_craft.sorcery.jikai.awakening.primary.charge.description",
												"700.0 SE",
												"8.0s",
												AbilitySlot.PRIMARY),
										new SorceryGuiInfo.AbilityInfo(new ItemStack(Items.COMPASS),
												"kagurabachi_craft.sorcery.jikai.awakening.secondary.mag_pull.name",
												"R + RMB",
												"kagurabachi_craft.sorcery.jikai.awakening.secondary.mag_pull.description",
												"440.0 SE",
												"4.2s",
												AbilitySlot.SECONDARY),
										new SorceryGuiInfo.AbilityInfo(new ItemStack(Items.IRON_BARS),
												"kagurabachi_craft.sorcery.jikai.awakening.utility.name",
												"R + Shift",
												"kagurabachi_craft.sorcery.jikai.awakening.utility.description",
												"250.0 SE",
												"3.6s",
												AbilitySlot.UTILITY),
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(),
												"kagurabachi_craft.sorcery.jikai.ability.supportive_1.name",
												"Z",
												"kagurabachi_craft.sorcery.jikai.ability.supportive_1.description",
												"420.0 SE",
												"4.5s",
												AbilitySlot.SUPPORTIVE_1),
										new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(),
												"kagurabachi_craft.sorcery.jikai.ability.supportive_2.name",
												"X",
												"kagurabachi_craft.sorcery.jikai.ability.supportive_2.description",
												"240.0 SE",
												"3.5s",
												AbilitySlot.SUPPORTIVE_2),
										new SorceryGuiInfo.AbilityInfo(new ItemStack(KagurabachiCraftModItems.JIKAI_MASK.get()),
												"kagurabachi_craft.sorcery.jikai.awakening.special.name",
												"G",
												"kagurabachi_craft.sorcery.jikai.awakening.special.description",
												"1200.0 SE",
												"60.0s",
												AbilitySlot.SPECIAL)))));
	}
}
