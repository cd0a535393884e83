/*
 * Runs the utility escape on the server: it picks the nearest friendly entity roughly in front of
 * the player and finds a random open spot 8 to 32 blocks away with no low_tier-tagged mobs within
 * 10 blocks. It then moves the player, that companion and, while the mass-teleport flag is set,
 * nearby non-allied living entities to that spot. The spot search runs before anything visible
 * happens, so a failed search plays no animation or sound. The move itself is handed to
 * ShibaTeleportationSorcery.teleportGroup, and the flag checked is the one the SPECIAL toggle
 * writes.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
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
        if (entity == null || !(entity instanceof Player player) || player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        double playerFraction = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).Fraction;
        // Friendly means allied by team, or sharing the player's nonzero Fraction value. A player
        // whose Fraction is 0 counts only team allies, and the player is never picked as its own
        // companion.
        Predicate<Entity> isFriendly = target -> {
            if (target == player) return false;
            if (player.isAlliedTo(target)) return true;
            if (playerFraction != 0 && target instanceof LivingEntity) {
                double targetFraction;
                if (target instanceof Player p) {
                    targetFraction = p.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).Fraction;
                } else {
                    // Non-player entities keep their Fraction in persistent NBT. A plain
                    // "Fraction" entry is copied into "kbc_entity_fraction" on first read, so
                    // later checks take the first branch; an entity with neither key reads as 0
                    // and is not friendly.
                    CompoundTag targetNbt = target.getPersistentData();
                    if (targetNbt.contains("kbc_entity_fraction")) {
                        targetFraction = targetNbt.getDouble("kbc_entity_fraction");
                    } else {
                        targetFraction = targetNbt.getDouble("Fraction");
                        if (targetNbt.contains("Fraction")) {
                            targetNbt.putDouble("kbc_entity_fraction", targetFraction);
                        }
                    }
                }
                return targetFraction != 0 && targetFraction == playerFraction;
            }
            return false;
        };
        // The search box is the player's hitbox stretched 10 blocks along the look direction and
        // grown 2 blocks on every side. Of the friendly matches, only the closest by squared
        // distance is kept.
        Optional<Entity> targetOptional = world.getEntities(player, player.getBoundingBox().expandTowards(player.getLookAngle().scale(10.0D)).inflate(2.0D), isFriendly).stream()
            .min((e1, e2) -> Double.compare(e1.distanceToSqr(player), e2.distanceToSqr(player)));
        // Search radius 32 and safety radius 10; an empty result aborts the whole ability before
        // the group is built.
        Optional<BlockPos> safePosOptional = findSafeLocation(player, 32, 10);
        if (safePosOptional.isEmpty()) return;
        BlockPos safePos = safePosOptional.get();
        List<Entity> teleportGroup = new ArrayList<>();
        teleportGroup.add(player);
        targetOptional.ifPresent(teleportGroup::add);
        if (player.getPersistentData().getBoolean(ShibaTeleportationSorcery.MASS_TELEPORT_ACTIVE_KEY)) {
            teleportGroup.addAll(ShibaTeleportationSorcery.collectNearbyEnemies(player));
        }
        // The animation goes to every player in the dimension, and the departure sound plays at
        // the old position before anyone moves.
        PacketDistributor.sendToPlayersInDimension(world, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("shiba_teleportation", player.getId(), false));
        world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
        ShibaTeleportationSorcery.teleportGroup(world, teleportGroup, Vec3.atBottomCenterOf(safePos));
    }

    /**
     * Makes up to 100 random attempts, each picking a point on a ring between 8 and searchRadius
     * blocks away. For example, angle 0 and distance 20 gives x + 20, z + 0, and the int cast
     * truncates toward zero.
     */
    private static java.util.Optional<BlockPos> findSafeLocation(Player player, int searchRadius, int safetyRadius) {
        TagKey<EntityType<?>> hostileTag = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "low_tier"));
        for (int i = 0; i < 100; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double distance = 8.0 + Math.random() * (searchRadius - 8);
            int x = player.getBlockX() + (int)(distance * Math.cos(angle));
            int z = player.getBlockZ() + (int)(distance * Math.sin(angle));
            // Starts 5 blocks above the player's feet and drops while the block underneath is air,
            // so it settles on the first surface below. A start block that is itself solid with
            // solid ground under it is not moved and fails the check that follows.
            BlockPos.MutableBlockPos testPos = new BlockPos.MutableBlockPos(x, player.getBlockY() + 5, z);
            while (testPos.getY() > player.level().getMinBuildHeight() && player.level().isEmptyBlock(testPos.below())) {
                testPos.move(0, -1, 0);
            }
            // Needs a solid floor plus two air blocks so a player can stand there.
            if (player.level().getBlockState(testPos.below()).isSolid() && player.level().isEmptyBlock(testPos) && player.level().isEmptyBlock(testPos.above())) {
                // The hostile scan box reaches safetyRadius blocks out from the spot in every
                // direction, which is 21 blocks wide for radius 10.
                AABB safetyCheckArea = new AABB(testPos).inflate(safetyRadius);
                List<Entity> nearbyHostiles = player.level().getEntities(player, safetyCheckArea, e -> e.getType().is(hostileTag));
                // Returns a fixed copy of the mutable position.
                if (nearbyHostiles.isEmpty()) return java.util.Optional.of(testPos.immutable());
            }
        }
        return java.util.Optional.empty();
    }

}
