package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Coin Secondary: Electric Field
 * Coins form an electric field, sending thunder between all coins,
 * damaging and stunning enemies caught in the electric field.
 *
 * Uses coin positions to calculate the electric field area based on coin count:
 * - 2 coins: damage enemies between the two coins
 * - 3 coins: damage enemies inside the triangle
 * - 4+ coins: damage enemies close to any line between two coins or near the center of the coins
 *
 * When discharged:
 * - Damages all enemies in the electric field area
 * - Stuns enemies for 1 second (20 ticks)
 * - Consumes all coins
 */
public class ExecuteCoinSecondaryProcedure {
    /**
     * Server-side only. The coin list, damage, stun and coin clearing must not run on the client
     * copy of the level.
     */
    public static void execute(Player player) {
        if (player == null)
            return;
        if (player.level().isClientSide())
            return;
        LevelAccessor world = player.level();

        // Get all coins and their positions
        List<CoinSorcery.CoinProjectileData> coinProjectiles = CoinSorcery.getPlayerCoinProjectiles(player);

        // With no coins, only the player is told. No intent, sound, animation or damage follows.
        if (coinProjectiles.isEmpty()) {
            if (!player.level().isClientSide()) {
                player.sendSystemMessage(Component.literal("No coins to discharge!").withStyle(net.minecraft.ChatFormatting.RED));
            }
            return;
        }

        // Collect coin positions for area calculation
        List<Vec3> coinPositions = new ArrayList<>();
        for (CoinSorcery.CoinProjectileData projectile : coinProjectiles) {
            coinPositions.add(projectile.position());
        }

        // The centroid and radius only size the published interaction field. Damage uses the
        // geometric tests in findEntitiesBetweenCoins instead.
        Vec3 coinCenter = computeCoinCentroid(coinPositions);
        double coinRadius = computeCoinRadius(coinCenter, coinPositions);
        // Published before any damage is dealt, so the interaction engine sees the discharge
        // first. The field size comes from coinRadius. Two coins 6 blocks apart give a radius of 3
        // + 0.8 = 3.8, so the shape is field(2.85, 3.8).
        InteractionEngine.publishCustomIntent(
                player,
                "coin_secondary_discharge",
                InteractionProfileId.FIELD_TRAP,
                InteractionIntentShape.field(Math.max(1.8D, coinRadius * 0.75D), Math.max(2.2D, coinRadius)),
                1.10F,
                1.10F,
                0.80F,
                0.00F,
                0.15F,
                0.35F,
                0.40F,
                0.85F,
                0.55F,
                1,
                0.70F,
                InteractionSceneType.CLASH_FAN,
                java.util.Set.of(
                        InteractionVerb.FIELD,
                        InteractionVerb.ANCHOR,
                        InteractionVerb.BIND,
                        InteractionVerb.DEFLECT,
                        InteractionVerb.REDIRECTABLE),
                8
        );

        // Play cast sound
        world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.0F, 1.2F);
        world.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0F, 1.5F);

        // Play player animation
        if (player instanceof ServerPlayer) {
            // The cast is reached only on the server, after the client-side return above, where
            // the player's level is a ServerLevel.
            PacketDistributor.sendToPlayersInDimension((ServerLevel) world, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("coin_discharge", player.getId(), false));
        }

        // Spawn thunder between all coins and check for entities in electric field
        if (world instanceof ServerLevel serverLevel) {
            // Targets are gathered before any lightning is drawn or damage is dealt. The set
            // therefore reflects positions at the moment of discharge.
            int coinCount = coinPositions.size();

            // Find all entities in the electric field area
            Set<LivingEntity> targetsInArea = findEntitiesBetweenCoins(serverLevel, coinPositions, player);

            // Create thunder effects between all coin pairs
            for (int i = 0; i < coinPositions.size(); i++) {
                // Each unordered pair is drawn once (j starts at i + 1). n coins give n(n-1)/2
                // bolts, so 5 coins give 10.
                for (int j = i + 1; j < coinPositions.size(); j++) {
                    Vec3 pos1 = coinPositions.get(i);
                    Vec3 pos2 = coinPositions.get(j);
                    createLightningBetween(serverLevel, pos1, pos2, player);
                }
            }

            // Apply damage and stun to entities in the electric field
            // Damage increases with coin count (but capped at 5)
            int effectiveCoins = Math.min(coinCount, 5);
            // Damage is the per-coin base times the coin count, counting at most 5 coins, then
            // capped at 40. A base of 6 with 4 coins gives 24. A base of 10 with 5 coins gives 50,
            // which is cut to 40.
            float baseDamage = DamageHelper.calculate(player, 5.0, DamageHelper.DamageType.SORCERY);
            float totalDamage = baseDamage * effectiveCoins; // Scale with coin count
            totalDamage = Math.min(totalDamage, 40.0F); // Cap at 40 damage

            // Coin secondary discharge carries a 125% stability multiplier.
            CompoundTag damageData = new CompoundTag();
            // The multiplier travels in the damage tag, so it applies only to this attack and not
            // to the player.
            damageData.putFloat("stability_multiplier", 1.25f);

            // The target is a set, so an entity matched by several coin pairs is still hit and
            // stunned only once.
            for (LivingEntity target : targetsInArea) {
                // Apply damage
                AttackData.dealDamage(player, target, totalDamage, "coin_secondary", damageData);

                // Apply stun (1 second = 20 ticks)
                CoinSorcery.applyCoinStun(target, player, AbilitySlot.SECONDARY, player.level().getGameTime(), 20, true);

                // Spawn thunder particles on target
                Vec3 targetPos = target.position().add(0, target.getBbHeight() * 0.5, 0);
                // The burst is centred at half the target's height, the same point used for the
                // hit test.
                serverLevel.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), targetPos.x, targetPos.y, targetPos.z, 15, 0.3, 0.3, 0.3, 0.1);
            }

            // Clear all coins after discharge
            CoinSorcery.clearAllCoins(player);
        }
    }

    /**
     * Draws a bolt as particle bursts spaced 0.3 blocks apart from start towards end, each
     * jittered up to ±0.1 on every axis.
     */
    private static void createLightningBetween(ServerLevel level, Vec3 start, Vec3 end, Player player) {
        // Create lightning effect between two points
        Vec3 direction = end.subtract(start);
        double distance = direction.length();
        Vec3 step = direction.normalize().scale(0.3);

        // steps is the floor of distance / 0.3, and the loop includes both 0 and steps. A distance
        // of 1.0 gives bursts at 0, 0.3, 0.6 and 0.9, and never one exactly at end. Coincident
        // coins give a single burst at start.
        int steps = (int) (distance / 0.3);
        for (int i = 0; i <= steps; i++) {
            Vec3 particlePos = start.add(step.scale(i));
            // Add some randomness for lightning effect
            double offsetX = (Math.random() - 0.5) * 0.2;
            double offsetY = (Math.random() - 0.5) * 0.2;
            double offsetZ = (Math.random() - 0.5) * 0.2;
            level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), particlePos.x + offsetX, particlePos.y + offsetY, particlePos.z + offsetZ, 2, 0.05, 0.05, 0.05, 0.05);
        }
    }

    /**
     * Find all entities in the electric field area formed between the coins.
     * Uses geometric calculations to determine if entities are inside the area:
     * - 2 coins: entities between the two coins (within a radius)
     * - 3 coins: entities inside the triangle
     * - 4+ coins: entities close to any line between two coins, or near the center of the coins
     */
    private static Set<LivingEntity> findEntitiesBetweenCoins(ServerLevel level, List<Vec3> coinPositions, Player player) {
        Set<LivingEntity> targets = new HashSet<>();

        // With one coin nothing is hit. The caller still clears that coin afterwards.
        if (coinPositions.size() < 2) {
            return targets; // Need at least 2 coins to form an area
        }

        // Calculate bounding box for efficient entity query
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        // The maxima start at -MAX_VALUE, not MIN_VALUE, which is the smallest positive double.
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

        for (Vec3 coinPos : coinPositions) {
            minX = Math.min(minX, coinPos.x);
            minY = Math.min(minY, coinPos.y);
            minZ = Math.min(minZ, coinPos.z);
            maxX = Math.max(maxX, coinPos.x);
            maxY = Math.max(maxY, coinPos.y);
            maxZ = Math.max(maxZ, coinPos.z);
        }

        // Expand bounding box slightly
        double padding = 2.0;
        // padding matches the width used by the shape tests. No entity outside this box can pass
        // them, so the box bounds the query without losing hits.
        net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(minX - padding, minY - padding, minZ - padding, maxX + padding, maxY + padding, maxZ + padding);

        // Query entities in the bounding box
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, searchArea, e -> e.isAlive() && !e.is(player) && !player.isAlliedTo(e));

        // Check each entity if it's inside the electric field area
        for (LivingEntity entity : candidates) {
            // Entities are tested at mid-body height, not at their feet.
            Vec3 entityPos = entity.position().add(0, entity.getBbHeight() * 0.5, 0);

            if (coinPositions.size() == 2) {
                // 2 coins: check if entity is between the two points (within radius)
                if (isBetweenTwoPoints(entityPos, coinPositions.get(0), coinPositions.get(1), padding)) {
                    targets.add(entity);
                }
            } else if (coinPositions.size() == 3) {
                // 3 coins: check if entity is inside the triangle
                if (isInsideTriangle(entityPos, coinPositions.get(0), coinPositions.get(1), coinPositions.get(2), padding)) {
                    targets.add(entity);
                }
            } else {
                // 4+ coins: check if entity is close to any line between two coins
                boolean found = false;
                // Stops at the first pair within reach, since one match is enough to add the
                // entity.
                for (int i = 0; i < coinPositions.size() && !found; i++) {
                    for (int j = i + 1; j < coinPositions.size(); j++) {
                        if (isBetweenTwoPoints(entityPos, coinPositions.get(i), coinPositions.get(j), padding)) {
                            targets.add(entity);
                            found = true;
                            break;
                        }
                    }
                }
                // Also check if entity is roughly in the center of the polygon
                if (!found) {
                    // Fallback for 4 or more coins. The sphere's radius is half the sum of the x
                    // and z spans of the coins' bounding box. Spans of 6 and 4 give a radius of 5,
                    // compared squared as 25. The y span does not count.
                    Vec3 center = new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
                    if (entityPos.distanceToSqr(center) < Math.pow(((maxX - minX) + (maxZ - minZ)) / 2, 2)) {
                        targets.add(entity);
                    }
                }
            }
        }

        return targets;
    }

    /**
     * Check if a point is between two points (within a certain width)
     */
    private static boolean isBetweenTwoPoints(Vec3 point, Vec3 start, Vec3 end, double width) {
        Vec3 line = end.subtract(start);
        Vec3 toPoint = point.subtract(start);
        double lineLength = line.length();
        // Coins closer than 0.001 form no segment, so no entity is matched by this pair.
        if (lineLength < 0.001)
            return false;
        // Project point onto line
        double t = toPoint.dot(line) / (lineLength * lineLength);
        // t is the projection as a fraction of the segment. Points beyond either end are rejected,
        // so the reach forms a cylinder with flat ends, not a capsule.
        if (t < 0 || t > 1)
            return false;
        // Check distance to line
        Vec3 closestPoint = start.add(line.scale(t));
        double distance = point.distanceTo(closestPoint);
        // width is a distance in blocks from the nearest point on the segment.
        return distance <= width;
    }

    /**
     * Check if a point is inside a triangle (projected onto the triangle's plane)
     */
    private static boolean isInsideTriangle(Vec3 point, Vec3 v1, Vec3 v2, Vec3 v3, double padding) {
        // Use barycentric coordinates to check if point is inside triangle
        Vec3 v0 = v3.subtract(v1);
        Vec3 v1v = v2.subtract(v1);
        Vec3 v2v = point.subtract(v1);
        double dot00 = v0.dot(v0);
        double dot01 = v0.dot(v1v);
        double dot02 = v0.dot(v2v);
        double dot11 = v1v.dot(v1v);
        double dot12 = v1v.dot(v2v);
        double denom = dot00 * dot11 - dot01 * dot01;
        // A near-zero denominator means the three coins are collinear or coincident, so there is
        // no triangle and nothing matches.
        if (Math.abs(denom) < 0.001)
            return false;
        double invDenom = 1.0 / denom;
        double u = (dot11 * dot02 - dot01 * dot12) * invDenom;
        double v = (dot00 * dot12 - dot01 * dot02) * invDenom;
        // Check if point is inside triangle, or within padding blocks of one of its edges
        boolean inTriangle = ((u >= 0) && (v >= 0) && (u + v <= 1))
                || isBetweenTwoPoints(point, v1, v2, padding)
                || isBetweenTwoPoints(point, v2, v3, padding)
                || isBetweenTwoPoints(point, v3, v1, padding);
        // Also check if point is close enough to the triangle plane
        Vec3 normal = v1v.cross(v0).normalize();
        // A separate test in blocks. The entity must also lie within padding of the plane through
        // the three coins.
        double distToPlane = Math.abs(v2v.dot(normal));
        boolean inPlaneRange = distToPlane <= padding;
        return inTriangle && inPlaneRange;
    }

    private static Vec3 computeCoinCentroid(List<Vec3> coinPositions) {
        // Returns the origin for an empty list. execute never calls this with no coins.
        if (coinPositions.isEmpty()) {
            return Vec3.ZERO;
        }
        double sumX = 0.0D;
        double sumY = 0.0D;
        double sumZ = 0.0D;
        for (Vec3 pos : coinPositions) {
            sumX += pos.x;
            sumY += pos.y;
            sumZ += pos.z;
        }
        double inv = 1.0D / coinPositions.size();
        return new Vec3(sumX * inv, sumY * inv, sumZ * inv);
    }

    private static double computeCoinRadius(Vec3 center, List<Vec3> coinPositions) {
        // The radius starts at 2, so a tight cluster still yields at least 2.8 once the 0.8 margin
        // is added.
        double radius = 2.0D;
        for (Vec3 pos : coinPositions) {
            radius = Math.max(radius, Math.sqrt(pos.distanceToSqr(center)));
        }
        return radius + 0.8D;
    }
}
