/*
 * Implemented by anything that can describe its current interaction intent; a null return means it
 * has none.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import javax.annotation.Nullable;

public interface InteractionIntentProvider {
	@Nullable
	InteractionIntent createInteractionIntent();
}
