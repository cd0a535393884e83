package net.mcreator.kagurabachicraft.ui;

import net.mcreator.kagurabachicraft.combat.config.DamageCalculationConfig;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi.KurotsuchiRuntime;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class PlayerStatsUpdater {

	// Modifier ID for sorcery level HP bonus
	private static final ResourceLocation HP_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sorcery_level_hp");

	/**
	 * Update player stats based on sorcery level
	 * Call this when sorcery level changes or on player login/respawn
	 */
	public static void execute(Entity entity) {
		if (entity instanceof Player player) {
			// Stats are computed only on the server and then synced, so client calls return early.
			if (player.level().isClientSide())
				return;

			KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
			int level = vars.sorceryLevel;

			// Update max SE using Config-driven formula
			vars.maxSE = DamageCalculationConfig.getMaxSEForLevel(level);
			// Current SE is refilled to the new maximum on every call, so each login or respawn
			// restores it in full.
			vars.currentSE = vars.maxSE; // Set current SE to max on level up/login

			updateMaxHealth(player, level);

			// Update speed effect
			refreshSpeedEffect(player);

			vars.syncPlayerVariables(player);
		}
	}

	private static void updateMaxHealth(Player player, int level) {
		AttributeInstance healthAttribute = player.getAttribute(Attributes.MAX_HEALTH);
		if (healthAttribute == null)
			return;

		// Remove existing modifier if present
		healthAttribute.removeModifier(HP_MODIFIER_ID);

		// Calculate bonus HP using Config-driven formula
		double targetMaxHP = DamageCalculationConfig.getMaxHPForLevel(level);
		// The bonus is measured from a base of 20 HP; a config maximum of 30 adds +10, and
		// anything at or under 20 adds no modifier.
		double hpBonus = targetMaxHP - 20.0;

		if (hpBonus > 0) {
			AttributeModifier modifier = new AttributeModifier(HP_MODIFIER_ID, hpBonus, AttributeModifier.Operation.ADD_VALUE);

			healthAttribute.addPermanentModifier(modifier);
		}

		// Heal player to new max HP
		player.setHealth(player.getMaxHealth());
	}

	private static void applySpeedEffect(Player player, int level) {
		int speedAmplifier = DamageCalculationConfig.getSpeedAmplifier(level);
		if (KurotsuchiRuntime.isSpecialActive(player)) {
			speedAmplifier += 1;
		}

		// Only an infinite-duration speed effect is removed, which is the kind this class applies;
		// timed speed effects from elsewhere are left in place.
		if (player.hasEffect(MobEffects.MOVEMENT_SPEED)) {
			MobEffectInstance current = player.getEffect(MobEffects.MOVEMENT_SPEED);
			if (current != null && current.isInfiniteDuration()) {
				player.removeEffect(MobEffects.MOVEMENT_SPEED);
			}
		}

		// Apply effect (Infinite duration, non-ambient, no particles, icon shown)
		if (speedAmplifier >= 0) {
			player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, speedAmplifier, false, false, true));
		}
	}

	/**
	 * Exposed method to refresh speed effect (e.g. after skill activation)
	 */
	public static void refreshSpeedEffect(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		applySpeedEffect(player, vars.sorceryLevel);
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		execute(event.getEntity());
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		execute(event.getEntity());
	}

	// Periodic check to ensure speed effect is maintained (e.g., after death)
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide())
			return;

		// Check every 5 seconds
		if (player.tickCount % 100 != 0)
			return;

		// Re-apply if missing (simplified check: if effect level differs from config)
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Must match the amplifier rule in applySpeedEffect, or this check would trigger a refresh
		// every 5 seconds.
		int speedAmplifier = DamageCalculationConfig.getSpeedAmplifier(vars.sorceryLevel);
		if (KurotsuchiRuntime.isSpecialActive(player)) {
			speedAmplifier += 1;
		}

		if (speedAmplifier >= 0) {
			MobEffectInstance current = player.getEffect(MobEffects.MOVEMENT_SPEED);
			// Reapplies when the effect is missing, at a different level, or timed, so a timed
			// potion is replaced by the infinite one.
			if (current == null || current.getAmplifier() != speedAmplifier || !current.isInfiniteDuration()) {
				refreshSpeedEffect(player);
			}
		}
	}
}
