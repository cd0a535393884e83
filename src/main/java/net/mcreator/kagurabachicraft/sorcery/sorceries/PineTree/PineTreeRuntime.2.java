package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PineTreeRuntime {

    private record VeinGrowResult(@Nullable BlockPos lastPos, int used, CompoundTag frontier, int routeId) {}

    private static void clearUtilityWallRuntime(CompoundTag nbt) {
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_ACTIVE);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_COLUMNS);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK);
    }

    public static boolean activateArborVein(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        ServerLevel level = owner.serverLevel();
        Vec3 forward = PineTreePlacementHelper.resolveVeinForward(owner);
        // Anchor search reaches down to 6 blocks below the owner; a growth root is the fallback
        // when no vein anchor is found.
        int minY = owner.blockPosition().getY() - 6;
        BlockPos start = PineTreePlacementHelper.findVeinAnchor(level, owner.position().add(0.0, -0.35, 0.0), minY, forward);
        if (start == null) {
            start = PineTreePlacementHelper.findGrowthRoot(level, owner.position().add(0.0, -0.35, 0.0), minY, forward);
        }
        if (start == null) {
            return false;
        }

        // Each activation takes a fresh route id, always at least 1, so nodes from earlier
        // activations can be told apart.
        int routeId = Math.max(1, nbt.getInt(PineTreeNbtKeys.VEIN_ROUTE_ID) + 1);
        nbt.putBoolean(PineTreeNbtKeys.VEIN_ACTIVE, true);
        nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK, now);
        nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK, now);
        // The first damage pulse comes 8 ticks after activation, while growth and drain begin at
        // once.
        nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK, now + 8L);
        nbt.putInt(PineTreeNbtKeys.VEIN_ROUTE_ID, routeId);
        nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X, owner.getX());
        nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z, owner.getZ());
        nbt.put(PineTreeNbtKeys.VEIN_NODES, new ListTag());
        nbt.put(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, new CompoundTag());
        ListTag frontier = new ListTag();
        frontier.add(createVeinFrontierEntry(routeId, start, forward, 0));
        nbt.put(PineTreeNbtKeys.VEIN_FRONTIER, frontier);

        long expiresAt = now + 60L;
        // The anchor is recorded as a node only if placement succeeded, so node expiry and pruning
        // track only real blocks.
        if (placeArborVeinConstruct(owner, level, start, forward, expiresAt, routeId, "arbor_vein_anchor", true)) {
            storeVeinNode(nbt, start, expiresAt, routeId, "arbor_vein_anchor");
        }

        // An immediate growth pass runs so the vein extends on activation without waiting for
        // owner movement.
        growArborVeinRoutes(owner, now);
        Vec3 center = Vec3.atCenterOf(start);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y + 0.10, center.z, 18, 0.55, 0.24, 0.55, 0.01);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 0.15, center.z, 12, 0.38, 0.20, 0.38, 0.006);
        level.playSound(null, start, SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.PLAYERS, 0.92f, 0.84f);
        return true;
    }

    public static void deactivateArborVein(ServerPlayer owner, PineTreeSorcery sorcery, boolean clearToggleKey) {
        CompoundTag nbt = owner.getPersistentData();
        long now = owner.serverLevel().getGameTime();
        // Collapse runs before the state is cleared because it relies on the stored nodes.
        collapseArborVein(owner, now + 8L);
        nbt.remove(PineTreeNbtKeys.VEIN_ACTIVE);
        nbt.remove(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK);
        nbt.remove(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK);
        nbt.remove(PineTreeNbtKeys.VEIN_FRONTIER);
        nbt.remove(PineTreeNbtKeys.VEIN_NODES);
        nbt.remove(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK);
        nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X);
        nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z);
        nbt.remove(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);
        if (clearToggleKey) {
            // Clearing the toggle is optional so a caller that already manages the toggle can
            // leave it alone.
            nbt.putBoolean(sorcery.getToggleKey(AbilitySlot.SUPPORTIVE_2), false);
        }
    }

    public static void tickArborVein(ServerPlayer owner, PineTreeSorcery sorcery, long now) {
        CompoundTag nbt = owner.getPersistentData();
        if (!nbt.getBoolean(PineTreeNbtKeys.VEIN_ACTIVE)) {
            return;
        }
        pruneVeinNodes(nbt, now);
        pruneVeinTargetHitWindow(nbt, now);
        long nextDrainTick = nbt.getLong(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK);
        // The drain costs 9 per tick while active; failing to pay shuts the vein down and clears
        // the toggle.
        if (now >= nextDrainTick) {
            if (!PineTreeProcedureHelper.consumeSe(owner, 9.0)) {
                deactivateArborVein(owner, sorcery, true);
                PineTreeProcedureHelper.playFailSound(owner);
                return;
            }
            nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK, now + 1L);
        }
        if (now >= nbt.getLong(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK)) {
            tickArborVeinControl(owner, now);
            nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK, now + 8L);
        }
        if (now >= nbt.getLong(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK)) {
            double lastSampleX = nbt.contains(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X, Tag.TAG_ANY_NUMERIC)
                    ? nbt.getDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X) : owner.getX();
            double lastSampleZ = nbt.contains(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z, Tag.TAG_ANY_NUMERIC)
                    ? nbt.getDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z) : owner.getZ();
            double progressed = owner.position().distanceToSqr(lastSampleX, owner.getY(), lastSampleZ);
            // Grow only once the owner has moved at least 0.28 blocks horizontally since the last sample.
            if (progressed >= 0.28 * 0.28 && shouldGrowTraverse(owner) && growArborVeinRoutes(owner, now)) {
                nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X, owner.getX());
                nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z, owner.getZ());
            }
            // Growth is checked every 3 ticks whether or not it grew, but the sample point moves
            // only after a successful growth, so small moves add up.
            nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK, now + 3L);
        }
        // Fall distance is reset every active tick, so landing while the vein is active never
        // causes fall damage.
        owner.resetFallDistance();
    }

    private static boolean growArborVeinRoutes(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        ListTag nodes = pruneVeinNodes(nbt, now);
        // Node count is capped at 180 live nodes and growth at 18 per pass; e.g. with 170 live
        // nodes the budget is min(18, 10) = 10.
        int budget = Math.min(18, Math.max(0, 180 - nodes.size()));
        if (budget <= 0) {
            return false;
        }
        int initialBudget = budget;
        ServerLevel level = owner.serverLevel();
        ListTag frontierList = copyCompoundList(nbt.getList(PineTreeNbtKeys.VEIN_FRONTIER, Tag.TAG_COMPOUND));
        if (frontierList.isEmpty()) {
            BlockPos start = PineTreePlacementHelper.findVeinAnchor(level, owner.position().add(0.0, -0.35, 0.0), owner.blockPosition().getY() - 6,
                    PineTreePlacementHelper.resolveVeinForward(owner));
            if (start == null) {
                return false;
            }
            frontierList.add(createVeinFrontierEntry(Math.max(1, nbt.getInt(PineTreeNbtKeys.VEIN_ROUTE_ID)), start, PineTreePlacementHelper.resolveVeinForward(owner), 0));
        }

        CompoundTag mainFrontier = frontierList.getCompound(0).copy();
        BlockPos frontierPos = readVeinPos(mainFrontier);
        // Reseed the main route when its tip is missing or more than 18 blocks from the owner,
        // searching 1.2 blocks ahead of the owner along the vein direction.
        if (frontierPos == null || Vec3.atCenterOf(frontierPos).distanceToSqr(owner.position()) > 18.0 * 18.0) {
            BlockPos reseed = PineTreePlacementHelper.findVeinAnchor(level,
                    owner.position().add(PineTreePlacementHelper.resolveVeinForward(owner).scale(1.2)),
                    owner.blockPosition().getY() - 6,
                    PineTreePlacementHelper.resolveVeinForward(owner));
            if (reseed != null) {
                writeVeinPos(mainFrontier, reseed);
                frontierPos = reseed;
            }
        }
        // Reseeding can fail, which leaves a null tip; growth stops for this pass.
        if (frontierPos == null) {
            return false;
        }

        VeinGrowResult mainResult = growArborVeinRoute(owner, mainFrontier, PineTreePlacementHelper.resolveVeinForward(owner), now, budget, false);
        budget -= mainResult.used();
        int totalUsed = mainResult.used();
        BlockPos mainEnd = mainResult.lastPos();
        // Side branches only sprout from a tip the main route actually reached, and only while
        // budget remains after the main route.
        if (mainEnd != null && budget > 0) {
            int routeId = mainResult.routeId();
            // Branches turn 82 degrees either side of the owner's horizontal look; the right
            // branch is tried only if the left one leaves budget.
            budget -= growArborVeinBranch(owner, mainEnd, PineTreePlacementHelper.rotateYaw(PineTreePlacementHelper.horizontalLook(owner), 82.0f), routeId, now, budget);
            // totalUsed is recomputed from the remaining budget so that branch placements count
            // towards the particle burst and the return value.
            totalUsed = initialBudget - budget;
            if (budget > 0) {
                budget -= growArborVeinBranch(owner, mainEnd, PineTreePlacementHelper.rotateYaw(PineTreePlacementHelper.horizontalLook(owner), -82.0f), routeId, now, budget);
                totalUsed = initialBudget - budget;
            }
        }

        // Only the main route's frontier is persisted; branches are one-shot and never extend on
        // later passes.
        ListTag updatedFrontier = new ListTag();
        updatedFrontier.add(mainResult.frontier());
        nbt.put(PineTreeNbtKeys.VEIN_FRONTIER, updatedFrontier);
        if (totalUsed > 0) {
            Vec3 center = owner.position().add(0.0, 0.25, 0.0);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y, center.z, 10, 0.42, 0.12, 0.42, 0.01);
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 0.15, center.z, 8, 0.25, 0.10, 0.25, 0.004);
        }
        return totalUsed > 0;
    }

    private static VeinGrowResult growArborVeinRoute(ServerPlayer owner, CompoundTag frontier, Vec3 desiredDir, long now, int budget, boolean branchRoute) {
        if (budget <= 0) {
            // The result keeps the frontier unchanged whenever nothing was placed, so callers can
            // always store result.frontier().
            return new VeinGrowResult(readVeinPos(frontier), 0, frontier, frontier.getInt("id"));
        }
        BlockPos current = readVeinPos(frontier);
        if (current == null) {
            return new VeinGrowResult(null, 0, frontier, frontier.getInt("id"));
        }
        int minY = owner.blockPosition().getY() - 8;
        BlockPos nextAnchor = PineTreePlacementHelper.findNextVeinAnchor(owner.serverLevel(), current, desiredDir, minY);
        if (nextAnchor == null) {
            return new VeinGrowResult(current, 0, frontier, frontier.getInt("id"));
        }
        // A route id of 0 or less is lifted to 1, matching the minimum set when the vein
        // activates.
        int routeId = Math.max(1, frontier.getInt("id"));
        int phase = frontier.getInt("phase");
        int used = buildVeinBridge(owner, current, nextAnchor, desiredDir, routeId, phase, now, budget, branchRoute);
        if (used <= 0) {
            return new VeinGrowResult(current, 0, frontier, routeId);
        }
        CompoundTag updatedFrontier = frontier.copy();
        writeVeinPos(updatedFrontier, nextAnchor);
        updatedFrontier.putDouble("dx", desiredDir.x);
        updatedFrontier.putDouble("dy", desiredDir.y);
        updatedFrontier.putDouble("dz", desiredDir.z);
        // phase counts nodes placed along this route and sets the anchor spacing in
        // buildVeinBridge.
        updatedFrontier.putInt("phase", phase + used);
        return new VeinGrowResult(nextAnchor, used, updatedFrontier, routeId);
    }

    private static int growArborVeinBranch(ServerPlayer owner, BlockPos origin, Vec3 branchDir, int routeId, long now, int budget) {
        if (budget <= 0) {
            return 0;
        }
        BlockPos anchor = PineTreePlacementHelper.findNextVeinAnchor(owner.serverLevel(), origin, branchDir, owner.blockPosition().getY() - 8);
        if (anchor == null) {
            return 0;
        }
        // A branch places at most 4 nodes per pass and always starts at phase 0.
        return buildVeinBridge(owner, origin, anchor, branchDir, routeId, 0, now, Math.min(4, budget), true);
    }

    private static int buildVeinBridge(ServerPlayer owner, BlockPos from, BlockPos to, Vec3 preferredDir, int routeId, int phase, long now, int budget, boolean branchRoute) {
        if (budget <= 0) {
            return 0;
        }
        Vec3 start = Vec3.atCenterOf(from);
        Vec3 end = Vec3.atCenterOf(to);
        // Steps use the Chebyshev distance, so a diagonal jump of (3, 1, 2) is walked in 3 steps.
        int steps = Math.max(Math.max(Math.abs(to.getX() - from.getX()), Math.abs(to.getY() - from.getY())), Math.abs(to.getZ() - from.getZ()));
        if (steps <= 0) {
            return 0;
        }
        int used = 0;
        ServerLevel level = owner.serverLevel();
        BlockPos lastPlaced = from;
        // The loop ends at the first of all steps done or the budget used up; skipped steps do not
        // consume budget.
        for (int step = 1; step <= steps && used < budget; step++) {
            double t = (double) step / steps;
            Vec3 point = start.lerp(end, t);
            BlockPos desiredPos = BlockPos.containing(point);
            Vec3 initialDirection = Vec3.atCenterOf(desiredPos).subtract(Vec3.atCenterOf(lastPlaced));
            // When the lerped point rounds to the last placed block, the preferred direction
            // stands in so the cardinal lookup gets a nonzero vector.
            if (initialDirection.lengthSqr() <= 1.0E-6) {
                initialDirection = preferredDir;
            }
            BlockPos pos = resolveVeinBridgeStep(level, desiredPos, lastPlaced, initialDirection);
            // Skipping leaves lastPlaced unchanged, so the next step is measured from the last
            // real node.
            if (pos == null || pos.equals(lastPlaced)) {
                continue;
            }
            Vec3 stepDirection = Vec3.atCenterOf(pos).subtract(Vec3.atCenterOf(lastPlaced));
            if (stepDirection.lengthSqr() <= 1.0E-6) {
                stepDirection = preferredDir;
            }
            // The final step is always an anchor; on the main route every third node by phase also
            // is, e.g. phase 0 gives anchors at used 0, 3 and 6.
            boolean anchorNode = step == steps || (!branchRoute && ((phase + used) % 3 == 0));
            // Branch nodes last 34 ticks and main route nodes 60 ticks.
            long expiresAt = now + (branchRoute ? 34 : 60);
            String kind = branchRoute ? "arbor_vein_branch" : (anchorNode ? "arbor_vein_anchor" : "arbor_vein");
            if (placeArborVeinConstruct(owner, level, pos, stepDirection, expiresAt, routeId, kind, anchorNode)) {
                storeVeinNode(owner.getPersistentData(), pos, expiresAt, routeId, kind);
                used++;
                lastPlaced = pos;
            }
        }
        return used;
    }

    @Nullable
    private static BlockPos resolveVeinBridgeStep(ServerLevel level, BlockPos desiredPos, BlockPos lastPlaced, Vec3 preferredDir) {
        // Only the horizontal part of the direction picks forward, so straight-up or straight-down
        // steps rely on what directionToCardinal returns for a zero vector.
        Direction forward = PineTreePlacementHelper.directionToCardinal(new Vec3(preferredDir.x, 0.0, preferredDir.z));
        Direction left = forward.getCounterClockWise();
        Direction right = forward.getClockWise();
        // Candidates are tried in this order: the exact spot, then vertical, sideways, forward and
        // back; the first that passes wins.
        BlockPos[] candidates = new BlockPos[]{
                desiredPos,
                desiredPos.above(),
                desiredPos.below(),
                desiredPos.relative(left),
                desiredPos.relative(right),
                desiredPos.relative(forward),
                desiredPos.relative(forward.getOpposite())
        };
        for (BlockPos candidate : candidates) {
            int dx = Math.abs(candidate.getX() - lastPlaced.getX());
            int dy = Math.abs(candidate.getY() - lastPlaced.getY());
            int dz = Math.abs(candidate.getZ() - lastPlaced.getZ());
            // A candidate must lie within 2 blocks on every axis of the last node so the chain
            // stays connected.
            if (Math.max(dx, Math.max(dy, dz)) <= 2 && canPlaceArborVeinNode(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean canPlaceArborVeinNode(ServerLevel level, BlockPos pos) {
        // Unloaded chunks are refused so placement never loads or writes into them.
        if (!level.hasChunkAt(pos)) {
            return false;
        }
        BlockState current = level.getBlockState(pos);
        // Spruce leaves, logs and wood may be replaced, so the vein can grow through existing pine
        // constructs.
        if (!current.isAir() && !current.canBeReplaced()
                && !current.is(Blocks.SPRUCE_LEAVES) && !current.is(Blocks.SPRUCE_LOG) && !current.is(Blocks.SPRUCE_WOOD)) {
            return false;
        }
        // A node needs at least one neighbour with a nonempty collision shape; a vein can never
        // float in open air.
        for (Direction direction : Direction.values()) {
            BlockPos supportPos = pos.relative(direction);
            if (!level.getBlockState(supportPos).getCollisionShape(level, supportPos).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean placeArborVeinConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, Vec3 direction, long expiresAt, int routeId, String kind, boolean anchorNode) {
        BlockState state = PineTreePlacementHelper.arborVeinLeaf();
        // The direction and anchor flag are accepted but do not change the placed state.
        return placeConstruct(owner, level, pos, state, expiresAt, true, false, kind, routeId, null, 0L);
    }

    private static void tickArborVeinControl(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        ListTag nodes = pruneVeinNodes(nbt, now);
        if (nodes.isEmpty()) {
            return;
        }
        ServerLevel level = owner.serverLevel();
        float damage = DamageHelper.calculate(owner, 2.8f);
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 0.92f);
        Set<Integer> hitIds = new HashSet<>();
        for (Tag tag : nodes) {
            if (!(tag instanceof CompoundTag entry)) {
                continue;
            }
            // At most 4 distinct targets are hit per control pulse across all nodes.
            if (hitIds.size() >= 4) {
                break;
            }
            BlockPos pos = readVeinPos(entry);
            if (pos == null) {
                continue;
            }
            Vec3 center = Vec3.atCenterOf(pos);
            AABB area = new AABB(center, center).inflate(1.15, 0.90, 1.15);
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                    entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity));
            // Nearest targets to each node are hit first.
            targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)));
            for (LivingEntity target : targets) {
                if (hitIds.size() >= 4) {
                    break;
                }
                // hitIds stops one entity in range of several nodes from being hit twice in the
                // same pulse.
                if (hitIds.contains(target.getId())) {
                    continue;
                }
                if (!canApplyVeinHit(nbt, target, now)) {
                    continue;
                }
                // The per-target window blocks a repeat hit for 8 ticks, matching the control
                // interval.
                markVeinHit(nbt, target, now + 8L);
                AttackData.dealDamage(owner, target, damage, "pine_tree_arbor_vein_pulse", params);
                hitIds.add(target.getId());
            }
        }
    }

}
