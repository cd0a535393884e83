/*
 * Capability tags that make up each interaction profile's verb set.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

public enum InteractionVerb {
	CUT,
	DEFLECT,
	PIERCE,
	CARRY,
	BIND,
	ANCHOR,
	PROJECTILE,
	FIELD,
	BEAM,
	HEAVY_COMMIT,
	CLINCH_CAPABLE,
	STRUCTURE_SHEAR,
	REDIRECTABLE,
	SPLITTABLE,
	PINNING,
	ABSORB
}
