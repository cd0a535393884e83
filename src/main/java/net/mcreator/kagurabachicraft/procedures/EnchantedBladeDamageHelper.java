/*
 * Computes an ability's damage from the item in the main hand and the player's masteries. The base
 * ability damage plus the item's flat attack damage is scaled by sword mastery, then a bonus from
 * seMastery is added.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class EnchantedBladeDamageHelper {

	public static float calculateDamage(Player player, float baseAbilityDamage) {
		// A null player yields 0 damage.
		if (player == null)
			return 0;

		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		double seMastery = vars.seMastery;
		double kenjutsuMastery = vars.SwordMastery;

		ItemStack heldItem = player.getMainHandItem();
		// Starts at 1.0, with the item's flat attack-damage modifiers added on top; an item
		// without a modifier component contributes only this 1.0.
		double katanaDamage = 1.0;

		ItemAttributeModifiers modifiersComponent = heldItem.get(DataComponents.ATTRIBUTE_MODIFIERS);
		if (modifiersComponent != null) {
			for (ItemAttributeModifiers.Entry entry : modifiersComponent.modifiers()) {
				Holder<Attribute> attributeHolder = entry.attribute();
				if (attributeHolder.is(Attributes.ATTACK_DAMAGE)) {
					AttributeModifier modifier = entry.modifier();
					// Only ADD_VALUE modifiers count; multiplying modifiers and other attributes
					// are ignored.
					if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
						katanaDamage += modifier.amount();
					}
				}
			}
		}

		// Each point of SwordMastery adds 15% and each point of seMastery adds 0.5 flat. For
		// example, base 10 with a +6 item gives katanaDamage 7; with SwordMastery 2 and seMastery
		// 4, (17 × 1.3) + 2 = 24.1.
		float finalDamage = (float) (((baseAbilityDamage + katanaDamage) * (1.0 + kenjutsuMastery * 0.15)) + (seMastery * 0.5));

		return finalDamage;
	}
}
