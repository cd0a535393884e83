/*
 * Applies the side effects of an already resolved combat interaction result to the world. apply
 * first writes interaction state into the persistent data of attacker and target and locks player
 * actions for the scaled runtime. It then takes the strongest non-primary participant of the
 * cluster as the counter and, depending on the result type, discards, redirects or fans out the
 * projectile, beam and field sources involved, before running the scene director and any tuned
 * reaction outcome. A source is either a real entity, which is handled directly, or a runtime
 * object published under a key, which is passed by that key to its owning sorcery runtime. When a
 * ricochet cannot bend a real source, a synthetic slash is simulated step by step, and each step
 * publishes an interaction intent, deals damage and breaks blocks.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Coin.CoinSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiBoulderProjectileManager;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiSeismicShockwaveManager;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.ExecuteMagatsumiCentipedeProcedure;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.ExecuteMagatsumiSpiderProcedure;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika.SumikaRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class InteractionRuntimeManager {
	/**
	 * Publisher key for synthetic ricochet slashes. It is also matched in discardIntentSource and
	 * redirectIntentSource, where it clears all of the owner's ricochet objects instead of
	 * addressing one.
	 */
	private static final String RICOCHET_RUNTIME_PUBLISHER_KEY = "interaction_ricochet_slash";
	/**
	 * Number of steps a synthetic ricochet runs: indices 0 to 9 publish and hit, and index 10 only
	 * clears.
	 */
	private static final int RICOCHET_SYNTHETIC_TICKS = 10;
	/**
	 * Total travel of a synthetic ricochet, reached on the last step. Progress is (index + 1) /
	 * 10, so step 0 sits 0.92 blocks from the start and step 9 sits 9.2 blocks from it.
	 */
	private static final double RICOCHET_SYNTHETIC_DISTANCE = 9.2D;
	/**
	 * Horizontal half-width used both for the published lane shape and for widening the per-step
	 * damage box.
	 */
	private static final double RICOCHET_SYNTHETIC_RADIUS = 1.2D;

	private InteractionRuntimeManager() {
	}

	/**
	 * Does nothing unless a result exists and is marked handled. Both entities are marked, and
	 * players locked, before any source is touched. The scene director runs only on a server
	 * level, and the tuned reaction outcome is applied last. The target is dereferenced without a
	 * check, so it must be non-null; the attacker may be null and is then neither marked nor
	 * paired.
	 */
	public static void apply(ReactionRequest request, ReactionProfile profile, @Nullable ReactionOutcome tunedOutcome,
			@Nullable InteractionCluster cluster, InteractionResult result) {
		if (result == null || !result.handled())
			return;
		LivingEntity target = request.target();
		LivingEntity attacker = request.attacker();
		// Both calls receive the same attacker and target, so each side can record the other as
		// its clinch partner.
		if (attacker != null)
			mark(attacker, result, request.now(), attacker, target);
		mark(target, result, request.now(), attacker, target);
		applySourceEffects(cluster, result);
		if (result.sceneSpec() != null && target.level() instanceof ServerLevel serverLevel)
			InteractionSceneDirector.apply(serverLevel, attacker, result.sceneSpec());
		if (tunedOutcome != null)
			ReactionRuntimeManager.applyOutcome(request, profile, tunedOutcome);
	}

	/**
	 * Picks a counter from the non-primary participants. The comparator is reversed as a whole, so
	 * the highest priority band wins and, within a band, the highest power. Example: participants
	 * with band 2 and power 1.0 and band 2 and power 3.0 yield the second. A cluster holding only
	 * the primary yields no counter and no effects.
	 */
	private static void applySourceEffects(@Nullable InteractionCluster cluster, InteractionResult result) {
		if (cluster == null || cluster.participants() == null || cluster.participants().isEmpty())
			return;
		InteractionIntent primary = cluster.primary();
		InteractionIntent counter = cluster.participants().stream()
				.filter(candidate -> candidate != primary).sorted(Comparator.comparingInt(InteractionIntent::priorityBand)
						.thenComparingDouble(InteractionIntent::power).reversed())
				.findFirst().orElse(null);
		if (counter == null)
			return;
		switch (result.type()) {
			case PROJECTILE_CUT -> applyProjectileCut(primary, counter, result);
			case PROJECTILE_SPLIT -> applyProjectileSplit(primary, counter, result);
			case DEFLECT_REDIRECT -> {
				// A DEFLECT_REDIRECT whose state begins with FIELD_ABSORB routes to field
				// absorption, which removes the intruder instead of bending it.
				if (result.runtimeState().startsWith("FIELD_ABSORB")) {
					applyFieldAbsorb(primary, counter);
				} else {
					applyRedirect(primary, counter, result);
				}
			}
			case RICOCHET_DEFLECT -> applyRicochet(primary, counter, result);
			// Mutual slides reuse the redirect path, which alternates sides.
			case MUTUAL_SLIDE -> applyRedirect(primary, counter, result);
			// Multi-clash works on the whole cluster rather than on the primary and counter pair.
			case MULTI_CLASH -> applyMultiClash(cluster, result);
			case SHEAR_SCENE -> applyShear(primary, counter, result);
			// Other result types leave sources untouched here.
			default -> {
			}
		}
	}

	/**
	 * With two projectiles, a shatter state removes both. Otherwise the one with lower effective
	 * durability is removed, and the primary loses a tie. Example: primary with power 2, integrity
	 * 1 and shear 0 scores 3; counter with power 1, integrity 1 and shear 4 scores 4; the primary
	 * is discarded.
	 */
	private static void applyProjectileCut(InteractionIntent primary, InteractionIntent counter, InteractionResult result) {
		if (primary.isProjectileLike() && counter.isProjectileLike()) {
			if ("PROJECTILE_SHATTER".equals(result.runtimeState())) {
				discardIntentSource(primary);
				discardIntentSource(counter);
				return;
			}
			InteractionIntent weaker = effectiveDurability(primary) <= effectiveDurability(counter) ? primary : counter;
			discardIntentSource(weaker);
			return;
		}
		// When only one side is projectile-like, that side is cut; when neither is, nothing
		// happens.
		InteractionIntent projectile = primary.isProjectileLike() ? primary : (counter.isProjectileLike() ? counter : null);
		if (projectile != null)
			discardIntentSource(projectile);
	}

	/**
	 * The side with higher durability survives, the primary on a tie, and the other side is
	 * discarded whatever its kind. A surviving projectile or beam is bent sideways at strength
	 * 0.8: to the positive side when it is the primary, to the negative side when it is the
	 * counter.
	 */
	private static void applyProjectileSplit(InteractionIntent primary, InteractionIntent counter, InteractionResult result) {
		InteractionIntent stronger = effectiveDurability(primary) >= effectiveDurability(counter) ? primary : counter;
		InteractionIntent weaker = stronger == primary ? counter : primary;
		discardIntentSource(weaker);
		if (stronger.isProjectileLike() || stronger.isBeamLike())
			redirectIntentSource(stronger, result.sceneSpec(), stronger == primary ? 1 : -1, 0.8D);
	}

	/**
	 * Only projectile- or beam-like participants with a redirectable source are affected. The two
	 * cancel states discard all of them. Otherwise they are bent to alternating sides at strength
	 * 0.7, so when both qualify the primary goes one way and the counter the other.
	 */
	private static void applyRedirect(InteractionIntent primary, InteractionIntent counter, InteractionResult result) {
		List<InteractionIntent> redirectables = List.of(primary, counter).stream().filter(intent -> hasRedirectableSource(intent))
				.filter(intent -> intent.isProjectileLike() || intent.isBeamLike()).toList();
		if (redirectables.isEmpty())
			return;
		if ("BEAM_CANCEL".equals(result.runtimeState()) || "BEAM_PROJECTILE_CANCEL".equals(result.runtimeState())) {
			redirectables.forEach(InteractionRuntimeManager::discardIntentSource);
			return;
		}
		int sign = 1;
		for (InteractionIntent intent : redirectables) {
			redirectIntentSource(intent, result.sceneSpec(), sign, 0.7D);
			sign *= -1;
		}
	}

	/**
	 * The deflected side comes from the state, or else from lower durability. A redirectable
	 * projectile or beam source is tagged as a ricochet and bent at strength 0.95. Anything else
	 * spawns a synthetic ricochet slash from the deflected intent's owner instead.
	 */
	private static void applyRicochet(InteractionIntent primary, InteractionIntent counter, InteractionResult result) {
		InteractionIntent deflected = resolveDeflectedIntent(primary, counter, result.runtimeState());
		InteractionIntent opposing = deflected == primary ? counter : primary;
		int sign = parseRicochetSign(result.runtimeState(), primary, counter);
		if (canRedirectRicochetSource(deflected)) {
			// The ricochet owner attack id stored on the source is the opposing side's attack id.
			markRicochetGeneration(deflected, opposing == null ? null : opposing.attackId());
			redirectIntentSource(deflected, result.sceneSpec(), sign, 0.95D);
			return;
		}
		spawnSyntheticRicochet(deflected, result.sceneSpec(), sign);
	}

	/**
	 * Fan-out covers every participant with a redirectable projectile, beam or field source,
	 * ordered by band and then power, highest first. The base strength grows with the participant
	 * count and is capped. Both the growth and the cap are lower when the cluster holds at least
	 * two non-allied players.
	 */
	private static void applyMultiClash(InteractionCluster cluster, InteractionResult result) {
		if (cluster == null || cluster.participants() == null || cluster.participants().isEmpty())
			return;
		boolean pvp = isPvpCluster(cluster);
		List<InteractionIntent> fanOutParticipants = cluster.participants().stream().filter(InteractionRuntimeManager::hasRedirectableSource)
				.filter(intent -> intent.isProjectileLike() || intent.isBeamLike() || intent.isFieldLike())
				.sorted(Comparator.comparingInt(InteractionIntent::priorityBand)
						.thenComparingDouble(InteractionIntent::power).reversed())
				.toList();
		if (fanOutParticipants.isEmpty())
			return;
		// Example: a PvP cluster of 3 gives min(0.86, 0.62 + 0.12) = 0.74, and a non-PvP cluster
		// of 5 gives min(0.98, 0.68 + 0.35) = 0.98.
		double baseStrength = pvp ? Math.min(0.86D, 0.62D + fanOutParticipants.size() * 0.04D)
				: Math.min(0.98D, 0.68D + fanOutParticipants.size() * 0.07D);
		// Only the first matching tag in this chain adds its bonus, so a state naming two tags
		// gets one bonus. Example: the PvP value of 0.74 with _CLOUD becomes 0.76.
		if (result.runtimeState().contains("_CLOUD")) {
			baseStrength += pvp ? 0.02D : 0.04D;
		} else if (result.runtimeState().contains("_COIN")) {
			baseStrength += pvp ? 0.01D : 0.03D;
		} else if (result.runtimeState().contains("_MAGATSUMI")) {
			baseStrength += pvp ? 0.03D : 0.06D;
		} else if (result.runtimeState().contains("_GANSUI")) {
			baseStrength += pvp ? 0.02D : 0.05D;
		} else if (result.runtimeState().contains("_ENTEN")) {
			baseStrength += pvp ? 0.03D : 0.06D;
		} else if (result.runtimeState().contains("_PINE")) {
			baseStrength += pvp ? 0.04D : 0.07D;
		} else if (result.runtimeState().contains("_LIGHTNING")) {
			baseStrength += pvp ? 0.03D : 0.06D;
		}
		// The bonuses can exceed the first cap, so the value is clamped again. Example: the
		// non-PvP 0.98 plus the _CLOUD bonus of 0.04 gives 1.02, which is cut to 0.99.
		baseStrength = Math.min(pvp ? 0.88D : 0.99D, baseStrength);
		// Any state containing CANCEL removes every fan-out participant, and the strength computed
		// above is then not used.
		if (result.runtimeState().contains("CANCEL")) {
			fanOutParticipants.forEach(InteractionRuntimeManager::discardIntentSource);
			return;
		}
		// The index counts every participant, but the sign flips only for those actually
		// redirected. Projectiles that do not support redirect are discarded at even indices and
		// bent at odd ones. Strength drops by 0.04 per index down to a floor of 0.52, so a base of
		// 0.76 at index 2 gives 0.68.
		int sign = 1;
		int index = 0;
		for (InteractionIntent intent : fanOutParticipants) {
			if (intent.isProjectileLike() && !intent.supportsRedirect() && index % 2 == 0) {
				discardIntentSource(intent);
			} else {
				double strength = Math.max(0.52D, baseStrength - index * 0.04D);
				redirectIntentSource(intent, result.sceneSpec(), sign, strength);
				sign *= -1;
			}
			index++;
		}
	}

	/**
	 * Collects the distinct owners that are players. A cluster counts as PvP only if some pair of
	 * them is not allied, so a single player, or players who are all allied pairwise, is not PvP.
	 */
	private static boolean isPvpCluster(InteractionCluster cluster) {
		if (cluster == null || cluster.participants() == null || cluster.participants().isEmpty())
			return false;
		List<Player> players = cluster.participants().stream().map(InteractionIntent::owner).filter(Player.class::isInstance)
				.map(Player.class::cast).distinct().toList();
		if (players.size() < 2)
			return false;
		for (int first = 0; first < players.size(); first++) {
			for (int second = first + 1; second < players.size(); second++) {
				if (!players.get(first).isAlliedTo(players.get(second)))
					return true;
			}
		}
		return false;
	}

	/**
	 * The primary is checked first, so when both sides are absorbing fields the primary is treated
	 * as the field. The field itself stays; the intruder is removed only if it is a projectile,
	 * beam or field.
	 */
	private static void applyFieldAbsorb(InteractionIntent primary, InteractionIntent counter) {
		InteractionIntent absorbField = isAbsorbField(primary) ? primary : (isAbsorbField(counter) ? counter : null);
		if (absorbField == null)
			return;
		InteractionIntent intruder = absorbField == primary ? counter : primary;
		if (intruder.isProjectileLike() || intruder.isBeamLike() || intruder.isFieldLike())
			discardIntentSource(intruder);
	}

	/**
	 * The steps run in order and may remove both sides. A FIELD_ABSORB_BREAK state first removes
	 * the absorbing field. A field-like side is then removed when it is not stronger, so two
	 * fields of equal durability both go, while a non-field projectile goes only when strictly
	 * weaker. Beams with a redirectable source are bent to opposite sides at strength 0.55: the
	 * primary positive, the counter negative.
	 */
	private static void applyShear(InteractionIntent primary, InteractionIntent counter, InteractionResult result) {
		if (result.runtimeState().startsWith("FIELD_ABSORB_BREAK")) {
			InteractionIntent absorbField = isAbsorbField(primary) ? primary : (isAbsorbField(counter) ? counter : null);
			if (absorbField != null)
				discardIntentSource(absorbField);
		}
		if (primary.isFieldLike() && effectiveDurability(primary) <= effectiveDurability(counter))
			discardIntentSource(primary);
		if (counter.isFieldLike() && effectiveDurability(counter) <= effectiveDurability(primary))
			discardIntentSource(counter);
		if (!primary.isFieldLike() && primary.isProjectileLike() && effectiveDurability(primary) < effectiveDurability(counter))
			discardIntentSource(primary);
		if (!counter.isFieldLike() && counter.isProjectileLike() && effectiveDurability(counter) < effectiveDurability(primary))
			discardIntentSource(counter);
		if (primary.isBeamLike() && hasRedirectableSource(primary))
			redirectIntentSource(primary, result.sceneSpec(), 1, 0.55D);
		if (counter.isBeamLike() && hasRedirectableSource(counter))
			redirectIntentSource(counter, result.sceneSpec(), -1, 0.55D);
	}

	/**
	 * PRIMARY is tested before COUNTER, so a state containing both picks the primary. With neither
	 * tag, or with a null state, the weaker side by effective durability is deflected, and the
	 * primary loses a tie.
	 */
	private static InteractionIntent resolveDeflectedIntent(InteractionIntent primary, InteractionIntent counter,
			String runtimeState) {
		if (runtimeState != null && runtimeState.contains("PRIMARY"))
			return primary;
		if (runtimeState != null && runtimeState.contains("COUNTER"))
			return counter;
		return effectiveDurability(primary) <= effectiveDurability(counter) ? primary : counter;
	}

	/**
	 * A state ending in _LEFT gives -1, and one ending in _RIGHT gives +1.
	 */
	private static int parseRicochetSign(String runtimeState, InteractionIntent primary, InteractionIntent counter) {
		if (runtimeState != null && runtimeState.endsWith("_LEFT"))
			return -1;
		if (runtimeState != null && runtimeState.endsWith("_RIGHT"))
			return 1;
		// No side in the state: pick one deterministically from both attack ids
		int hash = 17;
		hash = 31 * hash + (primary != null && primary.attackId() != null ? primary.attackId().hashCode() : 0);
		hash = 31 * hash + (counter != null && counter.attackId() != null ? counter.attackId().hashCode() : 0);
		return (hash & 1) == 0 ? 1 : -1;
	}

	/**
	 * Null-safe form of the check applyRicochet makes before it bends a source rather than
	 * synthesizing one.
	 */
	private static boolean canRedirectRicochetSource(@Nullable InteractionIntent intent) {
		return intent != null && hasRedirectableSource(intent) && (intent.isProjectileLike() || intent.isBeamLike());
	}

	/**
	 * Writes generation 1 and, when it is not blank, the opposing attack id into the source
	 * entity's persistent data. Runtime-object sources have no entity and get no mark.
	 */
	private static void markRicochetGeneration(@Nullable InteractionIntent intent, @Nullable String ownerAttackId) {
		if (intent == null || intent.sourceEntity() == null)
			return;
		CompoundTag sourceData = intent.sourceEntity().getPersistentData();
		sourceData.putInt("kbc_combat_interaction_ricochet_generation", 1);
		if (ownerAttackId != null && !ownerAttackId.isBlank()) {
			sourceData.putString("kbc_combat_interaction_ricochet_owner_attack_id", ownerAttackId);
		}
	}

	/**
	 * Requires an owner on a server level. The attack id gets a _ricochet suffix and falls back to
	 * interaction_clash when the source id is missing or blank. The flight uses the scene
	 * direction when a scene exists, else the intent's direction, and starts at the intent's focus
	 * point.
	 */
	private static void spawnSyntheticRicochet(@Nullable InteractionIntent intent, @Nullable InteractionSceneSpec sceneSpec,
			int sign) {
		if (intent == null || intent.owner() == null || !(intent.owner().level() instanceof ServerLevel serverLevel))
			return;
		LivingEntity owner = intent.owner();
		String sourceAttackId = intent.attackId() != null && !intent.attackId().isBlank() ? intent.attackId() : "interaction_clash";
		String attackId = sourceAttackId + "_ricochet";
		Vec3 baseDirection = sceneSpec != null ? sceneSpec.direction() : intent.direction();
		Vec3 flightDirection = normalizeRicochetDirection(baseDirection, sign);
		Vec3 start = intent.focusPoint();
		// Power is floored at 0.7 and damage at 2.5. Example: power 1.5 gives 1.5 x 3.4 x 0.7 =
		// 3.57, while power 0.5 is raised to 0.7, gives 1.666, and is lifted to 2.5.
		float basePower = Math.max(0.7F, intent.power());
		float damage = Math.max(2.5F, basePower * 3.4F * 0.7F);
		// The object id combines the owner's entity id and the current game time, so two ricochets
		// from one owner in the same tick share an id.
		String runtimeObjectId = "ricochet:" + owner.getId() + ":" + serverLevel.getGameTime();
		// One new cooldown map is carried through every step of this slash, so per-target hit
		// cooldowns span the whole flight.
		tickSyntheticRicochet(owner, runtimeObjectId, attackId, start, flightDirection, damage, 0, new HashMap<>());
	}

	/**
	 * One step of the synthetic slash, which schedules the next step itself. It stops and clears
	 * the owner's published ricochet objects once the owner is dead or not on a server level, or
	 * after the last step.
	 */
	private static void tickSyntheticRicochet(LivingEntity owner, String runtimeObjectId, String attackId, Vec3 start,
			Vec3 direction, float damage, int tickIndex, Map<UUID, Long> hitCooldowns) {
		if (owner == null || owner.level().isClientSide()
				|| !(owner.level() instanceof ServerLevel serverLevel) || !owner.isAlive()) {
			if (owner != null)
				InteractionEngine.clearPublishedRuntimeObjects(owner, RICOCHET_RUNTIME_PUBLISHER_KEY);
			return;
		}
		if (tickIndex >= RICOCHET_SYNTHETIC_TICKS) {
			InteractionEngine.clearPublishedRuntimeObjects(owner, RICOCHET_RUNTIME_PUBLISHER_KEY);
			return;
		}
		long now = serverLevel.getGameTime();
		double progress = (tickIndex + 1D) / RICOCHET_SYNTHETIC_TICKS;
		// The position advances linearly from the fixed start along the fixed direction; neither
		// changes between steps.
		Vec3 origin = start.add(direction.scale(RICOCHET_SYNTHETIC_DISTANCE * progress));
		// Each step republishes the intent at the new position before it deals damage and breaks
		// blocks there.
		publishSyntheticRicochetIntent(owner, runtimeObjectId, attackId, origin, direction, now, damage);
		applySyntheticRicochetDamage(serverLevel, owner, attackId, origin, direction, damage, hitCooldowns, now);
		applySyntheticRicochetDestruction(serverLevel, owner, origin, direction);
		// Schedules the next step through queueServerWork with a delay argument of 1, carrying the
		// same cooldown map and the next index.
		KagurabachiCraftMod.queueServerWork(1,
				() -> tickSyntheticRicochet(owner, runtimeObjectId, attackId, start, direction, damage, tickIndex + 1, hitCooldowns));
	}

	/**
	 * Passes a single lane-shaped intent at the current position to replacePublishedRuntimeObjects
	 * under the ricochet key. Its power is damage x 0.22 floored at 0.8, so 3.57 damage gives 0.8.
	 * Its time window runs from one tick before now to two ticks after.
	 */
	private static void publishSyntheticRicochetIntent(LivingEntity owner, String runtimeObjectId, String attackId, Vec3 origin, Vec3 direction,
			long now, float damage) {
		InteractionEngine.replacePublishedRuntimeObjects(owner, RICOCHET_RUNTIME_PUBLISHER_KEY,
				List.of(InteractionEngine.buildRuntimeObjectIntent(RICOCHET_RUNTIME_PUBLISHER_KEY, runtimeObjectId, attackId,
						InteractionProfileId.SORCERY_IMPACT, CombatStyleDetector.detectStyle(owner),
						InteractionIntentShape.lane(RICOCHET_SYNTHETIC_RADIUS, 2.6D),
						Math.max(0.8F, damage * 0.22F), 1.00F, 0.95F, 0.08F, 0.15F, 0.20F, 0.90F, 0.95F, 1.05F, 2, 0.90F,
						InteractionSceneType.SHEAR_PLANE,
						Set.of(InteractionVerb.PROJECTILE, InteractionVerb.CUT, InteractionVerb.REDIRECTABLE, InteractionVerb.STRUCTURE_SHEAR),
						origin, direction, now - 1L, now + 2L)));
	}

	/**
	 * The hit box spans 2.8 blocks ahead of the current position, widened by the ricochet radius
	 * sideways and by 1.15 vertically. The owner, dead entities and the owner's allies are
	 * excluded. A target hit at game time t is skipped until t + 5, so over ten consecutive ticks
	 * one target takes at most two hits. The line-of-sight check starts 0.55 above the slash
	 * position.
	 */
	private static void applySyntheticRicochetDamage(ServerLevel level, LivingEntity owner, String attackId, Vec3 origin, Vec3 direction,
			float damage, Map<UUID, Long> hitCooldowns, long now) {
		Vec3 end = origin.add(direction.scale(2.8D));
		AABB area = new AABB(origin, end).inflate(RICOCHET_SYNTHETIC_RADIUS, 1.15D, RICOCHET_SYNTHETIC_RADIUS);
		for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity))) {
			Long nextAllowedHit = hitCooldowns.get(candidate.getUUID());
			if (nextAllowedHit != null && now < nextAllowedHit)
				continue;
			if (!CombatOcclusionHelper.canHitTarget(level, owner, origin.add(0.0D, 0.55D, 0.0D), candidate))
				continue;
			AttackData.dealDamage(owner, candidate, damage, attackId, createRicochetParams());
			hitCooldowns.put(candidate.getUUID(), now + 5L);
		}
	}

	/**
	 * Breaks a dash-path strip of radius 1.2 and length 2.8 at every step, capped at 20 blocks per
	 * call and without item drops.
	 */
	private static void applySyntheticRicochetDestruction(ServerLevel level, LivingEntity owner, Vec3 origin, Vec3 direction) {
		DestructionExecutor.execute(DestructionRequest.builder(level, DestructionProfile.DASH_PATH).attacker(owner).origin(origin)
				.direction(direction).radius(1.2D).length(2.8D).maxBlocksOverride(20).dropItems(false).build());
	}

	/**
	 * Damage parameters for each ricochet hit; they carry only a stability multiplier of 0.8.
	 */
	private static CompoundTag createRicochetParams() {
		CompoundTag params = new CompoundTag();
		params.putFloat("stability_multiplier", 0.8F);
		return params;
	}

	/**
	 * Turns the flight mostly sideways. The base is flattened to horizontal and falls back to +Z
	 * when it is null, zero or vertical. Then 0.85 of the perpendicular (-z, 0, x), flipped for a
	 * negative sign, is added to 0.25 of the forward vector and normalized. Example: forward (0,
	 * 0, 1) with sign +1 gives (-0.85, 0, 0.25), which normalizes to about (-0.959, 0, 0.282).
	 */
	private static Vec3 normalizeRicochetDirection(Vec3 baseDirection, int sign) {
		Vec3 normalized = baseDirection == null || baseDirection.lengthSqr() <= 0.000001D ? new Vec3(0.0D, 0.0D, 1.0D)
				: baseDirection.normalize();
		Vec3 horizontal = new Vec3(normalized.x, 0.0D, normalized.z);
		if (horizontal.lengthSqr() <= 0.000001D) {
			horizontal = new Vec3(0.0D, 0.0D, 1.0D);
		} else {
			horizontal = horizontal.normalize();
		}
		Vec3 side = new Vec3(-horizontal.z, 0.0D, horizontal.x).normalize().scale(sign >= 0 ? 1.0D : -1.0D);
		return side.scale(0.85D).add(horizontal.scale(0.25D)).normalize();
	}

	/**
	 * Score used to compare two sides: power plus integrity plus half the shear power. Example: 2
	 * + 1 + 0.5 x 1 = 3.5.
	 */
	private static float effectiveDurability(InteractionIntent intent) {
		return intent.power() + intent.integrity() + intent.shearPower() * 0.50F;
	}

	/**
	 * An absorbing field must be field-like and carry the ABSORB verb; null never qualifies.
	 */
	private static boolean isAbsorbField(InteractionIntent intent) {
		return intent != null && intent.isFieldLike() && intent.verbs().contains(InteractionVerb.ABSORB);
	}

	/**
	 * A source is redirectable when it is a separate entity other than the owner, or a runtime
	 * object named by an owner plus a non-blank publisher key and object id. discardIntentSource
	 * and redirectIntentSource dispatch on the same split, but they check those strings only for
	 * null.
	 */
	private static boolean hasRedirectableSource(InteractionIntent intent) {
		return intent != null
				&& ((intent.sourceEntity() != null && intent.sourceEntity() != intent.owner())
						|| (intent.owner() != null
								&& intent.runtimePublisherKey() != null && !intent.runtimePublisherKey().isBlank()
								&& intent.runtimeObjectId() != null && !intent.runtimeObjectId().isBlank()));
	}

	/**
	 * A real source entity takes precedence and is handled directly. Otherwise the publisher key
	 * selects the runtime that removes the object by its id, and unknown keys are ignored. The
	 * ricochet key clears every ricochet object the owner has published, not only the named one.
	 */
	private static void discardIntentSource(@Nullable InteractionIntent intent) {
		if (intent == null)
			return;
		if (intent.sourceEntity() != null) {
			discardTransient(intent.sourceEntity());
			return;
		}
		if (intent.owner() == null || intent.runtimePublisherKey() == null || intent.runtimeObjectId() == null)
			return;
		if (DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES.equals(intent.runtimePublisherKey())) {
			DiAlgodzeRuntime.removeAwakeShardDroneByIntentId(intent.owner(), intent.runtimeObjectId());
			return;
		}
		switch (intent.runtimePublisherKey()) {
			case "coin_projectiles" -> CoinSorcery.removeCoinProjectileByIntentId(intent.owner(), intent.runtimeObjectId());
			case "gansui_boulder_projectile" ->
				GansuiBoulderProjectileManager.removeProjectileByIntentId(intent.owner(), intent.runtimeObjectId());
			case "gansui_shockwave_ring" ->
				GansuiSeismicShockwaveManager.removeShockwaveByIntentId(intent.owner(), intent.runtimeObjectId());
			case "magatsumi_spider_web_zone" ->
				ExecuteMagatsumiSpiderProcedure.removeWebZoneByIntentId(intent.owner(), intent.runtimeObjectId());
			case "magatsumi_centipede_blast" ->
				ExecuteMagatsumiCentipedeProcedure.removeBlastByIntentId(intent.owner(), intent.runtimeObjectId());
			case "flame_bone_ribs_constructs" ->
				FlameBoneRuntime.removeRibConstructByIntentId(intent.owner(), intent.runtimeObjectId());
			case "sumika_field_zone" -> SumikaRuntime.removeFieldByIntentId(intent.owner(), intent.runtimeObjectId());
			case RICOCHET_RUNTIME_PUBLISHER_KEY ->
				InteractionEngine.clearPublishedRuntimeObjects(intent.owner(), RICOCHET_RUNTIME_PUBLISHER_KEY);
			default -> {
			}
		}
	}

	/**
	 * Uses the same dispatch as discardIntentSource and passes the scene, side sign and strength
	 * to the owning runtime. A ricochet runtime object is cleared rather than bent.
	 */
	private static void redirectIntentSource(@Nullable InteractionIntent intent, @Nullable InteractionSceneSpec sceneSpec, int sign,
			double strength) {
		if (intent == null)
			return;
		if (intent.sourceEntity() != null) {
			redirectTransient(intent.sourceEntity(), sceneSpec, sign, strength);
			return;
		}
		if (intent.owner() == null || intent.runtimePublisherKey() == null || intent.runtimeObjectId() == null)
			return;
		if (DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES.equals(intent.runtimePublisherKey())) {
			DiAlgodzeRuntime.redirectAwakeShardDroneByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign, strength);
			return;
		}
		switch (intent.runtimePublisherKey()) {
			case "coin_projectiles" ->
				CoinSorcery.redirectCoinProjectileByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign, strength);
			case "gansui_boulder_projectile" ->
				GansuiBoulderProjectileManager.redirectProjectileByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign,
						strength);
			case "gansui_shockwave_ring" ->
				GansuiSeismicShockwaveManager.redirectShockwaveByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign,
						strength);
			case "magatsumi_spider_web_zone" ->
				ExecuteMagatsumiSpiderProcedure.redirectWebZoneByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign,
						strength);
			case "magatsumi_centipede_blast" ->
				ExecuteMagatsumiCentipedeProcedure.redirectBlastByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign,
						strength);
			case "flame_bone_ribs_constructs" ->
				FlameBoneRuntime.redirectRibConstructByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign, strength);
			case "sumika_field_zone" ->
				SumikaRuntime.redirectFieldByIntentId(intent.owner(), intent.runtimeObjectId(), sceneSpec, sign, strength);
			case RICOCHET_RUNTIME_PUBLISHER_KEY ->
				InteractionEngine.clearPublishedRuntimeObjects(intent.owner(), RICOCHET_RUNTIME_PUBLISHER_KEY);
			default -> {
			}
		}
	}

	/**
	 * Discards only non-living entities that are on the server side and not already removed.
	 */
	private static void discardTransient(@Nullable Entity entity) {
		if (entity == null || entity.level().isClientSide() || entity.isRemoved() || entity instanceof LivingEntity)
			return;
		entity.discard();
	}

	/**
	 * Replaces the entity's velocity with a sideways push. The direction comes from the scene,
	 * else from the current motion, flattened to horizontal with +Z as the fallback. Speed is the
	 * current speed floored at 0.55; the side part is scaled by strength and the forward part by
	 * 0.40. Example: velocity (0, 0, 1), no scene, sign +1 and strength 0.7 give (-0.7, 0.02,
	 * 0.4). The vertical part keeps any rise but is at least 0.02, so a falling source stops
	 * sinking.
	 */
	private static void redirectTransient(@Nullable Entity entity, @Nullable InteractionSceneSpec sceneSpec, int sign, double strength) {
		if (entity == null || entity.level().isClientSide() || entity.isRemoved() || entity instanceof LivingEntity)
			return;
		Vec3 current = entity.getDeltaMovement();
		Vec3 baseDirection = sceneSpec != null ? sceneSpec.direction() : current;
		if (baseDirection.lengthSqr() <= 0.000001D) {
			baseDirection = new Vec3(0.0D, 0.0D, 1.0D);
		} else {
			baseDirection = baseDirection.normalize();
		}
		Vec3 horizontal = new Vec3(baseDirection.x, 0.0D, baseDirection.z);
		if (horizontal.lengthSqr() <= 0.000001D) {
			horizontal = new Vec3(0.0D, 0.0D, 1.0D);
		} else {
			horizontal = horizontal.normalize();
		}
		// The sign scales the side vector directly, so callers pass +1 or -1.
		Vec3 side = new Vec3(-horizontal.z, 0.0D, horizontal.x).normalize().scale(sign);
		double speed = Math.max(0.55D, current.length());
		Vec3 redirected = side.scale(speed * strength).add(horizontal.scale(speed * 0.40D));
		double vertical = Math.max(current.y, 0.02D);
		ActorMovementRuntime.setVelocity(entity, redirected.x, vertical, redirected.z);
	}

	/**
	 * Removes every interaction key that mark or markRicochetGeneration writes. For players it
	 * also lifts all four interaction block sources that applyInteractionLock can set. A null
	 * entity is ignored.
	 */
	public static void clear(LivingEntity entity) {
		if (entity == null)
			return;
		CompoundTag nbt = entity.getPersistentData();
		nbt.remove("kbc_combat_interaction_state");
		nbt.remove("kbc_combat_interaction_runtime_until_tick");
		nbt.remove("kbc_combat_interaction_cluster_size");
		nbt.remove("kbc_combat_interaction_scene");
		nbt.remove("kbc_combat_interaction_last_outcome");
		nbt.remove("kbc_combat_interaction_fallback_inference_used");
		nbt.remove("kbc_combat_interaction_cluster_id");
		nbt.remove("kbc_combat_interaction_clinch_pair_id");
		nbt.remove("kbc_combat_interaction_pin_source_id");
		nbt.remove("kbc_combat_interaction_pin_surface");
		nbt.remove("kbc_combat_interaction_redirect_state");
		nbt.remove("kbc_combat_interaction_multi_clash");
		nbt.remove("kbc_combat_interaction_scene_chain_id");
		nbt.remove("kbc_combat_interaction_scene_segment_count");
		nbt.remove("kbc_combat_interaction_ricochet_generation");
		nbt.remove("kbc_combat_interaction_ricochet_owner_attack_id");
		if (entity instanceof net.minecraft.world.entity.player.Player player) {
			PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.INTERACTION_CLINCH);
			PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.INTERACTION_PIN);
			PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.INTERACTION_REDIRECT_LOCK);
			PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.INTERACTION_MULTI_CLASH);
		}
	}

	/**
	 * Records the result on one entity. The runtime is raised to at least one tick before it is
	 * scaled by the entity's conditions, and the expiry tick is now plus the scaled value.
	 */
	private static void mark(LivingEntity entity, InteractionResult result, long now, @Nullable LivingEntity attacker,
			LivingEntity target) {
		CompoundTag nbt = entity.getPersistentData();
		int effectiveRuntimeTicks = CombatConditionRuntime.scaleControlDuration(entity, Math.max(1, result.runtimeTicks()));
		nbt.putString("kbc_combat_interaction_state", result.runtimeState());
		nbt.putLong("kbc_combat_interaction_runtime_until_tick", now + effectiveRuntimeTicks);
		nbt.putInt("kbc_combat_interaction_cluster_size", result.clusterSize());
		nbt.putString("kbc_combat_interaction_last_outcome", result.type().name());
		nbt.putBoolean("kbc_combat_interaction_fallback_inference_used", result.fallbackInferenceUsed());
		// Name-based UUID from the type, the time and this entity's id: the same inputs always
		// give the same id, while attacker and target get different ones.
		java.util.UUID clusterId = java.util.UUID
				.nameUUIDFromBytes((result.type().name() + ":" + now + ":" + entity.getId()).getBytes(StandardCharsets.UTF_8));
		nbt.putUUID("kbc_combat_interaction_cluster_id", clusterId);
		if (result.sceneSpec() != null) {
			nbt.putString("kbc_combat_interaction_scene", result.sceneSpec().type().name());
			nbt.putInt("kbc_combat_interaction_scene_segment_count", result.sceneSpec().segments());
			// The chain id uses the target's id for both sides, so the attacker and target of one
			// result share it.
			java.util.UUID chainId = java.util.UUID
					.nameUUIDFromBytes((result.type().name() + ":" + now + ":" + target.getId()).getBytes(StandardCharsets.UTF_8));
			nbt.putUUID("kbc_combat_interaction_scene_chain_id", chainId);
		}
		nbt.putBoolean("kbc_combat_interaction_multi_clash", result.type() == InteractionResultType.MULTI_CLASH);
		// The redirect state is written only for these four types; for any other type an earlier
		// value is left in place.
		if (result.type() == InteractionResultType.DEFLECT_REDIRECT || result.type() == InteractionResultType.PROJECTILE_CUT
				|| result.type() == InteractionResultType.PROJECTILE_SPLIT
				|| result.type() == InteractionResultType.RICOCHET_DEFLECT) {
			nbt.putString("kbc_combat_interaction_redirect_state", result.type().name());
		}
		// For clinch and pin, each side stores the other's UUID: the attacker stores the target
		// and the target stores the attacker. Without an attacker nothing is paired.
		if ((result.type() == InteractionResultType.CLINCH || result.type() == InteractionResultType.PIN_OR_DRIVE)
				&& attacker != null) {
			LivingEntity other = entity == attacker ? target : attacker;
			nbt.putUUID("kbc_combat_interaction_clinch_pair_id", other.getUUID());
		}
		// The pin source is stored as the attacker's numeric entity id rather than its UUID, and
		// the scene type is stored as the pin surface.
		if (result.type() == InteractionResultType.PIN_OR_DRIVE && attacker != null) {
			nbt.putInt("kbc_combat_interaction_pin_source_id", attacker.getId());
			if (result.sceneSpec() != null) {
				nbt.putString("kbc_combat_interaction_pin_surface", result.sceneSpec().type().name());
			}
		}
		applyInteractionLock(entity, result, effectiveRuntimeTicks);
	}

	/**
	 * Only players are locked, and only for a positive scaled runtime. CARRY_THROUGH shares the
	 * pin source, and every unlisted type, including MUTUAL_SLIDE and PARTIAL_CLASH, uses the
	 * redirect lock. Multi-clash, mutual slide and partial clash still allow sorcery; every other
	 * type blocks all actions.
	 */
	private static void applyInteractionLock(LivingEntity entity, InteractionResult result, int effectiveRuntimeTicks) {
		if (!(entity instanceof net.minecraft.world.entity.player.Player player) || effectiveRuntimeTicks <= 0)
			return;
		PlayerActionBlockSource source = switch (result.type()) {
			case MULTI_CLASH -> PlayerActionBlockSource.INTERACTION_MULTI_CLASH;
			case CLINCH -> PlayerActionBlockSource.INTERACTION_CLINCH;
			case PIN_OR_DRIVE, CARRY_THROUGH -> PlayerActionBlockSource.INTERACTION_PIN;
			default -> PlayerActionBlockSource.INTERACTION_REDIRECT_LOCK;
		};
		boolean sorceryBypass = result.type() == InteractionResultType.MULTI_CLASH
				|| result.type() == InteractionResultType.MUTUAL_SLIDE
				|| result.type() == InteractionResultType.PARTIAL_CLASH;
		if (sorceryBypass) {
			PlayerActionFlags.blockAllExceptSorceryForTicks(player, source, effectiveRuntimeTicks);
		} else {
			PlayerActionFlags.blockAllForTicks(player, source, effectiveRuntimeTicks);
		}
	}
}
