/*
 * Scene shapes; each maps to one shaping method in the director.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

public enum InteractionSceneType {
	SHEAR_PLANE,
	CLASH_FAN,
	BREACH_LANE,
	DRAG_CORRIDOR,
	PIN_IMPACT
}
