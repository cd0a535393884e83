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

/**
 * Server-side runtime for the PineTree sorcery. Every piece of live state sits in the owner's
 * persistent NBT, so each tick resumes from whatever the previous tick wrote and cleanupAll has to
 * clear each key.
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
    private static final int MAX_STACK = 8;
    private static final int MAX_CHAOS_LEAF_GHOSTS = 4096;

    private PineTreeRuntime() {}

    /**
     * Order matters here. The special runtime is cleared first if the owner died, left combat mode
     * or deselected Pine, so tickSpecialLabyrinth further down sees it as inactive on this same
     * tick.
     */
    public static void tickOwner(ServerPlayer owner, PineTreeSorcery sorcery, long now) {
        if (owner.getPersistentData().getBoolean(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE)
                && (!owner.isAlive() || !owner.getPersistentData().getBoolean("kbc_combat_mode") || !isPineSelected(owner))) {
            clearSpecialRuntime(owner);
        }
        tickConstructs(owner, now);
        tickChaosLeafGhosts(owner, now);
        tickUtilityWallGrowth(owner, now);
        tickSeeds(owner, now);
        tickSpecialLabyrinth(owner, now);
        // If traverse or vein flags are still present, the legacy supportive-2 state is torn down
        // on every tick until they are gone.
        if (owner.getPersistentData().getBoolean(PineTreeNbtKeys.TRAVERSE_ACTIVE)
                || owner.getPersistentData().getBoolean(PineTreeNbtKeys.VEIN_ACTIVE)) {
            clearLegacySupportive2Runtime(owner, sorcery);
        }
    }

    /**
     * Placed constructs are restored through restoreConstruct before their NBT list is dropped.
     * Once CONSTRUCTS is removed, nothing is left to revert those blocks, so the loop must run
     * first. Type 10 selects compound entries, and non-compound entries are skipped.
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
        // The supportive-2 toggle is written as false rather than removed, so it reads as
        // explicitly off after cleanup.
        nbt.putBoolean(SorceryNbtKeys.toggled("PineTree", AbilitySlot.SUPPORTIVE_2), false);
    }

    public static boolean shootSeed(ServerPlayer owner, long now) {
        ServerLevel level = owner.serverLevel();
        Vec3 look = owner.getLookAngle();
        // A near-zero look vector cannot be normalized into a usable direction, so the direction
        // is rebuilt from pitch and yaw instead.
        if (look.lengthSqr() <= 1.0E-6) {
            look = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
        }
        look = look.normalize();
        PineSeedEntity seed = new PineSeedEntity((EntityType<? extends PineSeedEntity>)KagurabachiCraftModEntities.PINE_SEED.get(), level);
        seed.setOwner(owner);
        seed.setMaxFlightTicks(28);
        // The seed spawns 0.35 blocks ahead of the eyes and travels at 1.35 blocks per tick. Its
        // flight is capped at 28 ticks, which gives roughly 38 blocks of reach.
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

    public static void spiralTrunkThrust(ServerPlayer owner, long now) {
        ServerLevel level = owner.serverLevel();
        Vec3 origin = owner.getEyePosition();
        Vec3 look = PineTreePlacementHelper.horizontalLook(owner);
        // This is the horizontal perpendicular to look, a 90-degree turn in the XZ plane, and it
        // offsets the lanes sideways.
        Vec3 right = new Vec3(-look.z, 0.0, look.x);
        float damage = DamageHelper.calculate(owner, 9.25);
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.28f);
        // Entity ids already hit are recorded here, so an entity inside several overlapping burst
        // boxes takes damage only once per cast.
        Set<Integer> hitIds = new HashSet<Integer>();
        long expiresAt = now + 55L;
        int placedConstructs = 0;
        // This always evaluates to 98 and caps the total number of blocks placed across all
        // segments.
        int maxConstructs = Math.max(60, 98);
        int minY = owner.blockPosition().getY() - 2;
        int lanes = 3;
        // There are 7 segments of 3 lanes each. Progress runs from 1/7 to 1, so advance grows from
        // about 3.0 to 13.7 blocks and radial from about 0.98 to 1.45. The base angle reaches 6π,
        // three full turns, which is what makes the spiral. The lanes are 120 degrees apart.
        for (int segment = 0; segment < 7 && placedConstructs < maxConstructs; ++segment) {
            double progress = (double)(segment + 1) / 7.0;
            double advance = 1.2 + 12.5 * progress;
            double radial = 0.9 + progress * 0.55;
            double baseAngle = progress * Math.PI * 6.0;
            for (int lane = 0; lane < lanes && placedConstructs < maxConstructs; ++lane) {
                BlockPos rootPos;
                double laneAngle = baseAngle + (double)lane * (Math.PI * 2 / (double)lanes);
                double side = Math.cos(laneAngle) * radial;
                double vertical = Math.sin(laneAngle * 1.2) * 0.9;
                Vec3 point = origin.add(look.scale(advance)).add(right.scale(side)).add(0.0, vertical, 0.0);
                // When no surface root is found at or above minY, the lane is skipped, along with
                // its damage burst and particles.
                if ((rootPos = PineTreePlacementHelper.findSurfaceRoot(level, point, minY)) == null) continue;
                // Trunks alternate between 2 and 3 blocks high with the parity of segment plus
                // lane. The same parity decides which lanes also get a side log.
                int trunkHeight = 2 + (segment + lane) % 2;
                for (int y = 0; y < trunkHeight && placedConstructs < maxConstructs; ++y) {
                    // A failed placement does not count toward the cap, so the loop simply moves
                    // on to the next height.
                    if (!placeConstruct(owner, level, rootPos.above(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt)) continue;
                    ++placedConstructs;
                }
                if (((segment + lane) & 1) == 0 && placedConstructs < maxConstructs) {
                    Direction sideDirection = PineTreePlacementHelper.directionToCardinal(right.scale(side).add(look.scale(0.6)));
                    if (placeConstruct(owner, level, rootPos.above(1).relative(sideDirection), PineTreePlacementHelper.pineLog(sideDirection), expiresAt)) {
                        ++placedConstructs;
                    }
                }
                Vec3 burstCenter = Vec3.atCenterOf(rootPos).add(0.0, 0.95, 0.0);
                AABB hitBox = new AABB(burstCenter, burstCenter).inflate(1.15, 1.3, 1.15);
                // Only living, non-allied entities other than the owner are hit. The box is
                // centred about one block above the root and extends 1.15 horizontally and 1.3
                // vertically.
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

    public static boolean createBastionWall(ServerPlayer owner, long now) {
        ServerLevel level = owner.serverLevel();
        Vec3 forward = PineTreePlacementHelper.horizontalLook(owner);
        // The wall is centred 12 blocks ahead on the horizontal look. Its columns are laid out
        // along right, the horizontal perpendicular.
        Vec3 center = owner.position().add(forward.scale(12.0));
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        ListTag columns = PineTreeRuntime.buildUtilityWallColumns(level, center, right, owner.blockPosition().getY() - 2);
        // If no usable column exists at the centre, the wall is not created and the call reports
        // failure.
        if (columns.isEmpty()) {
            return false;
        }
        CompoundTag nbt = owner.getPersistentData();
        nbt.putBoolean(PineTreeNbtKeys.UTILITY_RUNTIME_ACTIVE, true);
        nbt.put(PineTreeNbtKeys.UTILITY_RUNTIME_COLUMNS, columns);
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH, 0);
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT, 0);
        nbt.putLong(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT, now + 130L);
        // The first growth step is due at once and is run right here, so the wall starts appearing
        // on the same tick as the cast.
        nbt.putLong(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK, now);
        PineTreeRuntime.tickUtilityWallGrowth(owner, now);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y + 1.2, center.z, 22, 2.0, 1.2, 0.8, 0.01);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y + 1.1, center.z, 18, 1.8, 1.0, 0.8, 0.01);
        level.playSound(null, BlockPos.containing(center), SoundEvents.WOOD_PLACE, SoundSource.PLAYERS, 1.0F, 0.72F);
        return true;
    }

    /**
     * Columns are walked outward from the centre, up to 16 each side. Each side stops at its first
     * column with no height or no root, so the wall never spans a gap. The list order is centre,
     * then right, then left.
     */
    private static ListTag buildUtilityWallColumns(ServerLevel level, Vec3 center, Vec3 right, int minY) {
        ListTag columns = new ListTag();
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

    private static CompoundTag utilityColumnEntry(int offset, BlockPos root, int maxHeight) {
        CompoundTag entry = new CompoundTag();
        entry.putInt("offset", offset);
        entry.put("pos", NbtUtils.writeBlockPos(root));
        entry.putInt("max_height", maxHeight);
        return entry;
    }

    /**
     * The height is the count of consecutive replaceable blocks above the surface root, capped at
     * 16. The first blocked cell ends the count, so a column never grows through an obstruction.
     * The result is 0 when there is no root.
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
        // Target width and height are recomputed from the stored columns on each step, not saved
        // separately.
        int maxWidth = 0;
        int maxHeight = 0;
        for (Tag tag : columns) {
            if (!(tag instanceof CompoundTag entry)) continue;
            maxWidth = Math.max(maxWidth, Math.abs(entry.getInt("offset")));
            maxHeight = Math.max(maxHeight, entry.getInt("max_height"));
        }
        int prevWidth = Math.max(0, nbt.getInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH));
        int prevHeight = Math.max(0, nbt.getInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT));
        int newWidth = Math.min(maxWidth, prevWidth + 1);
        int newHeight = Math.min(maxHeight, prevHeight + 1);
        long expiresAt = nbt.getLong(PineTreeNbtKeys.UTILITY_RUNTIME_EXPIRES_AT);
        for (Tag tag : columns) {
            if (!(tag instanceof CompoundTag entry)) continue;
            int offset = entry.getInt("offset");
            int absOffset = Math.abs(offset);
            int columnHeight = entry.getInt("max_height");
            BlockPos rootPos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
            if (rootPos == null || absOffset > newWidth) continue;
            // A column that has just entered the width, say one with |offset| = 3 when width grows
            // from 2 to 3, is filled at once up to the current height. That way it catches up with
            // columns already standing.
            if (absOffset > prevWidth) {
                int placeUntil = Math.min(columnHeight, newHeight);
                for (int y = 0; y < placeUntil; ++y) {
                    placeConstruct(owner, owner.serverLevel(), rootPos.above(y), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt);
                }
            }
            // Columns already inside the wall gain only the single new top block at newHeight - 1.
            // Columns shorter than the new height are left as they are.
            if (newHeight <= prevHeight || columnHeight < newHeight) continue;
            placeConstruct(owner, owner.serverLevel(), rootPos.above(newHeight - 1), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt);
        }
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_WIDTH, newWidth);
        nbt.putInt(PineTreeNbtKeys.UTILITY_RUNTIME_PROGRESS_HEIGHT, newHeight);
        // Growth advances one step per tick until both targets are met. The growth state is then
        // cleared, while placed logs keep the wall's expiry time.
        nbt.putLong(PineTreeNbtKeys.UTILITY_RUNTIME_NEXT_GROWTH_TICK, now + 1L);
        if (newWidth >= maxWidth && newHeight >= maxHeight) {
            PineTreeRuntime.clearUtilityWallRuntime(nbt);
        }
    }

}
