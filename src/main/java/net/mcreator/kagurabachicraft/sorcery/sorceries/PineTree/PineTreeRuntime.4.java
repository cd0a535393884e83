package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class PineTreeRuntime {

    private static void tickSpecialLabyrinth(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        if (!nbt.getBoolean(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE)) return;
        long startTick = nbt.getLong(PineTreeNbtKeys.SPECIAL_RUNTIME_START_TICK);
        long endTick = nbt.getLong(PineTreeNbtKeys.SPECIAL_RUNTIME_END_TICK);
        // Ends the effect and clears its state when the stored window is empty or reversed,
        // already past, or the owner is dead, so a corrupt or stale record cannot keep ticking.
        if (endTick <= startTick || now > endTick || !owner.isAlive()) {
            clearSpecialRuntime(owner);
            return;
        }

        ServerLevel level = owner.serverLevel();
        Vec3 origin = new Vec3(
                nbt.getDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_X),
                nbt.getDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Y),
                nbt.getDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Z));
        // Progress across a 200-tick wave, clamped to 0..1; at 100 ticks in, waveT is 0.5.
        float waveT = Mth.clamp((now - startTick) / 200f, 0f, 1f);
        // An exponent below 1 front-loads the expansion: 0.5^0.42 is about 0.75, so the front is
        // three quarters out by mid-wave.
        double expandT = Math.pow(waveT, 0.42);
        // The front grows from 6 to 100 blocks; at expandT 0.75 the radius is about 76.5.
        double frontRadius = Mth.lerp(expandT, 6.0, 100.0);
        float damage = DamageHelper.calculate(owner, 3.3f);
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.34f);

        // Room left under a cap of 1600 live constructs per owner, never negative, so new growth
        // stops once the cap is reached.
        int available = Math.max(0, 1600 - owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, Tag.TAG_COMPOUND).size());
        // The seed mixes the owner's UUID with the tick, so one owner gets a repeatable sequence
        // per tick and different owners diverge.
        RandomSource random = RandomSource.create(owner.getUUID().getMostSignificantBits() ^ (now * 31L));
        List<LivingEntity> targets = collectSpecialTargets(owner, level, origin);
        // Shared by every cluster and impact this tick, so hits on one entity can be counted
        // across all of them.
        Map<Integer, Integer> hitCounts = new HashMap<>();
        // Works on a copy and writes it back after trimming; an empty result removes the key
        // rather than storing an empty list.
        ListTag clusters = copyCompoundList(nbt.getList(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS, Tag.TAG_COMPOUND));

        // Existing clusters tick before new ones spawn, so fresh clusters are not advanced on the
        // tick they appear.
        tickSpecialForestClusters(owner, level, clusters, now, damage, params, hitCounts);

        // At most 78 blocks of new growth per tick, and never more than the space left under the
        // cap.
        int forestBudget = Math.min(available, 78);
        if (forestBudget > 0) {
            // Caps live clusters at 42; spawning stops once that many exist.
            int maxClusters = Math.max(0, 42 - clusters.size());
            int spawnCount = Math.min(5, maxClusters);
            // When targets exist, at least one spawn and about 35% of them are guided; with 5
            // spawns, ceil(1.75) gives 2.
            int guidedCount = targets.isEmpty() ? 0 : Math.min(spawnCount, Math.max(1, Mth.ceil(spawnCount * 0.35f)));
            for (int i = 0; i < spawnCount && forestBudget > 0; i++) {
                // Guided spawns cycle through targets in order, and the first guidedCount spawns
                // are the guided ones.
                LivingEntity guidedTarget = (i < guidedCount && !targets.isEmpty()) ? targets.get(i % targets.size()) : null;
                Vec3 anchor = sampleSpecialClusterAnchor(origin, frontRadius, guidedTarget, random);
                int used = spawnSpecialTreeCluster(owner, level, anchor, guidedTarget, now, forestBudget, damage, params, hitCounts, random, clusters);
                // Each cluster reports how many blocks it used, and the loop stops once the tick
                // budget is spent.
                forestBudget -= used;
            }
        }

        trimSpecialClusters(clusters);
        if (clusters.isEmpty()) nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS);
        else nbt.put(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS, clusters);
        // The branch list is dropped every tick, so no branch state carries over into the next
        // tick.
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_BRANCHES);

        // Plays the sound only on ticks that are multiples of 8, to limit sound spam.
        if ((now & 7L) == 0L) {
            level.playSound(null, net.minecraft.core.BlockPos.containing(origin), SoundEvents.WOOD_BREAK, SoundSource.PLAYERS, 0.95f, 0.6f + random.nextFloat() * 0.15f);
        }
    }

    private static int spawnSpecialWavePoint(
            ServerPlayer owner,
            ServerLevel level,
            Vec3 sample,
            Vec3 radial,
            @Nullable Vec3 focusTarget,
            int minY,
            long expiresAt,
            float damage,
            CompoundTag params,
            Map<Integer, Integer> hitCounts,
            RandomSource random,
            int maxBudget) {
        // A null root means there is no usable ground near the sample; the point then places
        // nothing.
        BlockPos rootPos = PineTreePlacementHelper.findGrowthRoot(level, sample, minY, radial);
        if (rootPos == null) return 0;

        int placed = 0;
        // A focused point rises one block higher, giving 5 to 8 trunk blocks instead of 4 to 7.
        int rise = Mth.nextInt(random, 4, 7) + (focusTarget != null ? 1 : 0);
        int drop = Mth.nextInt(random, 1, 4);

        // Core roots and trunk lattice.
        for (int y = 0; y < rise && placed < maxBudget; y++) {
            // Only successful placements count, so a blocked position does not use up budget.
            if (placeConstruct(owner, level, rootPos.above(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, true)) {
                placed++;
            }
        }
        for (int y = 1; y <= drop && placed < maxBudget; y++) {
            if (placeConstruct(owner, level, rootPos.below(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, true)) {
                placed++;
            }
        }

        Vec3 center = Vec3.atCenterOf(rootPos).add(0, 0.8, 0);
        Vec3 growthBias = radial;
        if (focusTarget != null) {
            Vec3 towardFocus = PineTreePlacementHelper.toHorizontal(focusTarget.subtract(center));
            // When the focus sits almost straight above or below the center, the horizontal vector
            // is near zero and normalizing it would be unstable, so the radial direction is kept.
            if (towardFocus.lengthSqr() > 1.0E-6) {
                growthBias = towardFocus.normalize();
            }

            // Extra entanglement facing the focus target.
            int entangleHeight = Math.max(1, rise - 1);
            Direction focusDir = PineTreePlacementHelper.directionToCardinal(growthBias);
            Direction[] entangleDirs = new Direction[] {
                    focusDir,
                    focusDir.getClockWise(),
                    focusDir.getCounterClockWise()
            };
            // The block facing the focus is most likely, at 82%; each side block has a 48% chance.
            float[] entangleChance = new float[] { 0.82f, 0.48f, 0.48f };
            for (int idx = 0; idx < entangleDirs.length && placed < maxBudget; idx++) {
                Direction dir = entangleDirs[idx];
                if (random.nextFloat() >= entangleChance[idx]) continue;
                if (placeConstruct(owner, level, rootPos.above(entangleHeight).relative(dir), PineTreePlacementHelper.pineLog(dir), expiresAt, true, true)) {
                    placed++;
                }
            }
        }

        // Upper canopy spires.
        BlockPos crownBase = rootPos.above(Math.max(1, rise - 1));
        int crownSpires = Mth.nextInt(random, 2, 4) + (focusTarget != null ? 1 : 0);
        for (int spire = 0; spire < crownSpires && placed < maxBudget; spire++) {
            // Spires fan out within ±55° of the growth bias.
            Vec3 spireDir = PineTreePlacementHelper.rotateYaw(growthBias, -55f + random.nextFloat() * 110f);
            Direction lateral = PineTreePlacementHelper.directionToCardinal(spireDir);
            BlockPos spireRoot = crownBase.relative(lateral);
            int spireHeight = Mth.nextInt(random, 1, 3);
            for (int h = 0; h < spireHeight && placed < maxBudget; h++) {
                if (placeConstruct(owner, level, spireRoot.above(h), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, true)) {
                    placed++;
                }
            }
        }

        // Placement counts are passed in and returned, so branches share the same per-point
        // budget.
        placed = growBraidedSpecialBranches(owner, level, rootPos, growthBias, focusTarget, rise, minY, expiresAt, random, placed, maxBudget);

        // Impact anchor biased toward focused prey when present.
        Vec3 impactCenter = center;
        if (focusTarget != null) {
            Vec3 towardFocus = PineTreePlacementHelper.toHorizontal(focusTarget.subtract(center));
            if (towardFocus.lengthSqr() > 1.0E-6) {
                // Nudges the damage point 0.85 blocks toward the prey so the impact is more likely
                // to reach it.
                impactCenter = impactCenter.add(towardFocus.normalize().scale(0.85));
            }
        }
        applyLabyrinthImpact(owner, level, impactCenter, damage, params, hitCounts);
        return placed;
    }

    private static int growBraidedSpecialBranches(
            ServerPlayer owner,
            ServerLevel level,
            BlockPos rootPos,
            Vec3 growthBias,
            @Nullable Vec3 focusTarget,
            int rise,
            int minY,
            long expiresAt,
            RandomSource random,
            int placed,
            int maxBudget) {
        int arms = Mth.nextInt(random, 4, 7) + (focusTarget != null ? 1 : 0);
        for (int arm = 0; arm < arms && placed < maxBudget; arm++) {
            // Arms can spread almost all the way around, within ±88° of the bias.
            Vec3 armDir = PineTreePlacementHelper.rotateYaw(growthBias, -88f + random.nextFloat() * 176f);
            // Arms start between 1 and rise blocks above the root; max(1, rise) keeps nextInt's
            // bound positive.
            BlockPos cursor = rootPos.above(1 + random.nextInt(Math.max(1, rise)));
            int segments = Mth.nextInt(random, 3, 6) + (focusTarget != null ? 1 : 0);
            double phase = random.nextDouble() * Math.PI * 2.0;
            for (int segment = 0; segment < segments && placed < maxBudget; segment++) {
                Vec3 cursorCenter = Vec3.atCenterOf(cursor);
                Vec3 forward = PineTreePlacementHelper.normalizeHorizontalOrFallback(armDir, growthBias);
                Vec3 tangent = new Vec3(-forward.z, 0.0, forward.x);
                Vec3 steer = focusTarget != null
                        ? PineTreePlacementHelper.normalizeHorizontalOrFallback(focusTarget.subtract(cursorCenter), forward)
                        : PineTreePlacementHelper.rotateYaw(forward, (random.nextFloat() - 0.5f) * 45f);

                double weave = Math.sin(phase + segment * 1.08);
                // The lift term swings between about 0.06 and 0.42, giving branches a mostly
                // upward drift.
                double lift = 0.24 + Math.cos(phase * 0.72 + segment * 0.66) * 0.18;
                Vec3 desired = forward.scale(0.54)
                        .add(steer.scale(focusTarget != null ? 0.42 : 0.20))
                        .add(tangent.scale(weave * 0.72))
                        .add(0.0, lift, 0.0);
                Vec3 nextForward = PineTreePlacementHelper.normalizeHorizontalOrFallback(desired, forward);

                // Components above 0.26 in magnitude become a one-block step, so diagonal moves
                // are possible.
                int dx = nextForward.x > 0.26 ? 1 : (nextForward.x < -0.26 ? -1 : 0);
                int dz = nextForward.z > 0.26 ? 1 : (nextForward.z < -0.26 ? -1 : 0);
                // If both components fall under the threshold, the branch snaps to the nearest
                // cardinal so it still moves sideways every segment.
                if (dx == 0 && dz == 0) {
                    Direction fallback = PineTreePlacementHelper.directionToCardinal(nextForward);
                    dx = fallback.getStepX();
                    dz = fallback.getStepZ();
                }

                int dy;
                double verticalRoll = random.nextDouble();
                // Any desired.y above 0.20 forces a step up. Otherwise the roll goes up 52% of the
                // time, down 14% (from 0.52 to 0.66), and stays level the rest.
                if (desired.y > 0.20 || verticalRoll < 0.52) dy = 1;
                else if (desired.y < -0.16 || verticalRoll < 0.66) dy = -1;
                else dy = 0;

                cursor = cursor.offset(dx, dy, dz);
                // Segments that go below minY place nothing, but the cursor keeps its position, so
                // later segments can climb back up.
                if (cursor.getY() < minY) continue;

                // On a diagonal step, the X axis wins the tie for the log's orientation.
                Direction axisDir = Math.abs(dx) >= Math.abs(dz)
                        ? (dx >= 0 ? Direction.EAST : Direction.WEST)
                        : (dz >= 0 ? Direction.SOUTH : Direction.NORTH);

                if (placeConstruct(owner, level, cursor, PineTreePlacementHelper.pineLog(axisDir), expiresAt, true, true)) {
                    placed++;
                }

                if (placed < maxBudget && random.nextFloat() < 0.72f) {
                    // The side log follows the sign of the weave, so the braid alternates sides as
                    // the sine swings.
                    Direction weaveSide = weave >= 0.0 ? axisDir.getClockWise() : axisDir.getCounterClockWise();
                    if (placeConstruct(owner, level, cursor.relative(weaveSide), PineTreePlacementHelper.pineLog(weaveSide), expiresAt, true, true)) {
                        placed++;
                    }
                    if (placed < maxBudget && segment > 0 && random.nextFloat() < 0.32f) {
                        if (placeConstruct(owner, level, cursor.relative(weaveSide).below(), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, true)) {
                            placed++;
                        }
                    }
                }

                if ((segment & 1) == 0 && placed < maxBudget && random.nextFloat() < 0.58f) {
                    if (placeConstruct(owner, level, cursor.above(), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, true)) {
                        placed++;
                    }
                }

                if (segment > 0 && placed < maxBudget && random.nextFloat() < 0.28f) {
                    Direction rear = axisDir.getOpposite();
                    if (placeConstruct(owner, level, cursor.relative(rear), PineTreePlacementHelper.pineLog(axisDir), expiresAt, true, true)) {
                        placed++;
                    }
                }

                armDir = nextForward;
            }
        }
        return placed;
    }

    private static int spawnSpecialGrowthRoots(
            ServerPlayer owner,
            ServerLevel level,
            Vec3 origin,
            double frontRadius,
            List<LivingEntity> targets,
            int minY,
            long expiresAt,
            float damage,
            CompoundTag params,
            Map<Integer, Integer> hitCounts,
            RandomSource random,
            int available,
            ListTag activeBranches) {
        // One root per 6 free blocks, between 1 and 4 per tick; with 12 blocks available that is 2
        // roots.
        int rootsPerTick = Math.min(4, Math.max(1, available / 6));
        int guidedRoots = 0;
        if (!targets.isEmpty()) {
            // About 35% of the roots are guided, with at least one whenever targets exist; this
            // can leave no random roots at all.
            guidedRoots = Mth.clamp(Mth.ceil(rootsPerTick * 0.35f), 1, rootsPerTick);
        }
        int randomRoots = Math.max(0, rootsPerTick - guidedRoots);

        for (int i = 0; i < randomRoots && available > 0; i++) {
            // Random roots are spread into even angular slots with jitter, so they fan around the
            // origin rather than clustering.
            double angle = (Math.PI * 2.0 * (i + random.nextDouble()) / Math.max(1, randomRoots)) + (random.nextDouble() - 0.5) * 0.85;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            // The radius jitters by ±14 blocks around the front, and never falls below 4.
            double radius = Math.max(4.0, frontRadius + (random.nextDouble() * 2.0 - 1.0) * 14.0);
            Vec3 sample = origin
                    .add(radial.scale(radius))
                    .add(PineTreePlacementHelper.rotateYaw(radial, (random.nextFloat() - 0.5f) * 40f).scale(random.nextDouble() * 2.6));
            int used = createSpecialGrowthRoot(owner, level, sample, radial, null, minY, expiresAt, damage, params, hitCounts, random, available, activeBranches);
            available -= used;
        }

        if (!targets.isEmpty()) {
            // Guided roots cycle through at most the first 8 targets.
            int targetCount = Math.min(targets.size(), 8);
            for (int i = 0; i < guidedRoots && available > 0; i++) {
                LivingEntity target = targets.get(i % targetCount);
                Vec3 toTarget = PineTreePlacementHelper.toHorizontal(target.position().subtract(origin));
                // Skips targets standing right on the origin horizontally, since they give no
                // direction to grow toward.
                if (toTarget.lengthSqr() <= 1.0E-6) continue;

                Vec3 radial = toTarget.normalize();
                Vec3 guidedRadial = PineTreePlacementHelper.rotateYaw(radial, (float) ((random.nextDouble() * 2.0 - 1.0) * 52.0));
                Vec3 tangent = new Vec3(-guidedRadial.z, 0.0, guidedRadial.x);
                // Guided roots jitter less, by ±11.9 blocks, so they stay closer to the front.
                double radius = Math.max(4.0, frontRadius + (random.nextDouble() * 2.0 - 1.0) * 14.0 * 0.85);
                double orbitOffset = (random.nextDouble() * 2.0 - 1.0) * 8.5;
                Vec3 sample = origin
                        .add(guidedRadial.scale(radius))
                        .add(tangent.scale(orbitOffset))
                        .add(PineTreePlacementHelper.rotateYaw(guidedRadial, (random.nextFloat() - 0.5f) * 18f).scale(0.8 + random.nextDouble() * 1.8));

                int used = createSpecialGrowthRoot(owner, level, sample, guidedRadial, target, minY, expiresAt, damage, params, hitCounts, random, available, activeBranches);
                available -= used;
            }
        }

        trimSpecialBranches(activeBranches);
        // Returns the budget left after all roots, not the amount used.
        return available;
    }

    private static int createSpecialGrowthRoot(
            ServerPlayer owner,
            ServerLevel level,
            Vec3 sample,
            Vec3 radial,
            @Nullable LivingEntity focusTarget,
            int minY,
            long expiresAt,
            float damage,
            CompoundTag params,
            Map<Integer, Integer> hitCounts,
            RandomSource random,
            int available,
            ListTag activeBranches) {
        // Returns 0 right away when there is no budget left, so nothing is placed or queued.
        if (available <= 0) return 0;

        BlockPos rootPos = PineTreePlacementHelper.findGrowthRoot(level, sample, minY, radial);
        if (rootPos == null) return 0;

        int used = 0;
        // Trunks rise 1 to 2 blocks, with a 70% chance of one more when the root has a focus.
        int rise = 1 + random.nextInt(2) + (focusTarget != null && random.nextFloat() < 0.70f ? 1 : 0);
        int drop = random.nextFloat() < 0.45f ? 1 : 0;

        for (int y = 0; y < rise && used < available; y++) {
            if (placeConstruct(owner, level, rootPos.above(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, true)) used++;
        }
        for (int y = 1; y <= drop && used < available; y++) {
            if (placeConstruct(owner, level, rootPos.below(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, true)) used++;
        }

        Vec3 center = Vec3.atCenterOf(rootPos).add(0, 0.8, 0);
        Vec3 growthBias = radial;
        if (focusTarget != null) {
            growthBias = PineTreePlacementHelper.normalizeHorizontalOrFallback(focusTarget.position().subtract(center), radial);
        }
        int branchCount = 2 + random.nextInt(2) + (focusTarget != null ? 1 : 0);
        BlockPos crown = rootPos.above(Math.max(1, rise - 1));
        // Branches are only queued to grow later, so they use no budget here; the loop still stops
        // if used reaches available.
        for (int branch = 0; branch < branchCount && used < available; branch++) {
            Vec3 dir = PineTreePlacementHelper.rotateYaw(growthBias, -72f + random.nextFloat() * 144f);
            addSpecialBranch(activeBranches, crown, dir, focusTarget != null ? focusTarget.getUUID() : null, computeSpecialBranchSegments(center, focusTarget, random), random.nextDouble() * Math.PI * 2.0);
        }

        if (focusTarget != null) {
            // Only guided roots deal damage on creation, at a point 0.9 blocks toward the target.
            applyLabyrinthImpact(owner, level, center.add(growthBias.scale(0.9)), damage, params, hitCounts);
        }
        trimSpecialBranches(activeBranches);
        return used;
    }

}
