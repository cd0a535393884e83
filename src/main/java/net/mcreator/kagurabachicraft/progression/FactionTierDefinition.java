/*
 * Pairs a faction rank threshold with the translation key of that tier's title.
 */
package net.mcreator.kagurabachicraft.progression;

public record FactionTierDefinition(int minimumRank, String titleKey) {
}
