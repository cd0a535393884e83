/*
 * Links sorcery ownership, cast counts and blade guide discoveries to "sorcery/..." advancements.
 * synchronize reads ownership and cast milestones from the snapshot. Blade advancements are
 * checked directly against guide unlocks rather than the snapshot. applyGrantedAdvancement makes
 * sure the player has a starter sorcery before raising cast counts, and turns each blade
 * advancement back into its guide entry.
 */
package net.mcreator.kagurabachicraft.progression.advancement.module;

import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.StartingSorceryService;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementProgressAccess;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementSyncModule;
import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.mcreator.kagurabachicraft.util.AdvancementUtils;
import net.minecraft.server.level.ServerPlayer;

public final class SorceryAdvancementModule implements AdvancementSyncModule {

	@Override
	public void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
		if (snapshot.hasSorcery())
			AdvancementProgressAccess.grant(player, "sorcery/root");
		// The cast milestones are cumulative. A milestone of 150 grants both first_cast and
		// casts_100.
		if (snapshot.sorceryUseMilestone() >= 1)
			AdvancementProgressAccess.grant(player, "sorcery/first_cast");
		if (snapshot.sorceryUseMilestone() >= 100)
			AdvancementProgressAccess.grant(player, "sorcery/casts_100");
		// The guide id and the advancement suffix may differ. The guide entry "cloud_gouger"
		// grants "sorcery/blade_kuregumo", and the reverse branch below maps it back.
		grantBladeDiscovery(player, "enten", "enten");
		grantBladeDiscovery(player, "cloud_gouger", "kuregumo");
		grantBladeDiscovery(player, "kumeyuri", "kumeyuri");
		grantBladeDiscovery(player, "tobimune", "tobimune");
		grantBladeDiscovery(player, "magatsumi", "magatsumi");
	}

	private static void grantBladeDiscovery(ServerPlayer player, String guideId, String advancementId) {
		if (AdvancementProgressAccess.hasGuideUnlock(player, "sorcery/" + guideId))
			AdvancementProgressAccess.grant(player, "sorcery/blade_" + advancementId);
	}

	@Override
	public boolean applyGrantedAdvancement(ServerPlayer player, String relativeId) {
		return switch (relativeId) {
			case "sorcery/root" -> {
				ensureStarterSorcery(player);
				yield true;
			}
			case "sorcery/first_cast" -> {
				// Every cast advancement first gives the player a sorcery, so the raised use count
				// never belongs to a player without one.
				ensureStarterSorcery(player);
				CombatStatsTracker.ensureSorceryUseCount(player, 1);
				yield true;
			}
			case "sorcery/casts_100" -> {
				ensureStarterSorcery(player);
				CombatStatsTracker.ensureSorceryUseCount(player, 100);
				yield true;
			}
			// Blade advancements go back to their guide entry through AdvancementUtils, using the
			// full namespaced id. These branches always report true.
			case "sorcery/blade_enten" -> grantGuideDiscovery(player, "enten");
			case "sorcery/blade_kuregumo" -> grantGuideDiscovery(player, "cloud_gouger");
			case "sorcery/blade_kumeyuri" -> grantGuideDiscovery(player, "kumeyuri");
			case "sorcery/blade_tobimune" -> grantGuideDiscovery(player, "tobimune");
			case "sorcery/blade_magatsumi" -> grantGuideDiscovery(player, "magatsumi");
			default -> false;
		};
	}

	private static boolean grantGuideDiscovery(ServerPlayer player, String entryId) {
		AdvancementUtils.grant(player, "kagurabachi_craft:guide/sorcery/" + entryId);
		return true;
	}

	private static void ensureStarterSorcery(ServerPlayer player) {
		// The steps run in a fixed order: initialize, then ensure an origin, then assign the
		// initial sorcery. Assignment therefore sees an initialized player with an origin.
		PlayerProgressionService.ensureInitialized(player);
		PlayerProgressionService.ensureOriginChosen(player);
		StartingSorceryService.assignInitialSorcery(player);
	}
}
