/*
 * A fixed matchup between two text tokens, tested against a pair of variants in either order by
 * substring search over each variant's sanitized fields.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import javax.annotation.Nullable;

public record TechniqueInteractionOverride(String leftMatch, String rightMatch, TechniqueInteractionRule rule, String summaryTranslationKey) {
	public boolean matchesForward(TechniqueVariantDefinition left, TechniqueVariantDefinition right) {
		return matchesVariant(left, leftMatch) && matchesVariant(right, rightMatch);
	}

	/**
	 * Swaps the tokens, so the matrix inverts the rule when this is true.
	 */
	public boolean matchesReverse(TechniqueVariantDefinition left, TechniqueVariantDefinition right) {
		return matchesVariant(left, rightMatch) && matchesVariant(right, leftMatch);
	}

	/**
	 * A null variant, a null token or a blank token never matches. Otherwise the token and the
	 * attack hint, source id, display key and description key all pass through
	 * TechniqueId.sanitize, and a match in any one field is enough.
	 */
	private static boolean matchesVariant(@Nullable TechniqueVariantDefinition variant, String token) {
		if (variant == null || token == null || token.isBlank()) return false;
		String normalizedToken = TechniqueId.sanitize(token);
		String attackId = TechniqueId.sanitize(variant.attackIdHint());
		String source = TechniqueId.sanitize(variant.sourceId());
		String display = TechniqueId.sanitize(variant.displayNameKey());
		String description = TechniqueId.sanitize(variant.descriptionKey());
		return attackId.contains(normalizedToken)
				|| source.contains(normalizedToken)
				|| display.contains(normalizedToken)
				|| description.contains(normalizedToken);
	}
}
