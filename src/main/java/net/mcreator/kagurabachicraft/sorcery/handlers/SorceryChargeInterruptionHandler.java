package net.mcreator.kagurabachicraft.sorcery.handlers;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryDispatcher;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Handler pour interrompre le charging des sorcelleries si le joueur prend des dégâts.
 * 
 * SRP: Ne fait QUE l'interruption des abilities en fonction des dégâts
 * Condition: Si le joueur reçoit des dégâts ET l'ability est interruptible → INTERRUPT
 * 
 * Utilisé uniquement côté serveur.
 */
public class SorceryChargeInterruptionHandler {
	
	/**
	 * Damage below this counts as none. A strict less-than test means exactly 0.001 still
	 * interrupts.
	 */
	private static final double DAMAGE_THRESHOLD = 0.001; // Minimum damage to trigger interruption

	/**
	 * Appelé quand le joueur reçoit des dégâts (via LivingDamageEvent.Pre sur le serveur)
	 */
	public static void onPlayerDamaged(LivingDamageEvent.Pre event) {
		if (!(event.getEntity() instanceof Player player))
			return;
		
		// Only act on server side
		if (player.level().isClientSide())
			return;

		// Ignore zero or negligible damage.
		if (event.getNewDamage() < DAMAGE_THRESHOLD)
			return;

		// Ignore status/DoT sources so periodic damage does not interrupt casting.
		if (isStatusDamage(event))
			return;

		// Check all abilities for that player and interrupt if necessary
		checkAndInterruptCharging(player);
	}

	/**
	 * Treats damage as status damage if any one of three tests matches: a "status_damage" flag in
	 * the attack params, attack data with no causing entity, or the attack id "magatsumi_dot" in
	 * any letter case.
	 */
	private static boolean isStatusDamage(LivingDamageEvent.Pre event) {
		final CompoundTag params = AttackData.getParams(event.getSource());
		if (params != null && params.getBoolean("status_damage"))
			return true;

		// Non-entity attack sources are usually passive/status effects.
		if (AttackData.getAttackData(event.getSource()) != null && event.getSource().getEntity() == null)
			return true;

		String attackId = AttackData.getAttackId(event.getSource());
		return "magatsumi_dot".equalsIgnoreCase(attackId);
	}

	/**
	 * Vérifie la sorcellerie active du joueur, et pour CHAQUE ability,
	 * si elle est active, l'interrupt si isAbilityInterruptibleByDamage retourne true
	 */
	private static void checkAndInterruptCharging(Player player) {
		// With no active sorcery there is nothing to interrupt, so the hit is ignored.
		final AbstractSorcery sorcery = SorceryDispatcher.getActiveSorceryOrNull(player);
		if (sorcery == null)
			return;

		// Check and interrupt each ability
		for (AbilitySlot slot : AbilitySlot.values()) {
			// Slots with no ability are skipped. An ability is interrupted only when it is both
			// interruptible by damage and active at runtime, and every matching slot is
			// interrupted, not just the first.
			sorcery.getAbility(player, slot).ifPresent(ability -> {
				boolean isInterruptible = sorcery.isAbilityInterruptibleByDamage(player, slot);
				boolean isActive = sorcery.isAbilityRuntimeActiveForPlayer(player, slot);

				if (isInterruptible && isActive) {
					sorcery.interruptAbility(player, slot);
				}
			});
		}
	}
}
