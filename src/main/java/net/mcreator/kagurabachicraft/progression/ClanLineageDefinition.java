/*
 * Data for one clan lineage: id, translation keys and perk renown threshold.
 */
package net.mcreator.kagurabachicraft.progression;

public record ClanLineageDefinition(
		String id,
		String nameKey,
		String descriptionKey,
		int perkUnlockRenown,
		String perkNameKey,
		String perkDescriptionKey
) {
}
