package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PineTreeRuntime {

    private record SeedCandidate(int index, double distanceSqr, double score) {
    }

    private static List<Integer> collectSeedIndicesInCone(ServerPlayer owner, ListTag seeds, int maxSeeds) {
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
        // A look vector of near zero length cannot be normalized, so it is rebuilt from the
        // player's rotation.
        if (look.lengthSqr() <= 1.0E-6) {
            look = net.minecraft.world.phys.Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
        }
        look = look.normalize();
        List<SeedCandidate> candidates = new ArrayList<>();
        for (int i = 0; i < seeds.size(); i++) {
            Tag seedTag = seeds.get(i);
            if (!(seedTag instanceof CompoundTag seed)) {
                continue;
            }

            Vec3 seedCenter = resolveSeedCenter(owner.server, seed, owner.serverLevel());
            if (seedCenter == null) {
                continue;
            }
            Vec3 toSeed = seedCenter.subtract(eye);
            double distance = toSeed.length();
            // Seeds closer than 0.1 are skipped, because their direction is unstable, and seeds
            // beyond 22 blocks are out of range.
            if (distance < 0.1 || distance > 22.0) {
                continue;
            }
            Vec3 dir = toSeed.normalize();
            double dot = dir.dot(look);
            // A dot of 0.55 or more keeps only seeds within about 57 degrees of the look
            // direction.
            if (dot < 0.55) {
                continue;
            }
            // Alignment outweighs distance. A seed dead ahead at 10 blocks with stack 2 scores 4.0
            // - 0.6 + 0.3 = 3.7.
            double score = dot * 4.0 - distance * 0.06 + seed.getInt("stack") * 0.15;
            candidates.add(new SeedCandidate(i, seedCenter.distanceToSqr(eye), score));
        }
        candidates.sort(Comparator.comparingDouble(SeedCandidate::score).reversed());
        // A maxSeeds of 0 or less means no limit.
        if (maxSeeds > 0 && candidates.size() > maxSeeds) {
            candidates = candidates.subList(0, maxSeeds);
        }
        List<Integer> indices = new ArrayList<>();
        for (SeedCandidate candidate : candidates) {
            // The returned indices point into the original seeds list, in order of best score
            // first.
            indices.add(candidate.index());
        }
        return indices;
    }

    @Nullable
    private static LivingEntity findNearestHostile(ServerLevel level, ServerPlayer owner, Vec3 center, double radius) {
        // The search box is shorter vertically. A radius of 8 reaches 6 blocks up and down.
        AABB area = new AABB(center, center).inflate(radius, radius * 0.75, radius);
        return level.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && e != owner && !owner.isAlliedTo(e))
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(center)))
                .orElse(null);
    }

    @Nullable
    private static Vec3 resolveSeedCenter(MinecraftServer server, CompoundTag seed, ServerLevel preferredLevel) {
        String mode = seed.getString("mode");
        // An implanted seed follows its living target, and it resolves only while the target is
        // alive in the caller's level.
        if ("implanted".equals(mode) && seed.hasUUID("target_uuid")) {
            LivingEntity target = resolveLiving(server, seed.getUUID("target_uuid"));
            if (target != null && target.isAlive() && target.level() == preferredLevel) {
                // The center is placed at 45% of the target's height, roughly mid body.
                return target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
            }
            return null;
        }
        // An anchored seed uses its stored coordinates, but only in the caller's level. Any other
        // mode gives null.
        if ("anchored".equals(mode) && seed.contains("dim", Tag.TAG_STRING)) {
            ServerLevel seedLevel = resolveLevel(server, seed.getString("dim"));
            if (seedLevel != null && seedLevel == preferredLevel) {
                return new Vec3(seed.getDouble("x"), seed.getDouble("y"), seed.getDouble("z"));
            }
            return null;
        }
        return null;
    }

    private static boolean growTraversePath(ServerPlayer owner, long now) {
        var nbt = owner.getPersistentData();
        ServerLevel level = owner.serverLevel();
        // Group id 0 or lower means no traverse group is active, so a new group is started from
        // the counter. A counter of 3 gives group 4.
        int activeGroup = nbt.getInt(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID);
        if (activeGroup <= 0) {
            activeGroup = nbt.getInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER) + 1;
            nbt.putInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER, activeGroup);
            nbt.putInt(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID, activeGroup);
            // A new group must not inherit the previous group's root or path, so the stored root
            // and last-node coordinates are cleared.
            nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_X);
            nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Y);
            nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Z);
            nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X);
            nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y);
            nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z);
        }

        Vec3 direction = resolveTraverseDirection(owner);
        int minY = owner.blockPosition().getY() - 5;
        BlockPos lastNode = readTraverseLastNode(nbt);
        Vec3 samplePoint = owner.position().add(direction.scale(0.8)).add(0.0, -0.65, 0.0);
        BlockPos targetNode = PineTreePlacementHelper.findGrowthRoot(level, samplePoint, minY, direction);
        if (targetNode == null) {
            targetNode = PineTreePlacementHelper.findSurfaceRoot(level, owner.position().add(0.0, -0.5, 0.0), minY);
        }
        if (targetNode == null && lastNode != null) {
            // When no ground is found, the path continues one block from the last node in the
            // cardinal direction of travel, so it can extend over gaps.
            targetNode = lastNode.relative(PineTreePlacementHelper.directionToCardinal(direction));
        }
        if (targetNode == null) {
            return false;
        }

        // Every successful growth pushes the group's collapse time 120 ticks into the future, and
        // refreshTraverseGroupCollapse applies this to all existing blocks of the group.
        long collapseAt = now + 120L;
        nbt.putLong(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT, collapseAt);

        BlockPos nextNode;
        if (lastNode == null) {
            nextNode = targetNode;
        } else {
            // Each step moves at most one block per axis toward the target. From last node
            // (0,64,0) to target (3,66,0) the next node is (1,65,0).
            int dx = Integer.compare(targetNode.getX(), lastNode.getX());
            int dz = Integer.compare(targetNode.getZ(), lastNode.getZ());
            // If the target is straight above or below the last node, the direction of travel
            // supplies the horizontal step so the path keeps advancing.
            if (dx == 0 && dz == 0) {
                var fallback = PineTreePlacementHelper.directionToCardinal(direction);
                dx = fallback.getStepX();
                dz = fallback.getStepZ();
            }
            int rawDy = targetNode.getY() - lastNode.getY();
            int dy = net.minecraft.util.Mth.clamp(rawDy, -1, 1);
            nextNode = lastNode.offset(dx, dy, dz);
        }

        BlockPos rootPos = readTraverseRoot(nbt);
        if (rootPos == null) {
            rootPos = nextNode;
        }

        boolean placedMain = false;
        BlockPos placedNode = nextNode;
        // Six positions are tried in order: the node itself, above, below, right, left and behind.
        // Any below minY are skipped, and the first successful placement wins.
        for (int attempt = 0; attempt < 6; attempt++) {
            BlockPos candidate = switch (attempt) {
                case 1 -> nextNode.above();
                case 2 -> nextNode.below();
                case 3 -> nextNode.relative(PineTreePlacementHelper.directionToCardinal(direction).getClockWise());
                case 4 -> nextNode.relative(PineTreePlacementHelper.directionToCardinal(direction).getCounterClockWise());
                case 5 -> nextNode.relative(PineTreePlacementHelper.directionToCardinal(direction).getOpposite());
                default -> nextNode;
            };
            if (candidate.getY() < minY) {
                continue;
            }
            if (placeTraverseConstruct(owner, level, candidate, now, collapseAt, activeGroup, rootPos)) {
                placedMain = true;
                placedNode = candidate;
                break;
            }
        }
        if (!placedMain) {
            return false;
        }

        // The root and last node are stored only after a main block is placed, so a failed growth
        // leaves the saved path unchanged.
        setTraverseRoot(nbt, rootPos);
        setTraverseLastNode(nbt, placedNode);

        refreshTraverseGroupCollapse(owner, activeGroup, collapseAt);
        // Only the five newest groups stay alive. With active group 7, traverse groups below 3 are
        // set to collapse now. Math.max keeps the bound at 1 or higher.
        expireOldTraverseGroups(owner, Math.max(1, activeGroup - 4), now);

        // A side block is added half the time. Its result is ignored, so a failed side placement
        // does not fail the growth.
        if (owner.getRandom().nextFloat() < 0.5F) {
            Direction baseDir = PineTreePlacementHelper.directionToCardinal(direction);
            Direction side = owner.getRandom().nextBoolean() ? baseDir.getClockWise() : baseDir.getCounterClockWise();
            BlockPos sidePos = placedNode.relative(side);
            placeTraverseConstruct(owner, level, sidePos, now, collapseAt, activeGroup, rootPos);
        }

        Vec3 center = owner.position().add(0.0, 0.2, 0.0);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y, center.z, 8, 0.35, 0.1, 0.35, 0.01);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 0.15, center.z, 6, 0.2, 0.12, 0.2, 0.005);
        return true;
    }

    private static boolean placeTraverseConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, long now, long collapseAt, int groupId, BlockPos rootPos) {
        // Each traverse block has its own 40 tick expiry, separate from the group's collapse_at.
        long expiresAt = now + 40L;
        return placeConstruct(owner, level, pos, PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, false, false, "traverse", groupId, rootPos, collapseAt);
    }

    @Nullable
    private static BlockPos readTraverseRoot(net.minecraft.nbt.CompoundTag nbt) {
        // Type 99 matches any numeric tag, so a coordinate counts as present whatever numeric type
        // it was stored as. All three coordinates must be present, or null is returned.
        if (nbt.contains(PineTreeNbtKeys.TRAVERSE_ROOT_X, 99)
                && nbt.contains(PineTreeNbtKeys.TRAVERSE_ROOT_Y, 99)
                && nbt.contains(PineTreeNbtKeys.TRAVERSE_ROOT_Z, 99)) {
            return new BlockPos(
                    nbt.getInt(PineTreeNbtKeys.TRAVERSE_ROOT_X),
                    nbt.getInt(PineTreeNbtKeys.TRAVERSE_ROOT_Y),
                    nbt.getInt(PineTreeNbtKeys.TRAVERSE_ROOT_Z)
            );
        }
        return null;
    }

    private static void setTraverseRoot(net.minecraft.nbt.CompoundTag nbt, BlockPos rootPos) {
        nbt.putInt(PineTreeNbtKeys.TRAVERSE_ROOT_X, rootPos.getX());
        nbt.putInt(PineTreeNbtKeys.TRAVERSE_ROOT_Y, rootPos.getY());
        nbt.putInt(PineTreeNbtKeys.TRAVERSE_ROOT_Z, rootPos.getZ());
    }

    @Nullable
    private static BlockPos readTraverseLastNode(net.minecraft.nbt.CompoundTag nbt) {
        if (nbt.contains(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X, 99)
                && nbt.contains(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y, 99)
                && nbt.contains(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z, 99)) {
            return new BlockPos(
                    nbt.getInt(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X),
                    nbt.getInt(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y),
                    nbt.getInt(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z)
            );
        }
        return null;
    }

    private static void setTraverseLastNode(net.minecraft.nbt.CompoundTag nbt, BlockPos node) {
        nbt.putInt(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X, node.getX());
        nbt.putInt(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y, node.getY());
        nbt.putInt(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z, node.getZ());
    }

    private static void refreshTraverseGroupCollapse(ServerPlayer owner, int groupId, long collapseAt) {
        ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, Tag.TAG_COMPOUND);
        if (constructs.isEmpty()) {
            return;
        }
        ListTag updated = new ListTag();
        // The list is rebuilt from copies and written back with put, so the stored list is
        // replaced as a whole. Non-compound entries are dropped.
        for (Tag tag : constructs) {
            if (!(tag instanceof CompoundTag entry)) {
                continue;
            }
            CompoundTag copy = entry.copy();
            if (copy.getInt("group") == groupId) {
                copy.putLong("collapse_at", collapseAt);
            }
            updated.add(copy);
        }
        owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
    }

    private static void expireOldTraverseGroups(ServerPlayer owner, int minActiveGroup, long now) {
        ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, Tag.TAG_COMPOUND);
        if (constructs.isEmpty()) {
            return;
        }
        ListTag updated = new ListTag();
        for (Tag tag : constructs) {
            if (!(tag instanceof CompoundTag entry)) {
                continue;
            }
            CompoundTag copy = entry.copy();
            // Only traverse entries are expired by group age, and groups of other kinds are left
            // alone.
            if ("traverse".equals(copy.getString("kind")) && copy.getInt("group") < minActiveGroup) {
                copy.putLong("collapse_at", now);
            }
            updated.add(copy);
        }
        owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
    }

    private static java.util.Set<Integer> collectCollapsingConstructGroups(ServerPlayer owner,
                                                                            net.minecraft.nbt.ListTag constructs,
                                                                            long now) {
        java.util.Set<Integer> collapsingGroups = new java.util.HashSet<>();
        java.util.Map<Integer, Boolean> rootStateCache = new java.util.HashMap<>();
        for (Tag tag : constructs) {
            if (!(tag instanceof CompoundTag entry)) {
                continue;
            }
            int groupId = entry.getInt("group");
            if (groupId <= 0) {
                continue;
            }

            // Expiry by time takes priority: once collapse_at has passed, the group collapses
            // without the root block being looked up.
            if (entry.contains("collapse_at", 99) && now >= entry.getLong("collapse_at")) {
                collapsingGroups.add(groupId);
                continue;
            }

            // The root check is cached per group id, so a group with many entries loads at most
            // one block state per call.
            if (!isConstructGroupRootIntact(owner.server, entry, groupId, rootStateCache)) {
                collapsingGroups.add(groupId);
            }
        }
        return collapsingGroups;
    }

    private static boolean isConstructGroupRootIntact(MinecraftServer server,
                                                      net.minecraft.nbt.CompoundTag entry,
                                                      int groupId,
                                                      java.util.Map<Integer, Boolean> rootStateCache) {
        // The first entry seen for a group decides the cached result for every later entry of that
        // group, even if their root data differs.
        if (rootStateCache.containsKey(groupId)) {
            return rootStateCache.get(groupId);
        }
        if (!entry.contains("root_pos", 10) || !entry.contains("dim", Tag.TAG_STRING)) {
            // Entries without root data count as intact.
            rootStateCache.put(groupId, true);
            return true;
        }

        ServerLevel level = resolveLevel(server, entry.getString("dim"));
        BlockPos rootPos = NbtUtils.readBlockPos(entry, "root_pos").orElse(null);
        // A missing dimension or unreadable root position is treated as a broken root, unlike an
        // entry that has no root data at all.
        if (level == null || rootPos == null) {
            rootStateCache.put(groupId, false);
            return false;
        }

        var state = level.getBlockState(rootPos);
        // A root counts as intact only while it is still a spruce log or spruce wood; any other
        // block, including air, collapses the group.
        boolean intact = state.is(Blocks.SPRUCE_LOG) || state.is(Blocks.SPRUCE_WOOD);
        rootStateCache.put(groupId, intact);
        return intact;
    }

    private static void collapseConstruct(MinecraftServer server, CompoundTag entry) {
        ServerLevel level = resolveLevel(server, entry.getString("dim"));
        BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
        if (level != null && pos != null) {
            var current = level.getBlockState(pos);
            // The effects are skipped for blocks that are already air, but restoreConstruct still
            // runs for every entry.
            if (!current.isAir()) {
                level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, current),
                        pos.getX() + 0.5,
                        pos.getY() + 0.5,
                        pos.getZ() + 0.5,
                        10,
                        0.25,
                        0.25,
                        0.25,
                        0.02
                );
                level.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.PLAYERS, 0.8F, 0.75F + level.random.nextFloat() * 0.25F);
            }
        }
        restoreConstruct(server, entry);
    }

    private static void applyLabyrinthImpact(ServerPlayer owner,
                                             ServerLevel level,
                                             Vec3 impactCenter,
                                             float damage,
                                             CompoundTag params,
                                             Map<Integer, Integer> hitCounts) {
        AABB area = new AABB(impactCenter, impactCenter).inflate(2.45, 2.6500000000000004, 2.45);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != owner && e.isAlive() && !owner.isAlliedTo(e))) {
            int hits = hitCounts.getOrDefault(target.getId(), 0);
            // Each entity can take at most two hits from the same hitCounts map. The second hit
            // deals 65%, so 10 damage becomes 10 then 6.5.
            if (hits >= 2) {
                continue;
            }
            hitCounts.put(target.getId(), hits + 1);
            float hitDamage = hits == 0 ? damage : damage * 0.65F;
            AttackData.dealDamage(owner, target, hitDamage, "pine_tree_special_labyrinth", params);
        }

        level.sendParticles(ParticleTypes.CHERRY_LEAVES, impactCenter.x, impactCenter.y + 0.2, impactCenter.z, 14, 0.45, 0.45, 0.45, 0.02);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, impactCenter.x, impactCenter.y, impactCenter.z, 10, 0.4, 0.4, 0.4, 0.01);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, PineTreePlacementHelper.pineLog(Direction.UP)), impactCenter.x, impactCenter.y + 0.1, impactCenter.z, 6, 0.25, 0.25, 0.25, 0.02);
    }

    private static void tickSpecialForestClusters(ServerPlayer owner,
                                                  ServerLevel level,
                                                  ListTag clusters,
                                                  long now,
                                                  float damage,
                                                  CompoundTag params,
                                                  Map<Integer, Integer> hitCounts) {
        if (clusters.isEmpty()) {
            return;
        }
        ListTag updated = new ListTag();
        for (Tag tag : clusters) {
            if (!(tag instanceof CompoundTag entry)) {
                continue;
            }
            long expiresAt = entry.getLong("expires_at");
            // Expired clusters are dropped from the list. Live ones are copied, and this method
            // writes their trigger_tick back.
            if (now >= expiresAt) {
                continue;
            }
            CompoundTag copy = entry.copy();
            long nextPulse = copy.getLong("trigger_tick");
            if (now >= nextPulse) {
                Vec3 center = new Vec3(copy.getDouble("x"), copy.getDouble("y"), copy.getDouble("z"));
                applySpecialClusterPulse(owner, level, center, damage, params, hitCounts, now);
                // A cluster pulses at most once every 8 ticks. Its first pulse comes at the stored
                // trigger_tick.
                copy.putLong("trigger_tick", now + 8L);
            }
            updated.add(copy);
        }
        // The caller's ListTag is refilled in place, so the caller sees the pruned and updated
        // entries.
        clusters.clear();
        for (Tag tag : updated) {
            clusters.add(tag);
        }
    }

    private static Vec3 sampleSpecialClusterAnchor(Vec3 origin,
                                                   double frontRadius,
                                                   @Nullable LivingEntity target,
                                                   RandomSource random) {
        if (target != null) {
            Vec3 toTarget = PineTreePlacementHelper.toHorizontal(target.position().subtract(origin));
            // A target standing directly above or below the origin has no horizontal direction, so
            // the random ring is used instead.
            if (toTarget.lengthSqr() > 1.0E-6) {
                Vec3 radial = toTarget.normalize();
                Vec3 tangent = new Vec3(-radial.z, 0.0D, radial.x);
                // With a target, the anchor is placed about 55% of the way toward it, plus or
                // minus 1.5, and clamped to the range from 2.5 to max(4.5, frontRadius + 5.6). A
                // target 10 away gives 4 to 7 before the clamp.
                double targetRadius = net.minecraft.util.Mth.clamp(toTarget.length() * 0.55D + (random.nextDouble() * 2.0D - 1.0D) * 1.5D,
                        2.5D,
                        Math.max(4.5D, frontRadius + 5.6000000000000005D));
                // Math.min(3.5, 8.5) is always 3.5, so the sideways jitter stays within plus or
                // minus 3.5 blocks.
                double jitter = (random.nextDouble() * 2.0D - 1.0D) * Math.min(3.5D, 8.5D);
                return origin.add(radial.scale(targetRadius)).add(tangent.scale(jitter));
            }
        }
        double angle = random.nextDouble() * Math.PI * 2.0D;
        // Without a target, the anchor is a random point at 0.55 to 1.2 times frontRadius, clamped
        // to the range from 4 to frontRadius + 5.6.
        double radius = net.minecraft.util.Mth.clamp(frontRadius * (0.55D + random.nextDouble() * 0.65D), 4.0D, frontRadius + 5.6000000000000005D);
        return origin.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
    }
}
