/*
 * Sends the player, the nearest friendly entity in the look direction, and optionally nearby
 * enemies to a random safe spot 8 to 32 blocks away. Friendliness comes from team alliance or a
 * matching non-zero fraction value. The destination search runs before any packet, sound or flag
 * removal, so a failed search changes nothing. The mass flag is removed only once a spot is found.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.types.ShibaTeleportationSorcery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteShibaTeleportationUtilityProcedure {
	public static void execute(Entity entity) {
		if (entity == null || !(entity instanceof Player player) || player.level().isClientSide())
			return;

		final ServerLevel world = (ServerLevel) player.level();
		// A Fraction of 0.0 means no fraction, so it never matches anything below.
		final double playerFraction = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).Fraction;

		// --- 味方判定（同盟、または同じフラクション） ---
		final Predicate<Entity> isFriendly = (Entity target) -> {
			if (target == player)
				return false;
			if (player.isAlliedTo(target))
				return true;
			if (playerFraction != 0.0 && target instanceof LivingEntity) {
				// Players keep their fraction in the attached player variables; other entities
				// keep it in a persistent-data double, which reads 0.0 when absent.
				double targetFraction = (target instanceof Player p) ? p.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).Fraction : target.getPersistentData().getDouble("Fraction");
				return targetFraction != 0.0 && targetFraction == playerFraction;
			}
			return false;
		};

		// The search box extends 10 blocks along the look direction and is padded by 2. The
		// nearest match is taken, and with none the player still teleports.
		Optional<Entity> targetOptional = world.getEntities(player, player.getBoundingBox().expandTowards(player.getLookAngle().scale(10.0)).inflate(2.0D), isFriendly).stream().min((e1, e2) -> Double.compare(e1.distanceToSqr(player), e2.distanceToSqr(player)));

		Optional<BlockPos> safePosOptional = findSafeLocation(player, 32, 10);
		if (safePosOptional.isEmpty())
			return;
		BlockPos safePos = safePosOptional.get();

		// --- Group Teleport Logic ---
		List<Entity> teleportGroup = new ArrayList<>();
		teleportGroup.add(player);
		targetOptional.ifPresent(teleportGroup::add);

		if (player.getPersistentData().getBoolean("shiba_mass_teleport_active")) {
			teleportGroup.addAll(ShibaTeleportationSorcery.collectNearbyEnemies(player));
			player.getPersistentData().remove("shiba_mass_teleport_active");
		}

		// --- Send Animation Packet & Execute Teleport ---
		PacketDistributor.sendToPlayersInDimension(world, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false));
		world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);

		ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, Vec3.atBottomCenterOf(safePos));
	}

	/**
	 * A helper method to find a spot on solid ground with two free blocks above it
	 * and no "low_tier" entities within the safety radius.
	 */
	private static Optional<BlockPos> findSafeLocation(Player player, int searchRadius, int safetyRadius) {
		final TagKey<EntityType<?>> hostileTag = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "low_tier"));

		// Up to 100 random columns are tried; if all fail, the caller aborts the whole teleport.
		for (int i = 0; i < 100; i++) {
			double angle = Math.random() * 2 * Math.PI;
			// The horizontal distance falls between 8 and searchRadius. With angle 0 and distance
			// 20, the column is 20 blocks east (+X) of the player at the same Z; casting to int
			// drops the fraction.
			double distance = 8 + Math.random() * (searchRadius - 8);
			int x = player.getBlockX() + (int) (distance * Math.cos(angle));
			int z = player.getBlockZ() + (int) (distance * Math.sin(angle));

			BlockPos.MutableBlockPos testPos = new BlockPos.MutableBlockPos(x, player.getBlockY() + 5, z);

			// Starting 5 blocks above the player's level, the probe drops while the block below is
			// air, stopping at the first non-air block or the world's bottom.
			while (testPos.getY() > player.level().getMinBuildHeight() && player.level().isEmptyBlock(testPos.below())) {
				testPos.move(0, -1, 0);
			}

			// Accepts the column only if it rests on a solid block with two air blocks above for
			// the body.
			if (player.level().getBlockState(testPos.below()).isSolid() && player.level().isEmptyBlock(testPos) && player.level().isEmptyBlock(testPos.above())) {
				// The safety area is a cube reaching safetyRadius blocks out from the spot, here
				// 10. Any entity of the low_tier tag inside it rejects the spot.
				AABB safetyCheckArea = new AABB(testPos).inflate(safetyRadius);
				// Get all entities that match the tag
				List<Entity> nearbyHostiles = player.level().getEntities(player, safetyCheckArea, e -> e.getType().is(hostileTag));

				if (nearbyHostiles.isEmpty()) {
					return Optional.of(testPos.immutable());
				}
			}
		}
		return Optional.empty();
	}
}
