/*
 * Turns damage a player deals into combo style points. After each damage event it drops non-player
 * attackers, self-hits, ineligible targets, attackers outside combat mode and zero final damage.
 * It then consumes the attacker's recorded last attack type and passes it, with the final damage,
 * to the runtime.
 */
package net.mcreator.kagurabachicraft.styles.rewards;

import net.mcreator.kagurabachicraft.styles.StyleTargetRules;
import net.mcreator.kagurabachicraft.styles.runtime.StylePointRuntime;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber
public class StylePointRewardHandler {
	@SubscribeEvent
	public static void onLivingDamage(LivingDamageEvent.Post event) {
		if (!(event.getSource().getEntity() instanceof Player attacker)) {
			return;
		}
		LivingEntity target = event.getEntity();
		if (target == attacker || !StyleTargetRules.isStyleEligible(target)) {
			return;
		}
		if (!attacker.getPersistentData().getBoolean("kbc_combat_mode")) {
			return;
		}

		float damageAmount = event.getNewDamage();
		if (damageAmount <= 0) {
			return;
		}

		CompoundTag nbt = attacker.getPersistentData();
		String attackType = nbt.getString("kbc_combat_last_attack_type");
		if (attackType.isEmpty()) {
			attackType = "Unknown";
		}
		// Removed so that a later hit with no freshly recorded type is counted as Unknown instead
		// of reusing this one.
		nbt.remove("kbc_combat_last_attack_type");
		StylePointRuntime.addComboPoint(attacker, attackType, damageAmount);
	}
}
