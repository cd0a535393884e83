/*
 * Keeps the server-side state of one player's pine-tree abilities. Each ability writes blocks into
 * the world through placeConstruct, which records every changed block (its previous state, the
 * placed state, expiry, kind and group) in a list in the player's persistent NBT; tickConstructs
 * later opens, repairs, collapses or restores those blocks from that record. The timed effects
 * (growing wall, arbor vein, traverse path, labyrinth, seeds, leaf ghosts) store their progress as
 * NBT keys on the same player and advance only when tickOwner or their own tick method is called
 * with the current game time. Seeds are registered from outside, then picked by a view cone and
 * detonated into homing or wall bursts. cleanupAll restores every tracked block and drops every
 * key.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;
import java.util.HashSet;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.sorcery.PineSeedEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import java.util.Comparator;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.Blocks;
import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import java.util.UUID;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.server.MinecraftServer;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;

/**
 * All members are static and the constructor is private, so no state lives in the class itself;
 * everything a later tick needs must be written into the owner's persistent NBT.
 */
public final class PineTreeRuntime {
    private static final String MODE_IMPLANTED = "implanted";
    private static final String MODE_ANCHORED = "anchored";
    private static final String CONSTRUCT_KIND_TRAVERSE = "traverse";
    private static final String CONSTRUCT_KIND_ARBOR_VEIN = "arbor_vein";
    private static final String CONSTRUCT_KIND_ARBOR_VEIN_ANCHOR = "arbor_vein_anchor";
    private static final String CONSTRUCT_KIND_ARBOR_VEIN_BRANCH = "arbor_vein_branch";
    private static final String CONSTRUCT_KIND_CHAOS_WALL = "chaos_wall";
    private static final String CONSTRUCT_KIND_CHAOS_WALL_LEAF = "chaos_wall_leaf";
    private static final String CONSTRUCT_KIND_SPECIAL_CLUSTER = "special_cluster";
    private static final String CONSTRUCT_KIND_SPECIAL_CLUSTER_LEAF = "special_cluster_leaf";
    /**
     * Upper bound on a seed's stack count. It is applied both when an implant is merged and when a
     * seed is detonated, so burst size and damage scale with at most 8 stacks.
     */
    private static final int MAX_STACK = 8;
    /**
     * Cap on the tracked leaf-ghost list; trackChaosLeafGhost drops entries from the front, the
     * oldest, once the list grows past it.
     */
    private static final int MAX_CHAOS_LEAF_GHOSTS = 4096;

    private PineTreeRuntime() {}

    /**
     * Per-tick driver for one owner. Constructs tick before leaf ghosts so that a ghost's
     * hasConstructAt check sees this tick's expired constructs already removed from the list. The
     * wall, seeds and labyrinth then advance in turn, each reading and rewriting its own keys.
     */
    public static void tickOwner(ServerPlayer owner, PineTreeSorcery sorcery, long now) {
        // The labyrinth is torn down first when the owner is dead, out of combat mode or no longer
        // has this sorcery selected, so tickSpecialLabyrinth below finds it inactive and grows
        // nothing further.
        if (owner.getPersistentData().getBoolean(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE)
                && (!owner.isAlive() || !owner.getPersistentData().getBoolean("kbc_combat_mode") || !isPineSelected(owner))) {
            clearSpecialRuntime(owner);
        }
        tickConstructs(owner, now);
        tickChaosLeafGhosts(owner, now);
        tickUtilityWallGrowth(owner, now);
        tickSeeds(owner, now);
        tickSpecialLabyrinth(owner, now);
        // Any traverse or vein flag still set here is wiped with all its keys and the supportive-2
        // toggle switched off; blocks already placed stay tracked and leave through their own
        // expiry or group collapse.
        if (owner.getPersistentData().getBoolean(PineTreeNbtKeys.TRAVERSE_ACTIVE)
                || owner.getPersistentData().getBoolean(PineTreeNbtKeys.VEIN_ACTIVE)) {
            clearLegacySupportive2Runtime(owner, sorcery);
        }
    }

