package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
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
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Runtime handling of the pine tree sorcery: the homing and chaos wall bursts, the lingering
// leaf ghosts, and the upkeep of constructs and seeds on a player.
public final class PineTreeRuntime {

	private static void triggerHomingBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now, boolean massDetonation) {
		// With no hostile within 16 blocks, the burst becomes an untargeted radial burst at 60%
		// base damage.
		LivingEntity target = findNearestHostile(level, owner, center, 16.0);
		if (target == null) {
			triggerHomingFallbackBurst(owner, level, center, stack, now);
			return;
		}

		Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
		RandomSource random = level.random;
		float baseDamage = DamageHelper.calculate(owner, 9.75F + (stack - 1) * 2.0F);
		if (massDetonation) {
			baseDamage *= 1.08F;
		}
		// The path has one step per block of distance, clamped to the range 4 to 12 + stack/2. For
		// example, a 20-block distance at stack 3 gives 13 steps.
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
			// If two samples coincide, the direction falls back to the overall center-to-target
			// vector so the log orientation stays defined.
			if (direction.lengthSqr() <= 1.0E-6D) {
				direction = targetCenter.subtract(center);
			}
			BlockPos rootPos = PineTreePlacementHelper.findSurfaceRoot(level, sample, minY);
			if (rootPos == null) {
				rootPos = BlockPos.containing(sample);
			}
			Direction cardinal = PineTreePlacementHelper.directionToCardinal(direction);
			placeConstruct(owner, level, rootPos, PineTreePlacementHelper.pineLog(cardinal), expiresAt);
			// Only even steps get an upright log stacked above the root, which thins the path's
			// second layer.
			if ((step & 1) == 0) {
				placeConstruct(owner, level, rootPos.above(), PineTreePlacementHelper.pineLog(Direction.UP), expiresAt, true, false);
			}
			AABB area = new AABB(Vec3.atCenterOf(rootPos), Vec3.atCenterOf(rootPos)).inflate(1.25, 1.0, 1.25);
			for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, area,
					entity -> entity.isAlive() && entity != owner && !owner.isAlliedTo(entity))) {
				// hitIds makes sure each entity takes path damage at most once per burst, even
				// when the areas of neighbouring steps overlap.
				if (hitIds.add(candidate.getId())) {
					AttackData.dealDamage(owner, candidate, baseDamage * 0.62F, "pine_tree_seed_homing_path",
							params);
				}
			}
			prev = sample;
		}

		// The chosen target always takes the finishing hit, even if it already took path damage.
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

	private static void triggerHomingFallbackBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now) {
		RandomSource random = level.random;
		float damage = DamageHelper.calculate(owner, (9.75F + (stack - 1) * 2.0F) * 0.6F);
		// The radius grows by 0.45 per stack above 1. For example, stack 3 gives 3.1 + 0.9 = 4.0.
		double radius = 3.1 + (stack - 1) * 0.45;
		// The branch count is 3 + stack/2, with a floor of 3. For example, stack 5 gives 5
		// branches.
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

	private static void triggerChaosWallBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now, boolean massDetonation) {
		RandomSource random = level.random;
		Vec3 forward = PineTreePlacementHelper.horizontalLook(owner);
		Direction forwardDir = PineTreePlacementHelper.directionToCardinal(forward);
		Direction rightDir = forwardDir.getClockWise();

		double stackScale = 1.0 + (stack - 1) * 0.55;
		// The half-width, depth and height grow with stackScale, which is 1 + 0.55 per stack above
		// 1, and are then clamped. For example, stack 3 without mass detonation gives scale 2.1,
		// width 17, depth 25 and heightUp 6.
		int width = Mth.clamp((int) Math.round(8.0 * stackScale + (massDetonation ? 3.0 : 0.0)), 5, 19);
		int depth = Mth.clamp((int) Math.round(12.0 * stackScale + (massDetonation ? 6.0 : 0.0)), 8, 30);
		int heightUp = Mth.clamp((int) Math.round(5.0 + (stack - 1) * 0.45 + (massDetonation ? 2.0 : 0.0)), 3, 11);
		int heightDown = massDetonation ? 2 : 1;
		// This caps the logs placed by one burst. Every loop also checks placed so the fill stops
		// as soon as the cap is reached.
		int maxConstructs = 520 + (massDetonation ? 140 : 0);
		long expiresAt = now + 90L + (massDetonation ? 18L : 0L);
		BlockPos origin = BlockPos.containing(center);
		int placed = 0;

		// Fill lanes in front of the owner with logs until a solid block is reached, thinning toward the edges.
		for (int lateral = -width; lateral <= width && placed < maxConstructs; lateral++) {
			BlockPos laneBase = origin.relative(rightDir, lateral);
			// edgeFactor is 1 at the centre lane and near 0 at the outer lanes. For example, with
			// width 8, lateral 8 gives 1 - 8/9 ≈ 0.11.
			double edgeFactor = 1.0 - (Math.abs((double) lateral) / Math.max(1, width + 1));
			for (int y = -heightDown; y <= heightUp && placed < maxConstructs; y++) {
				BlockPos laneStart = laneBase.above(y);
				int laneDepth = computeChaosLaneDepthToWall(level, laneStart, forwardDir, depth);
				if (laneDepth <= 0) {
					continue;
				}
				for (int step = 0; step < laneDepth && placed < maxConstructs; step++) {
					BlockPos pos = laneStart.relative(forwardDir, step);
					// The chance of placing a log falls toward the edges, with height above the
					// origin and along the lane, and is clamped to the range 0.34 to 0.95.
					float density = (float) Mth.clamp(0.58 + edgeFactor * 0.28 + (massDetonation ? 0.08 : 0.0)
							- Math.max(0, y) * 0.03 - ((double) step / Math.max(1, laneDepth)) * 0.08, 0.34, 0.95);
					if (random.nextFloat() > density) {
						continue;
					}
					if (placeConstruct(owner, level, pos, PineTreePlacementHelper.pineLog(Direction.UP), expiresAt,
							true, false, "chaos_wall", 0, null, 0L)) {
						placed++;
					}
				}
			}
		}

		float damage = DamageHelper.calculate(owner, 8.8F + (stack - 1) * 1.4F);
		if (massDetonation) {
			damage *= 1.10F;
		}
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.18F);
		AABB area = new AABB(center, center).inflate(5.8 + width * 0.25, 2.8 + (heightUp + heightDown) * 0.4, 5.8 + depth * 0.26);
		List<LivingEntity> targets = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity.isAlive() && entity != owner && !owner.isAlliedTo(entity)));
		// Targets are sorted nearest first so the cap of 9 hits goes to the closest entities.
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
	 * Scans up to maxDepth+1 cells from laneStart and stops at the first unloaded chunk or the
	 * first block that is neither air nor replaceable. A return of 0 means laneStart itself is
	 * blocked, and the caller then skips that lane.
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
			// A ghost at the same dimension and position is merged rather than duplicated. The
			// later of the two expiry ticks is kept, so re-tracking a spot can only extend its
			// lifetime.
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

		// Caps the ghost list at 4096 entries by dropping the oldest ones from the front. New
		// entries are appended at the end, so the most recent ghosts survive.
		while (updated.size() > 4096) {
			updated.remove(0);
		}
		nbt.put(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS, updated);
	}

	private static void tickChaosLeafGhosts(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		ListTag ghosts = nbt.getList(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS, 10);
		if (ghosts.isEmpty()) {
			nbt.remove(PineTreeNbtKeys.CHAOS_LEAF_GHOSTS);
			return;
		}

		ListTag updated = new ListTag();
		for (Tag tag : ghosts) {
			// Entries without a numeric expires_at are dropped without touching the world.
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
					// Only spruce leaves are cleared, so a block the player has since replaced is
					// left alone.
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

	private static void tickConstructs(ServerPlayer owner, long now) {
		ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, 10);
		if (constructs.isEmpty()) {
			return;
		}
		// Groups are collected before the loop so every member of a collapsing group is handled in
		// the same tick. Entries with group 0 or below are never collapsed through this set.
		Set<Integer> collapsingGroups = collectCollapsingConstructGroups(owner, constructs, now);

		ListTag updated = new ListTag();
		AABB ownerBox = owner.getBoundingBox();
		Vec3 velocity = owner.getDeltaMovement();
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
			// Expired entries that belong to a group collapse, and ungrouped ones are restored.
			// Neither kind is re-added to the updated list, so both are dropped from tracking.
			if (now >= expiresAt) {
				if (entry.getInt("group") > 0) {
					collapseConstruct(owner.server, entry);
					continue;
				}
				restoreConstruct(owner.server, entry);
				continue;
			}

			// A missing owner_passable flag counts as passable. Leaf constructs are forced
			// passable whatever the stored flag says.
			boolean ownerPassable = !entry.contains("owner_passable", 1) || entry.getBoolean("owner_passable");
			String kind = entry.getString("kind");
			boolean chaosWallConstruct = isChaosWallKind(kind);
			boolean leafConstruct = isLeafConstructKind(kind) || isLeafConstructEntry(owner.serverLevel(), entry);
			if (leafConstruct) {
				ownerPassable = true;
			}
			// Leaf and chaos wall constructs use the wider probe, stretched by about 2.15 times
			// horizontal velocity, so they open before a moving owner reaches them. Other
			// constructs use the tight probe.
			AABB ownerProbeBox = (leafConstruct || chaosWallConstruct)
					? ownerWideProbeBox.inflate(0.18)
					: ownerTightProbeBox;
			// An opened construct is kept with temp_open set. Otherwise it is repaired and
			// temp_open is cleared, so the flag only reflects the current tick.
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
			// Legacy entries are dropped silently rather than migrated.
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

	private static void maybeSpawnSeedIdleParticles(ServerPlayer owner, CompoundTag entry) {
		// Runs on one tick in eight, when the low three bits of the game time are zero.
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

	private static boolean isLegacySeedEntry(CompoundTag entry) {
		if (!entry.contains("mode", 8)) {
			return true;
		}
		String mode = entry.getString("mode");
		if ("external".equals(mode)) {
			return true;
		}
		// An entry with a trigger_tick but no id counts as legacy even if its mode is valid.
		if (!entry.contains("id", 8) && entry.contains("trigger_tick", 99)) {
			return true;
		}
		return !"implanted".equals(mode) && !"anchored".equals(mode);
	}

	private static boolean isSeedEntryStillValid(ServerPlayer owner, CompoundTag entry) {
		String mode = entry.getString("mode");
		if ("implanted".equals(mode)) {
			// An implanted seed stays valid while it has a target UUID. Whether that target is
			// alive is not checked here.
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
}
