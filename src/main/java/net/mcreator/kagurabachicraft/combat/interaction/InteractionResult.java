/*
 * Immutable outcome of resolving an interaction, with optional reaction and scene details.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;

public record InteractionResult(InteractionResultType type,
		boolean handled,
		String runtimeState,
		int runtimeTicks,
		int clusterSize,
		boolean fallbackInferenceUsed,
		@Nullable ReactionOutcome reactionOutcome,
		@Nullable InteractionSceneSpec sceneSpec) {
	/**
	 * Default no-op result: unhandled, runtime state "NONE", zero ticks and cluster size, no
	 * fallback inference, and no reaction outcome or scene.
	 */
	public static InteractionResult passThrough() {
		return new InteractionResult(InteractionResultType.PASS_THROUGH, false, "NONE", 0, 0, false, null, null);
	}
}