    /**
     * Each tracked block is restored to its recorded previous state before the list key is
     * dropped, because once CONSTRUCTS is removed nothing would ever revert those blocks.
     * restoreConstruct leaves a position alone when someone replaced the construct with a
     * different solid block.
     */
    public static void cleanupAll(ServerPlayer owner) {
        ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, 10);
        for (Tag tag : constructs) {
            if (tag instanceof CompoundTag entry) {
                restoreConstruct(owner.server, entry);
            }
        }
        CompoundTag nbt = owner.getPersistentData();
        nbt.remove(PineTreeNbtKeys.CONSTRUCTS);
        nbt.remove(PineTreeNbtKeys.SEEDS);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_ACTIVE);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_COLUMNS);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK);
        nbt.remove(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS);
        nbt.remove(PineTreeNbtKeys.VEIN_ACTIVE);
        nbt.remove(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK);
        nbt.remove(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK);
        nbt.remove(PineTreeNbtKeys.VEIN_ROUTE_ID);
        nbt.remove(PineTreeNbtKeys.VEIN_FRONTIER);
        nbt.remove(PineTreeNbtKeys.VEIN_NODES);
        nbt.remove(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK);
        nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X);
        nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z);
        nbt.remove(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_X);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Y);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Z);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X);
        nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_START_TICK);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_END_TICK);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_X);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Y);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Z);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_BRANCHES);
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS);
        // The toggle key is built from the sorcery name because no sorcery instance is passed in
        // here.
        nbt.putBoolean(SorceryNbtKeys.toggled("PineTree", AbilitySlot.SUPPORTIVE_2), false);
    }

    /**
     * Spawns one seed entity 0.35 blocks in front of the eyes with a velocity of 1.35 blocks per
     * tick along the look vector, then plays particles and a sound. It returns true in every case;
     * seeds only become detonatable once other code registers them through registerImplantedSeed
     * or registerAnchoredSeed.
     */
    public static boolean shootSeed(ServerPlayer owner, long now) {
        ServerLevel level = owner.serverLevel();
        Vec3 look = owner.getLookAngle();
        // A near-zero look vector is rebuilt from pitch and yaw so the normalize below has a real
        // direction to work with.
        if (look.lengthSqr() <= 1.0E-6) {
            look = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
        }
        look = look.normalize();
        PineSeedEntity seed = new PineSeedEntity((EntityType<? extends PineSeedEntity>)KagurabachiCraftModEntities.PINE_SEED.get(), level);
        seed.setOwner(owner);
        // A 28-tick flight limit is handed to the seed entity.
        seed.setMaxFlightTicks(28);
        seed.setPos(owner.getEyePosition().add(look.scale(0.35)));
        ActorMovementRuntime.setVelocity(seed, look.scale(1.35));
        seed.setYRot(owner.getYRot());
        seed.setXRot(owner.getXRot());
        level.addFreshEntity(seed);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, seed.getX(), seed.getY(), seed.getZ(), 4, 0.06, 0.06, 0.06, 0.0);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, seed.getX(), seed.getY(), seed.getZ(), 3, 0.05, 0.05, 0.05, 0.0);
        level.playSound(null, owner.blockPosition(), SoundEvents.BAMBOO_HIT, SoundSource.PLAYERS, 0.85F, 1.15F);
        return true;
    }

    /**
     * Drives a corkscrew of short log trunks forward from the owner: seven segments along the
     * horizontal look, three lanes per segment spaced 120 degrees apart around the line, each lane
     * adding a 2 or 3 block trunk where a surface is found and hitting enemies around it. Logs
     * expire 55 ticks after the cast and are restored by tickConstructs.
     */
    public static void spiralTrunkThrust(ServerPlayer owner, long now) {
        ServerLevel level = owner.serverLevel();
        Vec3 origin = owner.getEyePosition();
        Vec3 look = PineTreePlacementHelper.horizontalLook(owner);
        // Horizontal perpendicular of the look vector (look rotated a quarter turn about the
        // vertical axis), used to offset lanes sideways from the centre line.
        Vec3 right = new Vec3(-look.z, 0.0, look.x);
        float damage = DamageHelper.calculate(owner, 9.25);
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.28f);
        // Shared across every segment and lane so an entity caught in several overlapping burst
        // boxes takes damage only once per cast.
        Set<Integer> hitIds = new HashSet<Integer>();
        long expiresAt = now + 55L;
        int placedConstructs = 0;
        // Evaluates to 98, the most blocks one thrust may place across all lanes.
        int maxConstructs = Math.max(60, 98);
        // Lower Y limit for the surface search, two blocks under the owner's feet.
        int minY = owner.blockPosition().getY() - 2;
        int lanes = 3;
        for (int segment = 0; segment < 7 && placedConstructs < maxConstructs; ++segment) {
            // Worked values: segment 0 gives progress 1/7 = 0.143, advance 1.2 + 12.5 * 0.143 =
            // 2.99 blocks and radial 0.98; segment 6 gives progress 1, advance 13.7 blocks and
            // radial 1.45. baseAngle runs to 6 pi, three full turns over the seven segments, which
            // produces the spiral.
            double progress = (double)(segment + 1) / 7.0;
            double advance = 1.2 + 12.5 * progress;
            double radial = 0.9 + progress * 0.55;
            double baseAngle = progress * Math.PI * 6.0;
            for (int lane = 0; lane < lanes && placedConstructs < maxConstructs; ++lane) {
                BlockPos rootPos;
                // Adds 0, 2 pi / 3 or 4 pi / 3 for lanes 0, 1 and 2, so the three lanes sit evenly
                // around the line.
                double laneAngle = baseAngle + (double)lane * (Math.PI * 2 / (double)lanes);
                double side = Math.cos(laneAngle) * radial;
                // Vertical wobble of at most 0.9 blocks; the 1.2 factor keeps it out of step with
                // the sideways cosine.
                double vertical = Math.sin(laneAngle * 1.2) * 0.9;
                Vec3 point = origin.add(look.scale(advance)).add(right.scale(side)).add(0.0, vertical, 0.0);
                // A lane with no surface root within the Y limit is skipped entirely, including
                // its damage burst.
                if ((rootPos = PineTreePlacementHelper.findSurfaceRoot(level, point, minY)) == null) continue;
                // Heights alternate with the parity of segment + lane: segment 0 lane 0 gives 2,
                // lane 1 gives 3, lane 2 gives 2.
                int trunkHeight = 2 + (segment + lane) % 2;
                for (int y = 0; y < trunkHeight && placedConstructs < maxConstructs; ++y) {
                    // A failed placement (occupied cell or unloaded chunk) simply does not count
                    // toward the cap; the loop still tries the next height.
                    if (!placeConstruct(owner, level, rootPos.above(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt)) continue;
                    ++placedConstructs;
                }
                // Lanes with even segment + lane also get one sideways log at height 1, pointing
                // at the cardinal closest to the lane's sideways offset nudged forward.
                if (((segment + lane) & 1) == 0 && placedConstructs < maxConstructs) {
                    Direction sideDirection = PineTreePlacementHelper.directionToCardinal(right.scale(side).add(look.scale(0.6)));
                    if (placeConstruct(owner, level, rootPos.above(1).relative(sideDirection), PineTreePlacementHelper.pineLog(sideDirection), expiresAt)) {
                        ++placedConstructs;
                    }
                }
                Vec3 burstCenter = Vec3.atCenterOf(rootPos).add(0.0, 0.95, 0.0);
                // Hit box is 2.3 blocks wide and 2.6 tall around a point 0.95 above the root
                // block's centre.
                AABB hitBox = new AABB(burstCenter, burstCenter).inflate(1.15, 1.3, 1.15);
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, hitBox, entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity))) {
                    if (!hitIds.add(target.getId())) continue;
                    AttackData.dealDamage(owner, target, damage, "pine_tree_primary_spiral", params);
                }
                level.sendParticles(ParticleTypes.CHERRY_LEAVES, burstCenter.x, burstCenter.y + 0.2, burstCenter.z, 10, 0.28, 0.25, 0.28, 0.012);
                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, burstCenter.x, burstCenter.y, burstCenter.z, 10, 0.3, 0.25, 0.3, 0.006);
                level.sendParticles(ParticleTypes.CRIT, burstCenter.x, burstCenter.y + 0.3, burstCenter.z, 7, 0.16, 0.16, 0.16, 0.02);
            }
        }
        level.playSound(null, owner.blockPosition(), SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.PLAYERS, 0.95F, 0.72F);
    }

    /**
     * Plans a wall 12 blocks ahead of the owner, stores the plan as the utility runtime and grows
     * the first step at once; tickUtilityWallGrowth adds one step per tick afterwards. Returns
     * false, writing nothing to NBT, when even the centre column has no room for a log.
     */
    public static boolean createBastionWall(ServerPlayer owner, long now) {
        ServerLevel level = owner.serverLevel();
        Vec3 forward = PineTreePlacementHelper.horizontalLook(owner);
        Vec3 center = owner.position().add(forward.scale(12.0));
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        ListTag columns = PineTreeRuntime.buildUtilityWallColumns(level, center, right, owner.blockPosition().getY() - 2);
        if (columns.isEmpty()) {
            return false;
        }
        CompoundTag nbt = owner.getPersistentData();
        nbt.putBoolean(PineTreeNbtKeys.UTILITY_RUNTIME_ACTIVE, true);
        nbt.put(PineTreeNbtKeys.UTILITY_RUNTIME_COLUMNS, columns);
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH, 0);
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT, 0);
        // The wall and every log it places expire 130 ticks after the cast, because each growth
        // step passes this stored time as the logs' expiry.
        nbt.putLong(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT, now + 130L);
        nbt.putLong(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK, now);
        // Growing immediately makes the centre appear on the cast tick; the growth call then
        // schedules the next step for now + 1.
        PineTreeRuntime.tickUtilityWallGrowth(owner, now);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y + 1.2, center.z, 22, 2.0, 1.2, 0.8, 0.01);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 1.1, center.z, 18, 1.8, 1.0, 0.8, 0.01);
        level.playSound(null, BlockPos.containing(center), SoundEvents.WOOD_PLACE, SoundSource.PLAYERS, 1.0F, 0.72F);
        return true;
    }

    /**
     * Builds the column plan: the centre column first, then up to 16 columns to the right and up
     * to 16 to the left, for at most 33. Each side stops at the first column with no surface or no
     * room, so the wall never has gaps and an empty list means the centre itself failed.
     */
    private static ListTag buildUtilityWallColumns(ServerLevel level, Vec3 center, Vec3 right, int minY) {
        ListTag columns = new ListTag();
        // computeUtilityColumnHeight already looks up the surface root internally; the root is
        // looked up again below because the height call does not return it.
        int centerHeight = PineTreeRuntime.computeUtilityColumnHeight(level, center, minY);
        if (centerHeight <= 0) {
            return columns;
        }
        BlockPos centerRoot = PineTreePlacementHelper.findSurfaceRoot(level, center, minY);
        if (centerRoot == null) {
            return columns;
        }
        columns.add(PineTreeRuntime.utilityColumnEntry(0, centerRoot, centerHeight));
        for (int lateral = 1; lateral <= 16; ++lateral) {
            int rightHeight = PineTreeRuntime.computeUtilityColumnHeight(level, center.add(right.scale(lateral)), minY);
            if (rightHeight <= 0) break;
            BlockPos rightRoot = PineTreePlacementHelper.findSurfaceRoot(level, center.add(right.scale(lateral)), minY);
            if (rightRoot == null) break;
            columns.add(PineTreeRuntime.utilityColumnEntry(lateral, rightRoot, rightHeight));
        }
        for (int lateral = 1; lateral <= 16; ++lateral) {
            int leftHeight = PineTreeRuntime.computeUtilityColumnHeight(level, center.add(right.scale(-lateral)), minY);
            if (leftHeight <= 0) break;
            BlockPos leftRoot = PineTreePlacementHelper.findSurfaceRoot(level, center.add(right.scale(-lateral)), minY);
            if (leftRoot == null) break;
            columns.add(PineTreeRuntime.utilityColumnEntry(-lateral, leftRoot, leftHeight));
        }
        return columns;
    }

    /**
     * Offset is the signed lateral index (positive to the right, 0 for the centre); growth reveals
     * a column once its absolute offset is within the current width.
     */
    private static CompoundTag utilityColumnEntry(int offset, BlockPos root, int maxHeight) {
        CompoundTag entry = new CompoundTag();
        entry.putInt("offset", offset);
        entry.put("pos", NbtUtils.writeBlockPos(root));
        entry.putInt("max_height", maxHeight);
        return entry;
    }

    /**
     * Counts, from the surface root upward, how many consecutive cells could take an upright log
     * without replacing anything solid, stopping at 16. Returns 0 when there is no surface within
     * the Y limit or the root cell itself is blocked.
     */
    private static int computeUtilityColumnHeight(ServerLevel level, Vec3 sample, int minY) {
        BlockPos root = PineTreePlacementHelper.findSurfaceRoot(level, sample, minY);
        if (root == null) {
            return 0;
        }
        int height = 0;
        for (int y = 0; y < 16; ++y) {
            BlockPos pos = root.above(y);
            BlockState current = level.getBlockState(pos);
            if (!canReplaceConstructTarget(level, pos, current, PineTreePlacementHelper.pineLog(Direction.UP), false)) break;
            ++height;
        }
        return Math.max(0, height);
    }

    // Each step widens the wall by one column per side and raises it by one block.
    private static void tickUtilityWallGrowth(ServerPlayer owner, long now) {
        // Nothing to do unless a wall is growing; expiry is checked before the growth gate so an
        // expired wall is cleared even on a tick when it would not grow.
        CompoundTag nbt = owner.getPersistentData();
        if (!nbt.getBoolean(PineTreeNbtKeys.UTILITY_RUNTIME_ACTIVE)) {
            return;
        }
        if (now >= nbt.getLong(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT)) {
            PineTreeRuntime.clearUtilityWallRuntime(nbt);
            return;
        }
        if (now < nbt.getLong(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK)) {
            return;
        }
        ListTag columns = nbt.getList(PineTreeNbtKeys.UTILITY_RUNTIME_COLUMNS, 10);
        if (columns.isEmpty()) {
            PineTreeRuntime.clearUtilityWallRuntime(nbt);
            return;
        }
        // The overall target size: the widest offset on either side and the tallest column height.
        int maxWidth = 0;
        int maxHeight = 0;
        for (Tag tag : columns) {
            if (!(tag instanceof CompoundTag entry)) continue;
            maxWidth = Math.max(maxWidth, Math.abs(entry.getInt("offset")));
            maxHeight = Math.max(maxHeight, entry.getInt("max_height"));
        }
        int prevWidth = Math.max(0, nbt.getInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH));
        int prevHeight = Math.max(0, nbt.getInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT));
        // Worked example: from width 2 and height 2 the next step gives width 3 and height 3, each
        // capped by the plan's maximum, so the wall grows one column outward per side and one
        // block upward per tick.
        int newWidth = Math.min(maxWidth, prevWidth + 1);
        int newHeight = Math.min(maxHeight, prevHeight + 1);
        long expiresAt = nbt.getLong(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT);
        for (Tag tag : columns) {
            if (!(tag instanceof CompoundTag entry)) continue;
            int offset = entry.getInt("offset");
            int absOffset = Math.abs(offset);
            int columnHeight = entry.getInt("max_height");
            BlockPos rootPos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
            // Columns still beyond the new width are left for a later step.
            if (rootPos == null || absOffset > newWidth) continue;
            // A column revealed this step is filled from its root up to the current height at
            // once, so it matches its neighbours instead of starting from the ground; for example
            // a column at offset 4 appearing at height 4 gets logs at y 0 to 3 together.
            if (absOffset > prevWidth) {
                int placeUntil = Math.min(columnHeight, newHeight);
                for (int y = 0; y < placeUntil; ++y) {
                    placeConstruct(owner, owner.serverLevel(), rootPos.above(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt);
                }
            }
            // Columns revealed earlier gain only the new top block, and a column shorter than the
            // new height has already reached its own maximum.
            if (newHeight <= prevHeight || columnHeight < newHeight) continue;
            placeConstruct(owner, owner.serverLevel(), rootPos.above(newHeight - 1), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt);
        }
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH, newWidth);
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT, newHeight);
        nbt.putLong(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK, now + 1L);
        // Once both width and height reach the plan's maximum the progress keys are cleared; the
        // placed logs stay tracked and are removed at their 130-tick expiry.
        if (newWidth >= maxWidth && newHeight >= maxHeight) {
            PineTreeRuntime.clearUtilityWallRuntime(nbt);
        }
    }



    /**
     * Outcome of one route growth: the position the route now ends at (the old frontier when
     * nothing grew, null when it had none), the number of nodes placed, the frontier compound to
     * keep and the route id.
     */
    private record VeinGrowResult(@Nullable BlockPos lastPos, int used, CompoundTag frontier, int routeId) {}

    /**
     * Removes only the growth keys; logs already placed remain in the construct list with their
     * own expiry.
     */
    private static void clearUtilityWallRuntime(CompoundTag nbt) {
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_ACTIVE);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_COLUMNS);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT);
        nbt.remove(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK);
    }

    /**
     * Starts the arbor vein: finds an anchor just under the owner's feet (searching down to 6
     * blocks below), falling back to a growth root, and returns false when neither exists.
     * Otherwise it resets the vein keys, places the first anchor leaf and grows the first routes
     * on the same tick.
     */
    public static boolean activateArborVein(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        ServerLevel level = owner.serverLevel();
        Vec3 forward = PineTreePlacementHelper.resolveVeinForward(owner);
        int minY = owner.blockPosition().getY() - 6;
        BlockPos start = PineTreePlacementHelper.findVeinAnchor(level, owner.position().add(0.0, -0.35, 0.0), minY, forward);
        if (start == null) {
            start = PineTreePlacementHelper.findGrowthRoot(level, owner.position().add(0.0, -0.35, 0.0), minY, forward);
        }
        if (start == null) {
            return false;
        }

        // The route id rises by one on every activation and is at least 1, so nodes and constructs
        // from each activation carry a distinct id, which also serves as their construct group.
        int routeId = Math.max(1, nbt.getInt(PineTreeNbtKeys.VEIN_ROUTE_ID) + 1);
        nbt.putBoolean(PineTreeNbtKeys.VEIN_ACTIVE, true);
        nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK, now);
        nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK, now);
        // The first damage pulse comes 8 ticks after activation; growth and the SE drain are due
        // at once.
        nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK, now + 8L);
        nbt.putInt(PineTreeNbtKeys.VEIN_ROUTE_ID, routeId);
        nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X, owner.getX());
        nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z, owner.getZ());
        nbt.put(PineTreeNbtKeys.VEIN_NODES, new ListTag());
        nbt.put(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, new CompoundTag());
        ListTag frontier = new ListTag();
        frontier.add(createVeinFrontierEntry(routeId, start, forward, 0));
        nbt.put(PineTreeNbtKeys.VEIN_FRONTIER, frontier);

        // Vein nodes on the main route live 60 ticks; buildVeinBridge uses the same lifetime.
        long expiresAt = now + 60L;
        // The node is recorded only when the leaf was actually placed, so the node list never
        // points at cells without a vein block.
        if (placeArborVeinConstruct(owner, level, start, forward, expiresAt, routeId, "arbor_vein_anchor", true)) {
            storeVeinNode(nbt, start, expiresAt, routeId, "arbor_vein_anchor");
        }

        growArborVeinRoutes(owner, now);
        Vec3 center = Vec3.atCenterOf(start);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y + 0.10, center.z, 18, 0.55, 0.24, 0.55, 0.01);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 0.15, center.z, 12, 0.38, 0.20, 0.38, 0.006);
        level.playSound(null, start, SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.PLAYERS, 0.92f, 0.84f);
        return true;
    }

    /**
     * Stamps every arbor-vein construct with a collapse time 8 ticks from now rather than removing
     * blocks immediately; tickConstructs collapses them as a group when that time arrives. The
     * vein keys are dropped, but the route id is kept so the next activation still gets a fresh
     * id.
     */
    public static void deactivateArborVein(ServerPlayer owner, PineTreeSorcery sorcery, boolean clearToggleKey) {
        CompoundTag nbt = owner.getPersistentData();
        long now = owner.serverLevel().getGameTime();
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
            nbt.putBoolean(sorcery.getToggleKey(AbilitySlot.SUPPORTIVE_2), false);
        }
    }

    /**
     * Per-tick upkeep of an active vein: expired nodes and hit windows are pruned first so pulses
     * never use stale nodes. Then SE is drained, enemies are pulsed every 8 ticks and growth is
     * tried every 3 ticks. Fall distance is reset on every active tick.
     */
    public static void tickArborVein(ServerPlayer owner, PineTreeSorcery sorcery, long now) {
        CompoundTag nbt = owner.getPersistentData();
        if (!nbt.getBoolean(PineTreeNbtKeys.VEIN_ACTIVE)) {
            return;
        }
        pruneVeinNodes(nbt, now);
        pruneVeinTargetHitWindow(nbt, now);
        long nextDrainTick = nbt.getLong(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK);
        // The drain runs every tick (the next drain is set to now + 1) and costs 9.0 each time;
        // the first failed payment shuts the vein down and plays the fail sound.
        if (now >= nextDrainTick) {
            if (!PineTreeProcedureHelper.consumeSe(owner, 9.0)) {
                deactivateArborVein(owner, sorcery, true);
                PineTreeProcedureHelper.playFailSound(owner);
                return;
            }
            nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK, now + 1L);
        }
        // Control pulses are spaced 8 ticks apart.
        if (now >= nbt.getLong(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK)) {
            tickArborVeinControl(owner, now);
            nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK, now + 8L);
        }
        if (now >= nbt.getLong(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK)) {
            // A missing sample falls back to the owner's current position, which makes the
            // distance zero so no growth happens until the owner moves.
            double lastSampleX = nbt.contains(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X, Tag.TAG_ANY_NUMERIC)
                    ? nbt.getDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X) : owner.getX();
            double lastSampleZ = nbt.contains(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z, Tag.TAG_ANY_NUMERIC)
                    ? nbt.getDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z) : owner.getZ();
            // Uses the owner's own Y for the sample, so only horizontal displacement counts.
            double progressed = owner.position().distanceToSqr(lastSampleX, owner.getY(), lastSampleZ);
            // Grow only once the owner has moved at least 0.28 blocks horizontally since the last sample.
            if (progressed >= 0.28 * 0.28 && shouldGrowTraverse(owner) && growArborVeinRoutes(owner, now)) {
                // The sample moves only when growth succeeded, so distance keeps accumulating
                // across failed attempts.
                nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X, owner.getX());
                nbt.putDouble(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z, owner.getZ());
            }
            // Growth is attempted again 3 ticks later whether or not it succeeded.
            nbt.putLong(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK, now + 3L);
        }
        owner.resetFallDistance();
    }

    /**
     * Spends a node budget on the main route, then on two short side branches at the main route's
     * new end. Budget is min(18, 180 - live nodes): with 170 live nodes it is 10, and at 180 or
     * more nothing grows. Returns true when any node was placed.
     */
    private static boolean growArborVeinRoutes(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        ListTag nodes = pruneVeinNodes(nbt, now);
        int budget = Math.min(18, Math.max(0, 180 - nodes.size()));
        if (budget <= 0) {
            return false;
        }
        int initialBudget = budget;
        ServerLevel level = owner.serverLevel();
        // The frontier is copied so edits here never alter the stored list until the final put.
        ListTag frontierList = copyCompoundList(nbt.getList(PineTreeNbtKeys.VEIN_FRONTIER, Tag.TAG_COMPOUND));
        // An empty frontier is rebuilt at an anchor under the owner, reusing the current route id.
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
        // A frontier more than 18 blocks from the owner is moved to an anchor 1.2 blocks ahead of
        // them; when no anchor is found there, the old frontier is kept.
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
        if (frontierPos == null) {
            return false;
        }

        VeinGrowResult mainResult = growArborVeinRoute(owner, mainFrontier, PineTreePlacementHelper.resolveVeinForward(owner), now, budget, false);
        budget -= mainResult.used();
        int totalUsed = mainResult.used();
        BlockPos mainEnd = mainResult.lastPos();
        // Side branches fork at plus and minus 82 degrees from the horizontal look, each capped at
        // 4 nodes by growArborVeinBranch, and only while budget remains after the main route.
        if (mainEnd != null && budget > 0) {
            int routeId = mainResult.routeId();
            budget -= growArborVeinBranch(owner, mainEnd, PineTreePlacementHelper.rotateYaw(PineTreePlacementHelper.horizontalLook(owner), 82.0f), routeId, now, budget);
            // Recomputed from the remaining budget so the count includes branch nodes.
            totalUsed = initialBudget - budget;
            if (budget > 0) {
                budget -= growArborVeinBranch(owner, mainEnd, PineTreePlacementHelper.rotateYaw(PineTreePlacementHelper.horizontalLook(owner), -82.0f), routeId, now, budget);
                totalUsed = initialBudget - budget;
            }
        }

        // Only the main route's frontier is kept; branches never get a frontier of their own, so
        // each growth call forks them afresh from the new main end.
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

    /**
     * Grows one leg of a route from its frontier toward the next anchor in the desired direction.
     * When the bridge places at least one node, the frontier jumps to that anchor even if not
     * every cell between was filled, stores the direction and advances its phase by the nodes
     * placed. Every failure path returns the frontier unchanged with 0 used.
     */
    private static VeinGrowResult growArborVeinRoute(ServerPlayer owner, CompoundTag frontier, Vec3 desiredDir, long now, int budget, boolean branchRoute) {
        if (budget <= 0) {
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
        int routeId = Math.max(1, frontier.getInt("id"));
        // Phase carries across calls so the every-third anchor pattern in buildVeinBridge
        // continues where the previous leg stopped.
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
        updatedFrontier.putInt("phase", phase + used);
        return new VeinGrowResult(nextAnchor, used, updatedFrontier, routeId);
    }

    /**
     * Builds one branch leg from the main route's end with phase 0 and at most 4 nodes; branch
     * nodes are placed as branch kind with a 34-tick life.
     */
    private static int growArborVeinBranch(ServerPlayer owner, BlockPos origin, Vec3 branchDir, int routeId, long now, int budget) {
        if (budget <= 0) {
            return 0;
        }
        BlockPos anchor = PineTreePlacementHelper.findNextVeinAnchor(owner.serverLevel(), origin, branchDir, owner.blockPosition().getY() - 8);
        if (anchor == null) {
            return 0;
        }
        return buildVeinBridge(owner, origin, anchor, branchDir, routeId, 0, now, Math.min(4, budget), true);
    }

    /**
     * Fills the cells between two anchors one block step at a time. Steps equal the largest
     * per-axis gap: from (0,64,0) to (3,65,-5) that is 5 steps at t = 0.2, 0.4 and so on up to
     * 1.0. Each step rounds the lerped point to a block, lets resolveVeinBridgeStep nudge it next
     * to something solid, and places a leaf there. Returns the number placed, at most the budget.
     */
    private static int buildVeinBridge(ServerPlayer owner, BlockPos from, BlockPos to, Vec3 preferredDir, int routeId, int phase, long now, int budget, boolean branchRoute) {
        if (budget <= 0) {
            return 0;
        }
        Vec3 start = Vec3.atCenterOf(from);
        Vec3 end = Vec3.atCenterOf(to);
        int steps = Math.max(Math.max(Math.abs(to.getX() - from.getX()), Math.abs(to.getY() - from.getY())), Math.abs(to.getZ() - from.getZ()));
        if (steps <= 0) {
            return 0;
        }
        int used = 0;
        ServerLevel level = owner.serverLevel();
        BlockPos lastPlaced = from;
        // Failed steps do not consume budget, and lastPlaced stays put, so the next step is still
        // measured from the last real node.
        for (int step = 1; step <= steps && used < budget; step++) {
            double t = (double) step / steps;
            Vec3 point = start.lerp(end, t);
            BlockPos desiredPos = BlockPos.containing(point);
            Vec3 initialDirection = Vec3.atCenterOf(desiredPos).subtract(Vec3.atCenterOf(lastPlaced));
            if (initialDirection.lengthSqr() <= 1.0E-6) {
                initialDirection = preferredDir;
            }
            BlockPos pos = resolveVeinBridgeStep(level, desiredPos, lastPlaced, initialDirection);
            // No reachable candidate, or the candidate is the node already placed, skips the step.
            if (pos == null || pos.equals(lastPlaced)) {
                continue;
            }
            Vec3 stepDirection = Vec3.atCenterOf(pos).subtract(Vec3.atCenterOf(lastPlaced));
            if (stepDirection.lengthSqr() <= 1.0E-6) {
                stepDirection = preferredDir;
            }
            // The last step is always an anchor; on the main route every third node by phase +
            // used is one too: with phase 0, nodes 0 and 3 are anchors and nodes 1 and 2 are
            // plain.
            boolean anchorNode = step == steps || (!branchRoute && ((phase + used) % 3 == 0));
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

    /**
     * Tries seven cells in fixed order: the desired cell, above, below, left, right, forward and
     * back, with the sides taken from the horizontal part of the direction. The first cell within
     * 2 blocks on every axis of the last placed node that passes canPlaceArborVeinNode wins; null
     * when none qualifies.
     */
    @Nullable
    private static BlockPos resolveVeinBridgeStep(ServerLevel level, BlockPos desiredPos, BlockPos lastPlaced, Vec3 preferredDir) {
        Direction forward = PineTreePlacementHelper.directionToCardinal(new Vec3(preferredDir.x, 0.0, preferredDir.z));
        Direction left = forward.getCounterClockWise();
        Direction right = forward.getClockWise();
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
            if (Math.max(dx, Math.max(dy, dz)) <= 2 && canPlaceArborVeinNode(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A node needs a loaded chunk, a target that is air, replaceable or already spruce leaves, log
     * or wood, and at least one of its six neighbours with a non-empty collision shape. Placed
     * leaves count as support, so a vein can chain off its own earlier nodes.
     */
    private static boolean canPlaceArborVeinNode(ServerLevel level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) {
            return false;
        }
        BlockState current = level.getBlockState(pos);
        if (!current.isAir() && !current.canBeReplaced()
                && !current.is(Blocks.SPRUCE_LEAVES) && !current.is(Blocks.SPRUCE_LOG) && !current.is(Blocks.SPRUCE_WOOD)) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            BlockPos supportPos = pos.relative(direction);
            if (!level.getBlockState(supportPos).getCollisionShape(level, supportPos).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every vein node, whatever its kind, becomes the helper's vein leaf state placed as an
     * owner-passable construct without replacing solid blocks. The route id is stored as the
     * construct group, which lets collapse_at and tickConstructs tear a route down together.
     */
    private static boolean placeArborVeinConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, Vec3 direction, long expiresAt, int routeId, String kind, boolean anchorNode) {
        BlockState state = PineTreePlacementHelper.arborVeinLeaf();
        return placeConstruct(owner, level, pos, state, expiresAt, true, false, kind, routeId, null, 0L);
    }

    /**
     * Damage pulse from live vein nodes: each node, oldest first, hits the nearest enemies in a
     * 2.3 by 1.8 by 2.3 box around it. At most 4 distinct targets per pulse, each also blocked by
     * the shared 8-tick vein hit window.
     */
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
            // Checked before reading the node so the loop stops as soon as the four-target cap is
            // reached.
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
            targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)));
            for (LivingEntity target : targets) {
                if (hitIds.size() >= 4) {
                    break;
                }
                if (hitIds.contains(target.getId())) {
                    continue;
                }
                if (!canApplyVeinHit(nbt, target, now)) {
                    continue;
                }
                markVeinHit(nbt, target, now + 8L);
                AttackData.dealDamage(owner, target, damage, "pine_tree_arbor_vein_pulse", params);
                hitIds.add(target.getId());
            }
        }
    }



	/**
	 * Selects the burst shape triggerSeedBurst runs for a detonated seed.
	 */
	private enum SeedBurstProfile {
		HOMING,
		CHAOS_WALL
	}

	/**
	 * Bursts the vein nodes nearest a point. Nodes within 5.25 blocks (27.5625 is its square) are
	 * taken nearest first, up to maxBursts. Each one refreshes its leaf and damages the single
	 * nearest eligible enemy around it. externalHitCounts, when given, limits each entity to 3
	 * hits across every call sharing the map.
	 */
	private static void triggerArborVeinBurst(ServerPlayer owner, ServerLevel level, Vec3 center, long now, float damageScale, int maxBursts, @Nullable Map<Integer, Integer> externalHitCounts) {
		CompoundTag nbt = owner.getPersistentData();
		ListTag nodes = pruneVeinNodes(nbt, now);
		if (nodes.isEmpty())
			return;

		List<CompoundTag> nearby = new ArrayList<>();
		double maxDistanceSqr = 27.5625D;
		for (Tag tag : nodes) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			BlockPos pos = readVeinPos(entry);
			if (pos == null)
				continue;
			// Entries are copied so sorting and reading cannot alter the stored node list.
			if (Vec3.atCenterOf(pos).distanceToSqr(center) <= maxDistanceSqr)
				nearby.add(entry.copy());
		}
		if (nearby.isEmpty())
			return;

		nearby.sort(Comparator.comparingDouble(entry -> {
			BlockPos pos = readVeinPos(entry);
			return pos == null ? Double.MAX_VALUE : Vec3.atCenterOf(pos).distanceToSqr(center);
		}));

		float damage = DamageHelper.calculate(owner, 4.6F * damageScale);
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.20F);
		int bursts = 0;
		for (CompoundTag entry : nearby) {
			if (bursts >= maxBursts)
				break;
			BlockPos pos = readVeinPos(entry);
			if (pos == null)
				continue;

			Vec3 nodeCenter = Vec3.atCenterOf(pos);
			Vec3 burstDir = nodeCenter.subtract(center);
			if (burstDir.lengthSqr() <= 1.0E-6D)
				burstDir = PineTreePlacementHelper.horizontalLook(owner);

			// Re-placing the leaf at a node whose leaf is already tracked merges with it. Because
			// both the old and new states are leaves, placeConstruct keeps the earlier expiry, so
			// the node's construct ends no later than 12 ticks from now.
			placeArborVeinConstruct(owner, level, pos, burstDir, now + 12L, entry.getInt("id"), "arbor_vein_anchor", true);

			// Search box 3.575 blocks wide and 2 tall around the node centre.
			AABB area = new AABB(nodeCenter, nodeCenter).inflate(1.7875D, 1.0D, 1.7875D);
			List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
					entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity));
			targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(nodeCenter)));
			for (LivingEntity target : targets) {
				if (!canApplyVeinHit(nbt, target, now))
					continue;
				if (externalHitCounts != null) {
					int existingHits = externalHitCounts.getOrDefault(target.getId(), 0);
					if (existingHits >= 3)
						continue;
					externalHitCounts.put(target.getId(), existingHits + 1);
				}
				markVeinHit(nbt, target, now + 8L);
				AttackData.dealDamage(owner, target, damage, "pine_tree_arbor_vein_burst", params);
				// Only one target per node: the break stops after the first hit.
				break;
			}

			level.sendParticles(ParticleTypes.CHERRY_LEAVES, nodeCenter.x, nodeCenter.y + 0.15D, nodeCenter.z, 8, 0.20D, 0.20D, 0.20D, 0.02D);
			level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, nodeCenter.x, nodeCenter.y, nodeCenter.z, 6, 0.16D, 0.16D, 0.16D, 0.008D);
			bursts++;
		}
	}

	/**
	 * Samples points 2.6, 5.8, 9.0 and 12.2 blocks along the direction (the next, 15.4, passes
	 * 12.5) and bursts up to 2 nodes near each at 0.95 damage scale. No external hit map is
	 * shared, but the 8-tick vein hit window still stops the same target from being hit at two
	 * samples.
	 */
	private static void triggerArborVeinBurstLine(ServerPlayer owner, Vec3 start, Vec3 direction, long now) {
		ServerLevel level = owner.serverLevel();
		Vec3 normalized = direction.lengthSqr() <= 1.0E-6D ? PineTreePlacementHelper.horizontalLook(owner) : direction.normalize();
		for (double step = 2.6D; step <= 12.5D; step += 3.2D) {
			Vec3 sample = start.add(normalized.scale(step));
			triggerArborVeinBurst(owner, level, sample, now, 0.95F, 2, null);
		}
	}

	/**
	 * Rewrites the whole construct list with collapse_at stamped on vein kinds only; no blocks
	 * change here, the collapse happens later in tickConstructs through the construct's group id.
	 */
	private static void collapseArborVein(ServerPlayer owner, long collapseAt) {
		ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, Tag.TAG_COMPOUND);
		if (constructs.isEmpty())
			return;
		ListTag updated = new ListTag();
		for (Tag tag : constructs) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			CompoundTag copy = entry.copy();
			String kind = copy.getString("kind");
			if (isArborVeinKind(kind))
				copy.putLong("collapse_at", collapseAt);
			updated.add(copy);
		}
		owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
	}

	/**
	 * Drops node entries whose expires_at is missing or already reached, removes the key when none
	 * remain and returns the list now stored. Callers iterate the returned list, so it always
	 * reflects this pruning.
	 */
	private static ListTag pruneVeinNodes(CompoundTag nbt, long now) {
		ListTag nodes = nbt.getList(PineTreeNbtKeys.VEIN_NODES, Tag.TAG_COMPOUND);
		if (nodes.isEmpty())
			return nodes;
		ListTag updated = new ListTag();
		for (Tag tag : nodes) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			if (!entry.contains("expires_at", Tag.TAG_ANY_NUMERIC) || now >= entry.getLong("expires_at"))
				continue;
			updated.add(entry.copy());
		}
		if (updated.isEmpty()) {
			nbt.remove(PineTreeNbtKeys.VEIN_NODES);
			return new ListTag();
		}
		nbt.put(PineTreeNbtKeys.VEIN_NODES, updated);
		return updated;
	}

	/**
	 * Keeps one node per position: a repeat takes the later of the two expiries plus the new route
	 * id and mode, while a new position is appended. The list keeps at most 180 entries, dropping
	 * from the front, the same ceiling growArborVeinRoutes uses to size its budget.
	 */
	private static void storeVeinNode(CompoundTag nbt, BlockPos pos, long expiresAt, int routeId, String mode) {
		ListTag nodes = copyCompoundList(nbt.getList(PineTreeNbtKeys.VEIN_NODES, Tag.TAG_COMPOUND));
		boolean merged = false;
		for (int i = 0; i < nodes.size(); i++) {
			CompoundTag entry = nodes.getCompound(i);
			BlockPos existingPos = readVeinPos(entry);
			if (!pos.equals(existingPos))
				continue;
			entry.putLong("expires_at", Math.max(expiresAt, entry.getLong("expires_at")));
			entry.putInt("id", routeId);
			entry.putString("mode", mode);
			merged = true;
			break;
		}
		if (!merged) {
			CompoundTag entry = new CompoundTag();
			writeVeinPos(entry, pos);
			entry.putLong("expires_at", expiresAt);
			entry.putInt("id", routeId);
			entry.putString("mode", mode);
			nodes.add(entry);
		}
		while (nodes.size() > 180)
			nodes.remove(0);
		nbt.put(PineTreeNbtKeys.VEIN_NODES, nodes);
	}

	/**
	 * A frontier entry holds the route id, the block the route currently ends at, the last growth
	 * direction and the phase counter for anchor spacing.
	 */
	private static CompoundTag createVeinFrontierEntry(int routeId, BlockPos pos, Vec3 direction, int phase) {
		CompoundTag entry = new CompoundTag();
		entry.putInt("id", routeId);
		writeVeinPos(entry, pos);
		entry.putDouble("dx", direction.x);
		entry.putDouble("dy", direction.y);
		entry.putDouble("dz", direction.z);
		entry.putInt("phase", phase);
		return entry;
	}

	/**
	 * Removes every target whose stored next-allowed tick is at or before now, and removes the
	 * whole key once nothing is left.
	 */
	private static void pruneVeinTargetHitWindow(CompoundTag nbt, long now) {
		if (!nbt.contains(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, Tag.TAG_COMPOUND))
			return;
		CompoundTag hitWindow = nbt.getCompound(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW).copy();
		for (String key : new ArrayList<>(hitWindow.getAllKeys())) {
			if (hitWindow.getLong(key) <= now)
				hitWindow.remove(key);
		}
		if (hitWindow.isEmpty())
			nbt.remove(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);
		else
			nbt.put(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, hitWindow);
	}

	/**
	 * A target may be hit when it has no entry or its next-allowed tick has arrived. Keys use the
	 * runtime entity id, not the UUID.
	 */
	private static boolean canApplyVeinHit(CompoundTag nbt, LivingEntity target, long now) {
		if (!nbt.contains(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, Tag.TAG_COMPOUND))
			return true;
		CompoundTag hitWindow = nbt.getCompound(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);
		String key = "t_" + target.getId();
		return !hitWindow.contains(key, Tag.TAG_ANY_NUMERIC) || hitWindow.getLong(key) <= now;
	}

	/**
	 * Stores the earliest tick of the next allowed hit; every caller in this class passes now + 8.
	 */
	private static void markVeinHit(CompoundTag nbt, LivingEntity target, long nextAllowedTick) {
		CompoundTag hitWindow = nbt.contains(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, Tag.TAG_COMPOUND)
				? nbt.getCompound(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW).copy()
				: new CompoundTag();
		hitWindow.putLong("t_" + target.getId(), nextAllowedTick);
		nbt.put(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, hitWindow);
	}

	/**
	 * Null unless all three coordinates are present, so a malformed node or frontier entry is
	 * skipped by every caller rather than read as the origin.
	 */
	@Nullable
	private static BlockPos readVeinPos(CompoundTag entry) {
		if (!entry.contains("x", Tag.TAG_ANY_NUMERIC) || !entry.contains("y", Tag.TAG_ANY_NUMERIC) || !entry.contains("z", Tag.TAG_ANY_NUMERIC))
			return null;
		return new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z"));
	}

	private static void writeVeinPos(CompoundTag entry, BlockPos pos) {
		entry.putInt("x", pos.getX());
		entry.putInt("y", pos.getY());
		entry.putInt("z", pos.getZ());
	}

	/**
	 * A normal homing detonation fires only the best seed in the view cone; a mass detonation
	 * fires every seed in it.
	 */
	public static boolean detonateHomingSeeds(ServerPlayer owner, long now, boolean massDetonation) {
		int maxSeeds = massDetonation ? Integer.MAX_VALUE : 1;
		return detonateSeedsInCone(owner, now, maxSeeds, SeedBurstProfile.HOMING, massDetonation);
	}

	/**
	 * A normal chaos-wall detonation fires up to 3 seeds in the cone; a mass detonation fires all
	 * of them.
	 */
	public static boolean detonateChaosWallSeeds(ServerPlayer owner, long now, boolean massDetonation) {
		int maxSeeds = massDetonation ? Integer.MAX_VALUE : 3;
		return detonateSeedsInCone(owner, now, maxSeeds, SeedBurstProfile.CHAOS_WALL, massDetonation);
	}

	public static boolean detonateSingleSeed(ServerPlayer owner, long now) {
		return detonateHomingSeeds(owner, now, false);
	}

	public static boolean detonateAllSeeds(ServerPlayer owner, long now) {
		return detonateHomingSeeds(owner, now, true);
	}

	/**
	 * Picks seed indices in the view cone, then rebuilds the seed list: unselected seeds are kept,
	 * and selected ones are removed only when they actually detonated. A seed whose target or
	 * level can't be resolved stays for a later try. The indices refer to this same list read at
	 * the start. Returns true when any seed fired.
	 */
	private static boolean detonateSeedsInCone(ServerPlayer owner, long now, int maxSeeds, SeedBurstProfile profile, boolean massDetonation) {
		ListTag seeds = owner.getPersistentData().getList(PineTreeNbtKeys.SEEDS, Tag.TAG_COMPOUND);
		if (seeds.isEmpty())
			return false;

		List<Integer> selected = collectSeedIndicesInCone(owner, seeds, maxSeeds);
		if (selected.isEmpty())
			return false;

		Set<Integer> selectedSet = new HashSet<>(selected);
		ListTag updated = new ListTag();
		boolean detonatedAny = false;
		for (int i = 0; i < seeds.size(); i++) {
			Tag tag = seeds.get(i);
			if (!(tag instanceof CompoundTag entry))
				continue;
			if (!selectedSet.contains(i)) {
				updated.add(entry.copy());
				continue;
			}

			boolean detonated = detonateSeedEntry(owner, entry, now, profile, massDetonation);
			detonatedAny |= detonated;
			if (!detonated)
				updated.add(entry.copy());
		}

		if (updated.isEmpty())
			owner.getPersistentData().remove(PineTreeNbtKeys.SEEDS);
		else
			owner.getPersistentData().put(PineTreeNbtKeys.SEEDS, updated);
		return detonatedAny;
	}

	/**
	 * Starts a fresh traverse path: the group counter rises by one and becomes the active group,
	 * the group collapse time is set 120 ticks out, and the old root and last node are cleared so
	 * the path restarts under the owner. The first node is grown at once.
	 */
	public static void activateTraverse(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		nbt.putBoolean(PineTreeNbtKeys.TRAVERSE_ACTIVE, true);
		nbt.putLong(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK, now);
		nbt.putLong(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK, now);
		nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X, owner.getX());
		nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z, owner.getZ());
		int nextGroup = nbt.getInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER) + 1;
		nbt.putInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER, nextGroup);
		nbt.putInt(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID, nextGroup);
		nbt.putLong(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT, now + 120L);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z);
		growTraversePath(owner, now);
	}

	/**
	 * Clears the traverse keys but keeps the group counter, so later activations keep getting new
	 * group ids. Logs already placed stay tracked and leave through expiry or their group's
	 * collapse time.
	 */
	public static void deactivateTraverse(ServerPlayer owner, PineTreeSorcery sorcery, boolean clearToggleKey) {
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z);
		if (clearToggleKey)
			nbt.putBoolean(sorcery.getToggleKey(AbilitySlot.SUPPORTIVE_2), false);
	}

	/**
	 * Per-tick traverse upkeep: 9.0 SE is drained every tick and the first failure deactivates it.
	 * Growth waits 3 ticks after the last successful growth and then needs 0.28 blocks of
	 * horizontal travel (0.0784 is its square) plus movement speed. Failed growth leaves the last
	 * growth tick untouched, so it is tried again on the next tick.
	 */
	public static void tickArborTraverse(ServerPlayer owner, PineTreeSorcery sorcery, long now) {
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.getBoolean(PineTreeNbtKeys.TRAVERSE_ACTIVE))
			return;

		long nextDrainTick = nbt.getLong(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK);
		if (now >= nextDrainTick) {
			if (!PineTreeProcedureHelper.consumeSe(owner, 9.0D)) {
				deactivateTraverse(owner, sorcery, true);
				PineTreeProcedureHelper.playFailSound(owner);
				return;
			}
			nbt.putLong(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK, now + 1L);
		}

		long lastGrowth = nbt.getLong(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK);
		if (now - lastGrowth < 3L) {
			owner.resetFallDistance();
			return;
		}

		double lastSampleX = nbt.contains(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X, Tag.TAG_ANY_NUMERIC)
				? nbt.getDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X)
				: owner.getX();
		double lastSampleZ = nbt.contains(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z, Tag.TAG_ANY_NUMERIC)
				? nbt.getDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z)
				: owner.getZ();
		double progressed = owner.position().distanceToSqr(lastSampleX, owner.getY(), lastSampleZ);
		if (progressed < 0.07840000000000001D || !shouldGrowTraverse(owner)) {
			owner.resetFallDistance();
			return;
		}

		if (growTraversePath(owner, now)) {
			nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X, owner.getX());
			nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z, owner.getZ());
			nbt.putLong(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK, now);
		}
		owner.resetFallDistance();
	}

	/**
	 * Arms the labyrinth for 200 ticks around a fixed origin 0.2 blocks above the owner's feet and
	 * resets its branch and cluster lists; no blocks are placed here, tickSpecialLabyrinth does
	 * all the growth.
	 */
	public static void unleashCatastropheLabyrinth(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		Vec3 origin = owner.position().add(0.0D, 0.2D, 0.0D);
		nbt.putBoolean(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE, true);
		nbt.putLong(PineTreeNbtKeys.SPECIAL_RUNTIME_START_TICK, now);
		nbt.putLong(PineTreeNbtKeys.SPECIAL_RUNTIME_END_TICK, now + 200L);
		nbt.putDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_X, origin.x);
		nbt.putDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Y, origin.y);
		nbt.putDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Z, origin.z);
		nbt.put(PineTreeNbtKeys.SPECIAL_RUNTIME_BRANCHES, new ListTag());
		nbt.put(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS, new ListTag());

		ServerLevel level = owner.serverLevel();
		level.playSound(null, owner.blockPosition(), SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.PLAYERS, 1.2F, 0.65F);
		level.sendParticles(ParticleTypes.CHERRY_LEAVES, origin.x, origin.y + 0.8D, origin.z, 36, 1.2D, 0.6D, 1.2D, 0.02D);
		level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, origin.x, origin.y + 0.6D, origin.z, 26, 1.0D, 0.5D, 1.0D, 0.012D);
	}


    /**
     * One labyrinth tick: existing clusters pulse damage, then up to 5 new tree clusters spawn
     * around an expanding front, some aimed at nearby enemies. The runtime ends when the window
     * has passed, its times are inconsistent or the owner has died.
     */
    private static void tickSpecialLabyrinth(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        if (!nbt.getBoolean(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE)) return;
        long startTick = nbt.getLong(PineTreeNbtKeys.SPECIAL_RUNTIME_START_TICK);
        long endTick = nbt.getLong(PineTreeNbtKeys.SPECIAL_RUNTIME_END_TICK);
        if (endTick <= startTick || now > endTick || !owner.isAlive()) {
            clearSpecialRuntime(owner);
            return;
        }

        ServerLevel level = owner.serverLevel();
        Vec3 origin = new Vec3(
                nbt.getDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_X),
                nbt.getDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Y),
                nbt.getDouble(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Z));
        // waveT is the fraction of the 200-tick window elapsed; the 0.42 power makes the front
        // grow fast early. At 20 ticks waveT = 0.1 gives 0.38 and a radius of about 41.7 blocks;
        // at 100 ticks 0.5 gives 0.75 and about 76 blocks; at the end it reaches 100.
        float waveT = Mth.clamp((now - startTick) / 200f, 0f, 1f);
        double expandT = Math.pow(waveT, 0.42);
        double frontRadius = Mth.lerp(expandT, 6.0, 100.0);
        float damage = DamageHelper.calculate(owner, 3.3f);
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.34f);

        // Room left under a 1600-block ceiling counting every tracked construct the owner has, not
        // only labyrinth ones.
        int available = Math.max(0, 1600 - owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, Tag.TAG_COMPOUND).size());
        // Seeded from the owner's UUID and the tick, so the same owner on the same tick always
        // draws the same layout.
        RandomSource random = RandomSource.create(owner.getUUID().getMostSignificantBits() ^ (now * 31L));
        List<LivingEntity> targets = collectSpecialTargets(owner, level, origin);
        // Fresh every tick, so the per-target hit caps in applyLabyrinthImpact and
        // applySpecialClusterPulse apply per tick.
        Map<Integer, Integer> hitCounts = new HashMap<>();
        ListTag clusters = copyCompoundList(nbt.getList(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS, Tag.TAG_COMPOUND));

        tickSpecialForestClusters(owner, level, clusters, now, damage, params, hitCounts);

        // At most 78 blocks per tick for new clusters.
        int forestBudget = Math.min(available, 78);
        if (forestBudget > 0) {
            int maxClusters = Math.max(0, 42 - clusters.size());
            int spawnCount = Math.min(5, maxClusters);
            // With targets present, 35 percent of the spawns (rounded up, at least 1) are guided:
            // 5 spawns give ceil(1.75) = 2 guided and 3 random. Guided spawns cycle through the
            // targets by index.
            int guidedCount = targets.isEmpty() ? 0 : Math.min(spawnCount, Math.max(1, Mth.ceil(spawnCount * 0.35f)));
            for (int i = 0; i < spawnCount && forestBudget > 0; i++) {
                LivingEntity guidedTarget = (i < guidedCount && !targets.isEmpty()) ? targets.get(i % targets.size()) : null;
                Vec3 anchor = sampleSpecialClusterAnchor(origin, frontRadius, guidedTarget, random);
                int used = spawnSpecialTreeCluster(owner, level, anchor, guidedTarget, now, forestBudget, damage, params, hitCounts, random, clusters);
                forestBudget -= used;
            }
        }

        trimSpecialClusters(clusters);
        if (clusters.isEmpty()) nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS);
        else nbt.put(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS, clusters);
        // The branch list is not carried between labyrinth ticks.
        nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_BRANCHES);

        // The ambient sound plays only on ticks that are multiples of 8.
        if ((now & 7L) == 0L) {
            level.playSound(null, net.minecraft.core.BlockPos.containing(origin), SoundEvents.WOOD_BREAK, SoundSource.PLAYERS, 0.95f, 0.6f + random.nextFloat() * 0.15f);
        }
    }

    /**
     * Grows one dense tree at a sample point: a trunk rising 4 to 7 logs (one more with a focus)
     * and sinking 1 to 4 below the root, all allowed to replace solid blocks. Side entanglement
     * toward the focus, 2 to 4 crown spires and braided arms follow, then one damage impact.
     * Returns blocks placed, at most maxBudget; 0 without any impact when no root is found.
     */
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
        BlockPos rootPos = PineTreePlacementHelper.findGrowthRoot(level, sample, minY, radial);
        if (rootPos == null) return 0;

        int placed = 0;
        // Mth.nextInt includes both bounds, so rise is 4 to 7 before the focus bonus.
        int rise = Mth.nextInt(random, 4, 7) + (focusTarget != null ? 1 : 0);
        int drop = Mth.nextInt(random, 1, 4);

        // Core roots and trunk lattice.
        for (int y = 0; y < rise && placed < maxBudget; y++) {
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
            float[] entangleChance = new float[] { 0.82f, 0.48f, 0.48f };
            // The chances are rolled independently: the log facing the focus appears 82 percent of
            // the time and each flank 48 percent.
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
            // Spire directions fan within 55 degrees either side of the growth bias.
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

        // The braid helper receives the running count and returns the new total, so one maxBudget
        // covers the whole tree.
        placed = growBraidedSpecialBranches(owner, level, rootPos, growthBias, focusTarget, rise, minY, expiresAt, random, placed, maxBudget);

        // Impact anchor biased toward focused prey when present.
        Vec3 impactCenter = center;
        if (focusTarget != null) {
            Vec3 towardFocus = PineTreePlacementHelper.toHorizontal(focusTarget.subtract(center));
            if (towardFocus.lengthSqr() > 1.0E-6) {
                impactCenter = impactCenter.add(towardFocus.normalize().scale(0.85));
            }
        }
        applyLabyrinthImpact(owner, level, impactCenter, damage, params, hitCounts);
        return placed;
    }

    /**
     * Grows 4 to 7 braided arms (one more with a focus) out of the trunk. Each arm starts at a
     * random height within the rise, fans within 88 degrees of the bias and moves 3 to 6 segments
     * (one more with a focus), one block per segment. Optional side, upper and rear logs are added
     * on the way. Takes and returns the running placement count.
     */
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
            Vec3 armDir = PineTreePlacementHelper.rotateYaw(growthBias, -88f + random.nextFloat() * 176f);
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

                // weave swings the arm sideways along the tangent as a sine of the segment index,
                // and lift adds a rising bias between 0.06 and 0.42.
                double weave = Math.sin(phase + segment * 1.08);
                double lift = 0.24 + Math.cos(phase * 0.72 + segment * 0.66) * 0.18;
                Vec3 desired = forward.scale(0.54)
                        .add(steer.scale(focusTarget != null ? 0.42 : 0.20))
                        .add(tangent.scale(weave * 0.72))
                        .add(0.0, lift, 0.0);
                Vec3 nextForward = PineTreePlacementHelper.normalizeHorizontalOrFallback(desired, forward);

                // Each horizontal axis steps only when its component passes 0.26, so both axes
                // step together and the arm moves diagonally when the direction lies between
                // cardinals; a direction too short for either falls back to the nearest cardinal.
                int dx = nextForward.x > 0.26 ? 1 : (nextForward.x < -0.26 ? -1 : 0);
                int dz = nextForward.z > 0.26 ? 1 : (nextForward.z < -0.26 ? -1 : 0);
                if (dx == 0 && dz == 0) {
                    Direction fallback = PineTreePlacementHelper.directionToCardinal(nextForward);
                    dx = fallback.getStepX();
                    dz = fallback.getStepZ();
                }

                int dy;
                double verticalRoll = random.nextDouble();
                // A strong upward desire always climbs; otherwise one roll decides: below 0.52 up,
                // below 0.66 down (unless a strong downward desire forces down), else level,
                // giving roughly 52, 14 and 34 percent.
                if (desired.y > 0.20 || verticalRoll < 0.52) dy = 1;
                else if (desired.y < -0.16 || verticalRoll < 0.66) dy = -1;
                else dy = 0;

                cursor = cursor.offset(dx, dy, dz);
                // A segment below the floor is skipped but the cursor keeps its move, and the arm
                // direction is not updated for that segment.
                if (cursor.getY() < minY) continue;

                // The dominant axis picks the log orientation, with ties going to east or west: a
                // step of (1, -1) is laid as an east log.
                Direction axisDir = Math.abs(dx) >= Math.abs(dz)
                        ? (dx >= 0 ? Direction.EAST : Direction.WEST)
                        : (dz >= 0 ? Direction.SOUTH : Direction.NORTH);

                if (placeConstruct(owner, level, cursor, PineTreePlacementHelper.pineLog(axisDir), expiresAt, true, true)) {
                    placed++;
                }

                // 72 percent of segments add a log on the side the weave currently leans toward;
                // after the first segment, 32 percent of those also add one beneath it.
                if (placed < maxBudget && random.nextFloat() < 0.72f) {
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

                // Even segments get an upright log above in 58 percent of cases, and after the
                // first segment 28 percent add a log behind the cursor.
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

    /**
     * Seeds labyrinth roots for one tick: roots per tick is min(4, max(1, available / 6)), so 30
     * free blocks give 4 and 10 give 1. With targets, ceil(35 percent) of them (at least 1) aim at
     * targets and the rest spread around the front; 4 roots split 2 and 2. Returns the block
     * budget left.
     */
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
        int rootsPerTick = Math.min(4, Math.max(1, available / 6));
        int guidedRoots = 0;
        if (!targets.isEmpty()) {
            guidedRoots = Mth.clamp(Mth.ceil(rootsPerTick * 0.35f), 1, rootsPerTick);
        }
        int randomRoots = Math.max(0, rootsPerTick - guidedRoots);

        for (int i = 0; i < randomRoots && available > 0; i++) {
            // Random roots split the circle into equal sectors, one root per sector at a random
            // point within it plus up to about 24 degrees of extra jitter.
            double angle = (Math.PI * 2.0 * (i + random.nextDouble()) / Math.max(1, randomRoots)) + (random.nextDouble() - 0.5) * 0.85;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            // The radius varies up to 14 blocks either side of the front and never drops below 4.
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
                // A target directly above or below the origin has no horizontal direction and is
                // skipped.
                if (toTarget.lengthSqr() <= 1.0E-6) continue;

                Vec3 radial = toTarget.normalize();
                Vec3 guidedRadial = PineTreePlacementHelper.rotateYaw(radial, (float) ((random.nextDouble() * 2.0 - 1.0) * 52.0));
                Vec3 tangent = new Vec3(-guidedRadial.z, 0.0, guidedRadial.x);
                // Guided roots stay closer to the front, within 11.9 blocks, are rotated up to 52
                // degrees off the target direction and are shifted up to 8.5 blocks sideways.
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
        return available;
    }

    /**
     * Plants one short root of 1 to 2 logs (a focus adds one more 70 percent of the time) and
     * sinks one log below 45 percent of the time. It then queues 2 to 3 branches (one more with a
     * focus) from the crown into activeBranches without placing their blocks;
     * advanceSpecialBranches grows those later. The returned count covers only trunk blocks.
     */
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
        if (available <= 0) return 0;

        BlockPos rootPos = PineTreePlacementHelper.findGrowthRoot(level, sample, minY, radial);
        if (rootPos == null) return 0;

        int used = 0;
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
        for (int branch = 0; branch < branchCount && used < available; branch++) {
            Vec3 dir = PineTreePlacementHelper.rotateYaw(growthBias, -72f + random.nextFloat() * 144f);
            addSpecialBranch(activeBranches, crown, dir, focusTarget != null ? focusTarget.getUUID() : null, computeSpecialBranchSegments(center, focusTarget, random), random.nextDouble() * Math.PI * 2.0);
        }

        // Only a focused root deals impact damage on planting, 0.9 blocks toward the target.
        if (focusTarget != null) {
            applyLabyrinthImpact(owner, level, center.add(growthBias.scale(0.9)), damage, params, hitCounts);
        }
        trimSpecialBranches(activeBranches);
        return used;
    }


	/**
	 * Moves every queued branch one block per call and returns the new queue. A branch with no
	 * segments left is dropped; while the block budget is spent, branches are kept unchanged. A
	 * branch below the floor loses a segment without placing. Children spawned here are appended
	 * to the returned list, so they first move on the next call.
	 */
	private static ListTag advanceSpecialBranches(ServerPlayer owner, ServerLevel level, ListTag branches, int minY,
			long expiresAt, float damage, CompoundTag params, Map<Integer, Integer> hitCounts, RandomSource random,
			int available) {
		ListTag updated = new ListTag();
		for (Tag tag : branches) {
			if (!(tag instanceof CompoundTag source)) {
				continue;
			}
			CompoundTag entry = source.copy();
			int segmentsLeft = entry.getInt("segments_left");
			if (segmentsLeft <= 0) {
				continue;
			}
			if (available <= 0) {
				updated.add(entry);
				continue;
			}
			Vec3 cursor = new Vec3(entry.getDouble("x"), entry.getDouble("y"),
					entry.getDouble("z"));
			Vec3 dir = new Vec3(entry.getDouble("dx"), entry.getDouble("dy"),
					entry.getDouble("dz"));
			Vec3 forward = PineTreePlacementHelper.normalizeHorizontalOrFallback(dir, new Vec3(0.0, 0.0, 1.0));
			Vec3 tangent = new Vec3(-forward.z, 0.0, forward.x);
			Vec3 steer = PineTreePlacementHelper.rotateYaw(forward, (random.nextFloat() - 0.5F) * 28.0F);
			// A stored target is resolved again every step; once it is dead, missing or in another
			// level its UUID is removed, and the steering weight drops from 0.42 to 0.2 for the
			// rest of the branch.
			if (entry.hasUUID("target_uuid")) {
				LivingEntity target = resolveLiving(owner.server, entry.getUUID("target_uuid"));
				if (target != null && target.isAlive() && target.level() == level) {
					steer = PineTreePlacementHelper.normalizeHorizontalOrFallback(
							target.position().add(0.0, target.getBbHeight() * 0.45, 0.0).subtract(cursor), forward);
				} else {
					entry.remove("target_uuid");
				}
			}
			double phase = entry.getDouble("phase");
			double weave = Math.sin(phase);
			double lift = 0.22 + Math.cos(phase * 0.7) * 0.16;
			Vec3 desired = forward.scale(0.56).add(steer.scale(entry.hasUUID("target_uuid") ? 0.42 : 0.2))
					.add(tangent.scale(weave * 0.72)).add(0.0, lift, 0.0);
			Vec3 nextDir = PineTreePlacementHelper.normalizeOrFallback(desired,
					new Vec3(forward.x, 0.1, forward.z));
			// Same threshold rule as the braided arms: an axis steps only past 0.26, with a
			// cardinal fallback.
			int dx = nextDir.x > 0.26 ? 1 : (nextDir.x < -0.26 ? -1 : 0);
			int dz = nextDir.z > 0.26 ? 1 : (nextDir.z < -0.26 ? -1 : 0);
			if (dx == 0 && dz == 0) {
				Direction fallback = PineTreePlacementHelper.directionToCardinal(nextDir);
				dx = fallback.getStepX();
				dz = fallback.getStepZ();
			}
			// One roll decides the vertical step: mostly up, sometimes down, otherwise level
			double verticalRoll = random.nextDouble();
			// The downward threshold is -0.14 here, slightly looser than the braided arms' -0.16.
			int dy = desired.y > 0.2 || verticalRoll < 0.52
					? 1
					: desired.y < -0.14 || verticalRoll < 0.66 ? -1 : 0;
			BlockPos currentPos = BlockPos.containing(cursor);
			BlockPos nextPos = currentPos.offset(dx, dy, dz);
			if (nextPos.getY() < minY) {
				entry.putInt("segments_left", segmentsLeft - 1);
				entry.putDouble("phase", phase + 0.95);
				if (segmentsLeft > 1) {
					updated.add(entry);
				}
				continue;
			}
			Direction axisDir = Math.abs(dx) >= Math.abs(dz)
					? (dx >= 0 ? Direction.EAST : Direction.WEST)
					: (dz >= 0 ? Direction.SOUTH : Direction.NORTH);
			// Impact damage comes only from the main log of each step, and the side, upper and
			// rear extras require that main log to have been placed.
			boolean placedMain = placeConstruct(owner, level, nextPos, PineTreePlacementHelper.pineLog(axisDir), expiresAt,
					true, true);
			if (placedMain) {
				available--;
				Vec3 impact = Vec3.atCenterOf(nextPos).add(0.0, 0.35, 0.0);
				applyLabyrinthImpact(owner, level, impact, damage, params, hitCounts);
			}
			if (placedMain && available > 0 && random.nextFloat() < 0.72F) {
				Direction side = (weave >= 0.0 ? axisDir.getClockWise() : axisDir.getCounterClockWise());
				if (placeConstruct(owner, level, nextPos.relative(side), PineTreePlacementHelper.pineLog(side), expiresAt, true,
						true)) {
					available--;
				}
			}
			if (placedMain && available > 0 && random.nextFloat() < 0.45F) {
				if (placeConstruct(owner, level, nextPos.above(), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true,
						true)) {
					available--;
				}
			}
			if (placedMain && available > 0 && random.nextFloat() < 0.28F) {
				Direction rear = axisDir.getOpposite();
				if (placeConstruct(owner, level, nextPos.relative(rear), PineTreePlacementHelper.pineLog(axisDir), expiresAt,
						true, true)) {
					available--;
				}
			}
			// A child branch forks at plus or minus 52 degrees with two fewer segments (at least
			// 2) only while more than 2 remain, and only while the queue holds under 64 entries.
			if (placedMain && available > 0 && segmentsLeft > 2 && random.nextFloat() < 0.22F
					&& updated.size() < 64) {
				Vec3 childDir = PineTreePlacementHelper.rotateYaw(forward, random.nextBoolean() ? 52.0F : -52.0F);
				addSpecialBranch(updated, nextPos, childDir, entry.hasUUID("target_uuid")
						? entry.getUUID("target_uuid")
						: null,
						Math.max(2, segmentsLeft - 2), phase + (random.nextBoolean() ? 0.9 : -0.9));
			}
			entry.putDouble("x", nextPos.getX() + 0.5);
			entry.putDouble("y", nextPos.getY() + 0.5);
			entry.putDouble("z", nextPos.getZ() + 0.5);
			entry.putDouble("dx", nextDir.x);
			entry.putDouble("dy", nextDir.y);
			entry.putDouble("dz", nextDir.z);
			// The phase advances 0.95 to 1.15 per step, driving the sine weave.
			entry.putDouble("phase", phase + 0.95 + random.nextDouble() * 0.2);
			entry.putInt("segments_left", segmentsLeft - 1);
			// The entry is kept only when more than one segment was left before this step, so a
			// branch with exactly one segment places its last block and ends.
			if (segmentsLeft > 1) {
				updated.add(entry);
			}
		}
		trimSpecialBranches(updated);
		return updated;
	}

	/**
	 * Stores the start as the block's centre plus direction, phase and remaining segments, with an
	 * optional target UUID for steering.
	 */
	private static void addSpecialBranch(ListTag branches, BlockPos startPos, Vec3 direction,
			@Nullable UUID targetUuid, int segmentsLeft, double phase) {
		CompoundTag entry = new CompoundTag();
		entry.putDouble("x", startPos.getX() + 0.5);
		entry.putDouble("y", startPos.getY() + 0.5);
		entry.putDouble("z", startPos.getZ() + 0.5);
		entry.putDouble("dx", direction.x);
		entry.putDouble("dy", direction.y);
		entry.putDouble("dz", direction.z);
		entry.putDouble("phase", phase);
		entry.putInt("segments_left", segmentsLeft);
		if (targetUuid != null) {
			entry.putUUID("target_uuid", targetUuid);
		}
		branches.add(entry);
	}

	/**
	 * Deep-copies compound entries and drops any other tag type, so edits to the copy never reach
	 * the source list.
	 */
	private static ListTag copyCompoundList(ListTag source) {
		ListTag copy = new ListTag();
		for (Tag tag : source) {
			if (tag instanceof CompoundTag compound) {
				copy.add(compound.copy());
			}
		}
		return copy;
	}

	/**
	 * Keeps the newest 64 branches by dropping from the front.
	 */
	private static void trimSpecialBranches(ListTag branches) {
		while (branches.size() > 64) {
			branches.remove(0);
		}
	}

	/**
	 * Without a target a branch gets 3 to 6 segments. With one, the segment count follows 0.68
	 * times the horizontal distance clamped to 8 to 22, plus 0 to 2: a target 20 blocks away gives
	 * ceil(13.6) = 14, so 14 to 16, and never fewer than the base count plus 2.
	 */
	private static int computeSpecialBranchSegments(Vec3 start, @Nullable LivingEntity focusTarget, RandomSource random) {
		int baseSegments = Mth.nextInt(random, 3, 6);
		if (focusTarget == null) {
			return baseSegments;
		}
		double horizontalDistance = PineTreePlacementHelper.toHorizontal(focusTarget.position().subtract(start)).length();
		int travelSegments = Mth.clamp(Mth.ceil((float) (horizontalDistance * 0.68)), 8, 22);
		return Math.max(baseSegments + 2, travelSegments + random.nextInt(3));
	}

	/**
	 * Ends the labyrinth: cluster constructs are restored at once, before their own 320-tick
	 * expiry, and every labyrinth key is removed.
	 */
	private static void clearSpecialRuntime(ServerPlayer owner) {
		if (owner == null) {
			return;
		}
		clearSpecialConstructs(owner);
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE);
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_START_TICK);
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_END_TICK);
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_X);
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Y);
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_ORIGIN_Z);
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_BRANCHES);
		nbt.remove(PineTreeNbtKeys.SPECIAL_RUNTIME_CLUSTERS);
	}

	/**
	 * Restores only special-cluster kinds and keeps every other construct, so blocks placed with
	 * no kind or another kind are left to their own expiry.
	 */
	private static void clearSpecialConstructs(ServerPlayer owner) {
		ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, 10);
		if (constructs.isEmpty()) {
			return;
		}
		ListTag updated = new ListTag();
		for (Tag tag : constructs) {
			if (!(tag instanceof CompoundTag entry)) {
				continue;
			}
			String kind = entry.getString("kind");
			if ("special_cluster".equals(kind) || "special_cluster_leaf".equals(kind)) {
				restoreConstruct(owner.server, entry);
			} else {
				updated.add(entry.copy());
			}
		}
		if (updated.isEmpty()) {
			owner.getPersistentData().remove(PineTreeNbtKeys.CONSTRUCTS);
		} else {
			owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
		}
	}

	/**
	 * Wipes every vein and traverse key, including the vein route id, and switches off both the
	 * name-based and the sorcery's toggle key. Placed blocks are not touched; they leave through
	 * their own expiry or group collapse.
	 */
	private static void clearLegacySupportive2Runtime(ServerPlayer owner, PineTreeSorcery sorcery) {
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(PineTreeNbtKeys.VEIN_ACTIVE);
		nbt.remove(PineTreeNbtKeys.VEIN_NEXT_GROWTH_TICK);
		nbt.remove(PineTreeNbtKeys.VEIN_NEXT_DRAIN_TICK);
		nbt.remove(PineTreeNbtKeys.VEIN_ROUTE_ID);
		nbt.remove(PineTreeNbtKeys.VEIN_FRONTIER);
		nbt.remove(PineTreeNbtKeys.VEIN_NODES);
		nbt.remove(PineTreeNbtKeys.VEIN_NEXT_CONTROL_TICK);
		nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_X);
		nbt.remove(PineTreeNbtKeys.VEIN_LAST_SAMPLE_Z);
		nbt.remove(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);

		nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z);

		nbt.putBoolean(SorceryNbtKeys.toggled("PineTree", AbilitySlot.SUPPORTIVE_2), false);
		if (sorcery != null) {
			nbt.putBoolean(sorcery.getToggleKey(AbilitySlot.SUPPORTIVE_2), false);
		}
	}

	/**
	 * Implants a seed on a living, non-allied target. A target with an implanted entry already
	 * gets its stack raised by one (capped at MAX_STACK) and its trigger tick and 220-tick expiry
	 * refreshed instead of a second entry. The list is then trimmed to the 24 most recent seeds.
	 */
	public static void registerImplantedSeed(ServerPlayer owner, LivingEntity target, long now) {
		if (owner == null || target == null || !target.isAlive() || owner.isAlliedTo(target)) {
			return;
		}
		ListTag seeds = owner.getPersistentData().getList(PineTreeNbtKeys.SEEDS, 10);
		boolean merged = false;
		for (Tag tag : seeds) {
			if (!(tag instanceof CompoundTag entry)) {
				continue;
			}
			if ("implanted".equals(entry.getString("mode"))
					&& entry.hasUUID("target_uuid")
					&& target.getUUID().equals(entry.getUUID("target_uuid"))) {
				int stack = Mth.clamp(entry.getInt("stack") + 1, 1, MAX_STACK);
				entry.putInt("stack", stack);
				entry.putLong("trigger_tick", now);
				entry.putLong("expires_at", now + 220L);
				merged = true;
				break;
			}
		}
		if (!merged) {
			CompoundTag seed = new CompoundTag();
			seed.putString("id", UUID.randomUUID().toString());
			seed.putString("mode", "implanted");
			seed.putUUID("target_uuid", target.getUUID());
			seed.putInt("stack", 1);
			seed.putLong("trigger_tick", now);
			seed.putLong("expires_at", now + 220L);
			seeds.add(seed);
		}
		owner.getPersistentData().put(PineTreeNbtKeys.SEEDS, clampSeedsByLimit(seeds));
		owner.serverLevel().sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, target.getX(), target.getY() + target.getBbHeight() * 0.55,
				target.getZ(), 12, 0.3, 0.35, 0.3, 0.01);
	}

	/**
	 * Records a seed at a fixed point in a level, stored by dimension id and exact coordinates;
	 * anchored seeds never merge, even at the same position. Each lives 220 ticks and counts
	 * toward the 24-seed limit.
	 */
	public static void registerAnchoredSeed(ServerPlayer owner, ServerLevel level, Vec3 position, long now) {
		if (owner == null || level == null || position == null) {
			return;
		}
		ListTag seeds = owner.getPersistentData().getList(PineTreeNbtKeys.SEEDS, 10);
		CompoundTag seed = new CompoundTag();
		seed.putString("id", UUID.randomUUID().toString());
		seed.putString("mode", "anchored");
		seed.putString("dim", level.dimension().location().toString());
		seed.putDouble("x", position.x);
		seed.putDouble("y", position.y);
		seed.putDouble("z", position.z);
		seed.putInt("stack", 1);
		seed.putLong("trigger_tick", now);
		seed.putLong("expires_at", now + 220L);
		seeds.add(seed);
		owner.getPersistentData().put(PineTreeNbtKeys.SEEDS, clampSeedsByLimit(seeds));
		level.sendParticles(ParticleTypes.CHERRY_LEAVES, position.x, position.y + 0.15, position.z, 8, 0.15, 0.1, 0.15, 0.0);
	}

	/**
	 * Picks the enemy best lined up with the owner's view within range: candidates must lie within
	 * 60 degrees of the look (dot at least 0.5). Score is dot * 3 minus distance * 0.05, so one
	 * dead ahead at 10 blocks scores 2.5 and beats one at 45 degrees and 2 blocks (2.02). Ties
	 * keep the first found; null when no candidate qualifies.
	 */
	@Nullable
	public static LivingEntity resolvePriorityTarget(ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6) {
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		}
		look = look.normalize();
		AABB search = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.25);

		LivingEntity best = null;
		double bestScore = -9999.0;
		for (LivingEntity candidate : player.serverLevel().getEntitiesOfClass(LivingEntity.class, search,
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
			Vec3 to = candidate.getEyePosition().subtract(start);
			double distance = to.length();
			if (distance > range || distance <= 1.0E-4) {
				continue;
			}

			Vec3 direction = to.normalize();
			double dot = direction.dot(look);
			if (dot < 0.5) {
				continue;
			}

			double score = dot * 3.0 - distance * 0.05;
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * Fires one seed entry and reports whether it did. Implanted seeds burst at 45 percent of the
	 * target's height in whatever level the target is in, and need a living target; anchored seeds
	 * need their level to resolve. Any other case returns false so the caller keeps the entry.
	 */
	private static boolean detonateSeedEntry(ServerPlayer owner, CompoundTag entry, long now, SeedBurstProfile profile,
			boolean massDetonation) {
		String mode = entry.getString("mode");
		int stack = Mth.clamp(entry.getInt("stack"), 1, MAX_STACK);
		if ("implanted".equals(mode) && entry.hasUUID("target_uuid")) {
			LivingEntity target = resolveLiving(owner.server, entry.getUUID("target_uuid"));
			if (target == null || !target.isAlive()) {
				return false;
			}
			ServerLevel level = (ServerLevel) target.level();
			Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
			triggerSeedBurst(owner, level, center, stack, now, profile, massDetonation);
			return true;
		}

		if ("anchored".equals(mode) && entry.contains("dim", Tag.TAG_STRING)) {
			ServerLevel level = resolveLevel(owner.server, entry.getString("dim"));
			if (level == null) {
				return false;
			}
			Vec3 center = new Vec3(entry.getDouble("x"), entry.getDouble("y"),
					entry.getDouble("z"));
			triggerSeedBurst(owner, level, center, stack, now, profile, massDetonation);
			return true;
		}

		return false;
	}

	/**
	 * Dispatches the burst shape; any profile other than CHAOS_WALL takes the homing path.
	 */
	private static void triggerSeedBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now,
			SeedBurstProfile profile, boolean massDetonation) {
		if (profile == SeedBurstProfile.CHAOS_WALL) {
			triggerChaosWallBurst(owner, level, center, stack, now, massDetonation);
			return;
		}
		triggerHomingBurst(owner, level, center, stack, now, massDetonation);
	}



	// Runtime handling of the pine tree sorcery: the homing and chaos wall bursts, the lingering
	// leaf ghosts, and the upkeep of constructs and seeds on a player.
	private static void triggerHomingBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now, boolean massDetonation) {
		// Looks for the nearest enemy within 16 blocks horizontally and 12 vertically of the seed;
		// with none, the fallback burst hits everything around the seed instead.
		LivingEntity target = findNearestHostile(level, owner, center, 16.0);
		if (target == null) {
			triggerHomingFallbackBurst(owner, level, center, stack, now);
			return;
		}

		Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
		RandomSource random = level.random;
		// Base damage before scaling is 9.75 plus 2 per stack beyond the first, so stack 3 gives
		// 13.75; a mass detonation multiplies the result by 1.08.
		float baseDamage = DamageHelper.calculate(owner, 9.75F + (stack - 1) * 2.0F);
		if (massDetonation) {
			baseDamage *= 1.08F;
		}
		// One step per block of distance, at least 4 and at most 12 + stack / 2: 7.3 blocks gives
		// 8 steps, while 20 blocks at stack 1 is capped at 12.
		int steps = Mth.clamp(Mth.ceil((float) center.distanceTo(targetCenter)), 4, 12 + (stack / 2));
		long expiresAt = now + 55L + (massDetonation ? 10 : 0);
		int minY = owner.blockPosition().getY() - 2;
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.30F);
		Set<Integer> hitIds = new HashSet<>();
		Vec3 prev = center;

		for (int step = 1; step <= steps; step++) {
			double t = step / (double) steps;
			Vec3 sample = center.lerp(targetCenter, t);
			Vec3 direction = sample.subtract(prev);
			if (direction.lengthSqr() <= 1.0E-6D) {
				direction = targetCenter.subtract(center);
			}
			// Where no surface is found the log goes into the sampled block itself, so the path
			// can run through open air.
			BlockPos rootPos = PineTreePlacementHelper.findSurfaceRoot(level, sample, minY);
			if (rootPos == null) {
				rootPos = BlockPos.containing(sample);
			}
			Direction cardinal = PineTreePlacementHelper.directionToCardinal(direction);
			placeConstruct(owner, level, rootPos, PineTreePlacementHelper.pineLog(cardinal), expiresAt);
			// Even steps add an upright log above the path log.
			if ((step & 1) == 0) {
				placeConstruct(owner, level, rootPos.above(), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, false);
			}
			AABB area = new AABB(Vec3.atCenterOf(rootPos), Vec3.atCenterOf(rootPos)).inflate(1.25, 1.0, 1.25);
			for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, area,
					entity -> entity.isAlive() && entity != owner && !owner.isAlliedTo(entity))) {
				// Each entity along the path takes 62 percent once per burst; the chosen target
				// can take this and the 120 percent finisher too.
				if (hitIds.add(candidate.getId())) {
					AttackData.dealDamage(owner, candidate, baseDamage * 0.62F, "pine_tree_seed_homing_path",
							params);
				}
			}
			prev = sample;
		}

		AttackData.dealDamage(owner, target, baseDamage * 1.2F, "pine_tree_seed_homing_finish", params);
		level.sendParticles(ParticleTypes.CHERRY_LEAVES, targetCenter.x, targetCenter.y + 0.85, targetCenter.z,
				20, 0.34, 0.80, 0.34, 0.02);
		level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, targetCenter.x, targetCenter.y + 0.35, targetCenter.z,
				12, 0.28, 0.55, 0.28, 0.008);
		level.sendParticles(ParticleTypes.CRIT, targetCenter.x, targetCenter.y + 0.75, targetCenter.z,
				14, 0.20, 0.40, 0.20, 0.03);
		level.playSound(null, BlockPos.containing(targetCenter), SoundEvents.WOOD_BREAK, SoundSource.PLAYERS,
				0.95F, 0.75F + (random.nextFloat() * 0.08F));
	}

	/**
	 * Used when no enemy is in reach: 60 percent of the homing base damage to every enemy in a box
	 * of radius 3.1 plus 0.45 per extra stack, with no hit cap. Also grows a few short radial log
	 * branches lasting 27 ticks.
	 */
	private static void triggerHomingFallbackBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now) {
		RandomSource random = level.random;
		float damage = DamageHelper.calculate(owner, (9.75F + (stack - 1) * 2.0F) * 0.6F);
		double radius = 3.1 + (stack - 1) * 0.45;
		// Stack 1 gives 3 branches and stack 4 gives 5; each branch has 2 segments stepping 0.8 to
		// 1.2 blocks.
		int branches = Math.max(3, 3 + stack / 2);
		long expiresAt = now + Math.max(24, 27);
		int minY = owner.blockPosition().getY() - 2;

		for (int branch = 0; branch < branches; branch++) {
			Vec3 direction = PineTreePlacementHelper.randomBranchDirection(random);
			Vec3 cursor = center;
			int segments = Math.max(2, 2);
			for (int segment = 0; segment < segments; segment++) {
				cursor = cursor.add(direction.scale(0.8 + random.nextDouble() * 0.4));
				BlockPos rootPos = PineTreePlacementHelper.findSurfaceRoot(level, cursor, minY);
				if (rootPos != null) {
					placeConstruct(owner, level, rootPos, PineTreePlacementHelper.pineLog(PineTreePlacementHelper.directionToCardinal(direction)), expiresAt);
				}
			}
		}

		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.30F);
		AABB area = new AABB(center, center).inflate(radius, 1.8, radius);
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity.isAlive() && entity != owner && !owner.isAlliedTo(entity))) {
			AttackData.dealDamage(owner, target, damage, "pine_tree_seed_homing_fallback", params);
		}

		level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y + 0.90, center.z, 22, radius * 0.32, 0.85, radius * 0.32, 0.02);
		level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 0.65, center.z, 16, radius * 0.26, 0.65, radius * 0.26, 0.012);
		level.sendParticles(ParticleTypes.CRIT, center.x, center.y + 1.0, center.z, 10, radius * 0.20, 0.42, radius * 0.20, 0.025);
		level.playSound(null, BlockPos.containing(center), SoundEvents.WOOD_BREAK, SoundSource.PLAYERS,
				0.92F, 0.68F);
	}

	/**
	 * Grows a wall of logs ahead of the seed, oriented by the owner's current look, then damages
	 * the 9 nearest enemies in a box sized to the wall. Sizes scale with stack: at stack 3, scale
	 * 2.1 gives width 17, depth 25 and height 6 above; a mass detonation adds 3, 6 and 2 and digs
	 * 2 rows below instead of 1.
	 */
	private static void triggerChaosWallBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now, boolean massDetonation) {
		RandomSource random = level.random;
		Vec3 forward = PineTreePlacementHelper.horizontalLook(owner);
		Direction forwardDir = PineTreePlacementHelper.directionToCardinal(forward);
		Direction rightDir = forwardDir.getClockWise();

		double stackScale = 1.0 + (stack - 1) * 0.55;
		int width = Mth.clamp((int) Math.round(8.0 * stackScale + (massDetonation ? 3.0 : 0.0)), 5, 19);
		int depth = Mth.clamp((int) Math.round(12.0 * stackScale + (massDetonation ? 6.0 : 0.0)), 8, 30);
		int heightUp = Mth.clamp((int) Math.round(5.0 + (stack - 1) * 0.45 + (massDetonation ? 2.0 : 0.0)), 3, 11);
		int heightDown = massDetonation ? 2 : 1;
		// At most 520 logs, or 660 for a mass detonation.
		int maxConstructs = 520 + (massDetonation ? 140 : 0);
		long expiresAt = now + 90L + (massDetonation ? 18L : 0L);
		BlockPos origin = BlockPos.containing(center);
		int placed = 0;

		// Fill lanes in front of the owner with logs until a solid block is reached, thinning toward the edges.
		for (int lateral = -width; lateral <= width && placed < maxConstructs; lateral++) {
			BlockPos laneBase = origin.relative(rightDir, lateral);
			// Edge factor is 1 on the centre lane and near 0 on the outermost lane, which thins
			// the wall toward its sides.
			double edgeFactor = 1.0 - (Math.abs((double) lateral) / Math.max(1, width + 1));
			for (int y = -heightDown; y <= heightUp && placed < maxConstructs; y++) {
				BlockPos laneStart = laneBase.above(y);
				// Each lane stops at the first solid or unloaded cell, so the wall fills open
				// space and never cuts into terrain.
				int laneDepth = computeChaosLaneDepthToWall(level, laneStart, forwardDir, depth);
				if (laneDepth <= 0) {
					continue;
				}
				for (int step = 0; step < laneDepth && placed < maxConstructs; step++) {
					BlockPos pos = laneStart.relative(forwardDir, step);
					// Density on the centre lane at y 0 and step 0 is 0.58 + 0.28 = 0.86; it drops
					// 0.03 per block of height and up to 0.08 toward the lane's end, and is always
					// kept between 0.34 and 0.95.
					float density = (float) Mth.clamp(0.58 + edgeFactor * 0.28 + (massDetonation ? 0.08 : 0.0)
							- Math.max(0, y) * 0.03 - ((double) step / Math.max(1, laneDepth)) * 0.08, 0.34, 0.95);
					if (random.nextFloat() > density) {
						continue;
					}
					// Placed as chaos_wall kind, which gives the owner the wide probe box in
					// tickConstructs so the wall opens early in front of them.
					if (placeConstruct(owner, level, pos, PineTreePlacementHelper.pineLog(Direction.UP), expiresAt,
							true, false, "chaos_wall", 0, null, 0L)) {
						placed++;
					}
				}
			}
		}

		// Damage is 8.8 plus 1.4 per extra stack before scaling, times 1.10 for a mass detonation.
		float damage = DamageHelper.calculate(owner, 8.8F + (stack - 1) * 1.4F);
		if (massDetonation) {
			damage *= 1.10F;
		}
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.18F);
		AABB area = new AABB(center, center).inflate(5.8 + width * 0.25, 2.8 + (heightUp + heightDown) * 0.4, 5.8 + depth * 0.26);
		List<LivingEntity> targets = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity.isAlive() && entity != owner && !owner.isAlliedTo(entity)));
		targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)));
		int hits = 0;
		for (LivingEntity target : targets) {
			if (hits >= 9) {
				break;
			}
			AttackData.dealDamage(owner, target, damage, "pine_tree_seed_chaos_wall", params);
			hits++;
		}

		level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y + 1.0, center.z, 36, width * 0.55, 1.35, depth * 0.55, 0.018);
		level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 0.75, center.z, 24, width * 0.52, 1.10, depth * 0.52, 0.012);
		level.playSound(null, BlockPos.containing(center), SoundEvents.WOOD_BREAK, SoundSource.PLAYERS,
				1.0F, massDetonation ? 0.65F : 0.75F);
	}

	/**
	 * Counts consecutive air or replaceable cells starting at the lane start itself, over up to
	 * maxDepth + 1 cells; a blocked or unloaded start cell gives 0 and the lane is skipped.
	 */
	private static int computeChaosLaneDepthToWall(ServerLevel level, BlockPos laneStart, Direction forwardDir, int maxDepth) {
		int depth = 0;
		for (int step = 0; step <= maxDepth; step++) {
			BlockPos pos = laneStart.relative(forwardDir, step);
			if (!level.hasChunkAt(pos)) {
				break;
			}
			BlockState current = level.getBlockState(pos);
			if (!current.isAir() && !current.canBeReplaced()) {
				break;
			}
			depth++;
		}
		return depth;
	}

	/**
	 * Remembers a position so tickChaosLeafGhosts can clear a leftover spruce leaves block there
	 * after the given time. A repeat for the same dimension and position keeps the later expiry
	 * instead of adding a second entry.
	 */
	private static void trackChaosLeafGhost(ServerPlayer owner, ServerLevel level, BlockPos pos, long expiresAt) {
		CompoundTag nbt = owner.getPersistentData();
		ListTag ghosts = nbt.getList(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS, 10);
		String dimId = level.dimension().location().toString();
		ListTag updated = new ListTag();
		boolean merged = false;

		for (Tag tag : ghosts) {
			if (!(tag instanceof CompoundTag entry)) {
				continue;
			}
			CompoundTag copy = entry.copy();
			if (samePos(copy, dimId, pos)) {
				copy.putLong("expires_at", Math.max(expiresAt, copy.getLong("expires_at")));
				merged = true;
			}
			updated.add(copy);
		}

		if (!merged) {
			CompoundTag entry = new CompoundTag();
			entry.putString("dim", dimId);
			entry.put("pos", NbtUtils.writeBlockPos(pos));
			entry.putLong("expires_at", expiresAt);
			updated.add(entry);
		}

		while (updated.size() > MAX_CHAOS_LEAF_GHOSTS) {
			updated.remove(0);
		}
		nbt.put(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS, updated);
	}

	/**
	 * Keeps ghosts that have not expired; an expired ghost is dropped, and its position is set to
	 * air only when it still holds spruce leaves, its chunk is loaded and no tracked construct
	 * sits there. Entries without an expiry are dropped silently.
	 */
	private static void tickChaosLeafGhosts(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		ListTag ghosts = nbt.getList(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS, 10);
		if (ghosts.isEmpty()) {
			nbt.remove(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS);
			return;
		}

		ListTag updated = new ListTag();
		for (Tag tag : ghosts) {
			if (!(tag instanceof CompoundTag entry) || !entry.contains("expires_at", 99)) {
				continue;
			}
			long expiresAt = entry.getLong("expires_at");
			if (now < expiresAt) {
				updated.add(entry.copy());
				continue;
			}

			// Expired ghost: clear the leftover leaf block unless a construct still occupies the spot.
			String dimId = entry.getString("dim");
			BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
			if (pos != null && !dimId.isBlank() && !hasConstructAt(owner, dimId, pos)) {
				ServerLevel level = resolveLevel(owner.server, dimId);
				if (level != null && level.hasChunkAt(pos)) {
					BlockState current = level.getBlockState(pos);
					if (current.is(Blocks.SPRUCE_LEAVES)) {
						level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
					}
				}
			}
		}

		if (updated.isEmpty()) {
			nbt.remove(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS);
		} else {
			nbt.put(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS, updated);
		}
	}

	/**
	 * Runs every tracked block once per tick. Whole groups collapse first when any member's
	 * collapse time passed or the group's root was broken. Expired blocks revert, grouped ones
	 * with break effects. Each live block is either opened back to its previous state when the
	 * owner's probe box touches it, or repaired to its placed state.
	 */
	private static void tickConstructs(ServerPlayer owner, long now) {
		ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, 10);
		if (constructs.isEmpty()) {
			return;
		}
		// Collected from the full list before the loop so one triggering member brings down every
		// construct sharing its group id.
		Set<Integer> collapsingGroups = collectCollapsingConstructGroups(owner, constructs, now);

		ListTag updated = new ListTag();
		AABB ownerBox = owner.getBoundingBox();
		Vec3 velocity = owner.getDeltaMovement();
		// The wide probe reaches 2.15 ticks of movement ahead horizontally; a player moving 0.3
		// blocks per tick east probes about 0.65 blocks past their box, plus the inflation
		// margins.
		AABB ownerWideProbeBox = ownerBox
				.inflate(0.16)
				.expandTowards(
						velocity.x * 2.15,
						velocity.y * 1.2,
						velocity.z * 2.15)
				.inflate(0.24);
		AABB ownerTightProbeBox = ownerBox
				.inflate(0.04)
				.expandTowards(
						velocity.x * 0.8,
						velocity.y * 0.45,
						velocity.z * 0.8)
				.inflate(0.09);

		for (Tag tag : constructs) {
			if (!(tag instanceof CompoundTag entry)) {
				continue;
			}
			int groupId = entry.getInt("group");
			if (groupId > 0 && collapsingGroups.contains(groupId)) {
				collapseConstruct(owner.server, entry);
				continue;
			}
			long expiresAt = entry.getLong("expires_at");
			// Ungrouped expired blocks revert quietly; grouped ones get the break particles and
			// sound from collapseConstruct first.
			if (now >= expiresAt) {
				if (entry.getInt("group") > 0) {
					collapseConstruct(owner.server, entry);
					continue;
				}
				restoreConstruct(owner.server, entry);
				continue;
			}

			// Entries without the flag count as passable.
			boolean ownerPassable = !entry.contains("owner_passable", 1) || entry.getBoolean("owner_passable");
			String kind = entry.getString("kind");
			boolean chaosWallConstruct = isChaosWallKind(kind);
			boolean leafConstruct = isLeafConstructKind(kind) || isLeafConstructEntry(owner.serverLevel(), entry);
			// Leaf constructs always open for the owner, whatever their stored flag.
			if (leafConstruct) {
				ownerPassable = true;
			}
			AABB ownerProbeBox = (leafConstruct || chaosWallConstruct)
					? ownerWideProbeBox.inflate(0.18)
					: ownerTightProbeBox;
			// Opened blocks are kept in the list with temp_open set; the next tick without contact
			// clears the flag and repairConstruct puts the block back.
			if (ownerPassable && shouldOpenForOwner(owner, entry, ownerProbeBox, leafConstruct)) {
				openConstruct(owner.server, entry);
				CompoundTag opened = entry.copy();
				opened.putBoolean("temp_open", true);
				updated.add(opened);
				continue;
			}

			repairConstruct(owner.server, entry);
			CompoundTag closed = entry.copy();
			closed.remove("temp_open");
			updated.add(closed);
		}

		if (updated.isEmpty()) {
			owner.getPersistentData().remove(PineTreeNbtKeys.CONSTRUCTS);
		} else {
			owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
		}
	}

	/**
	 * Drops legacy, expired and invalid seed entries, shows idle particles for the rest and
	 * rewrites the list, removing the key when it becomes empty.
	 */
	private static void tickSeeds(ServerPlayer owner, long now) {
		ListTag seeds = owner.getPersistentData().getList(PineTreeNbtKeys.SEEDS, 10);
		if (seeds.isEmpty()) {
			return;
		}

		ListTag updated = new ListTag();
		for (Tag tag : seeds) {
			if (!(tag instanceof CompoundTag entry)) {
				continue;
			}
			if (isLegacySeedEntry(entry)) {
				continue;
			}
			if (!entry.contains("expires_at", 99) || now >= entry.getLong("expires_at")) {
				continue;
			}
			if (!isSeedEntryStillValid(owner, entry)) {
				continue;
			}
			maybeSpawnSeedIdleParticles(owner, entry);
			updated.add(entry.copy());
		}

		if (updated.isEmpty()) {
			owner.getPersistentData().remove(PineTreeNbtKeys.SEEDS);
		} else {
			owner.getPersistentData().put(PineTreeNbtKeys.SEEDS, updated);
		}
	}

	/**
	 * Particles are shown only on game ticks that are multiples of 8: a drifting spore at an
	 * implanted target's chest, or a cherry leaf at an anchored point.
	 */
	private static void maybeSpawnSeedIdleParticles(ServerPlayer owner, CompoundTag entry) {
		if ((owner.serverLevel().getGameTime() & 7L) != 0L) {
			return;
		}

		String mode = entry.getString("mode");
		if ("implanted".equals(mode) && entry.hasUUID("target_uuid")) {
			LivingEntity target = resolveLiving(owner.server, entry.getUUID("target_uuid"));
			if (target != null && target.isAlive() && target.level() instanceof ServerLevel level) {
				level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(),
						1, 0.03, 0.04, 0.03, 0.0);
			}
			return;
		}

		if ("anchored".equals(mode) && entry.contains("dim", 8)) {
			ServerLevel level = resolveLevel(owner.server, entry.getString("dim"));
			if (level == null) {
				return;
			}
			level.sendParticles(ParticleTypes.CHERRY_LEAVES, entry.getDouble("x"), entry.getDouble("y") + 0.1, entry.getDouble("z"), 1,
					0.01, 0.02, 0.01, 0.0);
		}
	}

	/**
	 * An entry counts as legacy when it has no mode, has mode external, lacks an id but has a
	 * trigger tick, or has any mode besides implanted and anchored; such entries are dropped on
	 * the next tick.
	 */
	private static boolean isLegacySeedEntry(CompoundTag entry) {
		if (!entry.contains("mode", 8)) {
			return true;
		}
		String mode = entry.getString("mode");
		if ("external".equals(mode)) {
			return true;
		}
		if (!entry.contains("id", 8) && entry.contains("trigger_tick", 99)) {
			return true;
		}
		return !"implanted".equals(mode) && !"anchored".equals(mode);
	}

	/**
	 * Implanted seeds only need a stored UUID here, so a seed on a dead target stays until it
	 * expires; anchored seeds need a dimension, all three coordinates and a level that resolves.
	 */
	private static boolean isSeedEntryStillValid(ServerPlayer owner, CompoundTag entry) {
		String mode = entry.getString("mode");
		if ("implanted".equals(mode)) {
			return entry.hasUUID("target_uuid");
		}
		if ("anchored".equals(mode)) {
			return entry.contains("dim", 8)
					&& entry.contains("x", 99)
					&& entry.contains("y", 99)
					&& entry.contains("z", 99)
					&& resolveLevel(owner.server, entry.getString("dim")) != null;
		}
		return false;
	}


    /**
     * A seed that passed the cone test, with its list index and score; ordering uses the score.
     */
    private record SeedCandidate(int index, double distanceSqr, double score) {
    }

    /**
     * Returns indices of seeds in the owner's current level that lie between 0.1 and 22 blocks
     * from the eyes and within about 57 degrees of the look (dot at least 0.55). Score is dot * 4
     * - distance * 0.06 + stack * 0.15, highest first, cut to maxSeeds. A stack-1 seed dead ahead
     * at 10 blocks scores 3.55, below a stack-8 seed at 45 degrees and 5 blocks (3.73).
     */
    private static List<Integer> collectSeedIndicesInCone(ServerPlayer owner, ListTag seeds, int maxSeeds) {
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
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
            if (distance < 0.1 || distance > 22.0) {
                continue;
            }
            Vec3 dir = toSeed.normalize();
            double dot = dir.dot(look);
            if (dot < 0.55) {
                continue;
            }
            double score = dot * 4.0 - distance * 0.06 + seed.getInt("stack") * 0.15;
            candidates.add(new SeedCandidate(i, seedCenter.distanceToSqr(eye), score));
        }
        candidates.sort(Comparator.comparingDouble(SeedCandidate::score).reversed());
        if (maxSeeds > 0 && candidates.size() > maxSeeds) {
            candidates = candidates.subList(0, maxSeeds);
        }
        List<Integer> indices = new ArrayList<>();
        for (SeedCandidate candidate : candidates) {
            indices.add(candidate.index());
        }
        return indices;
    }

    /**
     * Nearest living enemy to a point in a box reaching radius blocks horizontally and three
     * quarters of that vertically; null when none.
     */
    @Nullable
    private static LivingEntity findNearestHostile(ServerLevel level, ServerPlayer owner, Vec3 center, double radius) {
        AABB area = new AABB(center, center).inflate(radius, radius * 0.75, radius);
        return level.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && e != owner && !owner.isAlliedTo(e))
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(center)))
                .orElse(null);
    }

    /**
     * Position of a seed in preferredLevel: an implanted target's point at 45 percent of its
     * height, or an anchored seed's stored coordinates. Null when the seed sits in another level,
     * the target is gone, or the entry is malformed.
     */
    @Nullable
    private static Vec3 resolveSeedCenter(MinecraftServer server, CompoundTag seed, ServerLevel preferredLevel) {
        String mode = seed.getString("mode");
        if ("implanted".equals(mode) && seed.hasUUID("target_uuid")) {
            LivingEntity target = resolveLiving(server, seed.getUUID("target_uuid"));
            if (target != null && target.isAlive() && target.level() == preferredLevel) {
                return target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
            }
            return null;
        }
        if ("anchored".equals(mode) && seed.contains("dim", Tag.TAG_STRING)) {
            ServerLevel seedLevel = resolveLevel(server, seed.getString("dim"));
            if (seedLevel != null && seedLevel == preferredLevel) {
                return new Vec3(seed.getDouble("x"), seed.getDouble("y"), seed.getDouble("z"));
            }
            return null;
        }
        return null;
    }

    /**
     * Adds one node to the traverse path under and ahead of the owner, stepping from the last node
     * by at most one block on each axis. The new node's group gets its collapse time renewed to
     * 120 ticks out, and groups more than 4 behind the active one are collapsed. Returns false
     * when no node could be placed.
     */
    private static boolean growTraversePath(ServerPlayer owner, long now) {
        var nbt = owner.getPersistentData();
        ServerLevel level = owner.serverLevel();
        int activeGroup = nbt.getInt(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID);
        // A missing active group starts a new one with a fresh root and last node, so growth also
        // works without activateTraverse having run.
        if (activeGroup <= 0) {
            activeGroup = nbt.getInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER) + 1;
            nbt.putInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER, activeGroup);
            nbt.putInt(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID, activeGroup);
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
        // The sample point is 0.8 blocks ahead along the movement direction and 0.65 below the
        // owner's position.
        Vec3 samplePoint = owner.position().add(direction.scale(0.8)).add(0.0, -0.65, 0.0);
        BlockPos targetNode = PineTreePlacementHelper.findGrowthRoot(level, samplePoint, minY, direction);
        if (targetNode == null) {
            targetNode = PineTreePlacementHelper.findSurfaceRoot(level, owner.position().add(0.0, -0.5, 0.0), minY);
        }
        // As a last resort the path continues one cardinal step from its last node, which lets it
        // extend over open air.
        if (targetNode == null && lastNode != null) {
            targetNode = lastNode.relative(PineTreePlacementHelper.directionToCardinal(direction));
        }
        if (targetNode == null) {
            return false;
        }

        // The group's collapse time is renewed before placement is attempted, so it is pushed back
        // even when this growth fails.
        long collapseAt = now + 120L;
        nbt.putLong(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT, collapseAt);

        BlockPos nextNode;
        if (lastNode == null) {
            nextNode = targetNode;
        } else {
            int dx = Integer.compare(targetNode.getX(), lastNode.getX());
            int dz = Integer.compare(targetNode.getZ(), lastNode.getZ());
            if (dx == 0 && dz == 0) {
                var fallback = PineTreePlacementHelper.directionToCardinal(direction);
                dx = fallback.getStepX();
                dz = fallback.getStepZ();
            }
            int rawDy = targetNode.getY() - lastNode.getY();
            int dy = net.minecraft.util.Mth.clamp(rawDy, -1, 1);
            nextNode = lastNode.offset(dx, dy, dz);
        }

        // The root is fixed at the group's first node and stored on every construct of the group;
        // breaking the block there collapses the whole group.
        BlockPos rootPos = readTraverseRoot(nbt);
        if (rootPos == null) {
            rootPos = nextNode;
        }

        boolean placedMain = false;
        BlockPos placedNode = nextNode;
        // Tries the planned node, then above, below, right, left and behind it, skipping cells
        // under the floor; the first successful placement becomes the new last node.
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

        setTraverseRoot(nbt, rootPos);
        setTraverseLastNode(nbt, placedNode);

        refreshTraverseGroupCollapse(owner, activeGroup, collapseAt);
        // With active group 7, groups 1 and 2 (below 3) collapse now, so at most five recent
        // groups stay standing.
        expireOldTraverseGroups(owner, Math.max(1, activeGroup - 4), now);

        // Half of the growths add one log beside the new node, chosen randomly left or right.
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

    /**
     * Traverse logs last 40 ticks and are not owner-passable, so the owner can stand on them; they
     * carry the group, root and collapse time that tickConstructs uses to tear the path down.
     */
    private static boolean placeTraverseConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, long now, long collapseAt, int groupId, BlockPos rootPos) {
        long expiresAt = now + 40L;
        return placeConstruct(owner, level, pos, PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, false, false, "traverse", groupId, rootPos, collapseAt);
    }

    /**
     * Null unless all three root keys are present.
     */
    @Nullable
    private static BlockPos readTraverseRoot(net.minecraft.nbt.CompoundTag nbt) {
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

    /**
     * Null unless all three last-node keys are present; a null sends the path back to the target
     * node itself.
     */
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

    /**
     * Stamps the same collapse time on every construct of the group, whatever its kind, rewriting
     * the whole list.
     */
    private static void refreshTraverseGroupCollapse(ServerPlayer owner, int groupId, long collapseAt) {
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
            if (copy.getInt("group") == groupId) {
                copy.putLong("collapse_at", collapseAt);
            }
            updated.add(copy);
        }
        owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
    }

    /**
     * Sets collapse time to now on traverse constructs of older groups only; other kinds are
     * copied unchanged.
     */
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
            if ("traverse".equals(copy.getString("kind")) && copy.getInt("group") < minActiveGroup) {
                copy.putLong("collapse_at", now);
            }
            updated.add(copy);
        }
        owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
    }

    /**
     * Collects group ids to collapse this tick: a group is listed when any member's collapse time
     * has passed or its root block is no longer intact. Ungrouped constructs are never listed.
     */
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

            if (entry.contains("collapse_at", 99) && now >= entry.getLong("collapse_at")) {
                collapsingGroups.add(groupId);
                continue;
            }

            if (!isConstructGroupRootIntact(owner.server, entry, groupId, rootStateCache)) {
                collapsingGroups.add(groupId);
            }
        }
        return collapsingGroups;
    }

    /**
     * Decides and caches each group's root state once per tick, so the first entry seen for a
     * group decides for the whole group. A group is intact only when the block at its stored root
     * is a spruce log or spruce wood; an unresolvable level or unreadable position counts as
     * broken.
     */
    private static boolean isConstructGroupRootIntact(MinecraftServer server,
                                                      net.minecraft.nbt.CompoundTag entry,
                                                      int groupId,
                                                      java.util.Map<Integer, Boolean> rootStateCache) {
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
        if (level == null || rootPos == null) {
            rootStateCache.put(groupId, false);
            return false;
        }

        var state = level.getBlockState(rootPos);
        boolean intact = state.is(Blocks.SPRUCE_LOG) || state.is(Blocks.SPRUCE_WOOD);
        rootStateCache.put(groupId, intact);
        return intact;
    }

    /**
     * Shows break particles of the block currently there and plays a wood-break sound, then
     * reverts it like restoreConstruct; an air cell skips the effects.
     */
    private static void collapseConstruct(MinecraftServer server, CompoundTag entry) {
        ServerLevel level = resolveLevel(server, entry.getString("dim"));
        BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
        if (level != null && pos != null) {
            var current = level.getBlockState(pos);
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

    /**
     * Damages enemies in a box 4.9 wide and 5.3 tall around the point. Each target takes at most 2
     * impacts per shared hit map: the first at full damage, the second at 65 percent.
     */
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

    /**
     * Pulses every live cluster whose next pulse time has arrived and schedules the next one 8
     * ticks later, dropping expired clusters. The caller's list is cleared and refilled in place,
     * because tickSpecialLabyrinth keeps using that same list afterwards.
     */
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
            if (now >= expiresAt) {
                continue;
            }
            CompoundTag copy = entry.copy();
            long nextPulse = copy.getLong("trigger_tick");
            if (now >= nextPulse) {
                Vec3 center = new Vec3(copy.getDouble("x"), copy.getDouble("y"), copy.getDouble("z"));
                applySpecialClusterPulse(owner, level, center, damage, params, hitCounts, now);
                copy.putLong("trigger_tick", now + 8L);
            }
            updated.add(copy);
        }
        clusters.clear();
        for (Tag tag : updated) {
            clusters.add(tag);
        }
    }

    /**
     * Picks where a cluster grows. Guided: about 55 percent of the way to the target, plus or
     * minus 1.5 blocks, clamped between 2.5 and max(4.5, front + 5.6), and shifted up to 3.5
     * blocks sideways; a target 20 blocks away gives 9.5 to 12.5. Unguided: a random angle at 0.55
     * to 1.2 times the front radius, clamped between 4 and front + 5.6.
     */
    private static Vec3 sampleSpecialClusterAnchor(Vec3 origin,
                                                   double frontRadius,
                                                   @Nullable LivingEntity target,
                                                   RandomSource random) {
        if (target != null) {
            Vec3 toTarget = PineTreePlacementHelper.toHorizontal(target.position().subtract(origin));
            if (toTarget.lengthSqr() > 1.0E-6) {
                Vec3 radial = toTarget.normalize();
                Vec3 tangent = new Vec3(-radial.z, 0.0D, radial.x);
                double targetRadius = net.minecraft.util.Mth.clamp(toTarget.length() * 0.55D + (random.nextDouble() * 2.0D - 1.0D) * 1.5D,
                        2.5D,
                        Math.max(4.5D, frontRadius + 5.6000000000000005D));
                double jitter = (random.nextDouble() * 2.0D - 1.0D) * Math.min(3.5D, 8.5D);
                return origin.add(radial.scale(targetRadius)).add(tangent.scale(jitter));
            }
        }
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double radius = net.minecraft.util.Mth.clamp(frontRadius * (0.55D + random.nextDouble() * 0.65D), 4.0D, frontRadius + 5.6000000000000005D);
        return origin.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
    }


	/**
	 * Grows one labyrinth tree: a 3 to 5 log trunk, 3 to 5 wandering branches and, with a target,
	 * a lash toward it. The tree then pulses damage once and registers a cluster entry for later
	 * pulses. All logs are special_cluster kind lasting 320 ticks, so clearSpecialRuntime removes
	 * them when the labyrinth ends. Returns 0 and adds nothing when no trunk log could be placed.
	 */
	private static int spawnSpecialTreeCluster(ServerPlayer owner, ServerLevel level, Vec3 sample,
			@Nullable LivingEntity target, long now, int budget, float damage,
			CompoundTag params, Map<Integer, Integer> hitCounts, RandomSource random,
			ListTag clusters) {
		if (budget <= 0) {
			return 0;
		}
		Vec3 radial = PineTreePlacementHelper.normalizeHorizontalOrFallback(sample.subtract(owner.position()),
				PineTreePlacementHelper.horizontalLook(owner));
		int minY = owner.blockPosition().getY() - 5;
		BlockPos rootPos = PineTreePlacementHelper.findGrowthRoot(level, sample, minY, radial);
		if (rootPos == null) {
			return 0;
		}

		long expiresAt = now + 320L;
		int used = 0;
		int trunkHeight = Mth.nextInt(random, 3, 5);
		BlockPos crownBase = rootPos;
		for (int y = 0; y < trunkHeight && used < budget; ++y) {
			BlockPos pos = rootPos.above(y);
			if (placeConstruct(owner, level, pos, PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, false,
					"special_cluster", 0, null, 0L)) {
				// The crown base follows the highest trunk log actually placed, so branches start
				// from a real log even when some cells were blocked.
				crownBase = pos;
				++used;
			}
		}
		if (used == 0) {
			return 0;
		}

		int branches = Mth.nextInt(random, 3, 5);
		Vec3 bias = target != null ? PineTreePlacementHelper.normalizeHorizontalOrFallback(
				target.position().subtract(Vec3.atCenterOf(crownBase)), radial) : radial;
		for (int i = 0; i < branches && used < budget; ++i) {
			// Branches fan within 120 degrees either side of the bias toward the target or outward
			// from the owner.
			Vec3 branchDir = PineTreePlacementHelper.rotateYaw(bias, -120.0F + random.nextFloat() * 240.0F);
			Direction side = PineTreePlacementHelper.directionToCardinal(branchDir);
			int branchLength = Mth.nextInt(random, 3, 6);
			BlockPos cursor = crownBase;
			for (int step = 0; step < branchLength && used < budget; ++step) {
				// Each step turns 34 percent of the time, climbs 30 percent and drops about 8.4
				// percent (a 12 percent roll only reached when it did not climb).
				if (random.nextFloat() < 0.34F) {
					side = random.nextBoolean() ? side.getClockWise() : side.getCounterClockWise();
				}
				cursor = cursor.relative(side);
				if (random.nextFloat() < 0.30F) {
					cursor = cursor.above();
				} else if (random.nextFloat() < 0.12F) {
					cursor = cursor.below();
				}
				if (placeConstruct(owner, level, cursor, PineTreePlacementHelper.pineLog(side), expiresAt, true, false,
						"special_cluster", 0, null, 0L)) {
					++used;
					// Impacts at 72 percent damage come only from placed logs on even steps.
					if ((step & 1) == 0) {
						applyLabyrinthImpact(owner, level, Vec3.atCenterOf(cursor), damage * 0.72F,
								params, hitCounts);
					}
				}
			}
		}

		if (target != null && used < budget) {
			Vec3 targetVec = PineTreePlacementHelper.toHorizontal(target.position().subtract(Vec3.atCenterOf(crownBase)));
			if (targetVec.lengthSqr() > 1.0E-6) {
				Direction chaseDir = PineTreePlacementHelper.directionToCardinal(targetVec);
				BlockPos cursor = crownBase;
				// The lash runs one segment per block of horizontal distance, clamped to 3 to 8,
				// turning 28 percent of the time; each step deals 82 percent impact even when its
				// log could not be placed.
				int lashSegments = Mth.clamp(Mth.ceil((float) targetVec.length()), 3, 8);
				for (int step = 0; step < lashSegments && used < budget; ++step) {
					if (random.nextFloat() < 0.28F) {
						chaseDir = random.nextBoolean() ? chaseDir.getClockWise() : chaseDir.getCounterClockWise();
					}
					cursor = cursor.relative(chaseDir);
					if (placeConstruct(owner, level, cursor, PineTreePlacementHelper.pineLog(chaseDir), expiresAt, true, false,
							"special_cluster", 0, null, 0L)) {
						++used;
					}
					applyLabyrinthImpact(owner, level, Vec3.atCenterOf(cursor), damage * 0.82F, params,
							hitCounts);
				}
			}
		}

		Vec3 pulseCenter = Vec3.atCenterOf(crownBase).add(0.0, 0.25, 0.0);
		applySpecialClusterPulse(owner, level, pulseCenter, damage, params, hitCounts, now);
		addSpecialClusterEntry(clusters, pulseCenter, now);
		return used;
	}

	/**
	 * A cluster lives 48 ticks and first pulses 8 ticks after spawning, so it pulses at 8, 16, 24,
	 * 32 and 40 ticks after its spawn pulse.
	 */
	private static void addSpecialClusterEntry(ListTag clusters, Vec3 center, long now) {
		CompoundTag entry = new CompoundTag();
		entry.putDouble("x", center.x);
		entry.putDouble("y", center.y);
		entry.putDouble("z", center.z);
		entry.putLong("expires_at", now + 48L);
		entry.putLong("trigger_tick", now + 8L);
		clusters.add(entry);
	}

	/**
	 * Hits the 3 nearest enemies in a box 11.6 wide and 9.28 tall. The shared hit map caps each
	 * target at 4 hits per tick here, against 2 in applyLabyrinthImpact, so pulses keep landing
	 * after impacts stop. The first hit deals 72 percent, later ones 52 percent.
	 */
	private static void applySpecialClusterPulse(ServerPlayer owner, ServerLevel level, Vec3 center,
			float damage, CompoundTag params, Map<Integer, Integer> hitCounts, long now) {
		AABB area = new AABB(center, center).inflate(5.8, 4.64, 5.8);
		List<LivingEntity> targets = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity)));
		targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)));

		int hitsApplied = 0;
		for (LivingEntity target : targets) {
			if (hitsApplied >= 3) {
				break;
			}
			int existingHits = hitCounts.getOrDefault(target.getId(), 0);
			if (existingHits >= 4) {
				continue;
			}
			hitCounts.put(target.getId(), existingHits + 1);
			float hitDamage = existingHits == 0 ? damage * 0.72F : damage * 0.52F;
			AttackData.dealDamage(owner, target, hitDamage, "pine_tree_special_labyrinth", params);
			++hitsApplied;
		}

		level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y + 0.2, center.z, 12, 0.42, 0.28, 0.42,
				0.02);
		level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y, center.z, 8, 0.35, 0.25, 0.35,
				0.01);
	}

	/**
	 * Keeps the newest 42 clusters by dropping from the front.
	 */
	private static void trimSpecialClusters(ListTag clusters) {
		while (clusters.size() > 42) {
			clusters.remove(0);
		}
	}

	/**
	 * The 8 nearest living enemies within 110 blocks horizontally and 18 vertically of the
	 * labyrinth origin.
	 */
	private static List<LivingEntity> collectSpecialTargets(ServerPlayer owner, ServerLevel level, Vec3 origin) {
		AABB area = new AABB(origin, origin).inflate(110.0, 18.0, 110.0);
		List<LivingEntity> targets = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity)));
		targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(origin)));
		if (targets.size() > 8) {
			return new ArrayList<>(targets.subList(0, 8));
		}
		return targets;
	}

	/**
	 * Uses horizontal movement once the owner moves faster than 0.01 blocks per tick, otherwise
	 * the horizontal look.
	 */
	private static Vec3 resolveTraverseDirection(ServerPlayer owner) {
		Vec3 horizontalMotion = new Vec3(owner.getDeltaMovement().x, 0.0, owner.getDeltaMovement().z);
		if (horizontalMotion.lengthSqr() > 1.0E-4) {
			return horizontalMotion.normalize();
		}
		return PineTreePlacementHelper.horizontalLook(owner);
	}

	/**
	 * Needs a horizontal speed of at least 0.04 blocks per tick (0.0016 is its square).
	 */
	private static boolean shouldGrowTraverse(ServerPlayer owner) {
		return owner.getDeltaMovement().horizontalDistanceSqr() >= 0.0016;
	}

	/**
	 * Lists of 24 or fewer are returned as they are. Longer ones keep the 24 entries with the
	 * latest trigger tick, in ascending order; the sort is stable, so seeds with equal ticks keep
	 * their list order.
	 */
	private static ListTag clampSeedsByLimit(ListTag seeds) {
		if (seeds.size() <= 24) {
			return seeds;
		}
		List<CompoundTag> entries = new ArrayList<>();
		for (Tag tag : seeds) {
			if (tag instanceof CompoundTag entry) {
				entries.add(entry.copy());
			}
		}
		entries.sort(Comparator.comparingLong(entry -> entry.getLong("trigger_tick")));
		ListTag trimmed = new ListTag();
		int start = Math.max(0, entries.size() - 24);
		for (int i = start; i < entries.size(); ++i) {
			trimmed.add(entries.get(i));
		}
		return trimmed;
	}

	/**
	 * Owner-passable block that cannot replace solid terrain, with no kind, group or root.
	 */
	private static boolean placeConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, BlockState desiredState, long expiresAt) {
		return placeConstruct(owner, level, pos, desiredState, expiresAt, true, false, null, 0, null, 0L);
	}

	private static boolean placeConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, BlockState desiredState,
			long expiresAt, boolean ownerPassable, boolean allowSolidReplace) {
		return placeConstruct(owner, level, pos, desiredState, expiresAt, ownerPassable, allowSolidReplace, null, 0,
				null, 0L);
	}

	/**
	 * Places a block and records it. The target must be loaded and replaceable. A cell that
	 * already holds the desired state and is untracked is refused, except for leaf kinds, which
	 * are recorded with air as the previous state so that restoring removes them. A second
	 * placement at a tracked position merges into the existing entry. Returns true on both a new
	 * record and a merge.
	 */
	private static boolean placeConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, BlockState desiredState,
			long expiresAt, boolean ownerPassable, boolean allowSolidReplace, @Nullable String kind, int groupId,
			@Nullable BlockPos rootPos, long collapseAt) {
		if (!level.hasChunkAt(pos)) {
			return false;
		}
		BlockState current = level.getBlockState(pos);
		if (!canReplaceConstructTarget(level, pos, current, desiredState, allowSolidReplace)) {
			return false;
		}

		// Read before the block is set; the list is rebuilt from this snapshot below.
		ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, 10);
		String dimId = level.dimension().location().toString();
		boolean hasExistingEntry = false;
		for (Tag tag : constructs) {
			if (tag instanceof CompoundTag entry && samePos(entry, dimId, pos)) {
				hasExistingEntry = true;
				break;
			}
		}

		// Leaf constructs placed onto identical untracked leaves are tracked with air as the previous state
		boolean leafKind = kind != null && isLeafConstructKind(kind);
		boolean forceAirPreviousForLeaf = current.equals(desiredState) && !hasExistingEntry && leafKind;
		if (current.equals(desiredState) && !hasExistingEntry && !forceAirPreviousForLeaf) {
			return false;
		}

		// Flag 3 updates neighbours and sends the change to clients.
		level.setBlock(pos, desiredState, 3);

		CompoundTag replacement = new CompoundTag();
		boolean desiredIsLeaves = desiredState.getBlock() instanceof LeavesBlock;
		BlockState previousState = forceAirPreviousForLeaf ? Blocks.AIR.defaultBlockState() : current;
		replacement.putString("dim", dimId);
		replacement.put("pos", NbtUtils.writeBlockPos(pos));
		replacement.put("prev_state", NbtUtils.writeBlockState(previousState));
		replacement.put("block_state", NbtUtils.writeBlockState(desiredState));
		replacement.putLong("expires_at", expiresAt);
		replacement.putBoolean("owner_passable", ownerPassable);
		if (kind != null && !kind.isBlank()) {
			replacement.putString("kind", kind);
		}
		if (groupId > 0) {
			replacement.putInt("group", groupId);
		}
		if (rootPos != null) {
			replacement.put("root_pos", NbtUtils.writeBlockPos(rootPos));
		}
		if (collapseAt > 0L) {
			replacement.putLong("collapse_at", collapseAt);
		}

		ListTag updated = new ListTag();
		boolean replaced = false;
		for (Tag tag : constructs) {
			if (tag instanceof CompoundTag entry) {
				if (samePos(entry, dimId, pos)) {
					CompoundTag merged = replacement.copy();
					// The first recorded previous state is kept on every merge, so restoring
					// returns the cell to what it held before any construct, not to an earlier
					// construct.
					merged.put("prev_state", entry.getCompound("prev_state").copy());
					long previousExpiresAt = entry.getLong("expires_at");
					// Merges keep the later expiry, except when both the old and new states are
					// leaves, where the earlier one wins.
					long mergedExpiresAt = Math.max(expiresAt, previousExpiresAt);
					if (desiredIsLeaves) {
						boolean existingIsLeaves = false;
						if (entry.contains("block_state", 10)) {
							BlockState existingDesired = NbtUtils.readBlockState(
									level.registryAccess().lookupOrThrow(Registries.BLOCK),
									entry.getCompound("block_state"));
							existingIsLeaves = existingDesired.getBlock() instanceof LeavesBlock;
						}
						if (existingIsLeaves) {
							mergedExpiresAt = Math.min(expiresAt, previousExpiresAt);
						}
					}
					merged.putLong("expires_at", mergedExpiresAt);
					boolean wasPassable = !entry.contains("owner_passable", Tag.TAG_BYTE)
							|| entry.getBoolean("owner_passable");
					// Passable when either placement allowed it; group, root, kind and collapse
					// time are carried over from the old entry when the new call did not supply
					// them.
					merged.putBoolean("owner_passable", ownerPassable || wasPassable);
					if (groupId <= 0 && entry.contains("group", Tag.TAG_ANY_NUMERIC)) {
						merged.putInt("group", entry.getInt("group"));
					}
					if (!merged.contains("root_pos", 10) && entry.contains("root_pos", 10)) {
						merged.put("root_pos", entry.getCompound("root_pos").copy());
					}
					if (!merged.contains("kind", 8) && entry.contains("kind", 8)) {
						merged.putString("kind", entry.getString("kind"));
					}
					if (!merged.contains("collapse_at", Tag.TAG_ANY_NUMERIC) && entry.contains("collapse_at", Tag.TAG_ANY_NUMERIC)) {
						merged.putLong("collapse_at", entry.getLong("collapse_at"));
					}
					updated.add(merged);
					replaced = true;
					continue;
				}
				updated.add(entry.copy());
			}
		}
		if (!replaced) {
			updated.add(replacement);
		}
		owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
		return true;
	}

	/**
	 * An identical block, air or a replaceable block can always take a construct. Solid blocks are
	 * replaced only when allowed, and never bedrock, blocks with negative destroy speed or
	 * block-entity blocks.
	 */
	private static boolean canReplaceConstructTarget(ServerLevel level, BlockPos pos, BlockState current,
			BlockState desired, boolean allowSolidReplace) {
		if (current.equals(desired)) {
			return true;
		}
		if (current.isAir() || current.canBeReplaced()) {
			return true;
		}
		if (!allowSolidReplace) {
			return false;
		}
		if (current.is(Blocks.BEDROCK) || current.getDestroySpeed(level, pos) < 0.0F) {
			return false;
		}
		return !(current.getBlock() instanceof EntityBlock);
	}

	/**
	 * Puts the placed state back when the cell is air, replaceable or showing the previous state
	 * (as after openConstruct); a different solid block put there by something else is left alone.
	 */
	private static void repairConstruct(MinecraftServer server, CompoundTag entry) {
		ServerLevel level = resolveLevel(server, entry.getString("dim"));
		if (level == null) {
			return;
		}
		BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
		if (pos == null) {
			return;
		}
		BlockState desired = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("block_state"));
		BlockState current = level.getBlockState(pos);
		if (current.equals(desired)) {
			return;
		}
		BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("prev_state"));
		if (current.canBeReplaced() || current.isAir() || current.equals(previous)) {
			level.setBlock(pos, desired, 3);
		}
	}

	/**
	 * Opens when the block's box, grown by 0.34 for leaves, 0.24 for chaos wall, 0.08 for vein and
	 * 0.14 otherwise, meets the owner's probe box.
	 */
	private static boolean shouldOpenForOwner(ServerPlayer owner, CompoundTag entry, AABB ownerProbeBox,
			boolean leafConstruct) {
		ServerLevel level = resolveLevel(owner.server, entry.getString("dim"));
		if (level == null) {
			return false;
		}
		BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
		if (pos == null) {
			return false;
		}
		String kind = entry.getString("kind");
		double inflate = leafConstruct ? 0.34 : isChaosWallKind(kind) ? 0.24 : isArborVeinKind(kind) ? 0.08 : 0.14;
		return new AABB(pos).inflate(inflate).intersects(ownerProbeBox);
	}

	/**
	 * Leaf status taken from the stored placed state, for entries whose kind is not a leaf kind.
	 */
	private static boolean isLeafConstructEntry(ServerLevel level, CompoundTag entry) {
		if (!entry.contains("block_state", 10)) {
			return false;
		}
		BlockState desired = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("block_state"));
		return desired.getBlock() instanceof LeavesBlock;
	}

	/**
	 * Shows the previous block when the cell holds the construct, air or a replaceable block; an
	 * already-open cell is left as it is.
	 */
	private static void openConstruct(MinecraftServer server, CompoundTag entry) {
		ServerLevel level = resolveLevel(server, entry.getString("dim"));
		if (level == null) {
			return;
		}
		BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
		if (pos == null) {
			return;
		}
		BlockState desired = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("block_state"));
		BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("prev_state"));
		BlockState current = level.getBlockState(pos);
		if (current.equals(previous)) {
			return;
		}
		if (current.equals(desired) || current.canBeReplaced() || current.isAir()) {
			level.setBlock(pos, previous, 3);
		}
	}

	/**
	 * Reverts the cell to its recorded previous state unless something other than the construct,
	 * air or a replaceable block now occupies it.
	 */
	private static void restoreConstruct(MinecraftServer server, CompoundTag entry) {
		ServerLevel level = resolveLevel(server, entry.getString("dim"));
		if (level == null) {
			return;
		}
		BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
		if (pos == null) {
			return;
		}
		BlockState desired = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("block_state"));
		BlockState current = level.getBlockState(pos);
		if (!current.equals(desired) && !current.canBeReplaced() && !current.isAir()) {
			return;
		}
		BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("prev_state"));
		level.setBlock(pos, previous, 3);
	}

	/**
	 * Same position only within the same dimension id; entries without a dimension never match.
	 */
	private static boolean samePos(CompoundTag entry, String dimId, BlockPos pos) {
		if (!entry.contains("dim", 8)) {
			return false;
		}
		if (!dimId.equals(entry.getString("dim"))) {
			return false;
		}
		return NbtUtils.readBlockPos(entry, "pos").map(pos::equals).orElse(false);
	}

	private static boolean hasConstructAt(ServerPlayer owner, String dimId, BlockPos pos) {
		ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, 10);
		for (Tag tag : constructs) {
			if (tag instanceof CompoundTag entry && samePos(entry, dimId, pos)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up a loaded level by dimension id; server.getLevel gives null for an unknown
	 * dimension, which every caller checks.
	 */
	@Nullable
	private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
		ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId));
		return server.getLevel(levelKey);
	}

	/**
	 * Searches every level for the UUID and returns the first match that is a living entity, or
	 * null.
	 */
	@Nullable
	private static LivingEntity resolveLiving(MinecraftServer server, UUID uuid) {
		for (ServerLevel level : server.getAllLevels()) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living) {
				return living;
			}
		}
		return null;
	}

	private static boolean isArborVeinKind(String kind) {
		return "arbor_vein".equals(kind) || "arbor_vein_anchor".equals(kind) || "arbor_vein_branch".equals(kind);
	}

	private static boolean isLeafConstructKind(String kind) {
		return "special_cluster_leaf".equals(kind) || "chaos_wall_leaf".equals(kind);
	}

	private static boolean isChaosWallKind(String kind) {
		return "chaos_wall".equals(kind) || "chaos_wall_leaf".equals(kind);
	}

	/**
	 * True only while the player's selected sorcery type is PineTree.
	 */
	private static boolean isPineSelected(ServerPlayer owner) {
		KagurabachiCraftModVariables.PlayerVariables vars = owner.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		return "PineTree".equals(vars.SorceryType);
	}
}
