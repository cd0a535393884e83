/*
 * One stage of the advancement pipeline: it syncs advancements from a progression snapshot and may
 * apply the side effect of a granted advancement.
 */
package net.mcreator.kagurabachicraft.progression.advancement;

import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface AdvancementSyncModule {
	void synchronize(ServerPlayer player, ProgressionSnapshot snapshot);

	/**
	 * Returning true claims the id and stops the pipeline; the default claims nothing.
	 */
	default boolean applyGrantedAdvancement(ServerPlayer player, String relativeId) {
		return false;
	}
}
