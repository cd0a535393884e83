/*
 * Server-side damage hook that turns a hit between two hostile living entities into a combat
 * reaction such as a parry, deflect, clash or guard, then rewrites the damage and plays the
 * matching effects. handleLivingDamagePre filters the event and builds a ReactionRequest. It picks
 * the attacker's profile from the attack id or fighting style, then asks InteractionEngine first
 * and falls back to ReactionResolver when the interaction is not handled. Both paths pass the
 * outcome through the same chain: style-pair tuning, counter-hit tuning, affinity, guard pressure,
 * scene context and block reduction. Timing state is shared through entity persistent-data keys
 * compared against the level's game time, such as the heavy-attack and parry-window end ticks.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.affinity.CombatAffinityEngine;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.clash.ExecuteParryProcedure;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime;
import net.mcreator.kagurabachicraft.combat.guard.GuardStressRuntime;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionResolution;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionResult;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionRuntimeManager;
import net.mcreator.kagurabachicraft.combat.scene.CombatSceneRuntime;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.entity.npc.NPCDefenseRuntime;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriBanquetHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ReactionEngine {
	/**
	 * Holds only static methods, so the private constructor keeps it from being instantiated.
	 */
	private ReactionEngine() {
	}

	/**
	 * Returns true when the engine has taken over the hit and written a new damage value, and
	 * false when it leaves the event untouched. Only server-side hits with positive damage
	 * qualify, from a living attacker that is neither the target nor allied to it, against a
	 * managed target with a combat-relevant source.
	 */
	public static boolean handleLivingDamagePre(LivingDamageEvent.Pre event) {
		// The null check has to come before getEntity, since the level lookup dereferences the
		// event.
		if (event == null || event.getEntity().level().isClientSide())
			return false;
		// A hit already reduced to zero or less triggers no reaction, sound or fatigue.
		if (event.getNewDamage() <= 0.0F)
			return false;
		if (!(event.getEntity() instanceof LivingEntity target))
			return false;
		if (!(event.getSource().getEntity() instanceof LivingEntity attacker))
			return false;
		if (attacker.is(target) || attacker.isAlliedTo(target))
			return false;
		if (!isTargetManaged(target))
			return false;
		CompoundTag attackData = AttackData.getAttackData(event.getSource());
		// With no attack data the id stays null, and every later check treats null the same as a
		// blank id.
		String attackId = attackData != null ? attackData.getString("attack_id") : null;
		if (!isCombatRelevantSource(event, attackId))
			return false;
		// Game time in ticks is the single clock compared against every stored window tick in this
		// class.
		long now = target.level().getGameTime();
		boolean targetBlocking = target.getPersistentData().getBoolean("kbc_combat_is_blocking");
		// Non-players can always block and parry; players can only when PlayerActionFlags allows
		// that action.
		boolean targetCanBlock = !(target instanceof Player blockPlayer) || PlayerActionFlags.isAllowed(blockPlayer, PlayerAction.BLOCK);
		boolean targetCanParry = !(target instanceof Player parryPlayer) || PlayerActionFlags.isAllowed(parryPlayer, PlayerAction.PARRY);
		ReactionRequest request = new ReactionRequest(target, attacker, event.getSource(), event.getNewDamage(), now, attackId, targetBlocking, targetCanBlock, targetCanParry);
		// Read before any outcome is applied, so it reflects the target's state before
		// applyResolvedExchange records this exchange.
		boolean counterHit = CombatFlowRuntime.isCounterHitVulnerable(target, now);
		ReactionProfileId profileId = resolveProfileId(request);
		ReactionProfile profile = ReactionProfiles.get(profileId);
		StylePairReactionMatrix.Rule pairRule = StylePairReactionMatrix.get(CombatStyleDetector.detectStyle(attacker), CombatStyleDetector.detectStyle(target));
		// The attacker side uses the profile chosen from the attack, while the defender side gets
		// a profile from the target's own style and heavy state.
		InteractionResolution interactionResolution = InteractionEngine.resolve(request, profile, resolveDefenderProfile(target, now), pairRule);
		InteractionResult interactionResult = interactionResolution.result();
		if (interactionResult.handled()) {
			ReactionOutcome interactionOutcome = interactionResult.reactionOutcome();
			// A handled interaction may carry no outcome; the null is passed through every tuning
			// step and yields zero damage below.
			ReactionOutcome tunedInteractionOutcome = interactionOutcome == null ? null : StylePairReactionMatrix.apply(interactionOutcome, profile, pairRule);
			tunedInteractionOutcome = CombatFlowRuntime.applyCounterHitTuning(tunedInteractionOutcome, counterHit, now);
			// Example: 10 incoming damage with multiplier 0.5 and damageScale 0.8 gives 4.0.
			// cancelDamage forces 0, and negative products clamp to 0.
			float interactionDamage = tunedInteractionOutcome == null ? 0.0F : tunedInteractionOutcome.cancelDamage() ? 0.0F
					: Math.max(0.0F, event.getNewDamage() * tunedInteractionOutcome.damageMultiplier() * profile.damageScale());
			CombatAffinityEngine.AffinityDamageResolution interactionAffinity = CombatAffinityEngine.tuneDamage(request, tunedInteractionOutcome, interactionDamage);
			ReactionOutcome resolvedInteractionOutcome = interactionAffinity.outcome();
			// Guard pressure is measured against the original incoming damage, not the tuned
			// value.
			resolvedInteractionOutcome = GuardStressRuntime.applyResolvedGuardPressure(target, profile, resolvedInteractionOutcome, request.incomingDamage(), now);
			resolvedInteractionOutcome = CombatSceneRuntime.applySceneContext(request, profile, resolvedInteractionOutcome, now);
			// Block-style scaling runs last, on the affinity-adjusted damage, and only changes
			// guard-slide or guard-break outcomes.
			interactionDamage = applyBlockStyleReduction(target, resolvedInteractionOutcome, interactionAffinity.damage());
			event.setNewDamage(interactionDamage);
			if (resolvedInteractionOutcome != null) {
				// A parry runs the parry procedure and the banquet counter hook, grants 8
				// adrenaline to the defender, and then sends the clash effect.
				if (resolvedInteractionOutcome.baseOutcome() == ReactionBaseOutcome.PARRY) {
					ExecuteParryProcedure.execute(target, attacker);
					KumeyuriBanquetHelper.onPerfectParryCounter(target, attacker, now);
					CombatConditionRuntime.addAdrenaline(target, 8.0F, now);
					sendReactionEffect(target, attacker, resolvedInteractionOutcome.baseOutcome(), pairRule.effectFamily());
				} else if (resolvedInteractionOutcome.baseOutcome() == ReactionBaseOutcome.SYSTEM_CLASH || resolvedInteractionOutcome.baseOutcome() == ReactionBaseOutcome.DEFLECT) {
					sendReactionEffect(target, attacker, resolvedInteractionOutcome.baseOutcome(), pairRule.effectFamily());
				}
				// This is added on top of any parry adrenaline, and only for the interaction types
				// listed in awardInteractionAdrenaline.
				awardInteractionAdrenaline(target, interactionResult, now);
			}
			// Checked against the final damage, so a hit reduced to almost nothing does not count
			// as a clean heavy hit.
			if (isCleanHeavyHit(attacker, resolvedInteractionOutcome, interactionDamage, now))
				KumeyuriBanquetHelper.onCleanHeavyCounter(attacker, target, now);
			applyLateParryMissFatigue(target, resolvedInteractionOutcome, now, targetBlocking, targetCanParry);
			CombatFlowRuntime.applyResolvedExchange(attacker, target, resolvedInteractionOutcome, counterHit, now);
			playGuardSoundIfNeeded(target, resolvedInteractionOutcome);
			// This branch hands the outcome, the interaction cluster and the result to
			// InteractionRuntimeManager instead of ReactionRuntimeManager.
			InteractionRuntimeManager.apply(request, profile, resolvedInteractionOutcome, interactionResolution.cluster(), interactionResult);
			return true;
		}

		// In this fallback path the outcome is used without null checks, so the resolver and each
		// tuning step are expected to return one.
		ReactionOutcome outcome = ReactionResolver.resolve(request, profile);
		outcome = StylePairReactionMatrix.apply(outcome, profile, pairRule);
		outcome = CombatFlowRuntime.applyCounterHitTuning(outcome, counterHit, now);
		float newDamage = outcome.cancelDamage() ? 0.0F : Math.max(0.0F, event.getNewDamage() * outcome.damageMultiplier() * profile.damageScale());
		CombatAffinityEngine.AffinityDamageResolution affinityResolution = CombatAffinityEngine.tuneDamage(request, outcome, newDamage);
		outcome = affinityResolution.outcome();
		outcome = GuardStressRuntime.applyResolvedGuardPressure(target, profile, outcome, request.incomingDamage(), now);
		outcome = CombatSceneRuntime.applySceneContext(request, profile, outcome, now);
		newDamage = applyBlockStyleReduction(target, outcome, affinityResolution.damage());
		event.setNewDamage(newDamage);
		if (outcome.baseOutcome() == ReactionBaseOutcome.PARRY) {
			ExecuteParryProcedure.execute(target, attacker);
			KumeyuriBanquetHelper.onPerfectParryCounter(target, attacker, now);
			CombatConditionRuntime.addAdrenaline(target, 8.0F, now);
			sendReactionEffect(target, attacker, outcome.baseOutcome(), pairRule.effectFamily());
		} else if (outcome.baseOutcome() == ReactionBaseOutcome.SYSTEM_CLASH || outcome.baseOutcome() == ReactionBaseOutcome.DEFLECT) {
			sendReactionEffect(target, attacker, outcome.baseOutcome(), pairRule.effectFamily());
		}
		if (isCleanHeavyHit(attacker, outcome, newDamage, now))
			KumeyuriBanquetHelper.onCleanHeavyCounter(attacker, target, now);
		applyLateParryMissFatigue(target, outcome, now, targetBlocking, targetCanParry);
		CombatFlowRuntime.applyResolvedExchange(attacker, target, outcome, counterHit, now);
		playGuardSoundIfNeeded(target, outcome);
		// Runs after damage, effects and flow bookkeeping, with the same outcome that set the
		// damage.
		ReactionRuntimeManager.applyOutcome(request, profile, outcome);
		return true;
	}

	/**
	 * Rewards the defender with 6 adrenaline for the redirect, projectile-cut, ricochet, shear and
	 * carry-through interaction types; every other type grants nothing.
	 */
	private static void awardInteractionAdrenaline(LivingEntity defender, InteractionResult result, long now) {
		if (defender == null || result == null)
			return;
		switch (result.type()) {
			case DEFLECT_REDIRECT, PROJECTILE_CUT, PROJECTILE_SPLIT, RICOCHET_DEFLECT, SHEAR_SCENE, CARRY_THROUGH -> CombatConditionRuntime.addAdrenaline(defender, 6.0F, now);
			default -> {
			}
		}
	}

	/**
	 * Adds 3 fatigue when a blocking target that was able to parry took a guard slide or guard
	 * break after its parry window had closed.
	 */
	private static void applyLateParryMissFatigue(LivingEntity target, @Nullable ReactionOutcome outcome, long now, boolean targetBlocking, boolean targetCanParry) {
		if (target == null || outcome == null || !targetBlocking || !targetCanParry)
			return;
		ReactionBaseOutcome baseOutcome = outcome.baseOutcome();
		if (baseOutcome != ReactionBaseOutcome.GUARD_SLIDE && baseOutcome != ReactionBaseOutcome.GUARD_BREAK)
			return;
		// Only punish when a parry window existed and has already expired
		long parryUntil = target.getPersistentData().getLong("kbc_combat_parry_window_until");
		// Example: with the window ending at tick 100, a hit at tick 105 is punished and a hit at
		// tick 100 is not. A stored value of 0 or less means no window was recorded.
		if (parryUntil <= 0L || now <= parryUntil)
			return;
		long processedTick = target.getPersistentData().getLong("kbc_condition_last_parry_miss_processed_tick");
		// Several hits in the same tick add fatigue only once, because the processed tick is
		// stamped before fatigue is added.
		if (processedTick == now)
			return;
		target.getPersistentData().putLong("kbc_condition_last_parry_miss_processed_tick", now);
		CombatConditionRuntime.addFatigue(target, 3.0F, now);
	}

	/**
	 * Maps the defender's detected style to a light or heavy profile. Heavy applies while now is
	 * at or before the stored heavy-attack end tick, and trident users share the sword profiles.
	 */
	private static ReactionProfile resolveDefenderProfile(LivingEntity defender, long now) {
		CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(defender);
		boolean heavyActive = now <= defender.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick");
		return switch (style) {
			case HAND -> ReactionProfiles.get(heavyActive ? ReactionProfileId.HAND_HEAVY : ReactionProfileId.HAND_LIGHT);
			case DUAL_KATANA -> ReactionProfiles.get(heavyActive ? ReactionProfileId.DUAL_HEAVY : ReactionProfileId.DUAL_LIGHT);
			case SWORD -> ReactionProfiles.get(heavyActive ? ReactionProfileId.SWORD_HEAVY : ReactionProfileId.SWORD_LIGHT);
			case SHEATHED_KATANA -> ReactionProfiles.get(heavyActive ? ReactionProfileId.SHEATHED_HEAVY : ReactionProfileId.SHEATHED_LIGHT);
			case TRIDENT -> ReactionProfiles.get(heavyActive ? ReactionProfileId.SWORD_HEAVY : ReactionProfileId.SWORD_LIGHT);
		};
	}

	/**
	 * Players must have the combat-mode flag set. Other entities qualify either as managed NPCs or
	 * through the same flag.
	 */
	private static boolean isTargetManaged(LivingEntity target) {
		if (target instanceof Player player)
			return player.getPersistentData().getBoolean("kbc_combat_mode");
		return NPCDefenseRuntime.isManagedNpc(target) || target.getPersistentData().getBoolean("kbc_combat_mode");
	}

	/**
	 * Any non-blank attack id counts as combat-relevant. Without one, only melee, mob,
	 * fly-into-wall, arrow and thrown damage types qualify.
	 */
	private static boolean isCombatRelevantSource(LivingDamageEvent.Pre event, @Nullable String attackId) {
		if (attackId != null && !attackId.isBlank())
			return true;
		return event.getSource().is(DamageTypes.PLAYER_ATTACK) || event.getSource().is(DamageTypes.MOB_ATTACK) || event.getSource().is(DamageTypes.FLY_INTO_WALL) || event.getSource().is(DamageTypes.ARROW)
				|| event.getSource().is(DamageTypes.THROWN);
	}

	/**
	 * Substring tests run in order and the first match wins. For example,
	 * "lightning_menace_primary" maps to LIGHTNING_MENACE_PRIMARY before the broader "lightning"
	 * test could map it to SORCERY_IMPACT, and "Kumeyuri_Slash" lowercases to a SORCERY_IMPACT
	 * match.
	 */
	private static ReactionProfileId resolveProfileId(ReactionRequest request) {
		String attackId = request.attackId();
		if (attackId != null && !attackId.isBlank()) {
			String normalized = attackId.toLowerCase(java.util.Locale.ROOT);
			if (normalized.contains("signature_iai") || normalized.contains("samura_signature_iai"))
				return ReactionProfileId.SIGNATURE_IAI;
			if (normalized.contains("signature_execution"))
				return ReactionProfileId.SIGNATURE_EXECUTION;
			if (normalized.contains("signature_hiruhiko") || normalized.contains("signature_freedom") || normalized.contains("style_freedom"))
				return ReactionProfileId.SIGNATURE_FREEDOM_STYLE;
			if (normalized.contains("signature_cigarette"))
				return ReactionProfileId.SIGNATURE_CIGARETTE;
			if (normalized.contains("lightning_menace_primary") || normalized.contains("lightningmenace_primary"))
				return ReactionProfileId.LIGHTNING_MENACE_PRIMARY;
			if (normalized.contains("lightning_menace_secondary") || normalized.contains("lightningmenace_secondary"))
				return ReactionProfileId.LIGHTNING_MENACE_SECONDARY;
			if (normalized.contains("lightning_menace_utility") || normalized.contains("lightningmenace_utility"))
				return ReactionProfileId.LIGHTNING_MENACE_UTILITY;
			if (normalized.contains("warriors_path_intervention") || normalized.contains("warriorspath_intervention"))
				return ReactionProfileId.WARRIORS_PATH_INTERVENTION;
			if (normalized.contains("cloud_gouger") || normalized.contains("pine_tree") || normalized.contains("pinetree") || normalized.contains("jikai") || normalized.contains("lightning") || normalized.contains("isou")
					|| normalized.contains("flame_bone") || normalized.contains("kumeyuri") || normalized.contains("murasama") || normalized.contains("magatsumi") || normalized.contains("tobimune")
					|| normalized.contains("coin_") || normalized.contains("daruma") || normalized.contains("gansui") || normalized.contains("airborne_spike"))
				return ReactionProfileId.SORCERY_IMPACT;
		}
		// Ids that match nothing fall through to the attacker's style, using the same heavy-window
		// rule as resolveDefenderProfile; GENERIC_HIT is reached only when there is no attacker.
		LivingEntity attacker = request.attacker();
		if (attacker != null) {
			CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(attacker);
			boolean heavy = request.now() <= attacker.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick");
			return switch (style) {
				case HAND -> heavy ? ReactionProfileId.HAND_HEAVY : ReactionProfileId.HAND_LIGHT;
				case DUAL_KATANA -> heavy ? ReactionProfileId.DUAL_HEAVY : ReactionProfileId.DUAL_LIGHT;
				case SWORD -> heavy ? ReactionProfileId.SWORD_HEAVY : ReactionProfileId.SWORD_LIGHT;
				case SHEATHED_KATANA -> heavy ? ReactionProfileId.SHEATHED_HEAVY : ReactionProfileId.SHEATHED_LIGHT;
				case TRIDENT -> heavy ? ReactionProfileId.SWORD_HEAVY : ReactionProfileId.SWORD_LIGHT;
			};
		}
		return ReactionProfileId.GENERIC_HIT;
	}

	/**
	 * A blank effect id means the outcome has no effect, and then no sound, particle or packet is
	 * produced. Otherwise sounds play at both combatants, and each side that is a server player
	 * receives the effect packet.
	 */
	private static void sendReactionEffect(LivingEntity target, LivingEntity attacker, ReactionBaseOutcome baseOutcome, StylePairReactionMatrix.EffectFamily family) {
		String effectId = resolveEffectId(baseOutcome, family);
		if (effectId.isBlank())
			return;
		playFamilySound(target, family, baseOutcome);
		if (attacker != null)
			playFamilySound(attacker, family, baseOutcome);
		spawnClashSpark(target, attacker, baseOutcome);
		if (attacker instanceof ServerPlayer attackerPlayer)
			PacketDistributor.sendToPlayer(attackerPlayer, new PlayEffectPacket(effectId));
		if (target instanceof ServerPlayer targetPlayer)
			PacketDistributor.sendToPlayer(targetPlayer, new PlayEffectPacket(effectId));
	}

	private static void spawnClashSpark(LivingEntity target, @Nullable LivingEntity attacker, ReactionBaseOutcome baseOutcome) {
		if (baseOutcome != ReactionBaseOutcome.PARRY && baseOutcome != ReactionBaseOutcome.SYSTEM_CLASH && baseOutcome != ReactionBaseOutcome.DEFLECT)
			return;
		if (!(target.level() instanceof ServerLevel level))
			return;
		// With an attacker, the particles appear at the midpoint of the two positions raised by
		// one block; without one, they appear at 45% of the target's height.
		Vec3 position = attacker == null ? target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D) : target.position().add(attacker.position()).scale(0.5D).add(0.0D, 1.0D, 0.0D);
		// Parries get larger bursts than clashes and deflects: 30, 8 and 10 particles against 20,
		// 5 and 6.
		int sparkCount = baseOutcome == ReactionBaseOutcome.PARRY ? 30 : 20;
		int smokeCount = baseOutcome == ReactionBaseOutcome.PARRY ? 8 : 5;
		int glassCount = baseOutcome == ReactionBaseOutcome.PARRY ? 10 : 6;
		level.sendParticles(KagurabachiCraftModParticleTypes.SPARK_FIRE.get(), position.x, position.y, position.z, sparkCount, 0.35D, 0.30D, 0.35D, 0.055D);
		level.sendParticles(KagurabachiCraftModParticleTypes.BIG_SMOKE.get(), position.x, position.y, position.z, smokeCount, 0.28D, 0.22D, 0.28D, 0.012D);
		level.sendParticles(KagurabachiCraftModParticleTypes.BROKEN_GLASS.get(), position.x, position.y, position.z, glassCount, 0.32D, 0.26D, 0.32D, 0.065D);
	}

	private static String resolveEffectId(ReactionBaseOutcome baseOutcome, StylePairReactionMatrix.EffectFamily family) {
		return switch (baseOutcome) {
			// For example, a PARRY in the STEEL family becomes "clash_family_steel".
			case PARRY, SYSTEM_CLASH -> "clash_family_" + family.name().toLowerCase(java.util.Locale.ROOT);
			case DEFLECT -> "impact_family_" + family.name().toLowerCase(java.util.Locale.ROOT);
			default -> "";
		};
	}

	private static void playFamilySound(LivingEntity entity, StylePairReactionMatrix.EffectFamily family, ReactionBaseOutcome baseOutcome) {
		if (entity == null || entity.level().isClientSide())
			return;
		// A parry raises pitch by 10%, so a STEEL parry plays at 1.25 × 1.1 = 1.375.
		float pitchBias = baseOutcome == ReactionBaseOutcome.PARRY ? 1.1F : 1.0F;
		switch (family) {
			case STEEL -> entity.level().playSound(null, entity.blockPosition(), SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.55F, 1.25F * pitchBias);
			case PRESSURE -> entity.level().playSound(null, entity.blockPosition(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.PLAYERS, 0.7F, 0.9F * pitchBias);
			case TWIN -> entity.level().playSound(null, entity.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.75F, 1.35F * pitchBias);
			case SHEATHED -> entity.level().playSound(null, entity.blockPosition(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.45F, 0.65F * pitchBias);
		}
	}

	/**
	 * Divides damage by the target's block scale, whose profile part is floored at 0.35 before the
	 * guard-stress multiplier is applied. Example: scale 0.5 with multiplier 1 turns 10 damage
	 * into 20, while scale 2 halves it to 5.
	 */
	private static float applyBlockStyleReduction(LivingEntity target, @Nullable ReactionOutcome outcome, float damage) {
		if (outcome == null || damage <= 0.0F)
			return damage;
		if (outcome.baseOutcome() != ReactionBaseOutcome.GUARD_SLIDE && outcome.baseOutcome() != ReactionBaseOutcome.GUARD_BREAK)
			return damage;
		float blockScale = Math.max(0.35F, StyleCombatProfiles.forEntity(target).blockReductionScale());
		blockScale *= GuardStressRuntime.getBlockScaleMultiplier(target);
		return damage / blockScale;
	}

	private static void playGuardSoundIfNeeded(LivingEntity target, @Nullable ReactionOutcome outcome) {
		if (target == null || outcome == null)
			return;
		ReactionBaseOutcome baseOutcome = outcome.baseOutcome();
		if (baseOutcome != ReactionBaseOutcome.GUARD_SLIDE && baseOutcome != ReactionBaseOutcome.GUARD_BREAK)
			return;
		// A guard break plays lower (0.92) than a guard slide (1.06).
		float pitch = baseOutcome == ReactionBaseOutcome.GUARD_BREAK ? 0.92F : 1.06F;
		CombatSoundRouter.playGuardByStyle(target, 0.82F, pitch);
	}

	/**
	 * Counts as clean only when more than 0.01 damage lands while the attacker's heavy window is
	 * still open and the outcome is a normal hit, stagger, launch or carry.
	 */
	private static boolean isCleanHeavyHit(LivingEntity attacker, @Nullable ReactionOutcome outcome, float dealtDamage, long now) {
		if (attacker == null || outcome == null || dealtDamage <= 0.01F)
			return false;
		if (now > attacker.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick"))
			return false;
		return switch (outcome.baseOutcome()) {
			case NORMAL_HIT, STAGGER, LAUNCH, CARRY -> true;
			default -> false;
		};
	}
}
