/*
 * Decides how one technique variant fares against another and returns a rule with a summary
 * translation key. resolve treats a missing side or an identical pair as even. Otherwise it walks
 * a fixed override list, where the first entry that matches in either direction wins. Failing
 * that, it scores each side against the other from tags, effect tags and combat-profile numbers
 * and maps the difference to one of five rules. Everything is static and reads only the two
 * definitions, so calls need no order.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public final class TechniqueInteractionMatrix {
	/**
	 * Entries are checked in list order and the first hit returns, so an earlier entry shadows any
	 * later one that would also match. Tokens match by substring over several text fields, so a
	 * short token such as "stun" can catch many variants.
	 */
	private static final List<TechniqueInteractionOverride> OVERRIDES = List.of(
			new TechniqueInteractionOverride("suzaku", "magatsumi",
					TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.override.suzaku_vs_magatsumi"),
			new TechniqueInteractionOverride("nishiki", "magatsumi",
					TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.override.nishiki_vs_magatsumi"),
			new TechniqueInteractionOverride("execution", "stun",
					TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.override.execution_vs_cc"),
			new TechniqueInteractionOverride("yellow_chains", "mobility",
					TechniqueInteractionRule.ADVANTAGE, "ui.kagurabachi_craft.technique.interaction.override.chains_vs_mobility"),
			new TechniqueInteractionOverride("nishiki_support", "magatsumi_utility",
					TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.summary.counter"),
			new TechniqueInteractionOverride("aka_red", "lightning_menace_secondary_ram",
					TechniqueInteractionRule.ADVANTAGE, "ui.kagurabachi_craft.technique.interaction.summary.advantage"),
			new TechniqueInteractionOverride("flamebone_utility", "daruma_special",
					TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.summary.counter"),
			new TechniqueInteractionOverride("kumeyuri_utility", "magatsumi_primary",
					TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.summary.counter"),
			new TechniqueInteractionOverride("warriorspath_secondary", "finisher",
					TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.summary.counter"),
			new TechniqueInteractionOverride("warriorspath_special", "burst",
					TechniqueInteractionRule.ADVANTAGE, "ui.kagurabachi_craft.technique.interaction.summary.advantage")
	);

	private TechniqueInteractionMatrix() {
	}

	/**
	 * Left is the perspective side: COUNTER means left strongly beats right, and swapping the
	 * arguments yields the inverted rule.
	 */
	public static TechniqueInteractionOutcome resolve(@Nullable TechniqueVariantDefinition left, @Nullable TechniqueVariantDefinition right) {
		if (left == null || right == null) return TechniqueInteractionOutcome.even();
		// A variant facing itself is even even if an override's two tokens both match it.
		if (left.techniqueId().equals(right.techniqueId()) && left.variantId().equals(right.variantId()))
			return TechniqueInteractionOutcome.even();
		TechniqueInteractionOutcome override = resolveOverride(left, right);
		if (override != null) return override;

		// Both directions are scored because score is not symmetric. A side gains points for
		// beating the other and never loses any.
		int leftScore = score(left, right);
		int rightScore = score(right, left);
		int delta = leftScore - rightScore;
		// Example: left has ANTI_CC and right has the STUN effect, giving left 3; right scores 0,
		// so delta is 3 and the result is COUNTER.
		if (delta >= 3)
			return new TechniqueInteractionOutcome(TechniqueInteractionRule.COUNTER, "ui.kagurabachi_craft.technique.interaction.summary.counter", false);
		// A delta of 1 or 2, e.g. left 4 against right 2, is a mild edge.
		if (delta == 1 || delta == 2)
			return new TechniqueInteractionOutcome(TechniqueInteractionRule.ADVANTAGE, "ui.kagurabachi_craft.technique.interaction.summary.advantage", false);
		if (delta <= -3)
			return new TechniqueInteractionOutcome(TechniqueInteractionRule.HARD_DISADVANTAGE, "ui.kagurabachi_craft.technique.interaction.summary.hard_disadvantage", false);
		if (delta == -1 || delta == -2)
			return new TechniqueInteractionOutcome(TechniqueInteractionRule.DISADVANTAGE, "ui.kagurabachi_craft.technique.interaction.summary.disadvantage", false);
		// Reached only when delta is 0, since every other integer falls into one of the four
		// ranges above.
		return TechniqueInteractionOutcome.even();
	}

	@Nullable
	private static TechniqueInteractionOutcome resolveOverride(TechniqueVariantDefinition left, TechniqueVariantDefinition right) {
		for (TechniqueInteractionOverride override : OVERRIDES) {
			// Forward is tested before reverse for each entry, so a pair matching an entry both
			// ways gets the entry's rule unchanged.
			if (override.matchesForward(left, right))
				return new TechniqueInteractionOutcome(override.rule(), override.summaryTranslationKey(), true);
			if (override.matchesReverse(left, right))
				return new TechniqueInteractionOutcome(override.rule().invert(), override.summaryTranslationKey(), true);
		}
		return null;
	}

	/**
	 * Adds independent bonuses, each of which either applies once or not at all. Tag and effect
	 * checks come first, then four profile comparisons that need a clear margin rather than a tie.
	 */
	private static int score(TechniqueVariantDefinition source, TechniqueVariantDefinition target) {
		int value = 0;
		Set<TechniqueTag> sourceTags = source.techniqueTags();
		Set<TechniqueTag> targetTags = target.techniqueTags();
		Set<TechniqueEffectTag> sourceEffects = source.effectTags();
		Set<TechniqueEffectTag> targetEffects = target.effectTags();
		TechniqueCombatProfile sourceProfile = source.combatProfile();
		TechniqueCombatProfile targetProfile = target.combatProfile();

		// ANTI_CC is the largest single bonus, so on its own it already reaches the counter
		// threshold of 3.
		if (sourceTags.contains(TechniqueTag.ANTI_CC) && (targetTags.contains(TechniqueTag.CONTROL)
				|| targetEffects.contains(TechniqueEffectTag.STUN)
				|| targetEffects.contains(TechniqueEffectTag.ROOT)
				|| targetEffects.contains(TechniqueEffectTag.DEBUFF)))
			value += 3;
		if (sourceTags.contains(TechniqueTag.BURST) && targetTags.contains(TechniqueTag.SETUP))
			value += 2;
		if (sourceTags.contains(TechniqueTag.FINISHER) && (targetTags.contains(TechniqueTag.SETUP) || targetTags.contains(TechniqueTag.UTILITY)))
			value += 1;
		if (sourceTags.contains(TechniqueTag.CONTROL) && targetTags.contains(TechniqueTag.BURST))
			value += 1;
		if (sourceTags.contains(TechniqueTag.MOBILITY) && (targetTags.contains(TechniqueTag.CONTROL)
				|| targetEffects.contains(TechniqueEffectTag.ROOT)
				|| targetEffects.contains(TechniqueEffectTag.STUN)))
			value += 1;
		if (sourceTags.contains(TechniqueTag.MOBILITY)
				&& (targetEffects.contains(TechniqueEffectTag.BEAM) || targetEffects.contains(TechniqueEffectTag.AOE)))
			value += 1;
		if (sourceTags.contains(TechniqueTag.PRESSURE) && targetTags.contains(TechniqueTag.UTILITY))
			value += 1;
		if (sourceTags.contains(TechniqueTag.PRESSURE) && targetTags.contains(TechniqueTag.CONTROL))
			value += 1;
		if (sourceTags.contains(TechniqueTag.CONTROL) && targetTags.contains(TechniqueTag.FINISHER))
			value += 1;

		if ((sourceEffects.contains(TechniqueEffectTag.ROOT) || sourceEffects.contains(TechniqueEffectTag.STUN))
				&& targetTags.contains(TechniqueTag.MOBILITY))
			value += 2;
		if (sourceEffects.contains(TechniqueEffectTag.DISPEL)
				&& (targetEffects.contains(TechniqueEffectTag.DEBUFF)
				|| targetEffects.contains(TechniqueEffectTag.STUN)
				|| targetEffects.contains(TechniqueEffectTag.ROOT)
				|| targetEffects.contains(TechniqueEffectTag.TRUE_WOUND)))
			value += 2;
		// Guard break needs target guard pressure of at least 1.25, while ignore-stability needs
		// 1.3 unless the target itself has guard break.
		if (sourceEffects.contains(TechniqueEffectTag.GUARD_BREAK) && targetProfile.guardPressure() >= 1.25F)
			value += 1;
		if (sourceEffects.contains(TechniqueEffectTag.IGNORE_STABILITY)
				&& (targetEffects.contains(TechniqueEffectTag.GUARD_BREAK) || targetProfile.guardPressure() >= 1.3F))
			value += 2;
		if (sourceEffects.contains(TechniqueEffectTag.STABILITY_BREAK) && targetProfile.baseStabilityDamage() >= 10.0F)
			value += 2;

		// The margin stops near-equal stats from scoring. For example, source control 1.5 against
		// target 1.1 scores because 1.5 > 1.45, but 1.4 against 1.1 does not.
		if (sourceProfile.control() > targetProfile.control() + 0.35F)
			value += 1;
		if (sourceProfile.guardPressure() > targetProfile.guardPressure() + 0.35F)
			value += 1;
		// Displacement and breach power need a wider margin of 0.45.
		if (sourceProfile.displacement() > targetProfile.displacement() + 0.45F)
			value += 1;
		if (sourceProfile.breachPower() > targetProfile.breachPower() + 0.45F)
			value += 1;
		return value;
	}
}
