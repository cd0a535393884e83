/*
 * Runs a fixed, ordered list of five advancement modules. synchronize passes the snapshot to every
 * module, while applyGrantedAdvancement asks them in turn until one claims the relative id. Both
 * the earn-event handler and the one-time importer go through applyGrantedAdvancement.
 */
package net.mcreator.kagurabachicraft.progression.advancement;

import java.util.List;

import net.mcreator.kagurabachicraft.progression.advancement.module.CombatAdvancementModule;
import net.mcreator.kagurabachicraft.progression.advancement.module.FactionAdvancementModule;
import net.mcreator.kagurabachicraft.progression.advancement.module.JourneyAdvancementModule;
import net.mcreator.kagurabachicraft.progression.advancement.module.MasteryAdvancementModule;
import net.mcreator.kagurabachicraft.progression.advancement.module.SorceryAdvancementModule;
import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.minecraft.server.level.ServerPlayer;

/**
 * Applies every progression advancement side effect through a single module pipeline.
 */
public final class ProgressionAdvancementSynchronizer {
	/**
	 * Order matters for applyGrantedAdvancement: if two modules could claim the same id, only the
	 * earlier one applies it.
	 */
	private static final List<AdvancementSyncModule> MODULES = List.of(
			new JourneyAdvancementModule(),
			new CombatAdvancementModule(),
			new SorceryAdvancementModule(),
			new FactionAdvancementModule(),
			new MasteryAdvancementModule());

	private ProgressionAdvancementSynchronizer() {
	}

	/**
	 * Every module runs in list order, whatever the earlier ones did.
	 */
	public static void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
		for (AdvancementSyncModule module : MODULES) {
			module.synchronize(player, snapshot);
		}
	}

	/**
	 * Stops at the first module that returns true; false means no module recognized the id.
	 */
	public static boolean applyGrantedAdvancement(ServerPlayer player, String relativeId) {
		for (AdvancementSyncModule module : MODULES) {
			if (module.applyGrantedAdvancement(player, relativeId)) {
				return true;
			}
		}
		return false;
	}
}
