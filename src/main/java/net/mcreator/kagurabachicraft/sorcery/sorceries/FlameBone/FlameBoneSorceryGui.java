/*
 * The Flame Bone GUI entry is assembled from translation keys, the bone item as icon, and five
 * ability rows whose icons come from the sorcery's HUD info. Cost and cooldown texts are fixed
 * strings, so they are not read from the registered abilities.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;

/** Factory for Flame Bone sorcery GUI metadata. */
public final class FlameBoneSorceryGui {
	private FlameBoneSorceryGui() {
	}

	/**
	 * The sorcery must already have its HUD info, since every row reads an icon from it; rows list
	 * UTILITY before SUPPORTIVE_1, and the texts must be kept in step by hand with the values
	 * registered in FlameBoneSorcery, for example 900 SE and 120 ticks shown as "900.0 SE" and
	 * "6.0s".
	 */
	public static SorceryGuiInfo createGuiInfo(FlameBoneSorcery sorcery) {
		return new SorceryGuiInfo("kagurabachi_craft.sorcery.flame_bone.name", new ItemStack(KagurabachiCraftModItems.FLAME_BONE.get()), List.of(
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSpecialIcon(), "kagurabachi_craft.sorcery.flame_bone.ability.special.name", "SPECIAL", "kagurabachi_craft.sorcery.flame_bone.ability.special.description", "50.0 SE", "1.5s"),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getPrimaryIcon(), "kagurabachi_craft.sorcery.flame_bone.ability.primary.name", "R + LMB (Tap/Hold)", "kagurabachi_craft.sorcery.flame_bone.ability.primary.description", "350.0/600.0 SE", "1.5/3.5s"),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSecondaryIcon(), "kagurabachi_craft.sorcery.flame_bone.ability.secondary.name", "R + RMB", "kagurabachi_craft.sorcery.flame_bone.ability.secondary.description", "900.0 SE", "6.0s"),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getUtilityIcon(), "kagurabachi_craft.sorcery.flame_bone.ability.supportive_2.name", "UTILITY", "kagurabachi_craft.sorcery.flame_bone.ability.supportive_2.description", "1200.0 SE", "15.0s"),
				new SorceryGuiInfo.AbilityInfo(sorcery.getHudInfo().getSupportive1Icon(), "kagurabachi_craft.sorcery.flame_bone.ability.supportive_1.name", "SUPPORTIVE_1", "kagurabachi_craft.sorcery.flame_bone.ability.supportive_1.description", "1000.0 SE", "11.0s")
		));
	}
}
