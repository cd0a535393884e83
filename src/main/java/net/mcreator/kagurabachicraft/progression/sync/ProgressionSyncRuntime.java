/*
 * Keeps guide unlocks and progression advancements in step with each server player's progression
 * snapshot. Login and respawn first refresh derived progression and then push a fresh snapshot;
 * login also hands out the guide book, imports completed advancements once, and asks for an origin
 * if none is chosen. Every server player tick captures a new snapshot and pushes it only when its
 * hash differs from the last one pushed, no hash is stored yet, or the fallback interval comes
 * round. The hash map is written only by synchronize and cleared on logout.
 */
package net.mcreator.kagurabachicraft.progression.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.kagurabachicraft.guide.GuideBookService;
import net.mcreator.kagurabachicraft.guide.GuideUnlockSynchronizer;
import net.mcreator.kagurabachicraft.network.client.OpenOriginSelectionScreenPacket;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.advancement.CompletedAdvancementImporter;
import net.mcreator.kagurabachicraft.progression.advancement.ProgressionAdvancementSynchronizer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "kagurabachi_craft")
public final class ProgressionSyncRuntime {
	/**
	 * Every 100 ticks, five seconds at 20 ticks per second, a sync is forced even if the hash is
	 * unchanged, covering hash collisions and state the snapshot does not hold.
	 */
	private static final int FALLBACK_SYNC_INTERVAL_TICKS = 100;
	/**
	 * Last pushed snapshot hash per player UUID; a missing entry forces a sync on the next tick.
	 */
	private static final Map<UUID, Integer> LAST_SNAPSHOT_HASH = new HashMap<>();

	private ProgressionSyncRuntime() {
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Derived progression is refreshed and advancements imported before capture, so the
			// snapshot pushed at login already reflects them.
			PlayerProgressionService.synchronizeDerivedProgression(player);
			GuideBookService.giveIfNeeded(player);
			CompletedAdvancementImporter.importOnce(player);
			synchronize(player, ProgressionSnapshot.capture(player));
			// A player who has not chosen an origin yet is asked for one.
			if (PlayerProgressionService.needsOriginSelection(player))
				PacketDistributor.sendToPlayer(player, new OpenOriginSelectionScreenPacket());
		}
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			PlayerProgressionService.synchronizeDerivedProgression(player);
			synchronize(player, ProgressionSnapshot.capture(player));
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		LAST_SNAPSHOT_HASH.remove(event.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			ProgressionSnapshot snapshot = ProgressionSnapshot.capture(player);
			int snapshotHash = snapshot.hashCode();
			Integer previousHash = LAST_SNAPSHOT_HASH.get(player.getUUID());
			// tickCount 0, 100, 200 and so on take the fallback path.
			boolean fallbackSync = player.tickCount % FALLBACK_SYNC_INTERVAL_TICKS == 0;
			// The null check must come first: comparing previousHash with the int hash unboxes it
			// and would throw on null.
			if (fallbackSync || previousHash == null || previousHash != snapshotHash) {
				synchronize(player, snapshot);
			}
		}
	}

	/**
	 * Lets other code push a changed state at once instead of waiting for the next tick; a null
	 * player is ignored.
	 */
	public static void synchronizeNow(ServerPlayer player) {
		if (player != null) {
			synchronize(player, ProgressionSnapshot.capture(player));
		}
	}

	private static void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
		GuideUnlockSynchronizer.synchronize(player, snapshot);
		ProgressionAdvancementSynchronizer.synchronize(player, snapshot);
		// The hash is stored only after both synchronizers have run.
		LAST_SNAPSHOT_HASH.put(player.getUUID(), snapshot.hashCode());
	}
}
