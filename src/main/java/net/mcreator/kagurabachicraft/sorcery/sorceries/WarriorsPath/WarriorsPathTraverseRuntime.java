/*
 * Moves living targets along eased straight-line paths over a fixed number of ticks on behalf of
 * an owning server player. startTraversal records each traversal twice: as flags and endpoints in
 * the target's persistent data, and as an entry in a list in the owner's persistent data.
 * tickOwner walks that owner list each tick, moves each target and rebuilds the list without
 * finished or invalid entries. Every stop path funnels through clearTargetRuntime, which restores
 * physics and lifts the action block; the cleanup methods call it when the owner dies, leaves
 * combat mode or changes sorcery, or when a target's flags outlive their owner or end tick.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfileId;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfiles;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class WarriorsPathTraverseRuntime {

	/**
	 * Resolved once when the class loads and shared by both the start and finish reactions of
	 * PEEL_PUSH.
	 */
	private static final ReactionProfile INTERVENTION_PROFILE = ReactionProfiles.get(ReactionProfileId.WARRIORS_PATH_INTERVENTION);

	private WarriorsPathTraverseRuntime() {
	}

	/**
	 * The id is the lowercase constant name, e.g. PEEL_PUSH becomes "peel_push", and that string
	 * is what gets stored in NBT. In this file only PEEL_PUSH behaves differently; every other
	 * mode follows the same path.
	 */
	public enum TraverseMode {
		PHASE_STEP,
		RESCUE_PULL,
		RESCUE_AUTO,
		PEEL_PUSH,
		EMERGENCY_ROUTE;

		public String id() {
			return name().toLowerCase(Locale.ROOT);
		}

		/**
		 * Matching trims and ignores case, so " Rescue_Pull " gives RESCUE_PULL. Blank or unknown
		 * ids give null, which tickOwner treats as a corrupt entry.
		 */
		@Nullable
		public static TraverseMode fromId(@Nullable String id) {
			if (id == null || id.isBlank()) {
				return null;
			}
			String normalized = id.trim().toLowerCase(Locale.ROOT);
			for (TraverseMode mode : values()) {
				if (mode.id().equals(normalized)) {
					return mode;
				}
			}
			return null;
		}
	}

	/**
	 * Returns false with nothing written when an argument is missing, durationTicks is not
	 * positive, the call is client-side, either entity is dead or the server is absent. Only this
	 * owner's list is searched for an older entry on the same target. Example: durationTicks 10 at
	 * game time 100 stores start tick 100 and end tick 110.
	 */
	public static boolean startTraversal(ServerPlayer owner, LivingEntity target, Vec3 endPos, TraverseMode mode,
			int durationTicks, boolean controlLock) {
		if (owner == null || target == null || endPos == null || durationTicks <= 0) {
			return false;
		}
		if (owner.level().isClientSide() || !owner.isAlive() || !target.isAlive()) {
			return false;
		}
		if (owner.server == null) {
			return false;
		}

		// One active runtime per target UUID.
		stopTraversalForTarget(owner, target.getUUID());

		// Taken from the owner's level clock, so the now that callers pass to tickOwner and
		// cleanupOrphans must come from the same clock.
		long now = owner.level().getGameTime();

		CompoundTag targetNbt = target.getPersistentData();
		targetNbt.putBoolean(WarriorsPathNbtKeys.TRAVERSE_ACTIVE, true);
		targetNbt.putString(WarriorsPathNbtKeys.TRAVERSE_MODE, mode.id());
		targetNbt.putUUID(WarriorsPathNbtKeys.TRAVERSE_OWNER_UUID, owner.getUUID());
		targetNbt.putUUID(WarriorsPathNbtKeys.TRAVERSE_TARGET_UUID, target.getUUID());
		targetNbt.putLong(WarriorsPathNbtKeys.TRAVERSE_START_TICK, now);
		targetNbt.putLong(WarriorsPathNbtKeys.TRAVERSE_END_TICK, now + durationTicks);
		targetNbt.putDouble(WarriorsPathNbtKeys.TRAVERSE_START_X, target.getX());
		targetNbt.putDouble(WarriorsPathNbtKeys.TRAVERSE_START_Y, target.getY());
		targetNbt.putDouble(WarriorsPathNbtKeys.TRAVERSE_START_Z, target.getZ());
		targetNbt.putDouble(WarriorsPathNbtKeys.TRAVERSE_END_X, endPos.x);
		targetNbt.putDouble(WarriorsPathNbtKeys.TRAVERSE_END_Y, endPos.y);
		targetNbt.putDouble(WarriorsPathNbtKeys.TRAVERSE_END_Z, endPos.z);
		targetNbt.putBoolean(WarriorsPathNbtKeys.TRAVERSE_CONTROL_LOCK, controlLock);

		// Keep the entity in a stable traversal state while lerp runs.
		target.noPhysics = true;
		target.fallDistance = 0.0f;
		ActorMovementRuntime.haltTraversal(target);

		// Owner-side index for single-pass tick and cleanup.
		ListTag entries = owner.getPersistentData().getList(WarriorsPathNbtKeys.TRAVERSE_ENTRIES, 10);
		CompoundTag entry = new CompoundTag();
		entry.putString("mode", mode.id());
		entry.putUUID("target_uuid", target.getUUID());
		entry.putLong("start_tick", now);
		entry.putLong("end_tick", now + durationTicks);
		entry.putDouble("start_x", target.getX());
		entry.putDouble("start_y", target.getY());
		entry.putDouble("start_z", target.getZ());
		entry.putDouble("end_x", endPos.x);
		entry.putDouble("end_y", endPos.y);
		entry.putDouble("end_z", endPos.z);
		entry.putBoolean("control_lock", controlLock);
		// These flags are persisted in the entry so that each PEEL_PUSH reaction fires at most
		// once, even though the entry is copied forward every tick.
		entry.putBoolean("start_reaction_done", false);
		entry.putBoolean("finish_reaction_done", false);
		entries.add(entry);
		// getList hands back a fresh empty list when the key is absent, so the list is written
		// back explicitly to make the first entry stick.
		owner.getPersistentData().put(WarriorsPathNbtKeys.TRAVERSE_ENTRIES, entries);

		return true;
	}

	/**
	 * Entries survive only while their traversal is still in progress; the owner list is replaced
	 * with the rebuilt list at the end. Entries whose target cannot be resolved or is dead are
	 * dropped without touching that target's data.
	 */
	public static void tickOwner(ServerPlayer owner, long now) {
		if (owner == null || owner.level().isClientSide()) {
			return;
		}

		ListTag entries = owner.getPersistentData().getList(WarriorsPathNbtKeys.TRAVERSE_ENTRIES, 10);
		if (entries.isEmpty()) {
			return;
		}

		ListTag updated = new ListTag();
		for (Tag tag : entries) {
			if (!(tag instanceof CompoundTag entry)) {
				continue;
			}

			// A missing UUID resolves to null, so such an entry is silently dropped.
			UUID targetUuid = entry.hasUUID("target_uuid") ? entry.getUUID("target_uuid") : null;
			LivingEntity target = resolveLivingByUuid(owner.server, targetUuid);
			if (target == null || !target.isAlive()) {
				continue;
			}

			TraverseMode mode = TraverseMode.fromId(entry.getString("mode"));
			if (mode == null) {
				clearTargetRuntime(target);
				continue;
			}

			long startTick = entry.getLong("start_tick");
			long endTick = entry.getLong("end_tick");
			if (endTick <= startTick) {
				clearTargetRuntime(target);
				continue;
			}

			// The start reaction fires on the first tick that processes the entry, not inside
			// startTraversal.
			if (mode == TraverseMode.PEEL_PUSH && !entry.getBoolean("start_reaction_done")) {
				applyInterventionReaction(owner, target, now, true);
				entry.putBoolean("start_reaction_done", true);
			}

			Vec3 start = new Vec3(entry.getDouble("start_x"), entry.getDouble("start_y"), entry.getDouble("start_z"));
			Vec3 end = new Vec3(entry.getDouble("end_x"), entry.getDouble("end_y"), entry.getDouble("end_z"));
			boolean controlLock = entry.getBoolean("control_lock");

			// Completion path reuses the same entry object once end tick is reached.
			if (now >= endTick) {
				// This snaps the target to the exact end point. The eased position is only
				// computed before the end tick, so it never quite reaches 1.
				moveTarget(target, end);
				if (mode == TraverseMode.PEEL_PUSH && !entry.getBoolean("finish_reaction_done")) {
					applyInterventionReaction(owner, target, now, false);
					entry.putBoolean("finish_reaction_done", true);
				}
				clearTargetRuntime(target);
				continue;
			}

			// Example: start 100, end 110, now 105 gives progress 0.5 and eased 1 - 0.5² = 0.75,
			// so the target is 75% of the way along: fast at first, then slowing. The clamp covers
			// a now that falls before the start tick.
			double progress = (double) (now - startTick) / Math.max(1L, endTick - startTick);
			progress = Math.max(0.0, Math.min(1.0, progress));
			double eased = 1.0 - Math.pow(1.0 - progress, 2.0);

			Vec3 current = new Vec3(
					MthLerp(start.x, end.x, eased),
					MthLerp(start.y, end.y, eased),
					MthLerp(start.z, end.z, eased));
			moveTarget(target, current);

			// The block lasts 2 ticks and is renewed on every tick that is processed, so it lapses
			// soon after ticking stops.
			if (controlLock && target instanceof Player targetPlayer) {
				PlayerActionFlags.blockAllForTicks(targetPlayer, PlayerActionBlockSource.WARRIORS_PATH_INTERVENTION, 2);
			}

			// A copy goes into the new list, which replaces the old one once the loop ends.
			updated.add(entry.copy());
		}

		if (updated.isEmpty()) {
			owner.getPersistentData().remove(WarriorsPathNbtKeys.TRAVERSE_ENTRIES);
		} else {
			owner.getPersistentData().put(WarriorsPathNbtKeys.TRAVERSE_ENTRIES, updated);
		}
	}

	/**
	 * The owner is torn down when dead, when the "kbc_combat_mode" flag is false, or when
	 * SorceryType with quotes stripped is not "WarriorsPath"; a stored "\"WarriorsPath\""
	 * therefore still counts as selected.
	 */
	public static void cleanupOwnerIfInvalid(ServerPlayer owner) {
		if (owner == null || owner.level().isClientSide()) {
			return;
		}
		if (!owner.isAlive()) {
			cleanupOwner(owner);
			return;
		}
		if (!owner.getPersistentData().getBoolean("kbc_combat_mode")) {
			cleanupOwner(owner);
			return;
		}

		String selected = owner.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
		if (selected == null || !"WarriorsPath".equals(selected.replace("\"", ""))) {
			cleanupOwner(owner);
		}
	}

	/**
	 * Clears every target that can still be resolved, then drops the whole list. Targets that
	 * cannot be found keep their target-side flags.
	 */
	public static void cleanupOwner(ServerPlayer owner) {
		if (owner == null) {
			return;
		}

		ListTag entries = owner.getPersistentData().getList(WarriorsPathNbtKeys.TRAVERSE_ENTRIES, 10);
		for (Tag tag : entries) {
			if (!(tag instanceof CompoundTag entry) || !entry.hasUUID("target_uuid")) {
				continue;
			}
			LivingEntity target = resolveLivingByUuid(owner.server, entry.getUUID("target_uuid"));
			if (target != null) {
				clearTargetRuntime(target);
			}
		}
		owner.getPersistentData().remove(WarriorsPathNbtKeys.TRAVERSE_ENTRIES);
	}

	/**
	 * Scans one level and clears any traversal whose end tick has passed by more than 5 ticks, or
	 * whose owner is missing from the player list or dead. Example: end tick 110 is cleared from
	 * now 116 on. A missing end tick reads as 0, which never counts as expired, so only the owner
	 * check applies to it. The grace period gives tickOwner time to run its normal finish first.
	 */
	public static void cleanupOrphans(ServerLevel level, long now) {
		for (Entity entity : level.getAllEntities()) {
			if (!(entity instanceof LivingEntity living)) {
				continue;
			}

			CompoundTag nbt = living.getPersistentData();
			if (!nbt.getBoolean(WarriorsPathNbtKeys.TRAVERSE_ACTIVE)) {
				continue;
			}

			UUID ownerUuid = nbt.hasUUID(WarriorsPathNbtKeys.TRAVERSE_OWNER_UUID) ? nbt.getUUID(WarriorsPathNbtKeys.TRAVERSE_OWNER_UUID) : null;
			long endTick = nbt.getLong(WarriorsPathNbtKeys.TRAVERSE_END_TICK);

			boolean expired = endTick > 0L && now > endTick + 5L;
			ServerPlayer owner = ownerUuid == null ? null : level.getServer().getPlayerList().getPlayer(ownerUuid);
			if (expired || owner == null || !owner.isAlive()) {
				clearTargetRuntime(living);
			}
		}
	}

	/**
	 * Removes every entry for that UUID and clears the target if it resolves. Entries without a
	 * target UUID are also left out of the rebuilt list.
	 */
	public static void stopTraversalForTarget(ServerPlayer owner, UUID targetUuid) {
		if (owner == null || targetUuid == null) {
			return;
		}

		ListTag entries = owner.getPersistentData().getList(WarriorsPathNbtKeys.TRAVERSE_ENTRIES, 10);
		if (entries.isEmpty()) {
			return;
		}

		ListTag updated = new ListTag();
		for (Tag tag : entries) {
			if (!(tag instanceof CompoundTag entry) || !entry.hasUUID("target_uuid")) {
				continue;
			}

			UUID entryTarget = entry.getUUID("target_uuid");
			if (entryTarget.equals(targetUuid)) {
				LivingEntity target = resolveLivingByUuid(owner.server, entryTarget);
				if (target != null) {
					clearTargetRuntime(target);
				}
				continue;
			}

			updated.add(entry.copy());
		}

		if (updated.isEmpty()) {
			owner.getPersistentData().remove(WarriorsPathNbtKeys.TRAVERSE_ENTRIES);
		} else {
			owner.getPersistentData().put(WarriorsPathNbtKeys.TRAVERSE_ENTRIES, updated);
		}
	}

	/**
	 * Builds a zero-damage request whose blocking flag comes from the target's
	 * "kbc_combat_is_blocking". The start phase applies a guard slide and the finish phase applies
	 * a normal hit of 0.
	 */
	private static void applyInterventionReaction(ServerPlayer owner, LivingEntity target, long now, boolean startPhase) {
		if (owner == null || target == null || owner.level().isClientSide()) {
			return;
		}
		ReactionRequest request = new ReactionRequest(
				target,
				owner,
				resolveDamageSource(owner),
				0.0f,
				now,
				"warriors_path_intervention",
				target.getPersistentData().getBoolean("kbc_combat_is_blocking"),
				true,
				true);
		ReactionOutcome outcome = startPhase
				? ReactionOutcome.guardSlide(INTERVENTION_PROFILE, false, null)
				: ReactionOutcome.normalHit(INTERVENTION_PROFILE, 0.0f);
		ReactionRuntimeManager.applyOutcome(request, INTERVENTION_PROFILE, outcome);
	}

	/**
	 * Gives a player-attack source for players and a mob-attack source for any other owner.
	 */
	private static DamageSource resolveDamageSource(LivingEntity owner) {
		if (owner instanceof Player player) {
			return owner.damageSources().playerAttack(player);
		}
		return owner.damageSources().mobAttack(owner);
	}

	/**
	 * Setting noPhysics again after every move keeps the target in the traversal state even if
	 * something else reset it.
	 */
	private static void moveTarget(LivingEntity target, Vec3 position) {
		ActorMovementRuntime.moveTraversalEntity(target, position);
		target.noPhysics = true;
	}

	/**
	 * Removes every target key that startTraversal wrote, turns physics back on and resets fall
	 * distance so the lerp cannot cause fall damage. Setting hurtMarked makes the server resend
	 * the entity's motion to clients.
	 */
	private static void clearTargetRuntime(LivingEntity target) {
		CompoundTag nbt = target.getPersistentData();
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_ACTIVE);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_MODE);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_TARGET_UUID);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_OWNER_UUID);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_START_TICK);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_END_TICK);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_START_X);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_START_Y);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_START_Z);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_END_X);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_END_Y);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_END_Z);
		nbt.remove(WarriorsPathNbtKeys.TRAVERSE_CONTROL_LOCK);

		target.noPhysics = false;
		target.fallDistance = 0.0f;
		target.hurtMarked = true;

		if (target instanceof Player player) {
			PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.WARRIORS_PATH_INTERVENTION);
		}
	}

	/**
	 * Searches every level and returns the first live match; a dead entity counts as absent.
	 */
	@Nullable
	private static LivingEntity resolveLivingByUuid(@Nullable MinecraftServer server, @Nullable UUID uuid) {
		if (server == null || uuid == null) {
			return null;
		}
		for (ServerLevel level : server.getAllLevels()) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living && living.isAlive()) {
				return living;
			}
		}
		return null;
	}

	/**
	 * Plain linear interpolation: from 0 to 8 with progress 0.75 gives 6.
	 */
	private static double MthLerp(double start, double end, double progress) {
		return start + (end - start) * progress;
	}
}
