/*
 * Registered tuning preset for a profile id. The engine copies its values whenever a caller gives
 * none of its own, and writes sceneWeight under the scene_bias key.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.Set;

public record InteractionProfile(
		InteractionProfileId id,
		float power,
		float integrity,
		float redirectability,
		float splitBias,
		float clinchBias,
		float pinBias,
		float carryStrength,
		float guardPressure,
		float shearPower,
		float sceneWeight,
		int priorityBand,
		int runtimeTicks,
		InteractionIntentShape defaultShape,
		InteractionSceneType scenePreset,
		Set<InteractionVerb> verbs
) {
}
