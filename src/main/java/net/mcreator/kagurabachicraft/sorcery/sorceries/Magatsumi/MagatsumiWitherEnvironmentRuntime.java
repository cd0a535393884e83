/*
 * Turns terrain around a player into soul sand and places short-lived wither roses near them, and
 * undoes both on request. Each tick for an owner, stale roses are pruned, new roses may be placed,
 * and at most one nearby block is withered. The original state of every withered block is stored
 * per world in saved data, so a later restore can put it back. Rose positions are kept only in a
 * static in-memory map keyed by owner. The cleanse entry points remove tracked roses and, for one
 * variant, restore soul sand within a sphere around a point.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder with a private constructor; all state is the shared rose map and the saved
 * data reached through the overworld.
 */
public final class MagatsumiWitherEnvironmentRuntime {
    private static final String DATA_ID = "kagurabachi_magatsumi_wither_environment";
    private static final String TAG_ENTRIES = "entries";
    private static final String TAG_DIMENSION = "dimension";
    private static final String TAG_POS = "pos";
    private static final String TAG_STATE = "state";
    /**
     * Tracked roses per owner UUID, across all dimensions; an owner's key is removed once its list
     * becomes empty, so callers never keep empty lists here.
     */
    private static final Map<UUID, List<WitherRoseEntry>> WITHER_ROSE_CACHE = new HashMap<>();
    private MagatsumiWitherEnvironmentRuntime() {
    }
    // Persists the original block states of positions turned into soul sand, so they can be restored later.
    private static final class WitheredBlockData extends SavedData {
        /**
         * Factory used by the overworld data storage: a fresh empty instance when nothing is saved
         * yet, otherwise load reads the stored tag.
         */
        private static final SavedData.Factory<WitheredBlockData> FACTORY = new SavedData.Factory<>(WitheredBlockData::new, WitheredBlockData::load, DataFixTypes.LEVEL);
        /**
         * Keyed by dimension id plus packed position, so the same coordinates in two dimensions
         * are separate entries and re-tracking a position replaces its entry.
         */
        private final Map<WitheredBlockKey, WitheredBlockEntry> tracked = new HashMap<>();
        /**
         * Rebuilds the map from the entries list; an entry that is not a compound, lacks any of
         * the three fields, has a blank dimension or an unreadable position is skipped silently
         * rather than failing the load.
         */
        private static WitheredBlockData load(CompoundTag tag, HolderLookup.Provider registries) {
            WitheredBlockData data = new WitheredBlockData();
            ListTag entries = tag.getList(TAG_ENTRIES, Tag.TAG_COMPOUND);
            for (Tag raw : entries) {
                if (!(raw instanceof CompoundTag entryTag)) {
                }
                else if (!entryTag.contains(TAG_DIMENSION, Tag.TAG_STRING) || !entryTag.contains(TAG_POS, Tag.TAG_INT_ARRAY) || !entryTag.contains(TAG_STATE, Tag.TAG_COMPOUND)) {
                }
                else {
                    String dimensionId = entryTag.getString(TAG_DIMENSION);
                    BlockPos pos = NbtUtils.readBlockPos(entryTag, TAG_POS).orElse(null);
                    if (dimensionId == null || dimensionId.isBlank() || pos == null) {
                    }
                    else {
                        // The state compound is copied so the tracked entry does not share the tag
                        // object with the loaded tree.
                        CompoundTag stateTag = entryTag.getCompound(TAG_STATE).copy();
                        WitheredBlockKey key = new WitheredBlockKey(dimensionId, pos.asLong());
                        data.tracked.put(key, new WitheredBlockEntry(dimensionId, pos.immutable(), stateTag));
                    }
                }
            }
            return data;
        }

