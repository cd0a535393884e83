package net.mcreator.kagurabachicraft.styles;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class StyleTargetRules {
	/**
	 * Data-driven tag, so eligible mob types can be changed through a datapack without code edits.
	 */
	private static final TagKey<EntityType<?>> STYLE_ELIGIBLE_TARGETS =
			TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "style_eligible_targets"));

	private StyleTargetRules() {
	}

	/**
	 * Players always qualify; any other living target qualifies only if its entity type is in the
	 * style_eligible_targets tag. Null or removed targets never earn style; a target dying from
	 * this hit still does (the killing blow and the death event).
	 */
	public static boolean isStyleEligible(LivingEntity target) {
		if (target == null || target.isRemoved()) {
			return false;
		}
		if (target instanceof Player) {
			return true;
		}
		return target.getType().is(STYLE_ELIGIBLE_TARGETS);
	}
}
