package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber
public class StylePointEventsProcedure {

	@SubscribeEvent
	public static void onLivingDamage(LivingDamageEvent.Post event) {
		// 1. Check if the attacker is a player
		if (!(event.getSource().getEntity() instanceof Player attacker)) {
			return;
		}

		// 2. Check if the victim is a valid target (Player, Monster, or a mob the attacker targeted)
		LivingEntity target = event.getEntity();
		boolean isConsideredHostile = false;
		// Players and monsters always count; other mobs count only while they are targeting this
		// attacker.
		if (target instanceof Player || target instanceof Monster) {
			isConsideredHostile = true;
		} else if (target instanceof Mob mob && mob.getTarget() == attacker) {
			isConsideredHostile = true;
		}
		if (!isConsideredHostile) {
			return;
		}

		// 3. Check if the attacker is in Combat Mode
		if (!attacker.getPersistentData().getBoolean("CombatMode")) {
			return;
		}

		// 4. Get the final damage after all other calculations
		float damageAmount = event.getNewDamage();
		// getNewDamage is the amount after reductions, so fully blocked or absorbed hits earn
		// nothing.
		if (damageAmount <= 0) {
			return; // Ignore attacks that did no damage
		}

		// 5. Check what attack type was just performed (set by other procedures)
		CompoundTag nbt = attacker.getPersistentData();
		String attackType = nbt.getString("lastAttackType");
		if (attackType.isEmpty()) {
			attackType = "Unknown";
		}
		// Clear the flag so it's not reused for the next hit
		nbt.remove("lastAttackType");

		// 6. Add the generic combo/hit point
		StyleManagerProcedure.addComboPoint(attacker, attackType, damageAmount);
	}
}
