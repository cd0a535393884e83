package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.affinity.AttackAffinity;
import net.mcreator.kagurabachicraft.combat.affinity.CombatAffinityEngine;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.StylePairReactionMatrix;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class InteractionResolver {
	/**
	 * A ricochet fires only when the pair's deterministic roll falls below this value, so about
	 * half of otherwise eligible near-ties ricochet and the rest fall back to the calling branch's
	 * cancel, shatter or slide result.
	 */
	private static final float RICOCHET_CLASH_CHANCE = 0.50F;

	/**
	 * Base tolerance bands for clusters with at least two non-allied players. They are narrower
	 * than the PvE bands below, so a smaller score gap already counts as a win; computeThresholds
	 * adds projectile, signature and preset bumps on top.
	 */
	private static final float PVP_NEUTRAL_DELTA = 0.100F;
	private static final float PVP_PARTIAL_DELTA = 0.240F;
	/**
	 * Largest normalized gap allowed between the two most powerful intents for a three-way or
	 * larger clash; a bigger gap leaves the cluster to the pair resolver.
	 */
	private static final float PVP_MULTI_CLASH_DELTA = 0.160F;

	/**
	 * Wider PvE bands give more ties and partial outcomes for the same score gap: a delta of 0.12
	 * is neutral here (0.145) but already past neutral in PvP (0.100).
	 */
	private static final float PVE_NEUTRAL_DELTA = 0.145F;
	private static final float PVE_PARTIAL_DELTA = 0.310F;
	private static final float PVE_MULTI_CLASH_DELTA = 0.220F;

	/**
	 * Not instantiable; every entry point is static.
	 */
	private InteractionResolver() {
	}

	/**
	 * Entry point. Returns passThrough for a null cluster, one that reports no interaction, or one
	 * whose only participant is the primary. attackerProfile feeds every ReactionOutcome; pairRule
	 * tunes the primary's side of several contests and is dereferenced without a null check in the
	 * intercept, ricochet and pairwise paths, so callers must pass a real rule.
	 */
	public static InteractionResult resolve(InteractionCluster cluster, ReactionProfile attackerProfile,
			ReactionProfile defenderProfile, StylePairReactionMatrix.Rule pairRule) {
		if (cluster == null || !cluster.hasInteraction()) {
			return InteractionResult.passThrough();
		}

		InteractionIntent primary = cluster.primary();
		// Highest priority band first, then highest power.
		List<InteractionIntent> others = cluster.participants().stream().filter(candidate -> candidate != primary)
				.sorted(Comparator.comparingInt(InteractionIntent::priorityBand).reversed()
						.thenComparing(Comparator.comparingDouble(InteractionIntent::power).reversed()))
				.toList();
		// Reached when every participant is the primary itself (the filter compares by reference),
		// e.g. a one-intent cluster that still reports an interaction.
		if (others.isEmpty()) {
			return InteractionResult.passThrough();
		}

		// Only the top-ranked rival is contested directly; the remaining participants matter only
		// to thresholds (projectile pressure, PvP check) and to the multi-clash branch.
		InteractionIntent strongestOther = others.getFirst();
		// Direction points from the primary toward the rival. When their focus points coincide
		// (squared length at most 1e-6) it falls back to the primary's own heading, and if that is
		// also zero length, to +Z, so normalize never runs on a zero vector.
		Vec3 sceneDirection = strongestOther.focusPoint().subtract(primary.focusPoint());
		if (sceneDirection.lengthSqr() <= 1.0E-6) {
			sceneDirection = primary.direction();
		}
		sceneDirection = sceneDirection.lengthSqr() > 1.0E-6 ? sceneDirection.normalize() : new Vec3(0.0, 0.0, 1.0);
		// Origin is the midpoint of the two focus points; e.g. (0,64,0) and (4,64,2) give
		// (2,64,1).
		Vec3 sceneOrigin = primary.focusPoint().add(strongestOther.focusPoint()).scale(0.5D);

		// Computed once from the whole cluster and this pair, then shared by every resolver below,
		// so a change here shifts all tie and partial bands together.
		Thresholds thresholds = computeThresholds(cluster, primary, strongestOther);

		// Affinity cases run first, so an elemental match such as fire against water pre-empts
		// authored presets and shape-based intercepts for the same pair.
		InteractionResult affinity = resolveAffinityCases(primary, strongestOther, attackerProfile, sceneOrigin,
				sceneDirection, cluster.fallbackInferenceUsed(), thresholds);
		if (affinity != null) {
			return affinity;
		}

		// Authored cases come before the generic intercepts because they cover overlapping pairs
		// (slash vs projectile, beam vs projectile, absorb field) with preset tuning; a null here
		// hands the pair to the generic versions.
		InteractionResult authored = resolveAuthoredSorceryCases(primary, strongestOther, attackerProfile, sceneOrigin,
				sceneDirection, cluster.fallbackInferenceUsed(), pairRule, thresholds);
		if (authored != null) {
			return authored;
		}

		InteractionResult intercept = resolveInterceptCases(primary, strongestOther, attackerProfile, sceneOrigin,
				sceneDirection, cluster.fallbackInferenceUsed(), pairRule, thresholds);
		if (intercept != null) {
			return intercept;
		}

		// Multi-clash is tried only after every pair-specific resolver declines, so a cluster of
		// three whose primary and top rival are a beam and a projectile is still settled as a
		// beam-projectile pair.
		if (cluster.size() >= 3) {
			InteractionResult multiClash = resolveMultiClash(cluster, attackerProfile, sceneOrigin, sceneDirection,
					thresholds);
			if (multiClash != null) {
				return multiClash;
			}
		}

		// Last resort; it never returns null, so resolve always yields a result once a rival
		// exists.
		return resolvePairwise(primary, strongestOther, attackerProfile, sceneOrigin, sceneDirection,
				cluster.fallbackInferenceUsed(), pairRule, thresholds);
	}

	/**
	 * Shape rules checked in order: an absorbing field, beam against beam, beam against
	 * projectile, projectile against projectile, a projectile against something able to cut it,
	 * then any remaining field. Returns null only when none of the first five match and neither
	 * side is field-like.
	 */
	private static InteractionResult resolveInterceptCases(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			StylePairReactionMatrix.Rule pairRule, Thresholds thresholds) {
		// Either side may be the absorbing field; when both qualify the primary is treated as the
		// field.
		if ((primary.isFieldLike() && primary.verbs().contains(InteractionVerb.ABSORB))
				|| (other.isFieldLike() && other.verbs().contains(InteractionVerb.ABSORB))) {
			InteractionIntent absorbField = primary.isFieldLike() && primary.verbs().contains(InteractionVerb.ABSORB)
					? primary
					: other;
			InteractionIntent intruder = absorbField == primary ? other : primary;
			// Worked example: a field with integrity 1.0, guard 0.4, power 0.5 resists 1.2 + 0.2 +
			// 0.1 = 1.5; a beam intruder with shear 1.0 and power 1.0 pushes 1.0 + 0.55 + 0.2 =
			// 1.75. normalizedDelta gives 0.25 / 1.75 ≈ 0.14, under the PvP partial band, so the
			// field absorbs rather than breaks.
			float fieldResistance = absorbField.integrity() * 1.20F + absorbField.guardPressure() * 0.50F
					+ absorbField.power() * 0.20F;
			float intrusionForce = intruder.shearPower() + intruder.power() * 0.55F
					+ (intruder.isBeamLike() ? 0.20F : 0.0F);
			float delta = normalizedDelta(intrusionForce, fieldResistance);
			// The signed delta is used, so only an intruder that beats the field by more than the
			// partial band and can shear, fly as a beam or fly as a projectile breaks it; any
			// weaker or blunt intruder is absorbed.
			if (delta > thresholds.partial()
					&& (intruder.verbs().contains(InteractionVerb.STRUCTURE_SHEAR) || intruder.isBeamLike()
							|| intruder.isProjectileLike())) {
				return result(InteractionResultType.SHEAR_SCENE, "FIELD_ABSORB_BREAK", 5, 2, fallbackInferenceUsed,
						ReactionOutcome.deflect(attackerProfile),
						new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.15D,
								5.2D, 2));
			}
			// Beam and projectile intruders report FIELD_ABSORB, everything else
			// FIELD_GUARD_ABSORB, with the same deflect outcome and pin-impact scene.
			return result(InteractionResultType.DEFLECT_REDIRECT, intruder.isBeamLike() || intruder.isProjectileLike()
					? "FIELD_ABSORB" : "FIELD_GUARD_ABSORB",
					4, 2, fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.PIN_IMPACT, sceneOrigin, sceneDirection, 1.00D, 3.2D,
							1));
		}
		if (primary.isBeamLike() && other.isBeamLike()) {
			// Strength is power plus shear on both sides with no pair-rule bias, and the bands
			// below use the absolute delta, so the cancel, redirect and shear outcomes are the
			// same whichever beam is primary.
			float delta = normalizedDelta(primary.power() + primary.shearPower(),
					other.power() + other.shearPower());
			// Near-equal beams first get a chance to ricochet; if that declines they cancel into a
			// sliding clash.
			if (Math.abs(delta) <= thresholds.neutral()) {
				InteractionResult ricochet = tryResolveRicochet(primary, other, attackerProfile, sceneOrigin,
						sceneDirection, fallbackInferenceUsed, pairRule, "beam_beam");
				if (ricochet != null) {
					return ricochet;
				}
				return result(InteractionResultType.MUTUAL_SLIDE, "BEAM_CANCEL", 5, 2, fallbackInferenceUsed,
						ReactionOutcome.systemClash(attackerProfile),
						new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.25D,
								6.6D, 2));
			}
			if (Math.abs(delta) <= thresholds.partial()) {
				return result(InteractionResultType.DEFLECT_REDIRECT, "BEAM_REDIRECT", 4, 2, fallbackInferenceUsed,
						ReactionOutcome.deflect(attackerProfile),
						new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.20D,
								5.4D, 2));
			}
			return result(InteractionResultType.SHEAR_SCENE, "BEAM_SHEAR", 6, 2, fallbackInferenceUsed,
					ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.45D,
							8.4D, 3));
		}
		if ((primary.isBeamLike() && other.isProjectileLike())
				|| (other.isBeamLike() && primary.isProjectileLike())) {
			InteractionIntent beam = primary.isBeamLike() ? primary : other;
			InteractionIntent projectile = primary.isProjectileLike() ? primary : other;
			// Beam strength is scaled by its redirectability, so a beam with redirectability 0.5
			// needs twice the raw power plus shear to match the same projectile.
			float delta = normalizedDelta(
					(beam.power() + beam.shearPower()) * beam.redirectability(),
					projectile.integrity() + projectile.power());
			if (Math.abs(delta) <= thresholds.neutral()) {
				InteractionResult ricochet = tryResolveRicochet(primary, other, attackerProfile, sceneOrigin,
						sceneDirection, fallbackInferenceUsed, pairRule, "beam_projectile");
				if (ricochet != null) {
					return ricochet;
				}
				return result(InteractionResultType.MUTUAL_SLIDE, "BEAM_PROJECTILE_CANCEL", 4, 2, fallbackInferenceUsed,
						ReactionOutcome.systemClash(attackerProfile),
						new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.00D,
								4.8D, 2));
			}
			// A projectile that cannot be redirected skips this band and is sheared even when the
			// gap is only partial.
			if (Math.abs(delta) <= thresholds.partial() && projectile.supportsRedirect()) {
				return result(InteractionResultType.DEFLECT_REDIRECT, "BEAM_PROJECTILE_REDIRECT", 4, 2,
						fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
						new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.00D,
								5.0D, 2));
			}
			return result(InteractionResultType.SHEAR_SCENE, "BEAM_PROJECTILE_SHEAR", 5, 2, fallbackInferenceUsed,
					ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.20D,
							7.0D, 2));
		}
		if (primary.isProjectileLike() && other.isProjectileLike()) {
			// Weight is power plus integrity on each side; e.g. 1.0 + 0.6 against 0.8 + 0.5 gives
			// (1.6 − 1.3) / 1.6 ≈ 0.19, outside a 0.10 neutral band but inside a 0.24 partial
			// band, so PROJECTILE_REDIRECT.
			float delta = normalizedDelta(primary.power() + primary.integrity(),
					other.power() + other.integrity());
			if (Math.abs(delta) <= thresholds.neutral()) {
				InteractionResult ricochet = tryResolveRicochet(primary, other, attackerProfile, sceneOrigin,
						sceneDirection, fallbackInferenceUsed, pairRule, "projectile_projectile");
				if (ricochet != null) {
					return ricochet;
				}
				// A near-tie that does not ricochet shatters both, reported as PROJECTILE_CUT with
				// a system clash rather than a deflect.
				return result(InteractionResultType.PROJECTILE_CUT, "PROJECTILE_SHATTER", 4, 2, fallbackInferenceUsed,
						ReactionOutcome.systemClash(attackerProfile),
						new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 0.90D,
								4.0D, 2));
			}
			// Past the neutral band a gap wider than partial splits and anything narrower
			// redirects; supportsRedirect is not consulted here, unlike the beam and cutter
			// branches.
			return result(Math.abs(delta) > thresholds.partial()
					? InteractionResultType.PROJECTILE_SPLIT
					: InteractionResultType.DEFLECT_REDIRECT,
					Math.abs(delta) > thresholds.partial() ? "PROJECTILE_SPLIT" : "PROJECTILE_REDIRECT", 4, 2,
					fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 0.90D,
							4.4D, 2));
		}
		// Earlier branches already took beam and projectile partners, so the cutter here is
		// neither; it qualifies through a CUT verb or biased shear over 0.75.
		if ((primary.isProjectileLike() && canCutProjectile(other, pairRule))
				|| (other.isProjectileLike() && canCutProjectile(primary, pairRule))) {
			InteractionIntent projectile = primary.isProjectileLike() ? primary : other;
			InteractionIntent cutter = primary.isProjectileLike() ? other : primary;
			// Only the projectile's integrity resists here; its power does not count.
			float delta = normalizedDelta(
					cutter.shearPower() + cutter.power() * pairRule.shearBias(),
					projectile.integrity());
			// Deflection needs both a near-tie and a redirectable projectile. Every other gap,
			// whichever side is ahead, ends in a cut, upgraded to a split only when the cutter can
			// split and leads by more than the partial band.
			if (Math.abs(delta) <= thresholds.neutral() && projectile.supportsRedirect()) {
				return result(InteractionResultType.DEFLECT_REDIRECT, "PROJECTILE_DEFLECT", 4, 2, fallbackInferenceUsed,
						ReactionOutcome.deflect(attackerProfile),
						new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 0.95D,
								4.2D, 2));
			}
			return result(cutter.canSplit() && delta > thresholds.partial()
					? InteractionResultType.PROJECTILE_SPLIT
					: InteractionResultType.PROJECTILE_CUT,
					cutter.canSplit() && delta > thresholds.partial() ? "PROJECTILE_SPLIT" : "PROJECTILE_CUT", 4, 2,
					fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.00D, 4.6D,
							3));
		}
		// The only null exit of this method, leaving the pair to the multi-clash and pairwise
		// resolvers.
		if (!primary.isFieldLike() && !other.isFieldLike()) {
			return null;
		}
		InteractionIntent field = primary.isFieldLike() ? primary : other;
		InteractionIntent intruder = primary.isFieldLike() ? other : primary;
		// The intruder's guard pressure is scaled by the pair rule's guard bias whether or not the
		// intruder is the primary, and the field's integrity alone resists.
		float delta = normalizedDelta(
				intruder.shearPower() + intruder.guardPressure() * pairRule.guardPressureBias(),
				field.integrity());
		// An intruder that outscores the field by more than the partial band severs it; any
		// smaller or negative gap is intercepted as a system clash.
		if (delta > thresholds.partial()) {
			return result(InteractionResultType.SHEAR_SCENE, "FIELD_SEVER", 5, 2, fallbackInferenceUsed,
					ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.20D,
							5.8D, 2));
		}
		return result(InteractionResultType.DEFLECT_REDIRECT, "FIELD_INTERCEPT", 4, 2, fallbackInferenceUsed,
				ReactionOutcome.systemClash(attackerProfile),
				new InteractionSceneSpec(InteractionSceneType.PIN_IMPACT, sceneOrigin, sceneDirection, 1.00D, 3.6D,
						1));
	}

	/**
	 * Affinity sets come from normalized attack IDs, so two intents with the same ID share
	 * affinities. Cases run magnetic, then burn-through, then steam, and the first non-null wins,
	 * so a fire attack facing a target that is both burnable and water-aligned is tried as
	 * burn-through before steam.
	 */
	private static InteractionResult resolveAffinityCases(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			Thresholds thresholds) {
		EnumSet<AttackAffinity> primaryAffinities = CombatAffinityEngine
				.resolveAffinities(InteractionIntentClassifiers.normalizedAttackId(primary));
		EnumSet<AttackAffinity> otherAffinities = CombatAffinityEngine
				.resolveAffinities(InteractionIntentClassifiers.normalizedAttackId(other));

		InteractionResult magnetic = resolveMagneticCounterCase(primary, other, primaryAffinities, otherAffinities,
				attackerProfile, sceneOrigin, sceneDirection, fallbackInferenceUsed, thresholds);
		if (magnetic != null) {
			return magnetic;
		}

		InteractionResult burnThrough = resolveBurnThroughCase(primary, other, primaryAffinities, otherAffinities,
				attackerProfile, sceneOrigin, sceneDirection, fallbackInferenceUsed, thresholds);
		if (burnThrough != null) {
			return burnThrough;
		}

		return resolveSteamDampenCase(primary, other, primaryAffinities, otherAffinities, attackerProfile, sceneOrigin,
				sceneDirection, fallbackInferenceUsed, thresholds);
	}

	/**
	 * Applies only when exactly one side is magnetic and the other is conductive or flies as a
	 * projectile or beam. Returns null when the magnetic side loses by more than the partial band,
	 * letting later resolvers handle the pair.
	 */
	private static InteractionResult resolveMagneticCounterCase(InteractionIntent primary, InteractionIntent other,
			EnumSet<AttackAffinity> primaryAffinities, EnumSet<AttackAffinity> otherAffinities,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			Thresholds thresholds) {
		boolean primaryMagnetic = primaryAffinities.contains(AttackAffinity.MAGNETIC);
		boolean otherMagnetic = otherAffinities.contains(AttackAffinity.MAGNETIC);
		// Equal flags cover both neither magnetic and both magnetic, so two magnets never interact
		// through this case.
		if (primaryMagnetic == otherMagnetic) {
			return null;
		}

		InteractionIntent magnetic = primaryMagnetic ? primary : other;
		InteractionIntent conductive = primaryMagnetic ? other : primary;
		EnumSet<AttackAffinity> conductiveAffinities = primaryMagnetic ? otherAffinities : primaryAffinities;
		if (!CombatAffinityEngine.isConductive(conductiveAffinities) && !conductive.isProjectileLike()
				&& !conductive.isBeamLike()) {
			return null;
		}

		// Worked example: magnet power 1.0, redirectability 0.5, guard 0.2, not a field gives 1.0
		// + 0.45 + 0.09 = 1.54; a conductive projectile with power 1.0 and integrity 0.6 gives 1.0
		// + 0.33 + 0.18 = 1.51. The delta 0.03 / 1.54 ≈ 0.02 is inside any neutral band, so the
		// result is a spark lock.
		float controlPower = magnetic.power() + magnetic.redirectability() * 0.90F + magnetic.guardPressure() * 0.45F
				+ (magnetic.isFieldLike() ? 0.18F : 0.0F);
		float conductivePressure = conductive.power() + conductive.integrity() * 0.55F
				+ (CombatAffinityEngine.isConductive(conductiveAffinities) ? 0.18F : 0.0F);
		float delta = normalizedDelta(controlPower, conductivePressure);
		// Signed check: only a magnet losing by more than partial bails out. A magnet losing by a
		// gap between neutral and partial still redirects below, as does one winning by any margin
		// past neutral.
		if (delta < -thresholds.partial()) {
			return null;
		}

		if (Math.abs(delta) <= thresholds.neutral()) {
			return result(InteractionResultType.MUTUAL_SLIDE, "AFFINITY_MAGNETIC_SPARK_LOCK", 5, 2, fallbackInferenceUsed,
					ReactionOutcome.systemClash(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.12D,
							5.0D, 2));
		}

		// A field-like conductive target is bent along a wider three-segment shear plane; any
		// other target is redirected through a two-segment clash fan.
		return result(InteractionResultType.DEFLECT_REDIRECT,
				conductive.isFieldLike() ? "AFFINITY_MAGNETIC_FIELD_BEND" : "AFFINITY_MAGNETIC_REDIRECT", 5, 2,
				fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(conductive.isFieldLike() ? InteractionSceneType.SHEAR_PLANE
						: InteractionSceneType.CLASH_FAN,
						sceneOrigin, sceneDirection, conductive.isFieldLike() ? 1.20D : 1.08D,
						conductive.isFieldLike() ? 5.8D : 5.3D, conductive.isFieldLike() ? 3 : 2));
	}

	private static InteractionResult resolveBurnThroughCase(InteractionIntent primary, InteractionIntent other,
			EnumSet<AttackAffinity> primaryAffinities, EnumSet<AttackAffinity> otherAffinities,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			Thresholds thresholds) {
		boolean primaryFire = primaryAffinities.contains(AttackAffinity.FIRE);
		boolean otherFire = otherAffinities.contains(AttackAffinity.FIRE);
		boolean primaryBurnable = isBurnableBiomass(primary, primaryAffinities);
		boolean otherBurnable = isBurnableBiomass(other, otherAffinities);
		// Needs fire on one side and burnable biomass (wood, infection or a matching ID token) on
		// the other.
		if (!((primaryFire && otherBurnable) || (otherFire && primaryBurnable))) {
			return null;
		}

		InteractionIntent fire = primaryFire ? primary : other;
		InteractionIntent burnable = primaryFire ? other : primary;
		// Fire gets a flat 0.18 head start, while resistance counts the target's integrity in full
		// plus part of its guard and power.
		float burnForce = fire.power() + fire.shearPower() * 0.85F + fire.sceneBias() * 0.25F + 0.18F;
		float biomassResistance = burnable.integrity() + burnable.guardPressure() * 0.55F + burnable.power() * 0.30F;
		float delta = normalizedDelta(burnForce, biomassResistance);
		// Burn-through happens on any win and on losses within the neutral band; only a fire side
		// losing by more than neutral returns null. E.g. burnForce 1.0 against resistance 1.1
		// gives about −0.09, which still burns with a 0.10 neutral band.
		if (delta < -thresholds.neutral()) {
			return null;
		}

		// Field-like targets get FIELD_BREAK, 6 ticks and a three-segment shear plane; others get
		// a two-segment breach lane of 5 ticks.
		return result(InteractionResultType.SHEAR_SCENE,
				burnable.isFieldLike() ? "AFFINITY_BURN_FIELD_BREAK" : "AFFINITY_BURN_THROUGH",
				burnable.isFieldLike() ? 6 : 5, 2, fallbackInferenceUsed,
				ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(
						burnable.isFieldLike() ? InteractionSceneType.SHEAR_PLANE : InteractionSceneType.BREACH_LANE,
						sceneOrigin, sceneDirection, burnable.isFieldLike() ? 1.22D : 1.15D,
						burnable.isFieldLike() ? 5.9D : 6.2D, burnable.isFieldLike() ? 3 : 2));
	}

	/**
	 * Handles fire against water or ice. It returns a result only when the two pressures are
	 * fairly close; a lopsided matchup returns null and moves on to the authored and shape
	 * resolvers.
	 */
	private static InteractionResult resolveSteamDampenCase(InteractionIntent primary, InteractionIntent other,
			EnumSet<AttackAffinity> primaryAffinities, EnumSet<AttackAffinity> otherAffinities,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			Thresholds thresholds) {
		boolean primaryFire = primaryAffinities.contains(AttackAffinity.FIRE);
		boolean otherFire = otherAffinities.contains(AttackAffinity.FIRE);
		boolean primaryWaterLike = primaryAffinities.contains(AttackAffinity.WATER) || primaryAffinities.contains(AttackAffinity.ICE);
		boolean otherWaterLike = otherAffinities.contains(AttackAffinity.WATER) || otherAffinities.contains(AttackAffinity.ICE);
		if (!((primaryFire && otherWaterLike) || (otherFire && primaryWaterLike))) {
			return null;
		}

		InteractionIntent fire = primaryFire ? primary : other;
		InteractionIntent waterLike = primaryFire ? other : primary;
		float firePressure = fire.power() + fire.shearPower() * 0.55F + 0.08F;
		float dampeningPressure = waterLike.power() + waterLike.integrity() * 0.60F + waterLike.guardPressure() * 0.25F + 0.10F;
		float delta = normalizedDelta(firePressure, dampeningPressure);
		// The accepted window is the partial band plus 0.08: with a PvP partial of 0.24, gaps up
		// to 0.24 burst into steam, gaps in (0.24, 0.32] bend, and anything wider returns null.
		if (Math.abs(delta) > thresholds.partial() + 0.08F) {
			return null;
		}

		if (Math.abs(delta) <= thresholds.partial()) {
			return result(InteractionResultType.MUTUAL_SLIDE, "AFFINITY_STEAM_BURST", 5, 2, fallbackInferenceUsed,
					ReactionOutcome.systemClash(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.18D,
							5.4D, 3));
		}

		return result(InteractionResultType.DEFLECT_REDIRECT, "AFFINITY_STEAM_BEND", 4, 2, fallbackInferenceUsed,
				ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.14D, 5.6D,
						2));
	}

	/**
	 * Each authored case is gated by a classifier on the pair and may still return null (wrong
	 * shapes, or no preset and nothing live), in which case the next gate is tried; a null from
	 * all three defers to the generic intercepts.
	 */
	private static InteractionResult resolveAuthoredSorceryCases(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			StylePairReactionMatrix.Rule pairRule, Thresholds thresholds) {
		if (InteractionIntentClassifiers.isSlashProjectilePair(primary, other)) {
			InteractionResult slashProjectile = resolveSlashProjectileCase(primary, other, attackerProfile, sceneOrigin,
					sceneDirection, fallbackInferenceUsed, pairRule, thresholds);
			if (slashProjectile != null) {
				return slashProjectile;
			}
		}
		if (InteractionIntentClassifiers.isBeamProjectilePair(primary, other)) {
			InteractionResult beamProjectile = resolveBeamProjectileCase(primary, other, attackerProfile, sceneOrigin,
					sceneDirection, fallbackInferenceUsed, thresholds);
			if (beamProjectile != null) {
				return beamProjectile;
			}
		}
		if (InteractionIntentClassifiers.isAbsorbFieldPair(primary, other)) {
			InteractionResult fieldAbsorb = resolveAuthoredFieldAbsorbCase(primary, other, attackerProfile, sceneOrigin,
					sceneDirection, fallbackInferenceUsed, thresholds);
			if (fieldAbsorb != null) {
				return fieldAbsorb;
			}
		}
		return null;
	}

	/**
	 * The slash is the primary if it is slash-like, else the other intent; the opposite side must
	 * be projectile-like or the case declines.
	 */
	private static InteractionResult resolveSlashProjectileCase(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			StylePairReactionMatrix.Rule pairRule,
			Thresholds thresholds) {
		InteractionIntent slash = InteractionIntentClassifiers.isSlashLike(primary) ? primary : other;
		InteractionIntent projectile = slash == primary ? other : primary;
		if (!projectile.isProjectileLike()) {
			return null;
		}
		AuthoredPreset preset = resolvePreset(slash, projectile);
		// Without an authored preset only live sorcery projectiles are handled here; others fall
		// through to the generic intercept branches.
		if (preset == AuthoredPreset.DEFAULT && !InteractionIntentClassifiers.isLiveSorceryProjectile(projectile)) {
			return null;
		}

		// Per-preset tuning tables: a shear bonus for the slash, a resistance bonus for the
		// projectile (negative for COIN, so coin projectiles are easier to beat), and base scene
		// radius and length that later branches widen.
		float presetShearBonus = switch (preset) {
			case CLOUD_GOUGER -> 0.08F;
			case COIN -> 0.02F;
			case MAGATSUMI -> 0.18F;
			case GANSUI -> 0.11F;
			case ENTEN -> 0.14F;
			case PINE_TREE -> 0.09F;
			case LIGHTNING_MENACE -> 0.13F;
			default -> 0.0F;
		};
		float presetResistanceBonus = switch (preset) {
			case CLOUD_GOUGER -> 0.04F;
			case COIN -> -0.03F;
			case MAGATSUMI -> 0.12F;
			case GANSUI -> 0.06F;
			case ENTEN -> 0.02F;
			case PINE_TREE -> 0.10F;
			case LIGHTNING_MENACE -> 0.03F;
			default -> 0.0F;
		};
		double clashRadius = switch (preset) {
			case CLOUD_GOUGER -> 1.24D;
			case COIN -> 1.35D;
			case MAGATSUMI -> 1.38D;
			case GANSUI -> 1.30D;
			case ENTEN -> 1.32D;
			case PINE_TREE -> 1.34D;
			case LIGHTNING_MENACE -> 1.28D;
			default -> 1.18D;
		};
		double clashLength = switch (preset) {
			case CLOUD_GOUGER -> 6.2D;
			case COIN -> 6.6D;
			case MAGATSUMI -> 7.3D;
			case GANSUI -> 6.9D;
			case ENTEN -> 7.0D;
			case PINE_TREE -> 7.1D;
			case LIGHTNING_MENACE -> 6.8D;
			default -> 5.4D;
		};

		// Worked example with preset COIN: slash shear 0.8 at shear bias 1.0 and power 0.6 gives
		// 0.8 + 0.39 + 0.02 = 1.21; a projectile with integrity 0.7 and power 0.8 resists 0.7 +
		// 0.44 − 0.03 = 1.11. The delta 0.10 / 1.21 ≈ 0.083 is inside even the base PvP neutral
		// band, so unless a partial clash is forced the result is SLASH_PROJECTILE_CLASH_COIN with
		// 5 ticks and 4 segments.
		float slashForce = slash.shearPower() * pairRule.shearBias() + slash.power() * 0.65F + presetShearBonus
				+ (slash.verbs().contains(InteractionVerb.STRUCTURE_SHEAR) ? 0.22F : 0.0F);
		float projectileResistance = projectile.integrity() + projectile.power() * 0.55F + presetResistanceBonus;
		float delta = normalizedDelta(slashForce, projectileResistance);
		// Flagged projectiles are checked before the ordinary neutral band, so for them the whole
		// partial band, ties included, becomes a PARTIAL_CLASH whose damage scale also comes from
		// the affinity engine.
		if (CombatAffinityEngine.shouldForcePartialClash(projectile.attackId())
				&& Math.abs(delta) <= thresholds.partial()) {
			InteractionSceneType partialScene = switch (preset) {
				case MAGATSUMI, PINE_TREE -> InteractionSceneType.SHEAR_PLANE;
				case CLOUD_GOUGER, GANSUI, LIGHTNING_MENACE -> InteractionSceneType.BREACH_LANE;
				default -> InteractionSceneType.CLASH_FAN;
			};
			return result(InteractionResultType.PARTIAL_CLASH, switch (preset) {
				case CLOUD_GOUGER -> "SLASH_PROJECTILE_PARTIAL_CLOUD";
				case COIN -> "SLASH_PROJECTILE_PARTIAL_COIN";
				case MAGATSUMI -> "SLASH_PROJECTILE_PARTIAL_MAGATSUMI";
				case GANSUI -> "SLASH_PROJECTILE_PARTIAL_GANSUI";
				case ENTEN -> "SLASH_PROJECTILE_PARTIAL_ENTEN";
				case PINE_TREE -> "SLASH_PROJECTILE_PARTIAL_PINE";
				case LIGHTNING_MENACE -> "SLASH_PROJECTILE_PARTIAL_LIGHTNING";
				default -> "SLASH_PROJECTILE_PARTIAL";
			}, preset == AuthoredPreset.MAGATSUMI || preset == AuthoredPreset.LIGHTNING_MENACE ? 7 : 6, 2, fallbackInferenceUsed,
					ReactionOutcome.partialClash(attackerProfile,
							CombatAffinityEngine.resolvePartialClashDamageScale(projectile.attackId())),
					new InteractionSceneSpec(partialScene, sceneOrigin, sceneDirection, clashRadius + 0.10D,
							clashLength + 0.70D, preset == AuthoredPreset.COIN ? 4 : 3));
		}
		// The remaining bands run: neutral tie, then a deflect inside partial when the projectile
		// allows redirect, then a finishing cut or split.
		if (Math.abs(delta) <= thresholds.neutral()) {
			return result(InteractionResultType.MUTUAL_SLIDE, switch (preset) {
				case CLOUD_GOUGER -> "SLASH_PROJECTILE_CLASH_CLOUD";
				case COIN -> "SLASH_PROJECTILE_CLASH_COIN";
				case MAGATSUMI -> "SLASH_PROJECTILE_CLASH_MAGATSUMI";
				case GANSUI -> "SLASH_PROJECTILE_CLASH_GANSUI";
				case ENTEN -> "SLASH_PROJECTILE_CLASH_ENTEN";
				case PINE_TREE -> "SLASH_PROJECTILE_CLASH_PINE";
				case LIGHTNING_MENACE -> "SLASH_PROJECTILE_CLASH_LIGHTNING";
				default -> "SLASH_PROJECTILE_CLASH";
			}, preset == AuthoredPreset.MAGATSUMI || preset == AuthoredPreset.PINE_TREE ? 6 : 5, 2, fallbackInferenceUsed,
					ReactionOutcome.systemClash(attackerProfile),
					new InteractionSceneSpec(preset == AuthoredPreset.PINE_TREE ? InteractionSceneType.SHEAR_PLANE
							: InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection,
							clashRadius, clashLength, preset == AuthoredPreset.COIN ? 4 : 3));
		}
		if (Math.abs(delta) <= thresholds.partial() && projectile.supportsRedirect()) {
			return result(InteractionResultType.DEFLECT_REDIRECT, switch (preset) {
				case CLOUD_GOUGER -> "SLASH_PROJECTILE_DEFLECT_CLOUD";
				case COIN -> "SLASH_PROJECTILE_DEFLECT_COIN";
				case MAGATSUMI -> "SLASH_PROJECTILE_DEFLECT_MAGATSUMI";
				case GANSUI -> "SLASH_PROJECTILE_DEFLECT_GANSUI";
				case ENTEN -> "SLASH_PROJECTILE_DEFLECT_ENTEN";
				case PINE_TREE -> "SLASH_PROJECTILE_DEFLECT_PINE";
				case LIGHTNING_MENACE -> "SLASH_PROJECTILE_DEFLECT_LIGHTNING";
				default -> "SLASH_PROJECTILE_DEFLECT";
			}, 4, 2, fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(
							preset == AuthoredPreset.MAGATSUMI || preset == AuthoredPreset.PINE_TREE ? InteractionSceneType.SHEAR_PLANE
									: InteractionSceneType.CLASH_FAN,
							sceneOrigin, sceneDirection, clashRadius + 0.06D, clashLength + 0.35D,
							preset == AuthoredPreset.COIN ? 4 : 3));
		}
		// The finishing result covers every remaining delta, including a slash that loses by more
		// than partial. It splits for the COIN preset, slashes that can split, or dual-katana
		// style.
		boolean split = preset == AuthoredPreset.COIN || slash.canSplit()
				|| slash.style() == CombatStyleDetector.CombatStyle.DUAL_KATANA;
		InteractionSceneType finishScene = switch (preset) {
			case MAGATSUMI -> InteractionSceneType.SHEAR_PLANE;
			case PINE_TREE -> InteractionSceneType.SHEAR_PLANE;
			case CLOUD_GOUGER, GANSUI, LIGHTNING_MENACE -> InteractionSceneType.BREACH_LANE;
			default -> InteractionSceneType.CLASH_FAN;
		};
		// Split finishes get a wider, longer scene with 4 segments; cuts widen less and use 3.
		return result(split ? InteractionResultType.PROJECTILE_SPLIT : InteractionResultType.PROJECTILE_CUT,
				split ? switch (preset) {
					case CLOUD_GOUGER -> "SLASH_PROJECTILE_SPLIT_CLOUD";
					case COIN -> "SLASH_PROJECTILE_SPLIT_COIN";
					case MAGATSUMI -> "SLASH_PROJECTILE_SPLIT_MAGATSUMI";
					case GANSUI -> "SLASH_PROJECTILE_SPLIT_GANSUI";
					case ENTEN -> "SLASH_PROJECTILE_SPLIT_ENTEN";
					case PINE_TREE -> "SLASH_PROJECTILE_SPLIT_PINE";
					case LIGHTNING_MENACE -> "SLASH_PROJECTILE_SPLIT_LIGHTNING";
					default -> "SLASH_PROJECTILE_SPLIT";
				}
						: switch (preset) {
							case CLOUD_GOUGER -> "SLASH_PROJECTILE_CUT_CLOUD";
							case COIN -> "SLASH_PROJECTILE_CUT_COIN";
							case MAGATSUMI -> "SLASH_PROJECTILE_CUT_MAGATSUMI";
							case GANSUI -> "SLASH_PROJECTILE_CUT_GANSUI";
							case ENTEN -> "SLASH_PROJECTILE_CUT_ENTEN";
							case PINE_TREE -> "SLASH_PROJECTILE_CUT_PINE";
							case LIGHTNING_MENACE -> "SLASH_PROJECTILE_CUT_LIGHTNING";
							default -> "SLASH_PROJECTILE_CUT";
						},
				preset == AuthoredPreset.MAGATSUMI ? 5 : 4, 2, fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(finishScene, sceneOrigin, sceneDirection,
						split ? clashRadius + 0.15D : clashRadius + 0.08D,
						split ? clashLength + 0.80D : clashLength + 0.40D, split ? 4 : 3));
	}

	/**
	 * The beam is the primary when it is beam-like, else the other intent. With no authored preset
	 * the case still applies if either the beam or the projectile is live sorcery.
	 */
	private static InteractionResult resolveBeamProjectileCase(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			Thresholds thresholds) {
		InteractionIntent beam = primary.isBeamLike() ? primary : other;
		InteractionIntent projectile = beam == primary ? other : primary;
		if (!projectile.isProjectileLike()) {
			return null;
		}
		AuthoredPreset preset = resolvePreset(beam, projectile);
		if (preset == AuthoredPreset.DEFAULT && !InteractionIntentClassifiers.isLiveSorceryBeam(beam)
				&& !InteractionIntentClassifiers.isLiveSorceryProjectile(projectile)) {
			return null;
		}

		float beamBonus = switch (preset) {
			case CLOUD_GOUGER -> 0.16F;
			case COIN -> 0.04F;
			case MAGATSUMI -> 0.20F;
			case GANSUI -> 0.14F;
			case ENTEN -> 0.18F;
			case PINE_TREE -> 0.12F;
			case LIGHTNING_MENACE -> 0.22F;
			default -> 0.0F;
		};
		float projectileResistanceBonus = switch (preset) {
			case CLOUD_GOUGER -> 0.08F;
			case COIN -> -0.05F;
			case MAGATSUMI -> 0.14F;
			case GANSUI -> 0.09F;
			case ENTEN -> 0.03F;
			case PINE_TREE -> 0.11F;
			case LIGHTNING_MENACE -> 0.02F;
			default -> 0.0F;
		};
		double sceneRadius = switch (preset) {
			case CLOUD_GOUGER -> 1.34D;
			case COIN -> 1.20D;
			case MAGATSUMI -> 1.45D;
			case GANSUI -> 1.36D;
			case ENTEN -> 1.38D;
			case PINE_TREE -> 1.40D;
			case LIGHTNING_MENACE -> 1.33D;
			default -> 1.20D;
		};
		double sceneLength = switch (preset) {
			case CLOUD_GOUGER -> 7.4D;
			case COIN -> 6.0D;
			case MAGATSUMI -> 8.7D;
			case GANSUI -> 7.8D;
			case ENTEN -> 8.2D;
			case PINE_TREE -> 8.4D;
			case LIGHTNING_MENACE -> 8.0D;
			default -> 6.2D;
		};
		// Three segments for five presets; COIN, ENTEN and DEFAULT use two, though the bend and
		// cut-through results raise that to at least three.
		int sceneSegments = preset == AuthoredPreset.CLOUD_GOUGER || preset == AuthoredPreset.MAGATSUMI
				|| preset == AuthoredPreset.GANSUI || preset == AuthoredPreset.LIGHTNING_MENACE
				|| preset == AuthoredPreset.PINE_TREE ? 3 : 2;

		// Redirectability is floored at 0.85, so a poorly redirectable beam loses at most 15% of
		// its force. E.g. ENTEN: power 1.0, shear 0.5, redirectability 0.7 gives (1.0 + 0.55 +
		// 0.18) × 0.85 ≈ 1.47; a projectile with integrity 0.8 and power 0.9 resists 0.8 + 0.585 +
		// 0.03 = 1.415, a delta of about 0.04, so a vapor clash.
		float beamForce = (beam.power() + beam.shearPower() * 1.10F + beamBonus)
				* Math.max(0.85F, beam.redirectability());
		float projectileResistance = projectile.integrity() + projectile.power() * 0.65F + projectileResistanceBonus;
		float delta = normalizedDelta(beamForce, projectileResistance);
		if (Math.abs(delta) <= thresholds.neutral()) {
			return result(InteractionResultType.MUTUAL_SLIDE, switch (preset) {
				case CLOUD_GOUGER -> "BEAM_PROJECTILE_VAPOR_CLOUD";
				case COIN -> "BEAM_PROJECTILE_VAPOR_COIN";
				case MAGATSUMI -> "BEAM_PROJECTILE_VAPOR_MAGATSUMI";
				case GANSUI -> "BEAM_PROJECTILE_VAPOR_GANSUI";
				case ENTEN -> "BEAM_PROJECTILE_VAPOR_ENTEN";
				case PINE_TREE -> "BEAM_PROJECTILE_VAPOR_PINE";
				case LIGHTNING_MENACE -> "BEAM_PROJECTILE_VAPOR_LIGHTNING";
				default -> "BEAM_PROJECTILE_VAPOR";
			}, preset == AuthoredPreset.MAGATSUMI || preset == AuthoredPreset.PINE_TREE ? 6 : 5, 2, fallbackInferenceUsed,
					ReactionOutcome.systemClash(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection,
							sceneRadius, sceneLength, sceneSegments));
		}
		if (Math.abs(delta) <= thresholds.partial() && projectile.supportsRedirect()) {
			return result(InteractionResultType.DEFLECT_REDIRECT, switch (preset) {
				case CLOUD_GOUGER -> "BEAM_PROJECTILE_BEND_CLOUD";
				case COIN -> "BEAM_PROJECTILE_BEND_COIN";
				case MAGATSUMI -> "BEAM_PROJECTILE_BEND_MAGATSUMI";
				case GANSUI -> "BEAM_PROJECTILE_BEND_GANSUI";
				case ENTEN -> "BEAM_PROJECTILE_BEND_ENTEN";
				case PINE_TREE -> "BEAM_PROJECTILE_BEND_PINE";
				case LIGHTNING_MENACE -> "BEAM_PROJECTILE_BEND_LIGHTNING";
				default -> "BEAM_PROJECTILE_BEND";
			}, 4, 2, fallbackInferenceUsed, ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(
							preset == AuthoredPreset.CLOUD_GOUGER || preset == AuthoredPreset.GANSUI
									|| preset == AuthoredPreset.PINE_TREE || preset == AuthoredPreset.LIGHTNING_MENACE
									? InteractionSceneType.SHEAR_PLANE : InteractionSceneType.CLASH_FAN,
							sceneOrigin, sceneDirection, sceneRadius + 0.05D, sceneLength + 0.30D,
							Math.max(3, sceneSegments)));
		}
		// Anything outside those bands, including a beam that loses by more than partial or a
		// projectile that cannot be redirected, ends as a cut-through with the largest scene of
		// this case.
		return result(InteractionResultType.SHEAR_SCENE, switch (preset) {
			case CLOUD_GOUGER -> "BEAM_PROJECTILE_CUTTHROUGH_CLOUD";
			case COIN -> "BEAM_PROJECTILE_CUTTHROUGH_COIN";
			case MAGATSUMI -> "BEAM_PROJECTILE_CUTTHROUGH_MAGATSUMI";
			case GANSUI -> "BEAM_PROJECTILE_CUTTHROUGH_GANSUI";
			case ENTEN -> "BEAM_PROJECTILE_CUTTHROUGH_ENTEN";
			case PINE_TREE -> "BEAM_PROJECTILE_CUTTHROUGH_PINE";
			case LIGHTNING_MENACE -> "BEAM_PROJECTILE_CUTTHROUGH_LIGHTNING";
			default -> "BEAM_PROJECTILE_CUTTHROUGH";
		}, preset == AuthoredPreset.MAGATSUMI || preset == AuthoredPreset.PINE_TREE ? 7 : 6, 2, fallbackInferenceUsed,
				ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(
						preset == AuthoredPreset.COIN || preset == AuthoredPreset.ENTEN
								? InteractionSceneType.CLASH_FAN : InteractionSceneType.SHEAR_PLANE,
						sceneOrigin, sceneDirection, sceneRadius + 0.20D, sceneLength + 1.0D,
						Math.max(3, sceneSegments)));
	}

	/**
	 * The field is the primary when isAbsorbField accepts it. Without an authored preset the case
	 * applies only to a live absorb field; past that gate it always returns a result.
	 */
	private static InteractionResult resolveAuthoredFieldAbsorbCase(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			Thresholds thresholds) {
		InteractionIntent absorbField = InteractionIntentClassifiers.isAbsorbField(primary) ? primary : other;
		InteractionIntent intruder = absorbField == primary ? other : primary;
		AuthoredPreset preset = resolvePreset(absorbField, intruder);
		if (preset == AuthoredPreset.DEFAULT && !InteractionIntentClassifiers.isLiveAbsorbField(absorbField)) {
			return null;
		}

		float resistanceBonus = switch (preset) {
			case CLOUD_GOUGER -> 0.08F;
			case COIN -> 0.05F;
			case MAGATSUMI -> 0.22F;
			case GANSUI -> 0.12F;
			case ENTEN -> 0.06F;
			case PINE_TREE -> 0.16F;
			case LIGHTNING_MENACE -> 0.04F;
			default -> 0.0F;
		};
		float sceneRadius = switch (preset) {
			case CLOUD_GOUGER -> 1.12F;
			case COIN -> 1.25F;
			case MAGATSUMI -> 1.18F;
			case GANSUI -> 1.20F;
			case ENTEN -> 1.14F;
			case PINE_TREE -> 1.24F;
			case LIGHTNING_MENACE -> 1.10F;
			default -> 1.05F;
		};
		float sceneLength = switch (preset) {
			case CLOUD_GOUGER -> 4.2F;
			case COIN -> 4.8F;
			case MAGATSUMI -> 4.5F;
			case GANSUI -> 4.9F;
			case ENTEN -> 4.4F;
			case PINE_TREE -> 5.2F;
			case LIGHTNING_MENACE -> 4.3F;
			default -> 3.8F;
		};
		// Compared with the generic absorb branch, the field here resists harder (integrity ×1.35
		// and guard ×0.70 against ×1.20 and ×0.50), while intruders get more from power and beams
		// and a 0.15 bonus for STRUCTURE_SHEAR.
		float fieldResistance = absorbField.integrity() * 1.35F + absorbField.guardPressure() * 0.70F
				+ absorbField.power() * 0.25F + resistanceBonus;
		float intrusionForce = intruder.shearPower() + intruder.power() * 0.65F + (intruder.isBeamLike() ? 0.25F : 0.0F)
				+ (intruder.verbs().contains(InteractionVerb.STRUCTURE_SHEAR) ? 0.15F : 0.0F);
		float delta = normalizedDelta(intrusionForce, fieldResistance);
		if (delta > thresholds.partial()
				&& (intruder.isBeamLike() || intruder.isProjectileLike() || intruder.verbs().contains(InteractionVerb.STRUCTURE_SHEAR))) {
			return result(InteractionResultType.SHEAR_SCENE, "FIELD_ABSORB_RUPTURE", 5, 2, fallbackInferenceUsed,
					ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(preset == AuthoredPreset.COIN || preset == AuthoredPreset.ENTEN
							? InteractionSceneType.CLASH_FAN : InteractionSceneType.SHEAR_PLANE,
							sceneOrigin, sceneDirection, preset == AuthoredPreset.MAGATSUMI || preset == AuthoredPreset.PINE_TREE ? 1.28D : 1.20D,
							preset == AuthoredPreset.MAGATSUMI || preset == AuthoredPreset.PINE_TREE ? 6.3D : 5.8D, 2));
		}
		// The runtime state follows the field's own attack ID; token groups are tested in this
		// order and the first match wins, so an ID carrying both a web and a coin token reports
		// the web snare.
		String absorbState = "FIELD_ABSORB";
		if (InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(absorbField), "spider_web", "magatsumi_spider")) {
			absorbState = "FIELD_ABSORB_WEB_SNARE";
		} else if (InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(absorbField),
				"coin_utility", "coin_recall")) {
			absorbState = "FIELD_ABSORB_COIN_ARC";
		} else if (InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(absorbField),
				"ribs_shield", "bone_shield", "flame_bone")) {
			absorbState = "FIELD_ABSORB_BONE_GUARD";
		} else if (InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(absorbField),
				"cloud_gouger_fog_field")) {
			absorbState = "FIELD_ABSORB_STORM_FOG";
		} else if (InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(absorbField),
				"pine_bastion", "pine_wall")) {
			absorbState = "FIELD_ABSORB_PINE_BASTION";
		}
		// COIN fields render a two-segment clash fan; every other preset pins with one segment,
		// sized from the preset tables.
		return result(InteractionResultType.DEFLECT_REDIRECT, absorbState, 4, 2, fallbackInferenceUsed,
				ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(preset == AuthoredPreset.COIN ? InteractionSceneType.CLASH_FAN
						: InteractionSceneType.PIN_IMPACT, sceneOrigin, sceneDirection, sceneRadius, sceneLength,
						preset == AuthoredPreset.COIN ? 2 : 1));
	}

	/**
	 * Resolves three or more intents as one fan-out clash, but only when the two most powerful are
	 * close; otherwise returns null and the pair resolver settles the primary against its
	 * strongest rival.
	 */
	private static InteractionResult resolveMultiClash(InteractionCluster cluster, ReactionProfile attackerProfile,
			Vec3 sceneOrigin, Vec3 sceneDirection, Thresholds thresholds) {
		List<InteractionIntent> sorted = cluster.participants().stream()
				.sorted(Comparator.comparingDouble(InteractionIntent::power).reversed()).toList();
		// Re-checks the count on the participant list itself, since resolve gated on
		// cluster.size().
		if (sorted.size() < 3) {
			return null;
		}
		// Power alone ranks intents here, unlike resolve's priority-band sort. E.g. powers 1.0 and
		// 0.85 give 0.15, inside the base PvP multi band of 0.16, so the clash proceeds.
		float topDelta = Math.abs(normalizedDelta(sorted.get(0).power(), sorted.get(1).power()));
		if (topDelta > thresholds.multi()) {
			return null;
		}

		boolean pvp = isPvpCluster(cluster);
		AuthoredPreset preset = resolvePreset(cluster);
		boolean hasBeam = cluster.participants().stream().anyMatch(InteractionIntent::isBeamLike);
		boolean hasProjectile = cluster.participants().stream().anyMatch(InteractionIntent::isProjectileLike);
		boolean hasSlash = cluster.participants().stream().anyMatch(InteractionIntentClassifiers::isSlashLike);
		Vec3 fanDirection = computeFanOutDirection(cluster, sceneDirection);
		// Worked example, PvE with four participants including a beam and a projectile: segments =
		// min(6, 2 + 4 + 1 + 1) = 6, and length = 6.40 + 3.80 + 0.90 + 0.55 = 11.65.
		int segments = Math.min(pvp ? 5 : 6, 2 + cluster.size() + (hasBeam ? 1 : 0) + (hasProjectile ? 1 : 0));
		double radius = (pvp ? 1.55D : 2.00D) + cluster.size() * (pvp ? 0.20D : 0.28D) + (hasBeam ? 0.25D : 0.0D)
				+ (hasSlash ? 0.16D : 0.0D);
		double length = (pvp ? 5.20D : 6.40D) + cluster.size() * (pvp ? 0.72D : 0.95D) + (hasBeam ? 0.90D : 0.0D)
				+ (hasProjectile ? 0.55D : 0.0D);
		// Preset bumps add fixed length and radius, and COIN, MAGATSUMI and PINE_TREE add a
		// segment capped at 6, so a PvP cluster can exceed its 5-segment base cap.
		if (preset == AuthoredPreset.CLOUD_GOUGER) {
			length += pvp ? 0.45D : 0.80D;
			radius += 0.08D;
		} else if (preset == AuthoredPreset.COIN) {
			radius += 0.12D;
			segments = Math.min(6, segments + 1);
		} else if (preset == AuthoredPreset.MAGATSUMI) {
			length += pvp ? 0.75D : 1.20D;
			radius += 0.15D;
			segments = Math.min(6, segments + 1);
		} else if (preset == AuthoredPreset.GANSUI) {
			length += pvp ? 0.55D : 0.95D;
			radius += 0.10D;
		} else if (preset == AuthoredPreset.ENTEN) {
			length += pvp ? 0.60D : 1.00D;
			radius += 0.09D;
		} else if (preset == AuthoredPreset.PINE_TREE) {
			length += pvp ? 0.80D : 1.35D;
			radius += 0.14D;
			segments = Math.min(6, segments + 1);
		} else if (preset == AuthoredPreset.LIGHTNING_MENACE) {
			length += pvp ? 0.65D : 1.10D;
			radius += 0.10D;
		}
		// Ticks are 5 plus up to 2 for extra participants plus 1 with a beam, e.g. four intents
		// with a beam give 7, then clamped to 4..18. The cluster size replaces the usual pair size
		// of 2.
		return result(InteractionResultType.MULTI_CLASH, !hasBeam && !hasProjectile ? "MULTI_CLASH" : switch (preset) {
					case CLOUD_GOUGER -> "MULTI_CLASH_FANOUT_CLOUD";
					case COIN -> "MULTI_CLASH_FANOUT_COIN";
					case MAGATSUMI -> "MULTI_CLASH_FANOUT_MAGATSUMI";
					case GANSUI -> "MULTI_CLASH_FANOUT_GANSUI";
					case ENTEN -> "MULTI_CLASH_FANOUT_ENTEN";
					case PINE_TREE -> "MULTI_CLASH_FANOUT_PINE";
					case LIGHTNING_MENACE -> "MULTI_CLASH_FANOUT_LIGHTNING";
					default -> "MULTI_CLASH_FANOUT";
				}, 5 + Math.min(2, cluster.size() - 3) + (hasBeam ? 1 : 0), cluster.size(), cluster.fallbackInferenceUsed(),
				ReactionOutcome.systemClash(attackerProfile),
				new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, fanDirection, radius, length, segments));
	}

	/**
	 * Compares five contests. The pair rule biases only the primary's side of the redirect,
	 * clinch, pin and shear scores, so swapping primary and rival can change the outcome.
	 */
	private static InteractionResult resolvePairwise(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			StylePairReactionMatrix.Rule pairRule, Thresholds thresholds) {
		float redirectPowerPrimary = primary.power() * primary.redirectability() * pairRule.redirectAngleBias();
		float redirectPowerOther = other.power() * other.redirectability();
		float redirectDelta = normalizedDelta(redirectPowerPrimary, redirectPowerOther);

		float clinchPowerPrimary = primary.clinchBias() * pairRule.clinchBias() + primary.guardPressure() * 0.25F;
		float clinchPowerOther = other.clinchBias() + other.guardPressure() * 0.25F;
		float clinchDelta = normalizedDelta(clinchPowerPrimary, clinchPowerOther);

		float carryPowerPrimary = primary.carryStrength() + primary.power() * 0.20F;
		float carryPowerOther = other.carryStrength() + other.power() * 0.20F;
		float carryDelta = normalizedDelta(carryPowerPrimary, carryPowerOther);

		// The rival's guard pressure counts in full for pinning, while the primary's is scaled by
		// the guard bias.
		float pinPowerPrimary = primary.pinBias() * pairRule.pinBias()
				+ primary.guardPressure() * pairRule.guardPressureBias();
		float pinPowerOther = other.pinBias() + other.guardPressure();
		float pinDelta = normalizedDelta(pinPowerPrimary, pinPowerOther);

		float shearPowerPrimary = primary.shearPower() * pairRule.shearBias() + primary.sceneBias() * 0.25F;
		float shearPowerOther = other.shearPower() + other.sceneBias() * 0.25F;
		float shearDelta = normalizedDelta(shearPowerPrimary, shearPowerOther);

		// Clinch needs the focus points within reach and at least one side able to clinch.
		boolean closeCommit = areInClinchRange(primary, other) && (primary.canClinch() || other.canClinch());
		boolean canShear = primary.verbs().contains(InteractionVerb.STRUCTURE_SHEAR)
				|| other.verbs().contains(InteractionVerb.STRUCTURE_SHEAR);

		// Branch order sets precedence: clinch, then pin, carry and shear, each needing the
		// primary to win by more than partial (signed), then redirect. A close clinch therefore
		// pre-empts a winning pin. Clinch biases 0.6 and 0.7 give round(2.6) = 3, so 9 ticks.
		if (closeCommit && Math.abs(clinchDelta) <= thresholds.partial()) {
			return result(InteractionResultType.CLINCH, "CLINCH",
					6 + Math.min(4, Math.round((primary.clinchBias() + other.clinchBias()) * 2.0F)), 2,
					fallbackInferenceUsed, ReactionOutcome.systemClash(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.PIN_IMPACT, sceneOrigin, sceneDirection, 1.10D,
							3.4D, 1));
		}
		// Pin ticks grow with the primary's pin bias: 1.5 gives round(4.5) = 5, so 17; the base 12
		// plus the cap of 6 reaches exactly the clamp limit of 18.
		if (primary.canPin() && pinDelta > thresholds.partial()) {
			return result(InteractionResultType.PIN_OR_DRIVE, "PIN_DRIVE",
					12 + Math.min(6, Math.round(primary.pinBias() * 3.0F)), 2, fallbackInferenceUsed,
					ReactionOutcome.carry(attackerProfile, null),
					new InteractionSceneSpec(InteractionSceneType.PIN_IMPACT, sceneOrigin, sceneDirection, 1.35D,
							4.4D, 1));
		}
		if ((primary.verbs().contains(InteractionVerb.CARRY) || primary.verbs().contains(InteractionVerb.HEAVY_COMMIT))
				&& carryDelta > thresholds.partial()) {
			// Shear on either side turns the carry scene into a two-segment drag corridor;
			// otherwise it is a single-segment breach lane.
			InteractionSceneType sceneType = canShear ? InteractionSceneType.DRAG_CORRIDOR : InteractionSceneType.BREACH_LANE;
			return result(InteractionResultType.CARRY_THROUGH, "CARRY_THROUGH",
					10 + Math.min(4, Math.round(primary.carryStrength() * 2.0F)), 2, fallbackInferenceUsed,
					ReactionOutcome.carry(attackerProfile, null),
					new InteractionSceneSpec(sceneType, sceneOrigin, sceneDirection, 1.35D, 6.6D, canShear ? 2 : 1));
		}
		if (canShear && shearDelta > thresholds.partial()) {
			return result(InteractionResultType.SHEAR_SCENE, "SHEAR_SCENE", 6, 2, fallbackInferenceUsed,
					ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.45D, 8.0D, 3));
		}
		// Near-equal redirect power gets a ricochet chance before settling into a mutual slide,
		// whose tick bonus is the pair rule's redirect angle bias rounded and capped at 2.
		if (Math.abs(redirectDelta) <= thresholds.neutral()) {
			InteractionResult ricochet = tryResolveRicochet(primary, other, attackerProfile, sceneOrigin, sceneDirection,
					fallbackInferenceUsed, pairRule, "pairwise");
			if (ricochet != null) {
				return ricochet;
			}
			return result(InteractionResultType.MUTUAL_SLIDE, "MUTUAL_SLIDE",
					4 + Math.min(2, Math.round(pairRule.redirectAngleBias())), 2, fallbackInferenceUsed,
					ReactionOutcome.systemClash(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.05D, 4.2D,
							2));
		}
		if (Math.abs(redirectDelta) <= thresholds.partial()) {
			return result(InteractionResultType.DEFLECT_REDIRECT, "DEFLECT_REDIRECT", 4, 2, fallbackInferenceUsed,
					ReactionOutcome.deflect(attackerProfile),
					new InteractionSceneSpec(InteractionSceneType.CLASH_FAN, sceneOrigin, sceneDirection, 1.05D, 4.8D, 2));
		}
		// A lopsided redirect contest, in either direction, uses the primary's own scene preset as
		// the scene type.
		return result(InteractionResultType.DEFLECT_REDIRECT, "REDIRECT_OVERPOWER", 4, 2, fallbackInferenceUsed,
				ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(primary.scenePreset(), sceneOrigin, sceneDirection, 1.15D, 5.4D, 2));
	}

	/**
	 * Beams always qualify; otherwise the intent needs a CUT verb or shear power over 0.75 after
	 * the pair rule's shear bias, e.g. 0.6 at bias 1.3 gives 0.78.
	 */
	private static boolean canCutProjectile(InteractionIntent intent, StylePairReactionMatrix.Rule pairRule) {
		return intent.verbs().contains(InteractionVerb.CUT) || intent.isBeamLike()
				|| intent.shearPower() * pairRule.shearBias() > 0.75F;
	}

	/**
	 * Builds the neutral, partial and multi-clash bands. PvP starts from the narrower constants; a
	 * projectile or beam anywhere in the cluster, a signature pairing and the pair's preset each
	 * widen them. E.g. PvE with a projectile, a signature pair and MAGATSUMI: neutral 0.160,
	 * partial 0.310 + 0.020 + 0.015 + 0.020 = 0.365, multi 0.220 + 0.020 + 0.015 = 0.255.
	 */
	private static Thresholds computeThresholds(InteractionCluster cluster, InteractionIntent primary,
			InteractionIntent other) {
		boolean pvp = isPvpCluster(cluster);
		boolean projectilePressure = cluster.participants().stream()
				.anyMatch(intent -> intent.isProjectileLike() || intent.isBeamLike());
		boolean signaturePressure = InteractionIntentClassifiers.isSignaturePressure(primary, other);
		// The preset comes from the primary and its strongest rival only, not from the whole
		// cluster as in resolveMultiClash.
		AuthoredPreset preset = resolvePreset(primary, other);
		if (pvp) {
			float neutral = PVP_NEUTRAL_DELTA + (projectilePressure ? 0.010F : 0.0F);
			float partial = PVP_PARTIAL_DELTA + (projectilePressure ? 0.015F : 0.0F) + (signaturePressure ? 0.010F : 0.0F);
			float multi = PVP_MULTI_CLASH_DELTA + (projectilePressure ? 0.015F : 0.0F);
			if (preset == AuthoredPreset.CLOUD_GOUGER) {
				partial += 0.010F;
				multi += 0.005F;
			} else if (preset == AuthoredPreset.COIN) {
				neutral += 0.008F;
				partial += 0.005F;
			} else if (preset == AuthoredPreset.MAGATSUMI) {
				partial += 0.015F;
				multi += 0.010F;
			} else if (preset == AuthoredPreset.GANSUI) {
				partial += 0.012F;
				multi += 0.008F;
			} else if (preset == AuthoredPreset.ENTEN) {
				partial += 0.011F;
				multi += 0.007F;
			} else if (preset == AuthoredPreset.PINE_TREE) {
				partial += 0.014F;
				multi += 0.010F;
			} else if (preset == AuthoredPreset.LIGHTNING_MENACE) {
				partial += 0.013F;
				multi += 0.009F;
			}
			return new Thresholds(neutral, partial, multi);
		}
		float neutral = PVE_NEUTRAL_DELTA + (projectilePressure ? 0.015F : 0.0F);
		float partial = PVE_PARTIAL_DELTA + (projectilePressure ? 0.020F : 0.0F) + (signaturePressure ? 0.015F : 0.0F);
		float multi = PVE_MULTI_CLASH_DELTA + (projectilePressure ? 0.020F : 0.0F);
		if (preset == AuthoredPreset.CLOUD_GOUGER) {
			partial += 0.012F;
			multi += 0.008F;
		} else if (preset == AuthoredPreset.COIN) {
			neutral += 0.010F;
			partial += 0.008F;
		} else if (preset == AuthoredPreset.MAGATSUMI) {
			partial += 0.020F;
			multi += 0.015F;
		} else if (preset == AuthoredPreset.GANSUI) {
			partial += 0.016F;
			multi += 0.012F;
		} else if (preset == AuthoredPreset.ENTEN) {
			partial += 0.015F;
			multi += 0.011F;
		} else if (preset == AuthoredPreset.PINE_TREE) {
			partial += 0.018F;
			multi += 0.014F;
		} else if (preset == AuthoredPreset.LIGHTNING_MENACE) {
			partial += 0.017F;
			multi += 0.013F;
		}
		return new Thresholds(neutral, partial, multi);
	}

	/**
	 * PvP needs at least two distinct player owners with at least one pair of them not allied;
	 * non-player owners are ignored, so one player against many mobs is PvE.
	 */
	private static boolean isPvpCluster(InteractionCluster cluster) {
		if (cluster == null || cluster.participants() == null || cluster.participants().isEmpty()) {
			return false;
		}
		List<Player> players = cluster.participants().stream().map(InteractionIntent::owner)
				.filter(Player.class::isInstance).map(Player.class::cast).distinct().toList();
		if (players.size() < 2) {
			return false;
		}
		// Checks each unordered pair and returns on the first non-allied one; if all players are
		// mutually allied the cluster counts as PvE.
		for (int i = 0; i < players.size(); i++) {
			for (int j = i + 1; j < players.size(); j++) {
				Player first = players.get(i);
				Player second = players.get(j);
				if (!first.isAlliedTo(second)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Equal presets stay, DEFAULT yields to the other, and two different authored presets resolve
	 * by the fixed ranking MAGATSUMI, LIGHTNING_MENACE, CLOUD_GOUGER, GANSUI, ENTEN, PINE_TREE,
	 * COIN. E.g. ENTEN with PINE_TREE gives ENTEN.
	 */
	private static AuthoredPreset resolvePreset(InteractionIntent first, InteractionIntent second) {
		AuthoredPreset firstPreset = presetForAttackId(InteractionIntentClassifiers.normalizedAttackId(first));
		AuthoredPreset secondPreset = presetForAttackId(InteractionIntentClassifiers.normalizedAttackId(second));
		if (firstPreset == secondPreset) {
			return firstPreset;
		}
		if (firstPreset == AuthoredPreset.DEFAULT) {
			return secondPreset;
		}
		if (secondPreset == AuthoredPreset.DEFAULT) {
			return firstPreset;
		}
		if (firstPreset == AuthoredPreset.MAGATSUMI || secondPreset == AuthoredPreset.MAGATSUMI) {
			return AuthoredPreset.MAGATSUMI;
		}
		if (firstPreset == AuthoredPreset.LIGHTNING_MENACE || secondPreset == AuthoredPreset.LIGHTNING_MENACE) {
			return AuthoredPreset.LIGHTNING_MENACE;
		}
		if (firstPreset == AuthoredPreset.CLOUD_GOUGER || secondPreset == AuthoredPreset.CLOUD_GOUGER) {
			return AuthoredPreset.CLOUD_GOUGER;
		}
		if (firstPreset == AuthoredPreset.GANSUI || secondPreset == AuthoredPreset.GANSUI) {
			return AuthoredPreset.GANSUI;
		}
		if (firstPreset == AuthoredPreset.ENTEN || secondPreset == AuthoredPreset.ENTEN) {
			return AuthoredPreset.ENTEN;
		}
		if (firstPreset == AuthoredPreset.PINE_TREE || secondPreset == AuthoredPreset.PINE_TREE) {
			return AuthoredPreset.PINE_TREE;
		}
		return AuthoredPreset.COIN;
	}

	/**
	 * Same ranking as the pair version, applied across all participants: one MAGATSUMI intent
	 * anywhere sets the cluster's preset, and DEFAULT results only when no participant matches any
	 * authored token.
	 */
	private static AuthoredPreset resolvePreset(InteractionCluster cluster) {
		if (cluster == null || cluster.participants() == null || cluster.participants().isEmpty()) {
			return AuthoredPreset.DEFAULT;
		}
		boolean hasCloud = false;
		boolean hasCoin = false;
		boolean hasMagatsumi = false;
		boolean hasGansui = false;
		boolean hasEnten = false;
		boolean hasPine = false;
		boolean hasLightning = false;
		for (InteractionIntent intent : cluster.participants()) {
			AuthoredPreset preset = presetForAttackId(InteractionIntentClassifiers.normalizedAttackId(intent));
			if (preset == AuthoredPreset.MAGATSUMI) {
				hasMagatsumi = true;
			} else if (preset == AuthoredPreset.LIGHTNING_MENACE) {
				hasLightning = true;
			} else if (preset == AuthoredPreset.CLOUD_GOUGER) {
				hasCloud = true;
			} else if (preset == AuthoredPreset.GANSUI) {
				hasGansui = true;
			} else if (preset == AuthoredPreset.ENTEN) {
				hasEnten = true;
			} else if (preset == AuthoredPreset.PINE_TREE) {
				hasPine = true;
			} else if (preset == AuthoredPreset.COIN) {
				hasCoin = true;
			}
		}
		if (hasMagatsumi) {
			return AuthoredPreset.MAGATSUMI;
		}
		if (hasLightning) {
			return AuthoredPreset.LIGHTNING_MENACE;
		}
		if (hasCloud) {
			return AuthoredPreset.CLOUD_GOUGER;
		}
		if (hasGansui) {
			return AuthoredPreset.GANSUI;
		}
		if (hasEnten) {
			return AuthoredPreset.ENTEN;
		}
		if (hasPine) {
			return AuthoredPreset.PINE_TREE;
		}
		if (hasCoin) {
			return AuthoredPreset.COIN;
		}
		return AuthoredPreset.DEFAULT;
	}

	/**
	 * Maps an attack ID to a preset by token groups tested in priority order, first match wins;
	 * null or blank IDs are DEFAULT. Order matters where groups overlap:
	 * cloud_gouger_special_thunder_aura sits in the LIGHTNING_MENACE group, which is tested before
	 * CLOUD_GOUGER, and spider_web falls under MAGATSUMI.
	 */
	private static AuthoredPreset presetForAttackId(String attackId) {
		if (attackId == null || attackId.isBlank()) {
			return AuthoredPreset.DEFAULT;
		}
		if (InteractionIntentClassifiers.hasAnyToken(attackId, "magatsumi", "magatsumi_dragonfly",
				"magatsumi_centipede", "spider_web")) {
			return AuthoredPreset.MAGATSUMI;
		}
		if (InteractionIntentClassifiers.hasAnyToken(attackId, "lightning_menace", "voltage_strike",
				"thunder_ram", "lightning_shot", "flash_step", "cloud_gouger_special_thunder_aura")) {
			return AuthoredPreset.LIGHTNING_MENACE;
		}
		if (InteractionIntentClassifiers.hasAnyToken(attackId, "cloud_gouger", "chain_lightning",
				"cold_stream", "ice_spikes", "thunder_strike", "storm")) {
			return AuthoredPreset.CLOUD_GOUGER;
		}
		if (InteractionIntentClassifiers.hasAnyToken(attackId, "gansui_", "gansui", "seismic", "boulder", "earth_pillar")) {
			return AuthoredPreset.GANSUI;
		}
		if (InteractionIntentClassifiers.hasAnyToken(attackId, "enten_", "aka_", "nishiki", "power_slash",
				"kuro")) {
			return AuthoredPreset.ENTEN;
		}
		if (InteractionIntentClassifiers.hasAnyToken(attackId, "pine_", "seed_shot", "seed_detonation",
				"catastrophe_labyrinth", "bastion_wall")) {
			return AuthoredPreset.PINE_TREE;
		}
		if (InteractionIntentClassifiers.hasAnyToken(attackId, "coin_secondary", "coin_utility", "coin_recall",
				"coin_projectile", "coin")) {
			return AuthoredPreset.COIN;
		}
		return AuthoredPreset.DEFAULT;
	}

	/**
	 * Averages the focus points, then sums unit tangents made by turning each participant's
	 * horizontal offset 90 degrees about the vertical axis, so the result is horizontal.
	 * Participants directly above or below the centre add nothing. When tangents cancel, e.g.
	 * intents at (1,y,0) and (−1,y,0) give (0,0,1) and (0,0,−1), the fallback direction is
	 * returned.
	 */
	private static Vec3 computeFanOutDirection(InteractionCluster cluster, Vec3 fallbackDirection) {
		if (cluster == null || cluster.participants() == null || cluster.participants().isEmpty()) {
			return fallbackDirection;
		}
		Vec3 center = Vec3.ZERO;
		for (InteractionIntent intent : cluster.participants()) {
			center = center.add(intent.focusPoint());
		}
		// The empty case returned above, so the count is never zero here.
		center = center.scale(1.0D / cluster.participants().size());
		Vec3 tangentSum = Vec3.ZERO;
		for (InteractionIntent intent : cluster.participants()) {
			Vec3 radial = intent.focusPoint().subtract(center);
			Vec3 flat = new Vec3(radial.x, 0.0D, radial.z);
			if (flat.lengthSqr() <= 1.0E-6) {
				continue;
			}
			Vec3 tangent = new Vec3(-flat.z, 0.0D, flat.x).normalize();
			tangentSum = tangentSum.add(tangent);
		}
		if (tangentSum.lengthSqr() <= 1.0E-6) {
			return fallbackDirection;
		}
		return tangentSum.normalize();
	}

	/**
	 * Ricochet needs both intents to be first-generation and free of parry or guard tokens, then a
	 * roll under RICOCHET_CLASH_CHANCE. The salt differs per calling branch, so the same pair can
	 * roll differently in the beam, projectile and pairwise paths. States combine the deflected
	 * side and a direction, e.g. RICOCHET_DEFLECT_COUNTER_RIGHT.
	 */
	private static InteractionResult tryResolveRicochet(InteractionIntent primary, InteractionIntent other,
			ReactionProfile attackerProfile, Vec3 sceneOrigin, Vec3 sceneDirection, boolean fallbackInferenceUsed,
			StylePairReactionMatrix.Rule pairRule, String seedSalt) {
		if (!canProduceRicochet(primary, other)) {
			return null;
		}
		if (deterministicRoll(primary, other, seedSalt) >= RICOCHET_CLASH_CHANCE) {
			return null;
		}
		boolean primaryDeflected = isPrimaryWeakerForRicochet(primary, other, pairRule, seedSalt);
		// The side uses its own salt suffix because reusing the chance salt would give a roll
		// already known to be below 0.5, making every ricochet LEFT.
		int sign = deterministicSideSign(primary, other, seedSalt + "_side");
		String runtimeState = "RICOCHET_DEFLECT_" + (primaryDeflected ? "PRIMARY" : "COUNTER")
				+ (sign >= 0 ? "_RIGHT" : "_LEFT");
		return result(InteractionResultType.RICOCHET_DEFLECT, runtimeState, 6, 2, fallbackInferenceUsed,
				ReactionOutcome.deflect(attackerProfile),
				new InteractionSceneSpec(InteractionSceneType.SHEAR_PLANE, sceneOrigin, sceneDirection, 1.20D, 6.0D,
						2));
	}

	/**
	 * Blocks chains: an intent that is itself a ricochet product cannot ricochet again, and parry
	 * or guard attacks on either side are excluded.
	 */
	private static boolean canProduceRicochet(InteractionIntent primary, InteractionIntent other) {
		return ricochetGeneration(primary) < 1 && ricochetGeneration(other) < 1
				&& !InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(primary), "parry", "guard")
				&& !InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(other), "parry", "guard");
	}

	/**
	 * Generation 1 or more marks a ricochet product. An ID token decides first; a source entity
	 * then decides by its persisted counter, clamped to at least 0, and the runtime object ID is
	 * consulted only when there is no source entity.
	 */
	private static int ricochetGeneration(InteractionIntent intent) {
		if (intent == null) {
			return 0;
		}
		if (InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(intent), "ricochet")) {
			return 1;
		}
		if (intent.sourceEntity() != null) {
			return Math.max(0, intent.sourceEntity().getPersistentData().getInt("kbc_combat_interaction_ricochet_generation"));
		}
		if (intent.runtimeObjectId() != null && intent.runtimeObjectId().contains("ricochet")) {
			return 1;
		}
		return 0;
	}

	private static boolean isPrimaryWeakerForRicochet(InteractionIntent primary, InteractionIntent other,
			StylePairReactionMatrix.Rule pairRule, String seedSalt) {
		// Same contest as the pairwise redirect score. Contests within an absolute 0.015 are
		// broken by a separately salted roll; otherwise the lower contest is the deflected side.
		float primaryContest = primary.power() * primary.redirectability() * pairRule.redirectAngleBias();
		float otherContest = other.power() * other.redirectability();
		if (Math.abs(primaryContest - otherContest) <= 0.015F) {
			return deterministicRoll(primary, other, seedSalt + "_weaker") < 0.5D;
		}
		return primaryContest < otherContest;
	}

	private static int deterministicSideSign(InteractionIntent primary, InteractionIntent other, String salt) {
		// Yields −1 below 0.5 and +1 otherwise, never 0.
		return deterministicRoll(primary, other, salt) < 0.5D ? -1 : 1;
	}

	// Repeatable value in [0, 1) derived from both intents, so every side computes the same outcome.
	private static double deterministicRoll(InteractionIntent primary, InteractionIntent other, String salt) {
		// Starts from a fixed constant and XORs in one mixed term per input. Because XOR is
		// order-free and both intents go through the same mix, swapping primary and other gives
		// the same seed apart from the dimension term, and a field equal on both intents cancels
		// out.
		long seed = 0x9E3779B97F4A7C15L;
		seed ^= mix64(primary == null ? 0L : primary.startTick());
		seed ^= mix64(other == null ? 0L : other.startTick());
		seed ^= mix64(primary == null || primary.attackId() == null ? 0L : primary.attackId().hashCode());
		seed ^= mix64(other == null || other.attackId() == null ? 0L : other.attackId().hashCode());
		// Only the low 64 bits of each owner UUID enter the seed.
		seed ^= mix64(primary == null || primary.owner() == null ? 0L : primary.owner().getUUID().getLeastSignificantBits());
		seed ^= mix64(other == null || other.owner() == null ? 0L : other.owner().getUUID().getLeastSignificantBits());
		seed ^= mix64(primary == null || primary.runtimeObjectId() == null ? 0L : primary.runtimeObjectId().hashCode());
		seed ^= mix64(other == null || other.runtimeObjectId() == null ? 0L : other.runtimeObjectId().hashCode());
		seed ^= mix64(salt == null ? 0L : salt.hashCode());
		// The dimension comes from the primary's owner only, so the same pair in two dimensions
		// rolls differently.
		if (primary != null && primary.owner() != null && primary.owner().level() != null) {
			seed ^= mix64(primary.owner().level().dimension().location().hashCode());
		}
		long mixed = mix64(seed);
		// Keeps the top 53 bits and divides by 2^53, giving a double in [0, 1) in which each step
		// is exactly representable.
		return ((mixed >>> 11) & ((1L << 53) - 1L)) / (double) (1L << 53);
	}

	// SplitMix64 finalizer.
	private static long mix64(long value) {
		// Adding the constant first means the zero input that every null field contributes does
		// not pass through as zero; the shift-xor and odd-multiply steps that follow are each
		// reversible, so distinct inputs give distinct outputs.
		long z = value + 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	/**
	 * Burnable when the affinity engine tags wood or infection, or when the intent's normalized ID
	 * carries one of these tokens.
	 */
	private static boolean isBurnableBiomass(InteractionIntent intent, EnumSet<AttackAffinity> affinities) {
		return affinities.contains(AttackAffinity.WOOD) || affinities.contains(AttackAffinity.INFECTION)
				|| InteractionIntentClassifiers.hasAnyToken(InteractionIntentClassifiers.normalizedAttackId(intent),
						"pine", "web", "bastion", "seed", "centipede");
	}

	/**
	 * Bands for normalized deltas: within neutral is a tie, within partial a contested or partial
	 * win, and multi caps the top-two power gap for a multi-clash.
	 */
	private record Thresholds(float neutral, float partial, float multi) {
		/**
		 * Floors: neutral at least 0.06, partial at least 0.06 above the already-clamped neutral,
		 * multi at least 0.10. E.g. neutral 0.03 and partial 0.05 become 0.06 and 0.12.
		 */
		private Thresholds {
			neutral = Math.max(0.06F, neutral);
			partial = Math.max(neutral + 0.06F, partial);
			multi = Math.max(0.10F, multi);
		}
	}

	/**
	 * Reach is the two shape radii plus 1.0, clamped to [1.2, 3.1]; radii 0.5 and 0.8 allow 2.3
	 * blocks between focus points.
	 */
	private static boolean areInClinchRange(InteractionIntent primary, InteractionIntent other) {
		double distance = primary.focusPoint().distanceTo(other.focusPoint());
		double allowed = Math.max(1.2D, Math.min(3.1D, primary.shape().radius() + other.shape().radius() + 1.0D));
		return distance <= allowed;
	}

	/**
	 * DEFAULT means no authored token matched. Declaration order is not the ranking; resolvePreset
	 * imposes its own.
	 */
	private enum AuthoredPreset {
		DEFAULT,
		CLOUD_GOUGER,
		COIN,
		MAGATSUMI,
		GANSUI,
		ENTEN,
		PINE_TREE,
		LIGHTNING_MENACE
	}

	/**
	 * The difference scaled by the larger magnitude, so for non-negative scores it lies in [−1, 1]
	 * regardless of scale: 1.2 against 0.9 gives 0.3 / 1.2 = 0.25, just past a 0.24 partial band.
	 * The 0.001 floor avoids division by zero when both scores are zero, giving 0.
	 */
	private static float normalizedDelta(float first, float second) {
		float max = Math.max(0.001F, Math.max(Math.abs(first), Math.abs(second)));
		return (first - second) / max;
	}

	/**
	 * Shared builder: clamps ticks and passes the same fixed true flag for every resolved outcome;
	 * clusterSize is 2 for pair outcomes and the participant count for multi-clash.
	 */
	private static InteractionResult result(InteractionResultType type, String runtimeState, int runtimeTicks,
			int clusterSize, boolean fallbackInferenceUsed, ReactionOutcome reactionOutcome,
			InteractionSceneSpec sceneSpec) {
		return new InteractionResult(type, true, runtimeState, clampRuntimeTicks(runtimeTicks), clusterSize,
				fallbackInferenceUsed, reactionOutcome, sceneSpec);
	}

	/**
	 * Keeps durations in 4..18 ticks: a pin drive of 12 + 6 = 18 passes unchanged, while 20 would
	 * become 18.
	 */
	private static int clampRuntimeTicks(int ticks) {
		return Math.max(4, Math.min(18, ticks));
	}
}