        /**
         * Writes one compound per tracked entry with dimension string, position and the saved
         * block state; load reads back exactly these three keys.
         */
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag entries = new ListTag();
            for (WitheredBlockEntry entry : this.tracked.values()) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.putString(TAG_DIMENSION, entry.dimensionId());
                entryTag.put(TAG_POS, NbtUtils.writeBlockPos(entry.pos()));
                entryTag.put(TAG_STATE, entry.stateTag().copy());
                entries.add(entryTag);
            }
            tag.put(TAG_ENTRIES, entries);
            return tag;
        }

        /**
         * Records the state a block had before it became soul sand; returns true in every case, so
         * the caller's failure branch is reached only when no data store exists.
         */
        private boolean track(ServerLevel level, BlockPos pos, BlockState originalState) {
            String dimensionId = level.dimension().location().toString();
            WitheredBlockKey key = new WitheredBlockKey(dimensionId, pos.asLong());
            CompoundTag stateTag = NbtUtils.writeBlockState(originalState);
            WitheredBlockEntry previous = this.tracked.put(key, new WitheredBlockEntry(dimensionId, pos.immutable(), stateTag));
            // Marks the data dirty only when the position is new or its recorded state changed,
            // avoiding needless saves when the same state is tracked again.
            if (previous == null || !previous.stateTag().equals(stateTag)) {
                this.setDirty();
            }
            return true;
        }

        /**
         * Walks every tracked entry in the level's dimension within the sphere and returns how
         * many blocks were actually set back, stopping once that count reaches maxRestores.
         * Entries that cannot be restored are dropped without counting toward the limit, so one
         * call may discard more entries than it restores. HashMap order decides which in-range
         * entries are handled first when the limit is hit.
         */
        private int restoreAround(ServerLevel level, Vec3 center, double radius, int maxRestores) {
            double radiusSqr = radius * radius;
            String dimensionId = level.dimension().location().toString();
            int restored = 0;
            boolean mutated = false;
            Iterator<Map.Entry<WitheredBlockKey, WitheredBlockEntry>> iterator = this.tracked.entrySet().iterator();
            while (iterator.hasNext() && restored < maxRestores) {
                Map.Entry<WitheredBlockKey, WitheredBlockEntry> mapEntry = iterator.next();
                WitheredBlockEntry entry = mapEntry.getValue();
                if (!dimensionId.equals(entry.dimensionId())) {
                }
                else {
                    BlockPos pos = entry.pos();
                    // Entries outside the radius or in unloaded chunks are left tracked for a
                    // later call.
                    if (MagatsumiWitherEnvironmentRuntime.distanceToCenterSqr(pos, center) <= radiusSqr && level.isLoaded(pos)) {
                        BlockEntity blockEntity = level.getBlockEntity(pos);
                        // A container now sits at the position, so the entry is discarded without
                        // touching the block.
                        if (blockEntity instanceof Container) {
                            iterator.remove();
                            mutated = true;
                        }
                        else {
                            BlockState currentState = level.getBlockState(pos);
                            // The block was changed since withering, so the entry is dropped
                            // instead of overwriting whatever is there now.
                            if (!currentState.is(Blocks.SOUL_SAND)) {
                                iterator.remove();
                                mutated = true;
                            }
                            else {
                                // Decodes the saved state with the block registry; an air result
                                // means the stored state gave no usable block, and the entry is
                                // dropped.
                                BlockState restoreState = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), entry.stateTag());
                                if (restoreState.isAir()) {
                                    iterator.remove();
                                    mutated = true;
                                }
                                else {
                                    // Flag 3 updates neighbours and sends the change to clients.
                                    level.setBlock(pos, restoreState, 3);
                                    iterator.remove();
                                    ++restored;
                                    mutated = true;
                                }
                            }
                        }
                    }
                }
            }
            // One dirty mark covers every removal made in this pass.
            if (mutated) {
                this.setDirty();
            }
            return restored;
        }
    }

    /**
     * Per-tick entry for an owner with the weapon drawn; pruning runs before spawning so expired
     * or disturbed roses free room under the per-owner cap first.
     */
    public static void tickUnsheathedOwner(Player owner, ServerLevel level, long gameTime) {
        if (owner == null || level == null) {
            return;
        }
        pruneOwnerRoses(owner.getUUID(), level, gameTime);
        spawnWitherRoses(owner, level, gameTime);
        witherEnvironment(owner, level);
    }

    /**
     * Prunes every owner's roses that belong to this level, so roses decay even when their owner
     * is not ticking here; owners left with no entries are removed from the map.
     */
    public static void tickLevel(ServerLevel level, long gameTime) {
        if (level == null) {
            return;
        }
        Iterator<Map.Entry<UUID, List<WitherRoseEntry>>> ownerIterator = WITHER_ROSE_CACHE.entrySet().iterator();
        while (ownerIterator.hasNext()) {
            Map.Entry<UUID, List<WitherRoseEntry>> ownerEntry = ownerIterator.next();
            List<WitherRoseEntry> entries = ownerEntry.getValue();
            if (entries == null || entries.isEmpty()) {
                ownerIterator.remove();
                continue;
            }
            pruneRoseEntriesInLevel(ownerEntry.getKey(), entries, level, gameTime);
            if (entries.isEmpty()) {
                ownerIterator.remove();
            }
        }
    }

    /**
     * Removes tracked roses of any owner in this dimension within the sphere, up to maxRemovals in
     * total, and returns the count. Example: radius 3 gives radiusSqr 9; a rose at (0,64,0)
     * against center (2.5,64.5,1.5) has squared distance 4+0+1=5 and is removed.
     */
    public static int cleanseWitherRosesAround(ServerLevel level, Vec3 center, double radius, int maxRemovals) {
        if (level == null || center == null || radius <= 0.0D || maxRemovals <= 0) {
            return 0;
        }
        double radiusSqr = radius * radius;
        int removed = 0;
        Iterator<Map.Entry<UUID, List<WitherRoseEntry>>> ownerIterator = WITHER_ROSE_CACHE.entrySet().iterator();
        while (ownerIterator.hasNext() && removed < maxRemovals) {
            Map.Entry<UUID, List<WitherRoseEntry>> ownerEntry = ownerIterator.next();
            List<WitherRoseEntry> entries = ownerEntry.getValue();
            if (entries == null || entries.isEmpty()) {
                ownerIterator.remove();
                continue;
            }
            Iterator<WitherRoseEntry> iterator = entries.iterator();
            while (iterator.hasNext() && removed < maxRemovals) {
                WitherRoseEntry entry = iterator.next();
                // Roses in other dimensions or outside the sphere stay tracked.
                if (!entry.dimension().equals(level.dimension()) || distanceToCenterSqr(entry.pos(), center) > radiusSqr) {
                    continue;
                }
                // Tracking is dropped even when the block is gone or its chunk is unloaded, since
                // the helper only acts on a loaded wither rose.
                removeRoseBlockIfPresent(level, entry.pos());
                iterator.remove();
                removed++;
            }
            if (entries.isEmpty()) {
                ownerIterator.remove();
            }
        }
        return removed;
    }

    /**
     * Returns 0 without work for a null level or center, a non-positive radius or limit, or when
     * no data store is available.
     */
    public static int restoreWitheredSoulSandAround(ServerLevel level, Vec3 center, double radius, int maxRestores) {
        if (level == null || center == null || radius <= 0.0D || maxRestores <= 0) {
            return 0;
        }
        WitheredBlockData data = getData(level);
        if (data == null) {
            return 0;
        }
        return data.restoreAround(level, center, radius, maxRestores);
    }

    /**
     * Clears up to 24 roses, then restores up to 8 soul sand blocks in the same radius.
     */
    public static void cleanseSuzakuAround(ServerLevel level, Vec3 center, double radius) {
        if (level == null || center == null) {
            return;
        }
        cleanseWitherRosesAround(level, center, radius, Math.max(1, 24));
        restoreWitheredSoulSandAround(level, center, radius, Math.max(1, 8));
    }

    /**
     * Clears up to 16 roses only; withered soul sand is left as it is.
     */
    public static void cleanseNishikiAround(ServerLevel level, Vec3 center, double radius) {
        if (level == null || center == null) {
            return;
        }
        cleanseWitherRosesAround(level, center, radius, Math.max(1, 16));
    }

    /**
     * Converts at most one block per call, trying up to 24 random positions in a horizontal disk
     * of radius 24 and a vertical band of ±8 around the owner.
     */
    private static void witherEnvironment(Player owner, ServerLevel level) {
        int blocksPerTick = Math.max(1, 1);
        int radius = Math.max(1, 24);
        int verticalRadius = Math.max(1, 8);
        int attempts = Math.max(blocksPerTick, 24);
        RandomSource random = level.getRandom();
        BlockPos origin = owner.blockPosition();
        int converted = 0;
        for (int attempt = 0; attempt < attempts && converted < blocksPerTick; ++attempt) {
            int dx = random.nextInt(radius * 2 + 1) - radius;
            int dz = random.nextInt(radius * 2 + 1) - radius;
            // Squares outside the disk are rejected and the attempt is spent. Example: dx 20, dz
            // 15 gives 400+225=625, above 576, so the attempt is skipped.
            if (dx * dx + dz * dz > radius * radius) {
            }
            else {
                int dy = random.nextInt(verticalRadius * 2 + 1) - verticalRadius;
                BlockPos pos = origin.offset(dx, dy, dz);
                if (!level.isLoaded(pos)) {
                }
                else {
                    BlockState currentState = level.getBlockState(pos);
                    // The original state is recorded before the block is replaced, so it can be
                    // restored later; the conversion counts only when setBlock reports a change.
                    if (!isWitherConvertible(level, pos, currentState)) {
                    }
                    else if (!trackOriginalState(level, pos, currentState)) {
                    }
                    else if (!level.setBlock(pos, Blocks.SOUL_SAND.defaultBlockState(), 3)) {
                    }
                    else {
                        ++converted;
                    }
                }
            }
        }
    }

    /**
     * Decides whether a block may be withered: it must pass every exclusion and then be either a
     * natural block from the listed tags or something structural.
     */
    private static boolean isWitherConvertible(ServerLevel level, BlockPos pos, BlockState state) {
        // Soul sand is excluded so an already withered block is never tracked again, which would
        // overwrite its recorded original state with soul sand.
        if (state.isAir() || state.is(Blocks.SOUL_SAND) || state.is(Blocks.WITHER_ROSE)) {
            return false;
        }
        // Any fluid at the position, including a waterlogged block, prevents conversion.
        if (!level.getFluidState(pos).isEmpty()) {
            return false;
        }
        // A negative destroy speed marks an unbreakable block.
        if (state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        // Both the state flag and the live block entity are checked, so no block holding a block
        // entity is replaced.
        if (state.hasBlockEntity()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) {
            return false;
        }
        if (state.is(BlockTags.WITHER_IMMUNE)) {
            return false;
        }
        if (isCriticalBlock(state)) {
            return false;
        }
        // Natural covers dirt, sand, logs, leaves, planks, saplings and base stone of the
        // overworld and nether.
        boolean natural = state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.LOGS)
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.PLANKS)
                || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER);
        // Structural accepts any block that blocks motion plus stairs, slabs, walls and fences, so
        // most solid placed blocks qualify as well.
        boolean structural = state.blocksMotion()
                || state.is(BlockTags.STAIRS)
                || state.is(BlockTags.SLABS)
                || state.is(BlockTags.WALLS)
                || state.is(BlockTags.FENCES);
        return natural || structural;
    }

    /**
     * Fixed set of technical and portal blocks that are never converted, checked after the
     * wither-immune tag.
     */
    private static boolean isCriticalBlock(BlockState state) {
        return state.is(Blocks.BEDROCK)
                || state.is(Blocks.BARRIER)
                || state.is(Blocks.END_PORTAL)
                || state.is(Blocks.NETHER_PORTAL)
                || state.is(Blocks.END_GATEWAY)
                || state.is(Blocks.END_PORTAL_FRAME)
                || state.is(Blocks.COMMAND_BLOCK)
                || state.is(Blocks.CHAIN_COMMAND_BLOCK)
                || state.is(Blocks.REPEATING_COMMAND_BLOCK)
                || state.is(Blocks.STRUCTURE_BLOCK)
                || state.is(Blocks.JIGSAW)
                || state.is(Blocks.STRUCTURE_VOID)
                || state.is(Blocks.LIGHT);
    }

    /**
     * Returns false only when no data store exists, which makes the caller skip the conversion.
     */
    private static boolean trackOriginalState(ServerLevel level, BlockPos pos, BlockState originalState) {
        WitheredBlockData data = getData(level);
        if (data == null) {
            return false;
        }
        return data.track(level, pos, originalState);
    }

    /**
     * Data lives in the overworld's storage whatever level is passed, so one store holds entries
     * for every dimension; this is why keys carry the dimension id.
     */
    private static WitheredBlockData getData(ServerLevel level) {
        if (level == null) {
            return null;
        }
        MinecraftServer server = level.getServer();
        if (server == null || server.overworld() == null) {
            return null;
        }
        // Creates and registers an empty store on first use through the factory.
        return server.overworld().getDataStorage().computeIfAbsent(WitheredBlockData.FACTORY, DATA_ID);
    }

    /**
     * Runs only on ticks that are multiples of 10 and places up to 2 roses per run, within 8
     * placement attempts, keeping at most 48 tracked roses per owner.
     */
    private static void spawnWitherRoses(Player owner, ServerLevel level, long gameTime) {
        if (gameTime % Math.max(1, 10) != 0L) {
            return;
        }
        UUID ownerId = owner.getUUID();
        List<WitherRoseEntry> entries = WITHER_ROSE_CACHE.computeIfAbsent(ownerId, id -> new ArrayList<>());
        int maxRoses = Math.max(1, 48);
        if (entries.size() >= maxRoses) {
            return;
        }
        // Example: with 47 tracked roses, min(2, 48-47) allows only 1 new rose.
        int toSpawn = Math.min(Math.max(1, 2), maxRoses - entries.size());
        int placementAttempts = Math.max(1, 8);
        int spawned = 0;
        for (int attempt = 0; attempt < placementAttempts && spawned < toSpawn; ++attempt) {
            // Asks for a spot 4 to 10 blocks from the owner horizontally; a tracked or non-air
            // spot uses up an attempt.
            BlockPos rosePos = findRosePlacement(level, owner, Math.max(1, 4), Math.max(5, 10));
            if (rosePos == null) {
            }
            else if (isRoseTracked(entries, level.dimension(), rosePos)) {
            }
            else if (!level.getBlockState(rosePos).isAir()) {
            }
            else if (!level.setBlock(rosePos, Blocks.WITHER_ROSE.defaultBlockState(), 3)) {
            }
            else {
                // Each rose expires 40 ticks after placement, four spawn cycles later.
                long decayTick = gameTime + Math.max(1, 40);
                entries.add(new WitherRoseEntry(level.dimension(), rosePos.immutable(), decayTick));
                ++spawned;
            }
        }
    }

    /**
     * Prunes only this owner's entries in the given level and removes the owner's key when nothing
     * remains.
     */
    private static void pruneOwnerRoses(UUID ownerId, ServerLevel level, long gameTime) {
        List<WitherRoseEntry> entries = WITHER_ROSE_CACHE.get(ownerId);
        if (entries == null || entries.isEmpty()) {
            WITHER_ROSE_CACHE.remove(ownerId);
            return;
        }
        pruneRoseEntriesInLevel(ownerId, entries, level, gameTime);
        if (entries.isEmpty()) {
            WITHER_ROSE_CACHE.remove(ownerId);
        }
    }

    /**
     * Entries in other dimensions are skipped, not removed; they wait for a tick of their own
     * level.
     */
    private static void pruneRoseEntriesInLevel(UUID ownerId, List<WitherRoseEntry> entries, ServerLevel level, long gameTime) {
        Iterator<WitherRoseEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            WitherRoseEntry entry = iterator.next();
            if (!entry.dimension().equals(level.dimension())) {
                continue;
            }
            if (!shouldRemoveRose(level, entry, ownerId, gameTime)) {
                continue;
            }
            removeRoseBlockIfPresent(level, entry.pos());
            iterator.remove();
        }
    }

    /**
     * Returns true when the rose should go: once expired, even in an unloaded chunk; otherwise
     * only if loaded and either no longer a wither rose or touched by a living entity that is not
     * the owner.
     */
    private static boolean shouldRemoveRose(ServerLevel level, WitherRoseEntry entry, UUID ownerId, long gameTime) {
        if (gameTime >= entry.decayTick()) {
            return true;
        }
        if (!level.isLoaded(entry.pos())) {
            return false;
        }
        BlockState current = level.getBlockState(entry.pos());
        if (!current.is(Blocks.WITHER_ROSE)) {
            return true;
        }
        // The radius resolves to 1.75, used as half-size of a cube around the block center, not a
        // sphere.
        double removeRadius = Math.max(0.5D, 1.75D);
        return hasLivingEntityNearby(level, entry.pos(), removeRadius, ownerId);
    }

    /**
     * Removes only a loaded wither rose, so it never breaks a different block that replaced it;
     * removeBlock with false drops no items.
     */
    private static void removeRoseBlockIfPresent(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return;
        }
        if (level.getBlockState(pos).is(Blocks.WITHER_ROSE)) {
            level.removeBlock(pos, false);
        }
    }

    /**
     * Looks for any alive, not removed living entity in a cube of half-size radius around the
     * block center, ignoring the given UUID when it is not null.
     */
    private static boolean hasLivingEntityNearby(ServerLevel level, BlockPos pos, double radius, UUID ignoredEntityId) {
        Vec3 center = Vec3.atCenterOf(pos);
        AABB box = new AABB(center, center).inflate(radius);
        return !level.getEntitiesOfClass(LivingEntity.class, box, entity ->
                entity.isAlive()
                        && !entity.isRemoved()
                        && (ignoredEntityId == null || !ignoredEntityId.equals(entity.getUUID()))
        ).isEmpty();
    }

    /**
     * Linear scan of the owner's list comparing dimension and position; lists are capped at 48
     * entries by the spawner.
     */
    private static boolean isRoseTracked(List<WitherRoseEntry> entries, ResourceKey<Level> dimension, BlockPos pos) {
        for (WitherRoseEntry entry : entries) {
            if (!entry.dimension().equals(dimension)) {
                continue;
            }
            if (entry.pos().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Up to 10 random tries: picks an angle and a distance between min and max, starts at the
     * owner's height ±2, then searches vertically for a surface; returns null if every try fails.
     */
    private static BlockPos findRosePlacement(ServerLevel level, Player owner, int minDistance, int maxDistance) {
        RandomSource random = level.getRandom();
        BlockPos origin = owner.blockPosition();
        AABB ownerBox = owner.getBoundingBox().inflate(0.35D);
        double livingClearance = Math.max(1.5D, 2.4D);
        for (int attempt = 0; attempt < Math.max(1, 10); ++attempt) {
            double angle = random.nextDouble() * (Math.PI * 2.0D);
            // Offsets are floored, so a try can land closer than minDistance and is then rejected.
            // Example: 45° at distance 4 gives offsets 2 and 2, squared distance 8 below 16, while
            // distance 4.5 gives 3 and 3, squared distance 18, which passes.
            double distance = Mth.lerp(random.nextDouble(), minDistance, maxDistance);
            int dx = Mth.floor(Math.cos(angle) * distance);
            int dz = Mth.floor(Math.sin(angle) * distance);
            int baseY = origin.getY() + random.nextInt(5) - 2;
            BlockPos base = origin.offset(dx, baseY - origin.getY(), dz);
            BlockPos found = findSurfaceSpot(level, base);
            if (found == null) {
            }
            else if (horizontalDistanceSqr(found, origin) < (double) minDistance * minDistance) {
            }
            else if (!isRosePlacementSafe(level, found, ownerBox, livingClearance)) {
            }
            else {
                return found;
            }
        }
        return null;
    }

    /**
     * Rejects a spot whose rose box touches the owner's box widened by 0.35, or where any living
     * entity, the owner included, is inside the rose box widened by 2.4.
     */
    private static boolean isRosePlacementSafe(ServerLevel level, BlockPos pos, AABB ownerBox, double livingClearance) {
        Vec3 center = Vec3.atCenterOf(pos);
        // Box half-extents 0.35, 0.55 and 0.35 around the block center.
        AABB roseBox = new AABB(center, center).inflate(0.35D, 0.55D, 0.35D);
        if (ownerBox.intersects(roseBox)) {
            return false;
        }
        AABB clearanceBox = roseBox.inflate(livingClearance);
        return level.getEntitiesOfClass(LivingEntity.class, clearanceBox, entity -> entity.isAlive() && !entity.isRemoved()).isEmpty();
    }

    /**
     * Scans 11 heights from 4 above the base down to 6 below and returns the highest loaded air
     * block without fluid that rests on a block with a sturdy top face.
     */
    private static BlockPos findSurfaceSpot(ServerLevel level, BlockPos base) {
        for (int yOffset = 4; yOffset >= -6; --yOffset) {
            BlockPos candidate = base.above(yOffset);
            BlockPos below = candidate.below();
            if (!level.isLoaded(candidate) || !level.isLoaded(below)) {
            }
            else if (!level.getBlockState(candidate).isAir()) {
            }
            else if (!level.getFluidState(candidate).isEmpty()) {
            }
            else {
                BlockState belowState = level.getBlockState(below);
                if (belowState.isAir() || !belowState.isFaceSturdy(level, below, Direction.UP)) {
                }
                else {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Squared distance from the block's center to a point. Example: block (0,64,0) and center
     * (3.5,64.5,4.5) give 9+0+16=25, inside a radius of 5.
     */
    private static double distanceToCenterSqr(BlockPos pos, Vec3 center) {
        double dx = (double) pos.getX() + 0.5D - center.x;
        double dy = (double) pos.getY() + 0.5D - center.y;
        double dz = (double) pos.getZ() + 0.5D - center.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Squared horizontal distance between block corners, ignoring Y.
     */
    private static double horizontalDistanceSqr(BlockPos a, BlockPos b) {
        double dx = (double) a.getX() - (double) b.getX();
        double dz = (double) a.getZ() - (double) b.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * A tracked rose: its dimension key, position, and the game tick at which it expires.
     */
    private record WitherRoseEntry(ResourceKey<Level> dimension, BlockPos pos, long decayTick) {
    }

    /**
     * Map key for withered blocks; the packed long comes from BlockPos.asLong.
     */
    private record WitheredBlockKey(String dimensionId, long packedPos) {
    }

    /**
     * Stored value for a withered block: dimension id, position, and the original block state as a
     * compound tag.
     */
    private record WitheredBlockEntry(String dimensionId, BlockPos pos, CompoundTag stateTag) {
    }
}
