/*
 * Keeps one feather volume per player UUID and grows it as a breadth-first flood fill of open
 * space. start seeds the fill at the player's block, and each tickAndGetNewBlocks call expands it
 * and returns the positions added. Growth stops when the queue drains, but the volume stays stored
 * until stop, logout or death removes it. Past 60 seconds or 100000 blocks, the method hands off
 * to ExecuteTobimuneUtilityProcedure.execute, which sees the volume and stops it.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber
public class FeatherVolumeManager {
	/**
	 * A concurrent map, since entries are added during ticks and removed from logout and death
	 * events.
	 */
	private static final Map<UUID, FeatherVolume> activeVolumes = new ConcurrentHashMap<>();
	/**
	 * The limit counts polled positions, not additions; each poll can add up to six neighbours, so
	 * up to 240 blocks per tick.
	 */
	private static final int BLOCKS_PER_TICK = 40;
	private static final int MAX_HEIGHT_ABOVE_START = 50;
	private static final int GROUND_SEARCH_DISTANCE = 5;
	private static final int MAX_BLOCKS = 100000; // עצרת ביטחון
	private static final int MAX_DURATION_SECONDS = 60; // זמן מקסימלי לפעולה

	public static class FeatherVolume {
		/**
		 * This set serves both as the filled volume and as the visited set, so no position is
		 * queued twice.
		 */
		public final Set<BlockPos> filledBlocks = new HashSet<>();
		public final Queue<BlockPos> processQueue = new LinkedList<>();
		public final long creationTick;
		public final int startY;

		public FeatherVolume(BlockPos startPos, long currentTick) {
			this.creationTick = currentTick;
			this.startY = startPos.getY();
			this.processQueue.add(startPos);
			this.filledBlocks.add(startPos);
		}
	}

	public static void start(Player player) {
		// Clearing first means restarting always reseeds at the player's current block with a
		// fresh timer.
		stop(player); // מבטיח שאין מופעים ישנים
		activeVolumes.put(player.getUUID(), new FeatherVolume(player.blockPosition(), player.level().getGameTime()));
	}

	public static void stop(Player player) {
		activeVolumes.remove(player.getUUID());
	}

	public static FeatherVolume get(Player player) {
		return activeVolumes.get(player.getUUID());
	}

	public static List<BlockPos> tickAndGetNewBlocks(Player player) {
		FeatherVolume volume = get(player);
		if (volume == null)
			return Collections.emptyList();

		// --- מגבלות בטיחות ---
		if (player.level().getGameTime() > volume.creationTick + (MAX_DURATION_SECONDS * 20) || volume.filledBlocks.size() >= MAX_BLOCKS) {
			// מפעיל את סיום הפעולה במשימה נפרדת בשרת
			if (player.getServer() != null) {
				// The limit is 60 × 20 = 1200 ticks after creation. The toggle runs later as a
				// server task, and this method returns nothing until it does.
				player.getServer().execute(() -> {
					ExecuteTobimuneUtilityProcedure.execute(player);
				});
			}
			return Collections.emptyList();
		}
		if (volume.processQueue.isEmpty())
			return Collections.emptyList();

		List<BlockPos> newlyAddedBlocks = new ArrayList<>();
		int ceilingY = volume.startY + MAX_HEIGHT_ABOVE_START;

		// The block cap is tested before each poll, so the set may pass it by the few neighbours
		// added in that last poll.
		for (int i = 0; i < BLOCKS_PER_TICK && !volume.processQueue.isEmpty() && volume.filledBlocks.size() < MAX_BLOCKS; i++) {
			BlockPos currentPos = volume.processQueue.poll();
			BlockPos[] neighbors = {currentPos.above(), currentPos.below(), currentPos.north(), currentPos.south(), currentPos.west(), currentPos.east()};
			for (BlockPos neighbor : neighbors) {
				if (!volume.filledBlocks.contains(neighbor) && isValidPosition(player, neighbor, ceilingY)) {
					volume.filledBlocks.add(neighbor);
					volume.processQueue.add(neighbor);
					newlyAddedBlocks.add(neighbor);
				}
			}
		}
		return newlyAddedBlocks;
	}

	private static boolean isValidPosition(Player player, BlockPos pos, int ceilingY) {
		if (pos.getY() >= ceilingY)
			return false;
		// Any block with no collision shape counts as open, not only air.
		if (!player.level().getBlockState(pos).getCollisionShape(player.level(), pos).isEmpty())
			return false;
		// A position is kept only if a non-air block lies 1 to 5 below it. At y 70, a floor at y
		// 66 is found at i = 4; a floor at y 64 is never reached, so the position is rejected.
		for (int i = 1; i <= GROUND_SEARCH_DISTANCE; i++) {
			BlockPos belowPos = pos.below(i);
			// The search stops at the bottom of the world.
			if (belowPos.getY() < player.level().getMinBuildHeight())
				return false;
			if (!player.level().getBlockState(belowPos).isAir())
				return true;
		}
		return false;
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		activeVolumes.remove(event.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		// Only player deaths clear a volume; other living deaths pass through.
		if (event.getEntity() instanceof Player) {
			activeVolumes.remove(event.getEntity().getUUID());
		}
	}
}
