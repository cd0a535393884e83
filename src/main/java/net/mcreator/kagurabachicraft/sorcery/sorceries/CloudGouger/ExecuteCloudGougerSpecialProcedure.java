/*
 * Runs a toggled thunder dash mode for a player, on the server only. A PRESS phase reads the
 * slot's toggle flag. When it is true, activation charges 100 SE, starts an after-image and
 * applies a speed modifier and a timed power modifier. When it is false, deactivation undoes
 * those, stops the after-image and starts the cooldown. Each TICK phase, while the mode's own
 * active flag is set, drains 15 SE, adds mode fatigue, reapplies both buffs scaled by mode
 * effectiveness and damages nearby enemies at most every 10 game ticks. State lives in the
 * player's persistent NBT, and cleanup and tryDodgeIncomingDamage read the same active flag from
 * outside the tick path.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.List;
import java.util.Optional;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public class ExecuteCloudGougerSpecialProcedure {
	/**
	 * The mode's own running flag, separate from the slot toggle and set only after activation
	 * succeeds; ticking, cleanup and the dodge roll all check this key rather than the slot
	 * toggle.
	 */
	private static final String TOGGLE_ACTIVE_KEY = SorceryNbtKeys.state("CloudGouger", "thunder_dash_active");
	/**
	 * Game time of the last aura hit. A missing key reads as 0, so the first tick after activation
	 * deals damage at once whenever game time is 10 or more.
	 */
	private static final String LAST_DAMAGE_TICK_KEY = SorceryNbtKeys.state("CloudGouger", "thunder_dash_last_damage");
	/**
	 * A fixed ID lets applyDashBuffs replace, and removeDashBuffs remove, exactly the same speed
	 * modifier.
	 */
	private static final ResourceLocation THUNDER_DASH_SPEED_MODIFIER_ID =
			ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "cloud_gouger_special_speed");

	private static final AfterImageConfig THUNDER_DASH_CONFIG = new AfterImageConfig(10, 2, new Vec3(0.3, 0.6, 1.0), 0.5f, 5);

	public static void execute(Player player, Ability.ActivationPhase phase, CloudGougerSorcery sorcery) {
		if (player.level().isClientSide()) {
			return;
		}
		// The pattern binding supplies the ServerLevel needed for sendParticles and playSound
		// below.
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}

		CompoundTag nbt = player.getPersistentData();

		if (phase == Ability.ActivationPhase.PRESS) {
			// This is the toggle value as it stands at press time: true means turn the mode on,
			// false means turn it off.
			boolean isNowActive = nbt.getBoolean(sorcery.getToggleKey(AbilitySlot.SPECIAL));

			if (isNowActive) {
				activateThunderDash(player, level, sorcery);
			} else {
				deactivateThunderDash(player, level, sorcery);
			}
		} else if (phase == Ability.ActivationPhase.TICK) {
			tickThunderDash(player, level, sorcery);
		}
	}

	private static void activateThunderDash(Player player, ServerLevel level, CloudGougerSorcery sorcery) {
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Outside creative, under 100 SE resets the slot toggle to false so the slot is not left
		// marked on while the mode never started; no SE is taken and no state changes.
		if (!player.isCreative() && vars.currentSE < 100) {
			player.getPersistentData().putBoolean(sorcery.getToggleKey(AbilitySlot.SPECIAL), false);
			return;
		}

		if (!player.isCreative()) {
			sorcery.consumeSE(player, 100);
		}
		// The active flag is set only after payment, so TICK does nothing for a failed activation.
		player.getPersistentData().putBoolean(TOGGLE_ACTIVE_KEY, true);

		// An Integer.MAX_VALUE duration keeps the after-image running until a StopAfterImagePacket
		// is sent by deactivateThunderDash or cleanup.
		AfterImageEffects.createDash(player, THUNDER_DASH_CONFIG, Integer.MAX_VALUE);
		applyDashBuffs(player);
		// The power modifier lasts 10 ticks, so it runs out shortly after ticking stops unless
		// refreshed.
		refreshSpecialPowerBuff(player, level.getGameTime());

		level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.5f);
		level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), player.getX(), player.getY() + 1.0,
				player.getZ(), 20, 0.5, 0.5, 0.5, 0.1);
	}

	private static void deactivateThunderDash(Player player, ServerLevel level, CloudGougerSorcery sorcery) {
		// Only the running flag is cleared here; the tick path clears the slot toggle itself
		// before calling in.
		player.getPersistentData().putBoolean(TOGGLE_ACTIVE_KEY, false);
		// Send stop packet for after-image effect
		if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
			var packet = new net.mcreator.kagurabachicraft.network.visual.StopAfterImagePacket(player.getId());
			net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, packet);
			// Sent both to the player and to everyone tracking them, so the after-image stops on
			// the player's own client and on every observer's client.
			net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(sp, packet);
		}
		removeDashBuffs(player);
		net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine.clearSource(player, "cloud_gouger_special");

		level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.2f);
		level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), player.getX(), player.getY() + 1.0,
				player.getZ(), 15, 0.4, 0.4, 0.4, 0.1);

		// The cooldown starts on every deactivation, including one forced by low SE, but only if
		// the sorcery has an ability in the SPECIAL slot.
		sorcery.getAbility(AbilitySlot.SPECIAL).ifPresent(ability ->
				sorcery.setCooldown(player, ability));
	}

	private static void tickThunderDash(Player player, ServerLevel level, CloudGougerSorcery sorcery) {
		var nbt = player.getPersistentData();

		// TICK can arrive while the mode is off, for example after a failed activation, so the
		// running flag gates all upkeep.
		if (!nbt.getBoolean(TOGGLE_ACTIVE_KEY)) {
			return;
		}

		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

		if (!player.isCreative()) {
			// Upkeep is 15 SE per tick. For example, at 20 SE the player pays 15 and keeps 5, and
			// the next tick clears the toggle and forces deactivation, which also starts the
			// cooldown.
			if (vars.currentSE < 15) {
				nbt.putBoolean(sorcery.getToggleKey(AbilitySlot.SPECIAL), false);
				deactivateThunderDash(player, level, sorcery);
				return;
			}
			sorcery.consumeSE(player, 15);
		}
		// Accumulate mode fatigue while active.
		CombatConditionRuntime.addModeFatigue(player, 1.9f, level.getGameTime());
		// Reapplying every tick lets the speed bonus follow changes in the effectiveness scalar as
		// fatigue builds.
		applyDashBuffs(player);
		refreshSpecialPowerBuff(player, level.getGameTime());

		// Lightning trail particles
		if (player.tickCount % 3 == 0) {
			// The angle advances 0.5 radians per tick but is sampled every third tick, so each
			// burst lands 1.5 radians further around a 0.8-block circle.
			double angle = player.tickCount * 0.5;
			double x = player.getX() + Math.cos(angle) * 0.8;
			double z = player.getZ() + Math.sin(angle) * 0.8;
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), x,
					player.getY() + 1.0, z, 2, 0.1, 0.1, 0.1, 0.02);
		}

		long currentTime = level.getGameTime();
		long lastDamageTick = nbt.getLong(LAST_DAMAGE_TICK_KEY);

		// Basic contact damage while active.
		if (currentTime - lastDamageTick >= 10) {
			damageNearbyEnemies(player, level);
			// The time is recorded only when damage is dealt, so aura hits come at most every 10
			// ticks.
			nbt.putLong(LAST_DAMAGE_TICK_KEY, currentTime);
		}
	}

	private static void applyDashBuffs(Player player) {
		float scalar = CombatConditionRuntime.getModeEffectivenessScalar(player);
		Optional.ofNullable(player.getAttribute(Attributes.MOVEMENT_SPEED))
				.ifPresent(attribute -> {
					// Removing first lets the amount change with the current scalar, because the
					// attribute does not accept a second modifier with the same ID.
					attribute.removeModifier(THUNDER_DASH_SPEED_MODIFIER_ID);
					// ADD_MULTIPLIED_TOTAL scales the final speed. At scalar 1.0 the amount is
					// 0.20, so speed becomes 1.2 times its total.
					attribute.addTransientModifier(new AttributeModifier(
							THUNDER_DASH_SPEED_MODIFIER_ID,
							0.20 * scalar,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
				});
	}

	private static void removeDashBuffs(Player player) {
		Optional.ofNullable(player.getAttribute(Attributes.MOVEMENT_SPEED))
				.ifPresent(attribute -> attribute.removeModifier(THUNDER_DASH_SPEED_MODIFIER_ID));
	}

	private static void refreshSpecialPowerBuff(Player player, long now) {
		// Clearing the source before adding keeps a single modifier of 30 × scalar, renewed for 10
		// ticks from now, instead of one stacking per tick.
		net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine.clearSource(player, "cloud_gouger_special");
		net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine.addTimedModifier(player,
				"cloud_gouger_special",
				30f * CombatConditionRuntime.getModeEffectivenessScalar(player),
				10L,
				now);
	}

	private static void damageNearbyEnemies(Player player, ServerLevel level) {
		Vec3 pos = player.position();
		float scalar = CombatConditionRuntime.getModeEffectivenessScalar(player);
		// The radius scales with effectiveness; for example, scalar 0.8 gives 1.4 blocks
		// horizontally.
		double auraRadius = 1.75 * scalar;
		net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine.publishCustomIntent(
				player,
				"cloud_gouger_special_thunder_aura",
				net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId.SORCERY_IMPACT,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape.field(auraRadius, auraRadius + 1.0),
				1.18f,
				1.0f,
				0.5f,
				0.1f,
				0.0f,
				0.35f,
				0.5f,
				1.0f,
				0.8f,
				2,
				0.7f,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType.PIN_IMPACT,
				java.util.Set.of(
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.FIELD,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.CARRY,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.REDIRECTABLE
				),
				4);

		// The box is centred on the player's feet and reaches ±auraRadius horizontally but only ±1
		// block vertically.
		AABB hitbox = new AABB(pos, pos).inflate(auraRadius, 1.0, auraRadius);

		List<LivingEntity> nearbyEnemies = level.getEntitiesOfClass(LivingEntity.class, hitbox,
				e -> e != player && e.isAlive() && !e.isAlliedTo(player));

		for (LivingEntity entity : nearbyEnemies) {
			// Base damage is 3 × scalar before DamageHelper applies the player's sorcery scaling,
			// for each target separately.
			float baseDamage = 3f * scalar;
			float finalDamage = DamageHelper.calculate(player, baseDamage, DamageHelper.DamageType.SORCERY);
			AttackData.dealDamage(player, entity, finalDamage, "cloud_gouger_special_thunder_aura", null);

			// Lightning hit effect
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
					entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
					5, 0.2, 0.3, 0.2, 0.05);
		}
	}

	/**
	 * Clears any active thunder dash state.
	 */
	public static void cleanup(Player player) {
		var nbt = player.getPersistentData();
		// Does nothing when the mode is not running, so no stop packet is sent needlessly.
		if (nbt.getBoolean(TOGGLE_ACTIVE_KEY)) {
			nbt.putBoolean(TOGGLE_ACTIVE_KEY, false);
			removeDashBuffs(player);
			// Unlike deactivateThunderDash, this neither starts the cooldown, clears the slot
			// toggle nor plays effects.
			net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine.clearSource(player, "cloud_gouger_special");
			// Send stop packet for after-image effect (server-side only)
			if (player instanceof net.minecraft.server.level.ServerPlayer sp && !player.level().isClientSide()) {
				var packet = new net.mcreator.kagurabachicraft.network.visual.StopAfterImagePacket(player.getId());
				net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, packet);
				net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(sp, packet);
			}
		}
	}

	/**
	 * Roll a 25% chance to fully dodge incoming damage while charged.
	 */
	public static void tryDodgeIncomingDamage(Player player, LivingDamageEvent.Pre event) {
		// Null guards let event handlers call this without checking first.
		if (player == null || event == null) return;
		if (player.level().isClientSide()) return;

		// Must be in thunder dash state (charged)
		if (!player.getPersistentData().getBoolean(TOGGLE_ACTIVE_KEY)) return;

		// 25% chance to dodge
		if (player.level().getRandom().nextFloat() > 0.25f) return;

		// Fully negate the incoming damage
		event.setNewDamage(0f);

		// Lightning dodge effect
		if (player.level() instanceof ServerLevel level) {
			// Two bursts at chest height, a wide one and a tighter, slower one.
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
					player.getX(), player.getY() + 1.0, player.getZ(),
					18, 0.35, 0.45, 0.35, 0.08);
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
					player.getX(), player.getY() + 1.0, player.getZ(),
					6, 0.25, 0.35, 0.25, 0.04);

			// Played at pitch 1.8, so it is distinguishable from the activation and deactivation
			// sounds.
			level.playSound(null, player.blockPosition(),
					net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
					net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.8f);
		}
	}
}
