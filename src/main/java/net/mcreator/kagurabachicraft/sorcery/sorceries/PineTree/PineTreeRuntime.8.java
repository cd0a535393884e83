package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PineTreeRuntime {

	private record VeinGrowResult(@Nullable BlockPos lastPos, int used, CompoundTag frontier, int routeId) {
	}

	private record SeedCandidate(int index, double distanceSqr, double score) {
	}

	private enum SeedBurstProfile {
		HOMING,
		CHAOS_WALL
	}

	private static int spawnSpecialTreeCluster(ServerPlayer owner, ServerLevel level, Vec3 sample,
			@Nullable LivingEntity target, long now, int budget, float damage,
			CompoundTag params, Map<Integer, Integer> hitCounts, RandomSource random,
			ListTag clusters) {
		// A budget of zero or less places nothing and returns 0 blocks used.
		if (budget <= 0) {
			return 0;
		}
		Vec3 radial = PineTreePlacementHelper.normalizeHorizontalOrFallback(sample.subtract(owner.position()),
				PineTreePlacementHelper.horizontalLook(owner));
		// Roots are searched at most 5 blocks below the owner's feet.
		int minY = owner.blockPosition().getY() - 5;
		BlockPos rootPos = PineTreePlacementHelper.findGrowthRoot(level, sample, minY, radial);
		if (rootPos == null) {
			return 0;
		}

		// Cluster blocks expire 320 ticks after the cast.
		long expiresAt = now + 320L;
		int used = 0;
		int trunkHeight = Mth.nextInt(random, 3, 5);
		BlockPos crownBase = rootPos;
		// The crown base is the highest trunk block actually placed. If no trunk block could be
		// placed, the cluster is abandoned and nothing else is spent.
		for (int y = 0; y < trunkHeight && used < budget; ++y) {
			BlockPos pos = rootPos.above(y);
			if (placeConstruct(owner, level, pos, PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, false,
					"special_cluster", 0, null, 0L)) {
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
			// Branches fan out within 120 degrees on either side of the target direction, or of
			// the outward direction when there is no target.
			Vec3 branchDir = PineTreePlacementHelper.rotateYaw(bias, -120.0F + random.nextFloat() * 240.0F);
			Direction side = PineTreePlacementHelper.directionToCardinal(branchDir);
			int branchLength = Mth.nextInt(random, 3, 6);
			BlockPos cursor = crownBase;
			for (int step = 0; step < branchLength && used < budget; ++step) {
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
					// Only even steps that place a block deal impact damage, so a 6-step branch
					// gives at most 3 hits.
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
				// The lash length follows the horizontal distance to the target, clamped to 3 to 8
				// segments. For example, 5.2 blocks becomes 6 segments.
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
					// Impact is applied on every lash step, even where no block could be placed.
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

	private static void addSpecialClusterEntry(ListTag clusters, Vec3 center, long now) {
		CompoundTag entry = new CompoundTag();
		entry.putDouble("x", center.x);
		entry.putDouble("y", center.y);
		entry.putDouble("z", center.z);
		// The pulse entry triggers 8 ticks after the cast and expires after 48 ticks.
		entry.putLong("expires_at", now + 48L);
		entry.putLong("trigger_tick", now + 8L);
		clusters.add(entry);
	}

	private static void applySpecialClusterPulse(ServerPlayer owner, ServerLevel level, Vec3 center,
			float damage, CompoundTag params, Map<Integer, Integer> hitCounts, long now) {
		AABB area = new AABB(center, center).inflate(5.8, 4.64, 5.8);
		List<LivingEntity> targets = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity)));
		targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)));

		int hitsApplied = 0;
		for (LivingEntity target : targets) {
			// Each pulse hits at most 3 targets, nearest first. A target is skipped once it has
			// been hit 4 times in total, and repeat hits deal 0.52 of the damage instead of 0.72.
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

	private static void trimSpecialClusters(ListTag clusters) {
		// Oldest entries are removed from the front until at most 42 remain.
		while (clusters.size() > 42) {
			clusters.remove(0);
		}
	}

	private static List<LivingEntity> collectSpecialTargets(ServerPlayer owner, ServerLevel level, Vec3 origin) {
		AABB area = new AABB(origin, origin).inflate(110.0, 18.0, 110.0);
		List<LivingEntity> targets = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity)));
		targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(origin)));
		// At most the 8 nearest targets are returned.
		if (targets.size() > 8) {
			return new ArrayList<>(targets.subList(0, 8));
		}
		return targets;
	}

	private static Vec3 resolveTraverseDirection(ServerPlayer owner) {
		Vec3 horizontalMotion = new Vec3(owner.getDeltaMovement().x, 0.0, owner.getDeltaMovement().z);
		// Near-zero horizontal motion has no stable direction, so the look direction is used
		// instead.
		if (horizontalMotion.lengthSqr() > 1.0E-4) {
			return horizontalMotion.normalize();
		}
		return PineTreePlacementHelper.horizontalLook(owner);
	}

	private static boolean shouldGrowTraverse(ServerPlayer owner) {
		// This is a horizontal speed of at least 0.04 blocks per tick.
		return owner.getDeltaMovement().horizontalDistanceSqr() >= 0.0016;
	}

	private static ListTag clampSeedsByLimit(ListTag seeds) {
		// Lists with 24 seeds or fewer are returned unchanged, as the same instance.
		if (seeds.size() <= 24) {
			return seeds;
		}
		List<CompoundTag> entries = new ArrayList<>();
		for (Tag tag : seeds) {
			if (tag instanceof CompoundTag entry) {
				entries.add(entry.copy());
			}
		}
		// Seeds are sorted by trigger time and only the 24 latest are kept. Non-compound tags are
		// discarded.
		entries.sort(Comparator.comparingLong(entry -> entry.getLong("trigger_tick")));
		ListTag trimmed = new ListTag();
		int start = Math.max(0, entries.size() - 24);
		for (int i = start; i < entries.size(); ++i) {
			trimmed.add(entries.get(i));
		}
		return trimmed;
	}

	private static boolean placeConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, BlockState desiredState, long expiresAt) {
		return placeConstruct(owner, level, pos, desiredState, expiresAt, true, false, null, 0, null, 0L);
	}

	private static boolean placeConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, BlockState desiredState,
			long expiresAt, boolean ownerPassable, boolean allowSolidReplace) {
		return placeConstruct(owner, level, pos, desiredState, expiresAt, ownerPassable, allowSolidReplace, null, 0,
				null, 0L);
	}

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

		// Type 10 is the compound tag type; getList returns an empty list when the key is absent,
		// so the first placement starts a new list.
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
		// When the target already holds exactly the desired leaf state and no entry tracks it, the
		// leaf is still recorded, with air as its previous state, so that restoring it later
		// clears the leaf instead of leaving it behind. Any other kind placed onto an identical,
		// untracked state is refused, so pre-existing world blocks are never claimed as
		// constructs.
		boolean forceAirPreviousForLeaf = current.equals(desiredState) && !hasExistingEntry && leafKind;
		if (current.equals(desiredState) && !hasExistingEntry && !forceAirPreviousForLeaf) {
			return false;
		}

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

		// The list is rebuilt rather than edited in place, and at most one entry per dimension and
		// position is kept. Non-compound tags are dropped along the way.
		ListTag updated = new ListTag();
		boolean replaced = false;
		for (Tag tag : constructs) {
			if (tag instanceof CompoundTag entry) {
				if (samePos(entry, dimId, pos)) {
					CompoundTag merged = replacement.copy();
					// The original previous state is kept across re-placements, so restoring still
					// returns the block the world had before the first construct, not an earlier
					// construct state.
					merged.put("prev_state", entry.getCompound("prev_state").copy());
					long previousExpiresAt = entry.getLong("expires_at");
					// Overlapping placements normally keep the later expiry of the two, so a
					// re-placed block lives at least as long as it already would.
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
							// A leaf placed over an existing leaf entry keeps the earlier expiry
							// instead, so repeated leaf growth cannot keep a leaf alive
							// indefinitely.
							mergedExpiresAt = Math.min(expiresAt, previousExpiresAt);
						}
					}
					merged.putLong("expires_at", mergedExpiresAt);
					// Entries without the flag count as passable, and once an entry is passable a
					// merge never makes it solid again.
					boolean wasPassable = !entry.contains("owner_passable", Tag.TAG_BYTE)
							|| entry.getBoolean("owner_passable");
					merged.putBoolean("owner_passable", ownerPassable || wasPassable);
					// Optional fields (group, root, kind, collapse time) missing from the new
					// placement are inherited from the old entry, so a plain re-placement does not
					// strip them.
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

	private static boolean canReplaceConstructTarget(ServerLevel level, BlockPos pos, BlockState current,
			BlockState desired, boolean allowSolidReplace) {
		// An identical block passes here so that the caller can decide between refusing it and
		// re-tracking it.
		if (current.equals(desired)) {
			return true;
		}
		if (current.isAir() || current.canBeReplaced()) {
			return true;
		}
		if (!allowSolidReplace) {
			return false;
		}
		// A negative destroy speed marks unbreakable blocks. Blocks with block entities are never
		// replaced, since their contents would be lost.
		if (current.is(Blocks.BEDROCK) || current.getDestroySpeed(level, pos) < 0.0F) {
			return false;
		}
		return !(current.getBlock() instanceof EntityBlock);
	}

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
		// The desired block is only put back over replaceable blocks, air, or the state it
		// originally replaced, so blocks placed there by others are left alone.
		if (current.canBeReplaced() || current.isAir() || current.equals(previous)) {
			level.setBlock(pos, desired, 3);
		}
	}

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
		// Leaves open from furthest away, chaos wall blocks next, arbor veins need nearly direct
		// contact, and every other kind uses 0.14.
		double inflate = leafConstruct ? 0.34 : isChaosWallKind(kind) ? 0.24 : isArborVeinKind(kind) ? 0.08 : 0.14;
		return new AABB(pos).inflate(inflate).intersects(ownerProbeBox);
	}

	private static boolean isLeafConstructEntry(ServerLevel level, CompoundTag entry) {
		if (!entry.contains("block_state", 10)) {
			return false;
		}
		BlockState desired = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("block_state"));
		return desired.getBlock() instanceof LeavesBlock;
	}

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
		// If the previous state is already there, nothing is written, which avoids a redundant
		// block update.
		if (current.equals(previous)) {
			return;
		}
		// The position is only reverted if it still holds the construct or something replaceable,
		// so a block placed there since is not overwritten.
		if (current.equals(desired) || current.canBeReplaced() || current.isAir()) {
			level.setBlock(pos, previous, 3);
		}
	}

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
		// Same rule as opening: a solid block that is neither the construct nor replaceable is
		// left in place and the entry is simply given up.
		if (!current.equals(desired) && !current.canBeReplaced() && !current.isAir()) {
			return;
		}
		BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
				entry.getCompound("prev_state"));
		level.setBlock(pos, previous, 3);
	}

	private static boolean samePos(CompoundTag entry, String dimId, BlockPos pos) {
		// Entries without a dimension string never match, even if their position does.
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

	@Nullable
	private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
		// ResourceLocation.parse throws on a malformed id, so stored "dim" values must be valid
		// resource locations.
		ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId));
		return server.getLevel(levelKey);
	}

	@Nullable
	private static LivingEntity resolveLiving(MinecraftServer server, UUID uuid) {
		// Every level is searched because the entity may have moved to another dimension. The
		// first living match wins.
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

	private static boolean isPineSelected(ServerPlayer owner) {
		KagurabachiCraftModVariables.PlayerVariables vars = owner.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		return "PineTree".equals(vars.SorceryType);
	}
}
