/*
 * Builds the Storehouse GUI descriptor: a name translation key, an ender chest icon and six
 * ability rows. Each row pairs an icon taken from the sorcery's HUD info with name and description
 * keys, a key binding label, and cost and cooldown text. The rows run primary, secondary, utility,
 * supportive 1, supportive 2, special, which differs from the registration order in
 * StorehouseSorcery.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class StorehouseSorceryGui {
	private StorehouseSorceryGui() {
	}

	/**
	 * The cost and cooldown strings are fixed text and are not read from the registered Ability
	 * values. For example, "3.5s" must be kept in step with the 70 given for SECONDARY.
	 */
	public static SorceryGuiInfo createGuiInfo(StorehouseSorcery sorcery) {
		return new SorceryGuiInfo("kagurabachi_craft.sorcery.storehouse.name", new ItemStack(Items.ENDER_CHEST),
				List.of(new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), "kagurabachi_craft.sorcery.storehouse.ability.primary.name", "R + LMB", "kagurabachi_craft.sorcery.storehouse.ability.primary.description", "240.0 SE", "1.7s", AbilitySlot.PRIMARY),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), "kagurabachi_craft.sorcery.storehouse.ability.secondary.name", "R + RMB", "kagurabachi_craft.sorcery.storehouse.ability.secondary.description", "360.0 SE", "3.5s", AbilitySlot.SECONDARY),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), "kagurabachi_craft.sorcery.storehouse.ability.utility.name", "R + Shift", "kagurabachi_craft.sorcery.storehouse.ability.utility.description", "650.0 SE", "6.0s", AbilitySlot.UTILITY),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.storehouse.ability.supportive_1.name", "Z", "kagurabachi_craft.sorcery.storehouse.ability.supportive_1.description", "180.0 SE", "2.25s", AbilitySlot.SUPPORTIVE_1),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive2Icon(), "kagurabachi_craft.sorcery.storehouse.ability.supportive_2.name", "X", "kagurabachi_craft.sorcery.storehouse.ability.supportive_2.description", "320.0 SE", "4.0s", AbilitySlot.SUPPORTIVE_2),
						new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), "kagurabachi_craft.sorcery.storehouse.ability.special.name", "G", "kagurabachi_craft.sorcery.storehouse.ability.special.description", "900.0 SE", "8.0s", AbilitySlot.SPECIAL)));
	}
}
