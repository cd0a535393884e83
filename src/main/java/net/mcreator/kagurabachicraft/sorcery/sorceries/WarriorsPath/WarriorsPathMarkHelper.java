/*
 * Keeps each player's Warriors Path marks as a list of compound entries in the player's persistent
 * NBT, keyed by WarriorsPathNbtKeys.MARKS. Each entry holds a target UUID, a rescue or peel type,
 * the tick it was placed, its expiry tick and, for peel marks, the UUID of the ally being
 * protected. togglePrimaryMark adds or removes a mark on whatever the player is aiming at or
 * locked on to. The query methods let other code pick a mark to act on, list rescue targets or
 * find who owns a rescue mark. Every public entry point that reads marks first calls
 * pruneAndGetMarks, which rewrites the stored list without expired, dead or unloaded targets, so
 * these reads also change the stored state.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class WarriorsPathMarkHelper {
    private WarriorsPathMarkHelper() {
    }

    /**
     * Live view of one stored mark whose target resolved to a living entity. placedAt is the game
     * tick copied from the entry; a null protectedTargetUuid means the entry had no protected_uuid
     * field.
     */
    public record MarkSelection(LivingEntity target, WarriorsPathMarkType type,
                                @Nullable UUID protectedTargetUuid, long placedAt) {
    }

    /**
     * Returns true when a mark was added or removed, and false on the client side or when nothing
     * living is targeted. Marking the same target again removes its mark instead of adding a
     * second one.
     */
    public static boolean togglePrimaryMark(ServerPlayer caster) {
        if (caster == null || caster.level().isClientSide()) {
            return false;
        }

        long now = caster.level().getGameTime();
        // Pruning runs before the lookup, so an expired mark on this target is already gone and
        // the call places a fresh mark rather than removing it.
        ListTag marks = pruneAndGetMarks(caster, now);
        LivingEntity target = resolvePriorityTarget(caster, 36.0D);
        if (target == null || !target.isAlive()) {
            failSound(caster);
            return false;
        }

        int existingIndex = findMarkIndexByTarget(marks, target.getUUID());
        if (existingIndex >= 0) {
            marks.remove(existingIndex);
            caster.getPersistentData().put(WarriorsPathNbtKeys.MARKS, marks);
            caster.level().playSound(null, caster.blockPosition(),
                    SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                    SoundSource.PLAYERS, 0.8F, 0.9F);
            return true;
        }

        // Allies, and the caster itself, get a rescue mark; anything else gets a peel mark, which
        // also records whom the enemy is threatening.
        WarriorsPathMarkType type = isFriendlyToCaster(caster, target)
                ? WarriorsPathMarkType.RESCUE_MARK
                : WarriorsPathMarkType.PEEL_MARK;
        UUID protectedUuid = type == WarriorsPathMarkType.PEEL_MARK ? resolveProtectedTargetUuid(caster, target) : null;

        CompoundTag entry = new CompoundTag();
        entry.putUUID("target_uuid", target.getUUID());
        entry.putString("mark_type", type.id());
        entry.putLong("placed_at", now);
        // The mark lasts 240 ticks; pruning drops it once the game time passes expires_at.
        entry.putLong("expires_at", now + 240L);
        if (protectedUuid != null) {
            entry.putUUID("protected_uuid", protectedUuid);
        }

        marks.add(entry);
        // The list holds at most 3 marks. The new entry has the newest placed_at and, because the
        // sort is stable, stays last even on a tie, so with three existing marks the oldest one is
        // dropped and the new one is kept.
        marks = trimOldest(marks, 3);
        caster.getPersistentData().put(WarriorsPathNbtKeys.MARKS, marks);

        caster.level().playSound(null, target.blockPosition(),
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.8F, 1.45F);
        caster.level().playSound(null, caster.blockPosition(),
                SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.PLAYERS, 0.55F, 1.6F);
        return true;
    }

    /**
     * Returns null when no marks are left after pruning. A mark on the current lock-on or
     * crosshair target wins; otherwise the marked target nearest to the caster by squared distance
     * is chosen.
     */
    @Nullable
    public static MarkSelection selectForIntervention(ServerPlayer caster, long now) {
        ListTag marks = pruneAndGetMarks(caster, now);
        if (marks.isEmpty()) {
            return null;
        }

        LivingEntity preferred = resolvePriorityTarget(caster, 36.0D);
        if (preferred != null) {
            MarkSelection selection = findSelectionByTarget(caster, marks, preferred.getUUID());
            if (selection != null) {
                return selection;
            }
        }

        List<MarkSelection> all = collectSelections(caster, marks);
        return all.stream()
                .min(Comparator.comparingDouble(entry -> entry.target().distanceToSqr(caster)))
                .orElse(null);
    }

    /**
     * Collects living rescue-marked targets sorted nearest first and returns at most maxTargets of
     * them as an immutable list. Since the list is capped at 3, asking for 2 with 3 rescue marks
     * returns the two nearest.
     */
    public static List<LivingEntity> collectEmergencyRescueTargets(ServerPlayer caster, long now, int maxTargets) {
        ListTag marks = pruneAndGetMarks(caster, now);
        List<LivingEntity> result = new ArrayList<>();
        for (MarkSelection selection : collectSelections(caster, marks)) {
            if (selection.type() != WarriorsPathMarkType.RESCUE_MARK) {
                continue;
            }
            // Friendliness is checked again at query time, so a rescue-marked entity that is no
            // longer allied to the caster is skipped.
            if (!isFriendlyToCaster(caster, selection.target())) {
                continue;
            }
            result.add(selection.target());
        }

        result.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(caster)));
        if (result.size() > maxTargets) {
            return List.copyOf(result.subList(0, maxTargets));
        }
        return List.copyOf(result);
    }

    /**
     * Removes the caster's mark on targetUuid after pruning and stores the result. Returns false
     * if there is no such mark, including one that has just expired.
     */
    public static boolean consumeMark(ServerPlayer caster, UUID targetUuid, long now) {
        ListTag marks = pruneAndGetMarks(caster, now);
        int index = findMarkIndexByTarget(marks, targetUuid);
        if (index < 0) {
            return false;
        }
        marks.remove(index);
        caster.getPersistentData().put(WarriorsPathNbtKeys.MARKS, marks);
        return true;
    }

    /**
     * A mark only counts if its target still resolves to a living entity and its stored type
     * parses as RESCUE_MARK.
     */
    public static boolean hasRescueMark(ServerPlayer caster, LivingEntity target, long now) {
        ListTag marks = pruneAndGetMarks(caster, now);
        for (MarkSelection selection : collectSelections(caster, marks)) {
            if (selection.target().getUUID().equals(target.getUUID())
                    && selection.type() == WarriorsPathMarkType.RESCUE_MARK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks every online player in list order and returns the first eligible one holding a rescue
     * mark on the target. Each check prunes that player's marks as a side effect.
     */
    @Nullable
    public static ServerPlayer findRescueOwner(ServerLevel level, LivingEntity target, long now) {
        if (level == null || target == null || target.isRemoved() || !target.isAlive()) {
            return null;
        }

        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (!isOwnerEligible(player)) {
                continue;
            }
            if (hasRescueMark(player, target, now)) {
                return player;
            }
        }
        return null;
    }

    public static void pruneMarks(ServerPlayer caster, long now) {
        pruneAndGetMarks(caster, now);
    }

    /**
     * A player counts only while alive, with the kbc_combat_mode flag set and Warriors Path
     * selected as their sorcery.
     */
    public static boolean isOwnerEligible(ServerPlayer player) {
        if (player == null || !player.isAlive()) {
            return false;
        }
        if (!player.getPersistentData().getBoolean("kbc_combat_mode")) {
            return false;
        }
        String selected = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
        // Quote characters are stripped first, so a stored value such as "\"WarriorsPath\"" still
        // matches.
        return selected != null && "WarriorsPath".equals(selected.replace("\"", ""));
    }

    /**
     * Checks in this order: the target is the caster itself, then vanilla team alliance, then
     * FactionManager. The first match returns true.
     */
    public static boolean isFriendlyToCaster(ServerPlayer caster, LivingEntity target) {
        if (caster == null || target == null) {
            return false;
        }
        if (caster.is(target)) {
            return true;
        }

        if (caster.isAlliedTo(target)) {
            return true;
        }

        return FactionManager.areFriendly(caster, target);
    }

    @Nullable
    public static LivingEntity resolveProtectedTarget(ServerPlayer caster, @Nullable UUID protectedUuid) {
        if (protectedUuid == null) {
            return caster;
        }
        LivingEntity protectedTarget = resolveLivingByUuid(caster.server, protectedUuid);
        if (protectedTarget != null && protectedTarget.isAlive()) {
            return protectedTarget;
        }
        return caster;
    }

    /**
     * Strips both older generations of push keys from an entity's persistent data.
     */
    public static void cleanupLegacyRuntimeState(Entity entity) {
        if (entity == null || entity.isRemoved()) {
            return;
        }

        CompoundTag nbt = entity.getPersistentData();
        // The pushing flags are read before any key is removed; reading them afterwards would
        // always give false and skip the physics reset.
        boolean hadLegacyPush = nbt.getBoolean(WarriorsPathNbtKeys.LEGACY_PUSHING)
                || nbt.getBoolean(WarriorsPathNbtKeys.PREV_PUSHING);

        nbt.remove(WarriorsPathNbtKeys.LEGACY_TARGET_UUID);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_TARGET_TIME);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_PUSHING);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_PUSH_DIRECTION_X);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_PUSH_DIRECTION_Y);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_PUSH_DIRECTION_Z);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_PUSH_SPEED);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_PUSH_DISTANCE_REMAINING);
        nbt.remove(WarriorsPathNbtKeys.LEGACY_PUSH_START_TICK);

        nbt.remove(WarriorsPathNbtKeys.PREV_PUSHING);
        nbt.remove(WarriorsPathNbtKeys.PREV_PUSH_DIRECTION_X);
        nbt.remove(WarriorsPathNbtKeys.PREV_PUSH_DIRECTION_Y);
        nbt.remove(WarriorsPathNbtKeys.PREV_PUSH_DIRECTION_Z);
        nbt.remove(WarriorsPathNbtKeys.PREV_PUSH_SPEED);
        nbt.remove(WarriorsPathNbtKeys.PREV_PUSH_DISTANCE_REMAINING);
        nbt.remove(WarriorsPathNbtKeys.PREV_PUSH_START_TICK);

        // Physics is restored and traversal halted only if a push was in progress, so entities
        // that never had one are left alone.
        if (hadLegacyPush) {
            entity.noPhysics = false;
            ActorMovementRuntime.haltTraversal(entity);
        }
    }

    /**
     * An active lock-on wins if its entity is alive and within range; 36 blocks is compared as a
     * squared distance of 1296. Otherwise a ray is cast from the eye along the look direction.
     */
    @Nullable
    public static LivingEntity resolvePriorityTarget(ServerPlayer caster, double range) {
        CompoundTag nbt = caster.getPersistentData();
        if (nbt.getBoolean("kbc_lock_on_active")) {
            int lockedId = nbt.getInt("kbc_lock_on_target_id");
            // An id of 0 or below is treated as no lock, and the crosshair ray is used instead.
            if (lockedId > 0) {
                Entity locked = caster.serverLevel().getEntity(lockedId);
                if (locked instanceof LivingEntity living && living.isAlive()
                    && caster.distanceToSqr(living) <= range * range) {
                    return living;
                }
            }
        }

        Vec3 startPos = caster.getEyePosition();
        Vec3 lookVec = caster.getLookAngle();
        Vec3 endPos = startPos.add(lookVec.scale(range));
        // The search box spans the whole ray and is widened by 1.4 blocks so that entities beside
        // the line still reach the entity hit test.
        AABB searchBox = caster.getBoundingBox().expandTowards(lookVec.scale(range)).inflate(1.4D);

        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                caster.serverLevel(),
                caster,
                startPos,
                endPos,
                searchBox,
                candidate -> candidate instanceof LivingEntity candidateLiving
                        && candidateLiving.isAlive()
                        && candidate != caster);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    @Nullable
    private static MarkSelection findSelectionByTarget(ServerPlayer caster, ListTag marks, UUID targetUuid) {
        for (Tag tag : marks) {
            if (!(tag instanceof CompoundTag entry)) {
                continue;
            }
            if (!entry.hasUUID("target_uuid") || !entry.getUUID("target_uuid").equals(targetUuid)) {
                continue;
            }

            MarkSelection selection = toSelection(caster, entry);
            if (selection != null) {
                return selection;
            }
        }
        return null;
    }

    /**
     * Builds selections in stored list order; unresolvable entries are dropped, so the result may
     * be shorter than the list.
     */
    private static List<MarkSelection> collectSelections(ServerPlayer caster, ListTag marks) {
        List<MarkSelection> result = new ArrayList<>();
        for (Tag tag : marks) {
            if (!(tag instanceof CompoundTag entry)) {
                continue;
            }
            MarkSelection selection = toSelection(caster, entry);
            if (selection != null) {
                result.add(selection);
            }
        }
        return result;
    }

    @Nullable
    private static MarkSelection toSelection(ServerPlayer caster, CompoundTag entry) {
        if (!entry.hasUUID("target_uuid")) {
            return null;
        }
        WarriorsPathMarkType markType = WarriorsPathMarkType.fromId(entry.getString("mark_type"));
        if (markType == null) {
            return null;
        }

        LivingEntity target = resolveLivingByUuid(caster.server, entry.getUUID("target_uuid"));
        if (target == null || !target.isAlive()) {
            return null;
        }

        UUID protectedUuid = entry.hasUUID("protected_uuid") ? entry.getUUID("protected_uuid") : null;
        return new MarkSelection(target, markType, protectedUuid, entry.getLong("placed_at"));
    }

    @Nullable
    private static UUID resolveProtectedTargetUuid(ServerPlayer caster, LivingEntity enemy) {
        if (enemy instanceof Mob mob) {
            LivingEntity mobTarget = mob.getTarget();
            if (mobTarget != null && mobTarget.isAlive() && isFriendlyToCaster(caster, mobTarget)) {
                return mobTarget.getUUID();
            }
        }

        LivingEntity lastHurtBy = enemy.getLastHurtByMob();
        if (lastHurtBy != null && lastHurtBy.isAlive() && isFriendlyToCaster(caster, lastHurtBy)) {
            return lastHurtBy.getUUID();
        }

        LivingEntity lastHurt = enemy.getLastHurtMob();
        if (lastHurt != null && lastHurt.isAlive() && isFriendlyToCaster(caster, lastHurt)) {
            return lastHurt.getUUID();
        }

        return caster.getUUID();
    }

    /**
     * Returns the cleaned list and also writes it back. Callers that change the list must store it
     * again themselves.
     */
    private static ListTag pruneAndGetMarks(ServerPlayer caster, long now) {
        CompoundTag nbt = caster.getPersistentData();
        // 10 is the compound tag type id
        ListTag current = nbt.getList(WarriorsPathNbtKeys.MARKS, 10);
        ListTag cleaned = new ListTag();

        for (Tag tag : current) {
            if (!(tag instanceof CompoundTag entry) || !entry.hasUUID("target_uuid")) {
                continue;
            }
            long expiresAt = entry.getLong("expires_at");
            // An expires_at of 0, which is what a missing field reads as, means the entry never
            // expires by time.
            if (expiresAt > 0L && now > expiresAt) {
                continue;
            }

            // A target that is dead or not currently loaded in any level causes the mark to be
            // dropped for good, even if the entity loads again later.
            LivingEntity target = resolveLivingByUuid(caster.server, entry.getUUID("target_uuid"));
            if (target == null || !target.isAlive()) {
                continue;
            }

            cleaned.add(entry.copy());
        }

        // Trimming here enforces the 3-mark cap even on lists written before the cap was applied.
        cleaned = trimOldest(cleaned, 3);
        nbt.put(WarriorsPathNbtKeys.MARKS, cleaned);
        return cleaned;
    }

    private static int findMarkIndexByTarget(ListTag marks, UUID uuid) {
        for (int i = 0; i < marks.size(); i++) {
            CompoundTag entry = marks.getCompound(i);
            if (entry.hasUUID("target_uuid") && entry.getUUID("target_uuid").equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the maxEntries entries with the largest placed_at, ordered oldest first. For placed_at
     * values 10, 20, 30 and 40 with a maximum of 3, from is 1 and the entries 20, 30 and 40 are
     * kept. Lists already within the limit are returned as the same object, uncopied.
     */
    private static ListTag trimOldest(ListTag marks, int maxEntries) {
        if (marks.size() <= maxEntries) {
            return marks;
        }

        List<CompoundTag> sorted = new ArrayList<>();
        for (Tag tag : marks) {
            if (tag instanceof CompoundTag entry) {
                sorted.add(entry);
            }
        }
        sorted.sort(Comparator.comparingLong(entry -> entry.getLong("placed_at")));

        ListTag trimmed = new ListTag();
        int from = Math.max(0, sorted.size() - maxEntries);
        for (int i = from; i < sorted.size(); i++) {
            trimmed.add(sorted.get(i).copy());
        }
        return trimmed;
    }

    @Nullable
    private static LivingEntity resolveLivingByUuid(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return null;
        }
        Iterable<ServerLevel> levels = server.getAllLevels();
        for (ServerLevel level : levels) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                return living;
            }
        }
        return null;
    }

    /**
     * Low, deep bass note played at the caster when marking finds no target.
     */
    private static void failSound(ServerPlayer caster) {
        caster.level().playSound(null, caster.blockPosition(),
                SoundEvents.NOTE_BLOCK_BASS.value(),
                SoundSource.PLAYERS, 0.85F, 0.55F);
    }
}
