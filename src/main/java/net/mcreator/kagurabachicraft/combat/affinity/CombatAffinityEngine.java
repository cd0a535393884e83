/*
 * Reads elemental affinities out of an attack id by lowercase substring matching and uses them to
 * adjust a hit. tuneDamage is the main path: it resolves the affinities, then applies wetness,
 * freezing, burning and a lightning-on-wet bonus to the target. It also scales the reaction
 * outcome's impulse and may attach a wall-splat or breach scene when a block lies behind the
 * target along the impact direction. The other public helpers reuse the same id matching for
 * forceful-impact, partial-clash and conductivity decisions. Nothing is cached: each call derives
 * the affinities again from the id.
 */
package net.mcreator.kagurabachicraft.combat.affinity;

import java.util.EnumSet;
import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionSceneEvent;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionSceneModifier;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.potion.WetnessMobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CombatAffinityEngine {
	/**
	 * Duration in ticks of the wetness effect that a water-affinity hit applies when the target is
	 * not already wet.
	 */
	private static final int WATER_WETNESS_TICKS = 160;
	/**
	 * Floor for the target's frozen-tick counter when an ice hit lands on a wet target; Math.max
	 * keeps any larger existing value.
	 */
	private static final int FULL_FREEZE_TICKS = 220;

	private CombatAffinityEngine() {
	}

	/**
	 * Returns the possibly boosted damage and the possibly tuned outcome, and applies status
	 * changes to the target as a side effect. A null request or target, or an id with no
	 * affinities, returns the inputs unchanged.
	 */
	public static AffinityDamageResolution tuneDamage(ReactionRequest request, @Nullable ReactionOutcome outcome, float damage) {
		if (request == null)
			return new AffinityDamageResolution(damage, outcome);

		LivingEntity target = request.target();
		LivingEntity attacker = request.attacker();
		String attackId = normalizeAttackId(request.attackId());
		EnumSet<AttackAffinity> affinities = resolveAffinities(attackId);
		float tunedDamage = damage;
		ReactionOutcome tunedOutcome = outcome;

		if (target == null || affinities.isEmpty())
			return new AffinityDamageResolution(tunedDamage, tunedOutcome);

		// Status changes and wall scenes need damage above this threshold; impulse scaling further
		// down does not.
		boolean effectiveHit = tunedDamage > 0.001F;
		boolean wet = WetnessMobEffect.isWet(target);

		// Lightning on a wet target turns 10 damage into 13.5 and consumes the wetness. Clearing
		// wet here means the ice branch below no longer fires on the same hit. Ids containing
		// cloud_gouger get no bonus.
		if (effectiveHit && wet && affinities.contains(AttackAffinity.LIGHTNING) && !hasAnyToken(attackId, "cloud_gouger")) {
			tunedDamage *= 1.35F;
			WetnessMobEffect.removeWetness(target);
			wet = false;
		}

		// wet was read before the water branch adds wetness, so a hit that both wets the target
		// and carries ICE does not freeze on that same hit.
		if (effectiveHit && wet && affinities.contains(AttackAffinity.ICE)) {
			target.setTicksFrozen(Math.max(target.getTicksFrozen(), FULL_FREEZE_TICKS));
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2, false, true, true));
		}

		// Skipped when the effect is already present, so repeated water hits do not restart the
		// wetness timer.
		if (effectiveHit && affinities.contains(AttackAffinity.WATER) && !target.hasEffect(KagurabachiCraftModMobEffects.WETNESS)) {
			target.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.WETNESS, WATER_WETNESS_TICKS, 0, false, true, true));
		}

		// Fire runs after water, so an id with both affinities removes the wetness it just added.
		// The burn itself is handed to CombatBurningHelper along with the id.
		if (effectiveHit && affinities.contains(AttackAffinity.FIRE)) {
			WetnessMobEffect.removeWetness(target);
			CombatBurningHelper.applyInferredBurn(attacker, target, attackId);
		}

		if (tunedOutcome != null) {
			float impulseScale = resolveImpulseScale(attackId, affinities);
			// A scale of exactly 1.0, meaning no boosting affinities, leaves the outcome object
			// untouched.
			if (impulseScale > 1.01F)
				tunedOutcome = tunedOutcome.tuned(1.0F, impulseScale, 0, 0, false, ReactionSceneModifier.NONE);

			// A scene is only added when none is set yet, so a scene already chosen by the
			// reaction system is not replaced here.
			if (effectiveHit && tunedOutcome.sceneEvent() == null && shouldForceWallScene(attackId, affinities)) {
				ReactionSceneEvent sceneEvent = createSceneEvent(request, attacker, target, attackId, affinities, impulseScale);
				if (sceneEvent != null)
					tunedOutcome = tunedOutcome.withSceneEvent(sceneEvent);
			}
		}

		return new AffinityDamageResolution(tunedDamage, tunedOutcome);
	}

	/**
	 * Because matching is by substring, one id can gain several affinities; an id containing
	 * daruma gets FIRE, EXPLOSIVE and IMPACT. A null or blank id yields an empty set.
	 */
	public static EnumSet<AttackAffinity> resolveAffinities(@Nullable String attackId) {
		String normalized = normalizeAttackId(attackId);
		EnumSet<AttackAffinity> result = EnumSet.noneOf(AttackAffinity.class);
		if (normalized.isBlank())
			return result;

		if (hasAnyToken(normalized, "flame_bone", "tobimune", "phoenix", "daruma", "enten_", "aka_", "twilight_wave", "fire", "suzaku"))
			result.add(AttackAffinity.FIRE);
		if (hasAnyToken(normalized, "lightning_menace", "cloud_gouger_thunder", "chain_lightning", "thunder", "coin_secondary", "storm", "voltage"))
			result.add(AttackAffinity.LIGHTNING);
		// Ice ids also count as water, which lets them apply wetness through the water branch of
		// tuneDamage.
		if (hasAnyToken(normalized, "cold_stream", "ice_spikes", "ice_", "frost")) {
			result.add(AttackAffinity.ICE);
			result.add(AttackAffinity.WATER);
		}
		// stream also matches cold_stream, so that id reaches WATER twice; EnumSet ignores the
		// duplicate.
		if (hasAnyToken(normalized, "water", "rain", "mist", "fog", "stream", "gansui_tide"))
			result.add(AttackAffinity.WATER);
		if (hasAnyToken(normalized, "pine_", "seed_", "bastion", "labyrinth", "log", "wood", "pine_tree"))
			result.add(AttackAffinity.WOOD);
		if (hasAnyToken(normalized, "gansui", "boulder", "pillar", "seismic", "earth"))
			result.add(AttackAffinity.EARTH);
		if (hasAnyToken(normalized, "jikai", "iron_sand", "mag_pull", "repulsion", "polar_drag"))
			result.add(AttackAffinity.MAGNETIC);
		if (hasAnyToken(normalized, "coin", "coin_projectile", "jikai", "iron_sand", "blade_volley", "metal"))
			result.add(AttackAffinity.METAL);
		if (hasAnyToken(normalized, "daruma", "explosion", "blast", "storm", "shockwave"))
			result.add(AttackAffinity.EXPLOSIVE);
		if (hasAnyToken(normalized, "magatsumi", "dragonfly", "centipede", "butterfly", "bee", "web", "spider"))
			result.add(AttackAffinity.INFECTION);
		if (hasAnyToken(normalized,
				"magatsumi_dragonfly", "magatsumi_centipede", "cloud_gouger_thunder", "cloud_gouger_storm",
				"lightning_menace", "gansui", "daruma", "shockwave", "repulsion", "mri_impale", "coin_secondary",
				"coin_primary", "ram", "slam", "impact"))
			result.add(AttackAffinity.IMPACT);
		return result;
	}

	/**
	 * True for IMPACT or EXPLOSIVE ids, or for lightning ids that also contain one of three listed
	 * tokens. && binds tighter than ||, so the token test applies only to the lightning case.
	 */
	public static boolean isForcefulImpact(@Nullable String attackId) {
		EnumSet<AttackAffinity> affinities = resolveAffinities(attackId);
		return affinities.contains(AttackAffinity.IMPACT)
				|| affinities.contains(AttackAffinity.EXPLOSIVE)
				|| affinities.contains(AttackAffinity.LIGHTNING) && hasAnyToken(normalizeAttackId(attackId), "lightning_menace", "storm", "thunder_strike");
	}

	/**
	 * Pure token test with no affinity lookup. gansui_ needs the trailing underscore, so an id
	 * with gansui alone does not match.
	 */
	public static boolean shouldForcePartialClash(@Nullable String attackId) {
		String normalized = normalizeAttackId(attackId);
		return hasAnyToken(normalized,
				"magatsumi_dragonfly",
				"cloud_gouger_thunder_strike",
				"cloud_gouger_storm",
				"lightning_menace",
				"gansui_",
				"daruma_explosion",
				"jikai_supportive2_repulsion_shot",
				"jikai_awaken_secondary_air_beam",
				"jikai_awaken_special_mri_impale",
				"coin_secondary");
	}

	/**
	 * The first matching tier wins, so an id containing both daruma and storm gets 0.72. Anything
	 * unmatched falls back to 0.58.
	 */
	public static float resolvePartialClashDamageScale(@Nullable String attackId) {
		String normalized = normalizeAttackId(attackId);
		if (hasAnyToken(normalized, "daruma", "gansui_boulder", "mri_impale", "lightning_menace_secondary"))
			return 0.72F;
		if (hasAnyToken(normalized, "storm", "dragonfly", "repulsion", "coin_secondary"))
			return 0.64F;
		return 0.58F;
	}

	public static boolean isConductive(EnumSet<AttackAffinity> affinities) {
		return affinities.contains(AttackAffinity.LIGHTNING) || affinities.contains(AttackAffinity.METAL);
	}

	/**
	 * Adds a bonus for each affinity, plus one for specific tokens, capped at 1.55. For example,
	 * daruma has IMPACT (+0.16), EXPLOSIVE (+0.12) and the daruma token (+0.14), giving 1.42.
	 */
	private static float resolveImpulseScale(String attackId, EnumSet<AttackAffinity> affinities) {
		float scale = 1.0F;
		if (affinities.contains(AttackAffinity.IMPACT))
			scale += 0.16F;
		if (affinities.contains(AttackAffinity.EXPLOSIVE))
			scale += 0.12F;
		if (affinities.contains(AttackAffinity.EARTH))
			scale += 0.10F;
		if (affinities.contains(AttackAffinity.MAGNETIC))
			scale += 0.08F;
		if (affinities.contains(AttackAffinity.LIGHTNING))
			scale += 0.06F;
		if (hasAnyToken(attackId, "storm", "lightning_menace_secondary", "daruma", "mri_impale", "dragonfly"))
			scale += 0.14F;
		return Math.min(1.55F, scale);
	}

	/**
	 * Follows the same precedence as isForcefulImpact: magnetic ids need repulsion or mri_impale
	 * before they force a wall check.
	 */
	private static boolean shouldForceWallScene(String attackId, EnumSet<AttackAffinity> affinities) {
		return affinities.contains(AttackAffinity.IMPACT)
				|| affinities.contains(AttackAffinity.EXPLOSIVE)
				|| affinities.contains(AttackAffinity.MAGNETIC) && hasAnyToken(attackId, "repulsion", "mri_impale");
	}

	@Nullable
	private static ReactionSceneEvent createSceneEvent(ReactionRequest request, @Nullable LivingEntity attacker,
			LivingEntity target, String attackId, EnumSet<AttackAffinity> affinities, float impulseScale) {
		// No scene without an attacker, or when the attacker hit itself.
		if (attacker == null || attacker.is(target))
			return null;

		Vec3 direction = resolveImpactDirection(request, attacker, target);
		if (direction.lengthSqr() <= 1.0E-6D)
			return null;

		// Reach grows with impulse; at a scale of 1.42 it is 1.55 + 1.349 = 2.899 blocks from the
		// target's eyes.
		double scanDistance = 1.55D + Math.max(0.0D, impulseScale * 0.95D);
		if (!hasWallAhead(target, direction, scanDistance))
			return null;

		// BREACH applies to explosive, earth or listed heavy ids, otherwise WALL_SPLAT. BREACH
		// also gets the larger last two values; at a scale of 1.42 the final one is 4.60 + 1.42 =
		// 6.02, against 3.40 + 1.065 = 4.465 for WALL_SPLAT.
		ReactionSceneModifier modifier = shouldUseBreach(attackId, affinities)
				? ReactionSceneModifier.BREACH
				: ReactionSceneModifier.WALL_SPLAT;
		// The scene is anchored at 45% of the target's height above its feet.
		return new ReactionSceneEvent(
				modifier,
				target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D),
				direction,
				modifier == ReactionSceneModifier.BREACH ? 1.95D : 1.55D,
				modifier == ReactionSceneModifier.BREACH ? 4.60D + impulseScale : 3.40D + impulseScale * 0.75D);
	}

	private static boolean shouldUseBreach(String attackId, EnumSet<AttackAffinity> affinities) {
		return affinities.contains(AttackAffinity.EXPLOSIVE)
				|| affinities.contains(AttackAffinity.EARTH)
				|| hasAnyToken(attackId, "dragonfly", "storm", "lightning_menace", "gansui", "daruma", "repulsion", "mri_impale");
	}

	/**
	 * Takes the first usable horizontal direction in this order: the direct source's motion (such
	 * as a projectile's), the direct source to the target, the attacker to the target, then the
	 * attacker's look. Returns Vec3.ZERO when all of these are vertical or near zero, which
	 * createSceneEvent treats as no scene.
	 */
	private static Vec3 resolveImpactDirection(ReactionRequest request, @Nullable LivingEntity attacker, LivingEntity target) {
		Entity directEntity = request.source().getDirectEntity();
		if (directEntity != null) {
			Vec3 sourceMotion = normalizeHorizontalOrZero(directEntity.getDeltaMovement());
			if (sourceMotion.lengthSqr() > 1.0E-6D)
				return sourceMotion;
			Vec3 fromDirect = normalizeHorizontalOrZero(target.position().subtract(directEntity.position()));
			if (fromDirect.lengthSqr() > 1.0E-6D)
				return fromDirect;
		}
		if (attacker != null) {
			Vec3 fromAttacker = normalizeHorizontalOrZero(target.position().subtract(attacker.position()));
			if (fromAttacker.lengthSqr() > 1.0E-6D)
				return fromAttacker;
			Vec3 attackerLook = normalizeHorizontalOrZero(attacker.getLookAngle());
			if (attackerLook.lengthSqr() > 1.0E-6D)
				return attackerLook;
		}
		return Vec3.ZERO;
	}

	/**
	 * Casts a block-collider ray from the target's eyes, at least 1 block long and ignoring
	 * fluids; any block hit counts as a wall.
	 */
	private static boolean hasWallAhead(LivingEntity target, Vec3 direction, double distance) {
		Vec3 start = target.getEyePosition();
		Vec3 end = start.add(direction.normalize().scale(Math.max(1.0D, distance)));
		BlockHitResult hitResult = target.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
		return hitResult.getType() == HitResult.Type.BLOCK;
	}

	private static Vec3 normalizeHorizontal(Vec3 vector) {
		Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
		return horizontal.lengthSqr() > 1.0E-6D ? horizontal.normalize() : Vec3.ZERO;
	}

	/**
	 * Drops vertical motion so the direction stays horizontal. Near-zero horizontal vectors return
	 * ZERO, which callers test for to mean unusable.
	 */
	private static Vec3 normalizeHorizontalOrZero(Vec3 vector) {
		Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
		return horizontal.lengthSqr() > 1.0E-6D ? horizontal.normalize() : Vec3.ZERO;
	}

	/**
	 * Plain substring containment rather than whole-word matching, so a short token matches
	 * anywhere in the id. Null or blank input never matches.
	 */
	private static boolean hasAnyToken(String input, String... tokens) {
		if (input == null || input.isBlank())
			return false;
		for (String token : tokens) {
			if (input.contains(token))
				return true;
		}
		return false;
	}

	/**
	 * Lowercasing with Locale.ROOT keeps matching independent of the default locale. null becomes
	 * an empty string, which hasAnyToken never matches.
	 */
	private static String normalizeAttackId(@Nullable String attackId) {
		return attackId == null ? "" : attackId.toLowerCase(Locale.ROOT);
	}

	/**
	 * Result pair of tuneDamage; outcome stays null when null was passed in.
	 */
	public record AffinityDamageResolution(float damage, @Nullable ReactionOutcome outcome) {
	}
}
