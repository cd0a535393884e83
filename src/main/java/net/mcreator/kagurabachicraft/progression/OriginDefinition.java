/*
 * Describes a starting origin: its keys, initial faction and clan, and starting fame, infamy and
 * renown.
 */
package net.mcreator.kagurabachicraft.progression;

public record OriginDefinition(String id, String nameKey, String descriptionKey, String startingFactionId, String startingClanId, int startingPublicFame, int startingUnderworldInfamy,
		int startingClanRenown) {
}
