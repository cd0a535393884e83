/*
 * Origin category of a technique variant.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public enum TechniqueSourceType {
	SORCERY,
	SIGNATURE
}
