/*
 * Kinds of interaction outcome; PASS_THROUGH is the one that passThrough() reports.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

public enum InteractionResultType {
	PASS_THROUGH,
	DEFLECT_REDIRECT,
	PROJECTILE_CUT,
	PROJECTILE_SPLIT,
	PARTIAL_CLASH,
	MUTUAL_SLIDE,
	RICOCHET_DEFLECT,
	MULTI_CLASH,
	CLINCH,
	PIN_OR_DRIVE,
	CARRY_THROUGH,
	SHEAR_SCENE
}
