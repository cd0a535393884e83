/*
 * Result of an interaction lookup: the rule, its summary translation key, and whether a fixed
 * override produced it.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public record TechniqueInteractionOutcome(TechniqueInteractionRule rule, String summaryTranslationKey, boolean overrideRule) {
	public static TechniqueInteractionOutcome even() {
		return new TechniqueInteractionOutcome(TechniqueInteractionRule.EVEN, "ui.kagurabachi_craft.technique.interaction.summary.even", false);
	}
}
