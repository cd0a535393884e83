/*
 * Contract every sorcery implements: its id, HUD and GUI info, and the ability bound to each slot,
 * plus event hooks. All hooks have empty default bodies, so an implementation overrides only the
 * events it reacts to.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.Optional;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public interface ISorcery {
	String getId();

	SorceryHudInfo getHudInfo();

	SorceryGuiInfo getGuiInfo();

	Optional<Ability> getAbility(AbilitySlot slot);

	/**
	 * The player-aware lookup defaults to the slot-only one; override it when the ability depends
	 * on the player.
	 */
	default Optional<Ability> getAbility(Player player, AbilitySlot slot) {
		return getAbility(slot);
	}

	default void onPlayerTick(Player player, PlayerTickEvent.Post event) {
	}

	default void onServerTick(ServerTickEvent.Post event) {
	}

	default void onLivingDamagePre(Player player, LivingDamageEvent.Pre event) {
	}

	/**
	 * SorceryDamageHooks calls this before onLivingDamagePre and only when the damage carries a
	 * non-blank attack id; if it drops the damage to zero, onLivingDamagePre is skipped.
	 */
	default void onIncomingSorceryDamagePre(Player player, LivingDamageEvent.Pre event, String attackId) {
	}

	default void onLivingDamagePost(Player player, LivingDamageEvent.Post event) {
	}

	default void onStabilityDamageDealt(Player player, LivingEntity target, float amount, String attackId) {
	}

	default void onLivingDeath(Player player, LivingDeathEvent event) {
	}

	default void onAbilityInterrupted(Player player, AbilitySlot slot) {
	}

	/**
	 * The extra string names the sorcery being switched to, and in onSelected the one being
	 * switched from.
	 */
	default void onDeselected(Player player, String nextSorceryId) {
	}

	default void onSelected(Player player, String previousSorceryId) {
	}
}
