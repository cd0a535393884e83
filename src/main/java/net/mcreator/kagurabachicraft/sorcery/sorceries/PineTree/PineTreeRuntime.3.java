package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PineTreeRuntime {

	private enum SeedBurstProfile {
		HOMING,
		CHAOS_WALL
	}

	private static void triggerArborVeinBurst(ServerPlayer owner, ServerLevel level, Vec3 center, long now, float damageScale, int maxBursts, @Nullable Map<Integer, Integer> externalHitCounts) {
		CompoundTag nbt = owner.getPersistentData();
		// Pruning also writes the surviving nodes back to the owner's data, so expired nodes are
		// removed for every later reader, not just for this burst.
		ListTag nodes = pruneVeinNodes(nbt, now);
		if (nodes.isEmpty())
			return;

		List<CompoundTag> nearby = new ArrayList<>();
		// 27.5625 is 5.25 squared, so only vein nodes within 5.25 blocks of the burst centre take
		// part; the comparison uses squared distance to avoid a square root.
		double maxDistanceSqr = 27.5625D;
		for (Tag tag : nodes) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			BlockPos pos = readVeinPos(entry);
			if (pos == null)
				continue;
			if (Vec3.atCenterOf(pos).distanceToSqr(center) <= maxDistanceSqr)
				nearby.add((CompoundTag) entry.copy());
		}
		if (nearby.isEmpty())
			return;

		// Nodes are handled nearest first, so when maxBursts cuts the list short, the closest
		// nodes are the ones that burst.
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
			// A node sitting on the burst centre has no usable direction, so the owner's
			// horizontal look is used instead of a zero vector.
			if (burstDir.lengthSqr() <= 1.0E-6D)
				burstDir = PineTreePlacementHelper.horizontalLook(owner);

			placeArborVeinConstruct(owner, level, pos, burstDir, now + 12L, entry.getInt("id"), "arbor_vein_anchor", true);

			AABB area = new AABB(nodeCenter, nodeCenter).inflate(1.7875D, 1.0D, 1.7875D);
			List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
					entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity));
			targets.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(nodeCenter)));
			for (LivingEntity target : targets) {
				if (!canApplyVeinHit(nbt, target, now))
					continue;
				if (externalHitCounts != null) {
					int existingHits = externalHitCounts.getOrDefault(target.getId(), 0);
					// When a shared hit-count map is given, a target takes at most 3 burst hits
					// across every call that shares it, on top of the per-target hit window.
					if (existingHits >= 3)
						continue;
					externalHitCounts.put(target.getId(), existingHits + 1);
				}
				// The target cannot be hit again by a vein burst until 8 ticks after now;
				// canApplyVeinHit allows the hit once the stored tick is reached or passed.
				markVeinHit(nbt, target, now + 8L);
				AttackData.dealDamage(owner, target, damage, "pine_tree_arbor_vein_burst", params);
				// Each node damages only the single nearest eligible target, because the targets
				// were sorted by distance to the node first.
				break;
			}

			level.sendParticles(ParticleTypes.CHERRY_LEAVES, nodeCenter.x, nodeCenter.y + 0.15D, nodeCenter.z, 8, 0.20D, 0.20D, 0.20D, 0.02D);
			level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, nodeCenter.x, nodeCenter.y, nodeCenter.z, 6, 0.16D, 0.16D, 0.16D, 0.008D);
			bursts++;
		}
	}

	private static void triggerArborVeinBurstLine(ServerPlayer owner, Vec3 start, Vec3 direction, long now) {
		ServerLevel level = owner.serverLevel();
		Vec3 normalized = direction.lengthSqr() <= 1.0E-6D ? PineTreePlacementHelper.horizontalLook(owner) : direction.normalize();
		// Samples burst centres at 2.6, 5.8, 9.0 and 12.2 blocks along the direction; the next
		// step, 15.4, passes the 12.5 limit. Each sample may burst at most 2 nodes.
		for (double step = 2.6D; step <= 12.5D; step += 3.2D) {
			Vec3 sample = start.add(normalized.scale(step));
			triggerArborVeinBurst(owner, level, sample, now, 0.95F, 2, null);
		}
	}

	private static void collapseArborVein(ServerPlayer owner, long collapseAt) {
		ListTag constructs = owner.getPersistentData().getList(PineTreeNbtKeys.CONSTRUCTS, Tag.TAG_COMPOUND);
		if (constructs.isEmpty())
			return;
		ListTag updated = new ListTag();
		for (Tag tag : constructs) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			CompoundTag copy = (CompoundTag) entry.copy();
			String kind = copy.getString("kind");
			// Only arbor vein constructs are given a collapse time; every other construct is
			// copied through unchanged.
			if (isArborVeinKind(kind))
				copy.putLong("collapse_at", collapseAt);
			updated.add(copy);
		}
		owner.getPersistentData().put(PineTreeNbtKeys.CONSTRUCTS, updated);
	}

	private static ListTag pruneVeinNodes(CompoundTag nbt, long now) {
		ListTag nodes = nbt.getList(PineTreeNbtKeys.VEIN_NODES, Tag.TAG_COMPOUND);
		if (nodes.isEmpty())
			return nodes;
		ListTag updated = new ListTag();
		for (Tag tag : nodes) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			// Nodes with no numeric expiry are dropped as well as expired ones; a node expires on
			// the exact tick stored in expires_at.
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

	private static void storeVeinNode(CompoundTag nbt, BlockPos pos, long expiresAt, int routeId, String mode) {
		// The list is worked on as a copy and written back whole, so the stored tag is never
		// changed in place.
		ListTag nodes = copyCompoundList(nbt.getList(PineTreeNbtKeys.VEIN_NODES, Tag.TAG_COMPOUND));
		boolean merged = false;
		for (int i = 0; i < nodes.size(); i++) {
			CompoundTag entry = nodes.getCompound(i);
			BlockPos existingPos = readVeinPos(entry);
			if (!pos.equals(existingPos))
				continue;
			// When a node is re-stored at the same position, its expiry can only be extended,
			// never shortened, while its route id and mode are replaced.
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
		// Caps the stored vein nodes at 180 by dropping the oldest entries from the front, so a
		// merged node keeps its place while new ones are appended at the end.
		while (nodes.size() > 180)
			nodes.remove(0);
		nbt.put(PineTreeNbtKeys.VEIN_NODES, nodes);
	}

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

	private static void pruneVeinTargetHitWindow(CompoundTag nbt, long now) {
		if (!nbt.contains(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, Tag.TAG_COMPOUND))
			return;
		// Entries whose allowed tick is at or before now are removed, and the key itself is
		// dropped when nothing is left, so an empty window and a missing window mean the same
		// thing.
		CompoundTag hitWindow = nbt.getCompound(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW).copy();
		// The key set is copied first because entries are removed while iterating.
		for (String key : new ArrayList<>(hitWindow.getAllKeys())) {
			if (hitWindow.getLong(key) <= now)
				hitWindow.remove(key);
		}
		if (hitWindow.isEmpty())
			nbt.remove(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);
		else
			nbt.put(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, hitWindow);
	}

	private static boolean canApplyVeinHit(CompoundTag nbt, LivingEntity target, long now) {
		if (!nbt.contains(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, Tag.TAG_COMPOUND))
			return true;
		CompoundTag hitWindow = nbt.getCompound(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW);
		String key = "t_" + target.getId();
		return !hitWindow.contains(key, Tag.TAG_ANY_NUMERIC) || hitWindow.getLong(key) <= now;
	}

	private static void markVeinHit(CompoundTag nbt, LivingEntity target, long nextAllowedTick) {
		CompoundTag hitWindow = nbt.contains(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, Tag.TAG_COMPOUND)
				? (CompoundTag) nbt.getCompound(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW).copy()
				: new CompoundTag();
		hitWindow.putLong("t_" + target.getId(), nextAllowedTick);
		nbt.put(PineTreeNbtKeys.VEIN_TARGET_HIT_WINDOW, hitWindow);
	}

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

	public static boolean detonateHomingSeeds(ServerPlayer owner, long now, boolean massDetonation) {
		// A mass detonation has no seed limit; otherwise homing fires one seed, while the chaos
		// wall version fires up to three.
		int maxSeeds = massDetonation ? Integer.MAX_VALUE : 1;
		return detonateSeedsInCone(owner, now, maxSeeds, SeedBurstProfile.HOMING, massDetonation);
	}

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
			// Seeds outside the cone, and selected seeds that fail to detonate, are kept. Only
			// seeds that detonate are removed. Entries that are not compounds are dropped from the
			// rewritten list.
			if (!selectedSet.contains(i)) {
				updated.add(entry.copy());
				continue;
			}

			boolean detonated = detonateSeedEntry(owner, entry, now, profile, massDetonation);
			detonatedAny |= detonated;
			if (!detonated)
				updated.add(entry.copy());
		}

		// An empty seed list removes the key rather than storing an empty list.
		if (updated.isEmpty())
			owner.getPersistentData().remove(PineTreeNbtKeys.SEEDS);
		else
			owner.getPersistentData().put(PineTreeNbtKeys.SEEDS, updated);
		return detonatedAny;
	}

	public static void activateTraverse(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		nbt.putBoolean(PineTreeNbtKeys.TRAVERSE_ACTIVE, true);
		nbt.putLong(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK, now);
		nbt.putLong(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK, now);
		nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X, owner.getX());
		nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z, owner.getZ());
		// Each activation starts a new group id that counts up from the last stored value,
		// starting at 1. The group is set to collapse 120 ticks after activation.
		int nextGroup = nbt.getInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER) + 1;
		nbt.putInt(PineTreeNbtKeys.TRAVERSE_GROUP_COUNTER, nextGroup);
		nbt.putInt(PineTreeNbtKeys.TRAVERSE_ACTIVE_GROUP_ID, nextGroup);
		nbt.putLong(PineTreeNbtKeys.TRAVERSE_GROUP_COLLAPSE_AT, now + 120L);
		// The root and last-node positions are cleared so the first growth starts a fresh path at
		// the owner's current spot.
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_ROOT_Z);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_X);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Y);
		nbt.remove(PineTreeNbtKeys.TRAVERSE_LAST_NODE_Z);
		growTraversePath(owner, now);
	}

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

	public static void tickArborTraverse(ServerPlayer owner, PineTreeSorcery sorcery, long now) {
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.getBoolean(PineTreeNbtKeys.TRAVERSE_ACTIVE))
			return;

		long nextDrainTick = nbt.getLong(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK);
		// Once the drain tick is reached, 9 SE is taken every tick; if the owner cannot pay,
		// traverse turns off, its toggle is cleared, and a fail sound plays.
		if (now >= nextDrainTick) {
			if (!PineTreeProcedureHelper.consumeSe(owner, 9.0D)) {
				deactivateTraverse(owner, sorcery, true);
				PineTreeProcedureHelper.playFailSound(owner);
				return;
			}
			nbt.putLong(PineTreeNbtKeys.TRAVERSE_NEXT_DRAIN_TICK, now + 1L);
		}

		long lastGrowth = nbt.getLong(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK);
		// Growth is rate-limited to once every 3 ticks. Fall distance is still reset on every
		// early return so the owner takes no fall damage while traverse is active.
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
		// 0.0784 is 0.28 squared, so the path only grows after the owner has moved at least 0.28
		// blocks horizontally since the last sample; the Y of the owner is used on both sides so
		// height change is ignored.
		if (progressed < 0.07840000000000001D || !shouldGrowTraverse(owner)) {
			owner.resetFallDistance();
			return;
		}

		// The sample point and growth tick only move forward when growth succeeds, so a failed
		// attempt is retried on the next eligible tick.
		if (growTraversePath(owner, now)) {
			nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_X, owner.getX());
			nbt.putDouble(PineTreeNbtKeys.TRAVERSE_LAST_SAMPLE_Z, owner.getZ());
			nbt.putLong(PineTreeNbtKeys.TRAVERSE_LAST_GROWTH_TICK, now);
		}
		owner.resetFallDistance();
	}

	public static void unleashCatastropheLabyrinth(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		Vec3 origin = owner.position().add(0.0D, 0.2D, 0.0D);
		nbt.putBoolean(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE, true);
		nbt.putLong(PineTreeNbtKeys.SPECIAL_RUNTIME_START_TICK, now);
		// The labyrinth lasts 200 ticks from activation; the branch and cluster lists are reset to
		// empty for this run.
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
}
