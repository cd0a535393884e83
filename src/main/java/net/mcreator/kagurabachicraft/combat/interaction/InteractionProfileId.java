/*
 * Ids of the registered interaction profiles. They are stored in NBT by name(), so renaming a
 * constant changes the stored string.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

public enum InteractionProfileId {
	SWORD_LIGHT,
	SWORD_HEAVY,
	HAND_LIGHT,
	HAND_HEAVY,
	DUAL_LIGHT,
	DUAL_HEAVY,
	SHEATHED_LIGHT,
	SHEATHED_HEAVY,
	PROJECTILE_LIGHT,
	BEAM_LINE,
	FIELD_TRAP,
	SIGNATURE_SCENE,
	SORCERY_IMPACT,
	GENERIC
}
