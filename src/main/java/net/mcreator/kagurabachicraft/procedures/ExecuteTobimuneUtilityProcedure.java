/*
 * Toggles a player's feather volume and, while it is active, drives its server-side effects each
 * tick. execute stops an existing volume or starts a new one, and tick relies on
 * FeatherVolumeManager to grow the volume. tick then spawns crow-feather particles, both along
 * columns above blocks just added and at random spots in the whole fill. Every 10 ticks it sends
 * the owning player the IDs of living entities standing in the volume and blinds those entities.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.network.UpdateSphereTargetsPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteTobimuneUtilityProcedure {

	public static void execute(Player player) {
		FeatherVolumeManager.FeatherVolume volume = FeatherVolumeManager.get(player);
		if (volume != null) {
			FeatherVolumeManager.stop(player);
			if (player instanceof ServerPlayer sp) {
			    // On stop, an empty ID list goes out in the same packet tick uses for live
			    // targets, so the player's target list is replaced with nothing.
			    PacketDistributor.sendToPlayer(sp, new UpdateSphereTargetsPacket(new ArrayList<>()));
			}
		} else {
			FeatherVolumeManager.start(player);
		}
	}

	public static void tick(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		FeatherVolumeManager.FeatherVolume volume = FeatherVolumeManager.get(player);
		if (volume == null)
			return;

		// Must run before the particle and entity steps, because it is the call that grows the
		// volume and, once the time or size limit is hit, schedules the toggle that stops it.
		List<BlockPos> newlyAddedBlocks = FeatherVolumeManager.tickAndGetNewBlocks(player);
		ServerLevel level = (ServerLevel) player.level();
		RandomSource rand = level.random;
		// Matches FeatherVolumeManager's 50-block ceiling. For example, startY 64 gives ceilingY
		// 114, and no filled block reaches that height.
		int ceilingY = volume.startY + 50; // יגיע ל-50

		// --- אפקט סינון נוצות ---
		for (BlockPos floorPos : newlyAddedBlocks) {
			// Each new block gets a column up to ceilingY - 1 with about one particle in four
			// levels. A block at y 70 under ceiling 114 spans 44 levels, so it gets roughly 11
			// particles.
			for (int y = floorPos.getY(); y < ceilingY; y++) { // יעצור בגובה 50
				if (rand.nextInt(4) == 0) {
					level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), floorPos.getX() + rand.nextDouble(), y + rand.nextDouble(), floorPos.getZ() + rand.nextDouble(), 1, 0, 0, 0, 0.01);
				}
			}
		}

		if (!volume.filledBlocks.isEmpty()) {
			// The HashSet is copied into a list because a set has no index to pick a random
			// element from; 20 ambient particles are drawn per tick.
			List<BlockPos> allFloorBlocks = new ArrayList<>(volume.filledBlocks);
			for (int i = 0; i < 20; i++) {
				BlockPos randomFloorBlock = allFloorBlocks.get(rand.nextInt(allFloorBlocks.size()));
				// The bound is always positive, since every filled block lies below ceilingY. A
				// floor block at y 100 under ceiling 114 gives a y from 100 to 113.
				int randomY = rand.nextInt(ceilingY - randomFloorBlock.getY()) + randomFloorBlock.getY();
				level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), randomFloorBlock.getX() + rand.nextDouble(), randomY + rand.nextDouble(), randomFloorBlock.getZ() + rand.nextDouble(), 1, 0.2, 0.2, 0.2, 0.02);
			}
		}

		// --- לוגיקה של שני האפקטים ---
		if (player.tickCount % 10 == 0) {
			// Reached every 10th tick; only entities within 128 blocks of the player on each axis
			// are checked, and each must stand exactly on a filled position.
			AABB searchBox = new AABB(player.position(), player.position()).inflate(128.0);

			// 1. צביעה בעיגול (באמצעות חבילה)
			List<LivingEntity> entitiesToOutline = level.getEntitiesOfClass(LivingEntity.class, searchBox, e -> e.isAlive() && e != player && volume.filledBlocks.contains(e.blockPosition()));
			// Only the entity IDs are sent, and only to the owning player.
			List<Integer> targetIds = entitiesToOutline.stream().map(Entity::getId).collect(Collectors.toList());
			if (player instanceof ServerPlayer sp) {
			    PacketDistributor.sendToPlayer(sp, new UpdateSphereTargetsPacket(targetIds));
			}

			// 2. עיוורון
			List<LivingEntity> entitiesToBlind = level.getEntitiesOfClass(LivingEntity.class, searchBox, e -> e.isAlive() && e != player && volume.filledBlocks.contains(e.blockPosition()));
			// The 25-tick blindness is reapplied every 10 ticks, so it holds while the entity
			// stays inside and runs out soon after it leaves.
			for (LivingEntity entity : entitiesToBlind) {
				// מוסיפים 1.25 שניות (25 טיקים)
				entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 25, 0, false, false, false));
			}

		}
	}
}
