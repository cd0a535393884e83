/*
 * Gives a 15% damage bonus when an attacker's clan lineage matches its detected combat style: Soga
 * with a sword or sheathed katana, and Kyonagi with bare hands.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.entity.LivingEntity;

public final class ClanCombatBonuses {
	public static final float MATCHING_STYLE_DAMAGE_MULTIPLIER = 1.15F;

	private ClanCombatBonuses() {
	}

	public static float damageMultiplier(LivingEntity attacker) {
		if (attacker == null)
			return 1.0F;
		// Stored ids may carry quotes or spaces; sanitize turns a quoted "soga" with a trailing
		// space into soga, and null into an empty string, which matches no clan.
		String clanId = sanitize(attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).clanLineageId);
		CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(attacker);
		return damageMultiplier(clanId, style);
	}

	static float damageMultiplier(String clanId, CombatStyleDetector.CombatStyle style) {
		if ("soga".equals(clanId)
				&& (style == CombatStyleDetector.CombatStyle.SWORD || style == CombatStyleDetector.CombatStyle.SHEATHED_KATANA)) {
			return MATCHING_STYLE_DAMAGE_MULTIPLIER;
		}
		if ("kyonagi".equals(clanId) && style == CombatStyleDetector.CombatStyle.HAND) {
			return MATCHING_STYLE_DAMAGE_MULTIPLIER;
		}
		// Any other pairing, including unknown clans, leaves damage unchanged.
		return 1.0F;
	}

	private static String sanitize(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}
}
