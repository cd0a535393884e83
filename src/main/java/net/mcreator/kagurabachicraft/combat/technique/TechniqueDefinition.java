/*
 * Groups one technique's variants under its id, source and display-name key; the variant list is
 * stored as an immutable copy, with null becoming empty.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import java.util.List;

public record TechniqueDefinition(
		TechniqueId techniqueId,
		String sourceId,
		TechniqueSourceType sourceType,
		String sourceDisplayNameKey,
		List<TechniqueVariantDefinition> variants
) {
	public TechniqueDefinition {
		variants = variants == null ? List.of() : List.copyOf(variants);
	}
}
