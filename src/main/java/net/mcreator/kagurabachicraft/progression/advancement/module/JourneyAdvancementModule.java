/*
 * Ties general journey advancements to initialization, origin choice and sorcery level.
 * synchronize grants the root on every call and adds the other advancements from the snapshot.
 * applyGrantedAdvancement lifts the stored state to match a given id.
 */
package net.mcreator.kagurabachicraft.progression.advancement.module;

import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementProgressAccess;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementSyncModule;
import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.minecraft.server.level.ServerPlayer;

public final class JourneyAdvancementModule implements AdvancementSyncModule {

	@Override
	public void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
		// The root has no condition, so any player who is synchronized receives it.
		AdvancementProgressAccess.grant(player, "journey/root");
		if (snapshot.originChosen())
			AdvancementProgressAccess.grant(player, "journey/origin");
		// The level checks are cumulative. A sorcery level of 12 grants level_5 and level_10, but
		// not level_15 or level_20.
		if (snapshot.sorceryLevel() >= 5)
			AdvancementProgressAccess.grant(player, "journey/level_5");
		if (snapshot.sorceryLevel() >= 10)
			AdvancementProgressAccess.grant(player, "journey/level_10");
		if (snapshot.sorceryLevel() >= 15)
			AdvancementProgressAccess.grant(player, "journey/level_15");
		if (snapshot.sorceryLevel() >= 20)
			AdvancementProgressAccess.grant(player, "journey/level_20");
	}

	@Override
	public boolean applyGrantedAdvancement(ServerPlayer player, String relativeId) {
		return switch (relativeId) {
			case "journey/root" -> {
				// The root only needs initialization and always reports success. The other
				// branches pass on the service's own result.
				PlayerProgressionService.ensureInitialized(player);
				yield true;
			}
			case "journey/origin" -> PlayerProgressionService.ensureOriginChosen(player);
			case "journey/level_5" -> PlayerProgressionService.ensureSorceryLevelAtLeast(player, 5);
			case "journey/level_10" -> PlayerProgressionService.ensureSorceryLevelAtLeast(player, 10);
			case "journey/level_15" -> PlayerProgressionService.ensureSorceryLevelAtLeast(player, 15);
			case "journey/level_20" -> PlayerProgressionService.ensureSorceryLevelAtLeast(player, 20);
			default -> false;
		};
	}
}
