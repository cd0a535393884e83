package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PineTreeRuntime {
	private enum SeedBurstProfile {
		HOMING,
		CHAOS_WALL
	}

	/**
	 * Advances each branch by at most one block per call and returns a new list, leaving the input
	 * tags untouched. The available budget caps how many logs are placed across all branches in
	 * this call.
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
			// With the block budget spent, the entry is kept unchanged so it resumes on a later
			// call rather than being lost.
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
			if (entry.hasUUID("target_uuid")) {
				LivingEntity target = resolveLiving(owner.server, entry.getUUID("target_uuid"));
				if (target != null && target.isAlive() && target.level() == level) {
					steer = PineTreePlacementHelper.normalizeHorizontalOrFallback(
							target.position().add(0.0, target.getBbHeight() * 0.45, 0.0).subtract(cursor), forward);
				} else {
					// Dropping the UUID once the target is dead, gone or in another level also
					// lowers the steer weight below from 0.42 to 0.2 for this and later steps.
					entry.remove("target_uuid");
				}
			}
			double phase = entry.getDouble("phase");
			double weave = Math.sin(phase);
			double lift = 0.22 + Math.cos(phase * 0.7) * 0.16;
			// Forward momentum dominates, homing steer is weighted more heavily when a target is
			// held, the tangent term adds a sine side-to-side weave and the lift keeps a mostly
			// upward drift.
			Vec3 desired = forward.scale(0.56).add(steer.scale(entry.hasUUID("target_uuid") ? 0.42 : 0.2))
					.add(tangent.scale(weave * 0.72)).add(0.0, lift, 0.0);
			Vec3 nextDir = PineTreePlacementHelper.normalizeOrFallback(desired,
					new Vec3(forward.x, 0.1, forward.z));
			// Snap each horizontal component to -1, 0 or 1 with a 0.26 dead zone, so a direction
			// like (0.9, 0.1, 0.2) steps purely along x.
			int dx = nextDir.x > 0.26 ? 1 : (nextDir.x < -0.26 ? -1 : 0);
			int dz = nextDir.z > 0.26 ? 1 : (nextDir.z < -0.26 ? -1 : 0);
			// Both components fell inside the dead zone, so the nearest cardinal direction
			// supplies the step and the branch never stands still horizontally.
			if (dx == 0 && dz == 0) {
				Direction fallback = PineTreePlacementHelper.directionToCardinal(nextDir);
				dx = fallback.getStepX();
				dz = fallback.getStepZ();
			}
			// One roll decides the vertical step: mostly up, sometimes down, otherwise level
			double verticalRoll = random.nextDouble();
			// Rising intent above 0.2 always steps up; otherwise the roll gives about 52% up, 14%
			// down (0.52 to 0.66) and 34% level, and falling intent below -0.14 forces a down
			// step.
			int dy = desired.y > 0.2 || verticalRoll < 0.52
					? 1
					: desired.y < -0.14 || verticalRoll < 0.66 ? -1 : 0;
			BlockPos currentPos = BlockPos.containing(cursor);
			BlockPos nextPos = currentPos.offset(dx, dy, dz);
			// A step below the floor places nothing but still spends a segment and advances the
			// phase, so a branch pinned at the floor runs out instead of looping forever.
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
			boolean placedMain = placeConstruct(owner, level, nextPos, PineTreePlacementHelper.pineLog(axisDir), expiresAt,
					true, true);
			if (placedMain) {
				available--;
				Vec3 impact = Vec3.atCenterOf(nextPos).add(0.0, 0.35, 0.0);
				applyLabyrinthImpact(owner, level, impact, damage, params, hitCounts);
			}
			// Each extra log needs the main block to be placed and budget left, and each
			// successful placement spends one unit of the shared budget.
			if (placedMain && available > 0 && random.nextFloat() < 0.72F) {
				// The sign of the weave picks the side, so side logs follow the direction the
				// branch is currently swinging.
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
			// A child branch starts at the new block with two fewer segments, floored at 2, yaw
			// turned by 52 degrees and phase shifted by 0.9. It is only added while the list is
			// under 64, and it inherits the parent's target.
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
			entry.putDouble("phase", phase + 0.95 + random.nextDouble() * 0.2);
			entry.putInt("segments_left", segmentsLeft - 1);
			// An entry that has just used its last segment is dropped here, so every stored entry
			// keeps segments_left of at least 1.
			if (segmentsLeft > 1) {
				updated.add(entry);
			}
		}
		// Children can push the list past 64, and trimming drops the oldest entries first.
		trimSpecialBranches(updated);
		return updated;
	}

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

	private static ListTag copyCompoundList(ListTag source) {
		ListTag copy = new ListTag();
		for (Tag tag : source) {
			if (tag instanceof CompoundTag compound) {
				copy.add(compound.copy());
			}
		}
		return copy;
	}

	private static void trimSpecialBranches(ListTag branches) {
		while (branches.size() > 64) {
			branches.remove(0);
		}
	}

	/**
	 * An untargeted branch gets 3 to 6 segments. A targeted one gets enough to cover the distance:
	 * at 20 blocks, ceil(13.6)=14, plus 0 to 2, is kept within 8 to 22, and is at least the base
	 * plus 2.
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
	 * Special cluster constructs are restored and removed from the list, other constructs are
	 * kept, and the key is removed entirely once nothing remains.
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
	 * Clears both vein and traverse state and switches off the supportive-2 toggle under the fixed
	 * "PineTree" key and also under the key from the sorcery when one is given.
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
	 * Allies, dead or null targets are ignored. A repeat seed on the same target stacks up to 8
	 * and refreshes both trigger tick and 220-tick expiry instead of adding a new entry.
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
				int stack = Mth.clamp(entry.getInt("stack") + 1, 1, 8);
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
		// The seed list is written back through the limit clamp, so an added seed may push out
		// another.
		owner.getPersistentData().put(PineTreeNbtKeys.SEEDS, clampSeedsByLimit(seeds));
		owner.serverLevel().sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, target.getX(), target.getY() + target.getBbHeight() * 0.55,
				target.getZ(), 12, 0.3, 0.35, 0.3, 0.01);
	}

	/**
	 * Anchored seeds never merge, so each call adds a new entry at stack 1, subject to the same
	 * limit clamp.
	 */
	public static void registerAnchoredSeed(ServerPlayer owner, ServerLevel level, Vec3 position, long now) {
		if (owner == null || level == null || position == null) {
			return;
		}
		ListTag seeds = owner.getPersistentData().getList(PineTreeNbtKeys.SEEDS, 10);
		CompoundTag seed = new CompoundTag();
		seed.putString("id", UUID.randomUUID().toString());
		seed.putString("mode", "anchored");
		// The dimension is stored so the burst can find its level again at detonation time.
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
	 * Picks the living non-allied entity within range whose eye position lies within 60 degrees of
	 * the look direction (dot >= 0.5), scored as dot*3 minus 0.05 per block. Returns null when
	 * none qualifies.
	 */
	@Nullable
	public static LivingEntity resolvePriorityTarget(ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		// A near-zero look vector is rebuilt from the rotation so it can be normalized safely.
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
			// Candidates beyond range, or sitting at the eye position, are skipped because their
			// direction cannot be normalized.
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
	 * Returns false when the seed cannot fire: an implanted target is dead or not found, an
	 * anchored dimension cannot be resolved, or the mode is unknown. The stack is clamped to 1 to
	 * 8 before the burst.
	 */
	private static boolean detonateSeedEntry(ServerPlayer owner, CompoundTag entry, long now, SeedBurstProfile profile,
			boolean massDetonation) {
		String mode = entry.getString("mode");
		int stack = Mth.clamp(entry.getInt("stack"), 1, 8);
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

	private static void triggerSeedBurst(ServerPlayer owner, ServerLevel level, Vec3 center, int stack, long now,
			SeedBurstProfile profile, boolean massDetonation) {
		if (profile == SeedBurstProfile.CHAOS_WALL) {
			triggerChaosWallBurst(owner, level, center, stack, now, massDetonation);
			return;
		}
		triggerHomingBurst(owner, level, center, stack, now, massDetonation);
	}

}
