/*
 * Listens for advancements a player earns. For the mod's progression advancements, it applies
 * their side effect and resyncs progression when a module handled the path.
 */
package net.mcreator.kagurabachicraft.progression.advancement;

import net.mcreator.kagurabachicraft.progression.sync.ProgressionSyncRuntime;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

@EventBusSubscriber(modid = "kagurabachi_craft")
public final class ProgressionAdvancementEventHandler {
	private static final String PROGRESSION_PATH_PREFIX = "progression/";

	private ProgressionAdvancementEventHandler() {
	}

	@SubscribeEvent
	public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
		// Grants made by the mod itself run in an internal-grant context and are skipped, so their
		// side effects are not applied twice.
		if (!(event.getEntity() instanceof ServerPlayer player) || AdvancementSyncContext.isInternalGrant())
			return;
		ResourceLocation id = event.getAdvancement().id();
		if (!"kagurabachi_craft".equals(id.getNamespace()) || !id.getPath().startsWith(PROGRESSION_PATH_PREFIX))
			return;
		String relativePath = id.getPath().substring(PROGRESSION_PATH_PREFIX.length());
		// The immediate sync runs only when some module claimed the path.
		if (ProgressionAdvancementSynchronizer.applyGrantedAdvancement(player, relativePath)) {
			ProgressionSyncRuntime.synchronizeNow(player);
		}
	}
}
