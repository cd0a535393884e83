/*
 * Tracks a per-caster intoxication depth on living targets, plus the Kumeyuri caster's own helper
 * state (the bound geisha and the private room), all kept in entity persistent NBT. Each target
 * holds a list of compounds keyed by caster UUID string. Every mutator copies that list, edits a
 * copied entry, upserts it and writes the whole list back. Stored depth is only read through
 * computeEffectiveDepth, which applies time decay since the last pressure tick and the Enten and
 * Tobimune counter rules. applyBanquet raises depth, damage and parry or clash counters lower it,
 * touchPressure refreshes it, and the level tick prunes expired entries.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.entity.sorcery.KumeyuriGeishaEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneBlackFlamesRuntime;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static API with no instance state; every value lives in NBT on the target (the banquet list) or
 * on the caster (geisha binding and private room).
 */
public final class KumeyuriBanquetHelper {
    /**
     * Keys inside each banquet state compound; caster_uuid holds the string form of the caster
     * UUID and is how findState and removeState match entries.
     */
    private static final String FIELD_CASTER_UUID = "caster_uuid";
    private static final String FIELD_DEPTH = "depth";
    /**
     * Tick of the last raise or refresh; decay in computeEffectiveDepth counts from here.
     */
    private static final String FIELD_LAST_PRESSURE_TICK = "last_pressure_tick";
    /**
     * Absolute tick before which canShowFalseScene returns false; a missing key reads 0, so a new
     * entry is allowed at once.
     */
    private static final String FIELD_FALSE_SCENE_COOLDOWN_UNTIL = "false_scene_cooldown_until";

    private KumeyuriBanquetHelper() {
    }

    /**
     * Casts the look ray out to range and takes the nearest eligible living entity in the swept,
     * inflated box. It then rejects that entity if the first collider block on the same ray is
     * closer than the entity hit point. Allied, dead, non-pickable, creative and spectator
     * entities never qualify. When no block is hit, clip reports a miss at the ray end, so the
     * block distance equals range and any entity hit passes.
     */
    public static Optional<LivingEntity> findFocusedTarget(Player player, double range, double inflate) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        BlockHitResult blockHit = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        AABB searchBox = player.getBoundingBox().expandTowards(player.getLookAngle().scale(range)).inflate(inflate);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player.level(),
                player,
                eye,
                end,
                searchBox,
                candidate -> candidate instanceof LivingEntity livingCandidate
                        && livingCandidate.isAlive()
                        && candidate != player
                        && candidate.isPickable()
                        && !player.isAlliedTo(candidate)
                        && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(candidate));
        if (entityHit == null) {
            return Optional.empty();
        }
        // A block between the eye and the entity hides the target.
        if (eye.distanceToSqr(entityHit.getLocation()) > eye.distanceToSqr(blockHit.getLocation())) {
            return Optional.empty();
        }
        return entityHit.getEntity() instanceof LivingEntity living ? Optional.of(living) : Optional.empty();
    }

    /**
     * Collects living, non-allied entities whose eye lies within range of origin and inside the
     * cone around direction. dotThreshold is the cosine of the half-angle, so 0.5 admits targets
     * up to 60 degrees off-axis, and a dot exactly at the threshold counts as inside. The box
     * reaches only 2.5 blocks above and below origin, so targets further up or down are missed
     * even inside range.
     */
    public static List<LivingEntity> findConeTargets(Player player, Vec3 origin, Vec3 direction, double range,
            double dotThreshold) {
        // A near-zero direction cannot be normalized, so the caster's look direction is used
        // instead.
        Vec3 forward = direction.lengthSqr() > 0.0001 ? direction.normalize() : player.getLookAngle();
        AABB searchArea = new AABB(origin, origin).inflate(range, 2.5, range);
        List<LivingEntity> matches = new ArrayList<>();
        for (LivingEntity candidate : player.level().getEntitiesOfClass(
                LivingEntity.class,
                searchArea,
                entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
            Vec3 toTarget = candidate.getEyePosition().subtract(origin);
            double distance = toTarget.length();
            // An entity at the origin itself has no usable direction and is skipped; the box
            // corners reach past the sphere, hence the upper range check.
            if (distance <= 0.01 || distance > range) {
                continue;
            }
            double dot = forward.dot(toTarget.normalize());
            if (!(dot < dotThreshold)) {
                matches.add(candidate);
            }
        }
        return matches;
    }

    /**
     * Raises the caster's depth on target by deltaDepth, clamped to 1..6, and returns the
     * resulting depth. A return of 0 means nothing was applied and the target's stacks were wiped.
     * Adaptation immunity and black flames are checked first and clear all stacks. Then a counter
     * roll may block the raise and return the unchanged effective depth without writing anything.
     * Example: effective 5 plus delta 2 stores 6; a fresh entry plus delta 1 stores 1.
     */
    public static int applyBanquet(Player caster, LivingEntity target, int deltaDepth, long now) {
        if (caster == null || target == null || target == caster || deltaDepth <= 0) {
            return 0;
        }
        // The caster's current adaptation phenomenon id, or an empty string when there is none,
        // lets the adaptation runtime decide whether the target ignores this status.
        AdaptationPhenomenonCatalog.Phenomenon phenomenon = AdaptationPhenomenonTracker.resolvePhenomenon(caster, null, now);
        if (AdaptationRuntime.shouldIgnoreStatusApplication(target, "kumeyuri_intoxication",
                phenomenon == null ? "" : phenomenon.id())) {
            KumeyuriIntoxicationRuntime.clearAllStacksAndSync(target);
            return 0;
        }
        if (isBlackFlamesHardCounter(target)) {
            KumeyuriIntoxicationRuntime.clearAllStacksAndSync(target);
            return 0;
        }
        ListTag states = getStateList(target).copy();
        CompoundTag state = findOrCreateState(states, caster.getUUID());
        // Starting from the decayed depth rather than the stored one means a raise after a long
        // gap builds on what is left, not on the old peak.
        int currentDepth = computeEffectiveDepth(target, state, now);
        // Against Nishiki or Suzaku the raise is blocked half the time, or 30% of the time at
        // depth 5 or more; black flames were already handled above.
        if (isBanquetCountered(target)
                && target.getRandom().nextDouble() < resolveCounterResistChance(target, currentDepth)) {
            return currentDepth;
        }
        int newDepth = Math.min(6, Math.max(1, currentDepth + deltaDepth));
        state.putInt(FIELD_DEPTH, newDepth);
        state.putLong(FIELD_LAST_PRESSURE_TICK, now);
        KumeyuriIntoxicationRuntime.enrichStateForPair(caster, target, state, now);
        upsertState(states, caster.getUUID(), state);
        target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);
        // Exposure lasts the 80-tick hold plus one 40-tick decay step past now.
        AdaptationRuntime.markStatusExposure(target, "kumeyuri_intoxication", now + 80L + 40L);
        if (target instanceof Player targetPlayer) {
            AdaptationPhenomenonTracker.recordControlContact(targetPlayer, caster, phenomenon == null ? null : phenomenon.id());
        }
        // 30-tick mark visual, sent only when the target is a server player.
        sendBanquetVisual(caster, target, newDepth, 30);
        return newDepth;
    }

    /**
     * Each positive damage event strips one level from every caster's entry on the target. Entries
     * whose effective depth is 1 or less are dropped. The rest lose one from the stored depth
     * while the pressure tick stays, so time decay keeps running. Example: stored 3 with effective
     * 2 is kept and stored as 2. The list key is removed entirely when nothing survives.
     */
    public static void onTargetDamaged(LivingEntity target, float finalDamage, long now) {
        if (target == null || finalDamage <= 0.0F) {
            return;
        }
        ListTag states = getStateList(target).copy();
        if (states.isEmpty()) {
            return;
        }
        ListTag updated = new ListTag();
        UUID targetId = target.getUUID();
        // Client-side levels yield seed 0; the seed is passed to the enrichment call along with
        // the two UUIDs.
        long worldSeed = resolveWorldSeed(target);
        for (int i = 0; i < states.size(); i++) {
            CompoundTag state = states.getCompound(i).copy();
            int currentDepth = computeEffectiveDepth(target, state, now);
            int nextDepth = Math.max(0, currentDepth - 1);
            if (nextDepth <= 0) {
                continue;
            }
            state.putInt(FIELD_DEPTH, Math.max(0, state.getInt(FIELD_DEPTH)) - 1);
            // A blank or malformed caster id skips enrichment, but the entry is still kept.
            UUID casterId = parseUuid(state.getString(FIELD_CASTER_UUID));
            if (casterId != null) {
                KumeyuriIntoxicationRuntime.enrichStateForPair(casterId, targetId, worldSeed, state, now, null);
            }
            updated.add(state);
        }
        if (updated.isEmpty()) {
            target.getPersistentData().remove(KumeyuriNbtKeys.BANQUET_TARGET_STATES);
        } else {
            target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, updated);
        }
        // Player targets have their last intoxication sync tick zeroed before a visual sync is
        // pushed at now.
        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.getPersistentData().putLong(KumeyuriNbtKeys.INTOX_SYNC_LAST_TICK, 0L);
            KumeyuriIntoxicationRuntime.syncVisualStateForPlayer(targetPlayer, now);
        }
    }

    /**
     * Refreshes an existing entry without raising it. The decayed depth is written back as the
     * stored depth and the pressure tick is set to now, which restarts the 80-tick hold. Example:
     * stored 4 with 130 ticks elapsed decays to 2, so 2 is stored with a fresh tick. It never
     * creates an entry; an expired one is removed, and the list key stays even if the list becomes
     * empty.
     */
    public static void touchPressure(Player caster, LivingEntity target, long now) {
        if (caster == null || target == null) {
            return;
        }
        ListTag states = getStateList(target).copy();
        CompoundTag state = findState(states, caster.getUUID());
        if (state == null) {
            return;
        }
        int currentDepth = computeEffectiveDepth(target, state, now);
        if (currentDepth <= 0) {
            removeState(states, caster.getUUID());
            target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);
            return;
        }
        state.putInt(FIELD_DEPTH, currentDepth);
        state.putLong(FIELD_LAST_PRESSURE_TICK, now);
        KumeyuriIntoxicationRuntime.enrichStateForPair(caster, target, state, now);
        upsertState(states, caster.getUUID(), state);
        target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);
    }

    /**
     * Read-only: returns the decayed depth for this caster, or 0 when there is no entry; the
     * stored NBT is not touched.
     */
    public static int getBanquetDepth(LivingEntity target, Player caster, long now) {
        if (target == null || caster == null) {
            return 0;
        }
        CompoundTag state = findState(getStateList(target), caster.getUUID());
        return state == null ? 0 : computeEffectiveDepth(target, state, now);
    }

    /**
     * Lowers the caster's entry by deltaDepth from its effective depth and returns the new depth.
     * Once the depth reaches 0 the entry is removed, and the list key goes too when it was the
     * last entry. A surviving entry gets a fresh pressure tick, so the lowered depth is held for
     * another 80 ticks. Example: effective 3 reduced by 2 stores 1.
     */
    public static int reduceBanquet(Player caster, LivingEntity target, int deltaDepth, long now) {
        if (caster == null || target == null || deltaDepth <= 0) {
            return 0;
        }
        ListTag states = getStateList(target).copy();
        CompoundTag state = findState(states, caster.getUUID());
        if (state == null) {
            return 0;
        }
        int currentDepth = computeEffectiveDepth(target, state, now);
        int nextDepth = Math.max(0, currentDepth - deltaDepth);
        if (nextDepth <= 0) {
            removeState(states, caster.getUUID());
            if (states.isEmpty()) {
                target.getPersistentData().remove(KumeyuriNbtKeys.BANQUET_TARGET_STATES);
            } else {
                target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);
            }
            return 0;
        }
        state.putInt(FIELD_DEPTH, nextDepth);
        state.putLong(FIELD_LAST_PRESSURE_TICK, now);
        KumeyuriIntoxicationRuntime.enrichStateForPair(caster, target, state, now);
        upsertState(states, caster.getUUID(), state);
        target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);
        return nextDepth;
    }

    /**
     * The attacker must be a player running Kumeyuri; the parrier is the banquet target and loses
     * two levels of that caster's depth.
     */
    public static void onPerfectParryCounter(LivingEntity parrier, LivingEntity attacker, long now) {
        if (parrier == null || !(attacker instanceof Player caster) || !isKumeyuriOwner(caster)) {
            return;
        }
        reduceBanquet(caster, parrier, 2, now);
    }

    /**
     * Here the defender is the Kumeyuri caster, and the attacker who landed the clean heavy
     * counter loses two levels.
     */
    public static void onCleanHeavyCounter(LivingEntity attacker, LivingEntity defender, long now) {
        if (attacker == null || !(defender instanceof Player caster) || !isKumeyuriOwner(caster)) {
            return;
        }
        reduceBanquet(caster, attacker, 2, now);
    }

    /**
     * The losing side is the Kumeyuri caster, and the winner sheds two levels of that caster's
     * banquet.
     */
    public static void onClashWinCounter(LivingEntity winner, LivingEntity loser, long now) {
        if (winner == null || !(loser instanceof Player caster) || !isKumeyuriOwner(caster)) {
            return;
        }
        reduceBanquet(caster, winner, 2, now);
    }

    /**
     * Requires an existing entry for this caster. Stored depth is not checked, so an entry not yet
     * pruned still qualifies even at depth 0.
     */
    public static boolean canShowFalseScene(LivingEntity target, Player caster, long now) {
        CompoundTag state = findState(getStateList(target), caster.getUUID());
        return state != null && now >= state.getLong(FIELD_FALSE_SCENE_COOLDOWN_UNTIL);
    }

    /**
     * Starts a 120-tick false scene cooldown on the caster's entry, creating the entry if needed.
     * Stored depth is raised to at least 1, but the pressure tick is left as is, so decay is still
     * measured from the old tick.
     */
    public static void putFalseSceneCooldown(LivingEntity target, Player caster, long now) {
        if (target == null || caster == null) {
            return;
        }
        ListTag states = getStateList(target).copy();
        CompoundTag state = findOrCreateState(states, caster.getUUID());
        state.putLong(FIELD_FALSE_SCENE_COOLDOWN_UNTIL, now + 120L);
        state.putInt(FIELD_DEPTH, Math.max(1, computeEffectiveDepth(target, state, now)));
        upsertState(states, caster.getUUID(), state);
        target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);
    }

    /**
     * This keeps the stored depth and the old pressure tick, so decay is still counted from that
     * tick.
     */
    public static void pruneBanquetStates(LivingEntity entity, long now) {
        // Kept entries are copied over unchanged, and decayed ones are dropped; an empty result
        // removes the key so targets carry no empty list.
        ListTag current = getStateList(entity);
        if (current.isEmpty()) {
            entity.getPersistentData().remove(KumeyuriNbtKeys.BANQUET_TARGET_STATES);
            return;
        }
        ListTag filtered = new ListTag();
        for (int i = 0; i < current.size(); i++) {
            CompoundTag state = current.getCompound(i).copy();
            int effectiveDepth = computeEffectiveDepth(entity, state, now);
            if (effectiveDepth > 0) {
                filtered.add(state);
            }
        }
        if (filtered.isEmpty()) {
            entity.getPersistentData().remove(KumeyuriNbtKeys.BANQUET_TARGET_STATES);
        } else {
            entity.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, filtered);
        }
    }

    /**
     * Walks every entity in the level on each call and prunes the banquet list of each living one.
     */
    public static void tickBanquetForLevel(ServerLevel level, long now) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof LivingEntity living) {
                pruneBanquetStates(living, now);
            }
        }
    }

    /**
     * Stores the geisha's UUID on the player, or clears the binding when geisha is null; ownership
     * is not checked here but in getActiveGeisha on read.
     */
    public static void bindActiveGeisha(Player player, KumeyuriGeishaEntity geisha) {
        if (player == null) {
            return;
        }
        if (geisha == null) {
            player.getPersistentData().remove(KumeyuriNbtKeys.ACTIVE_GEISHA_UUID);
            return;
        }
        player.getPersistentData().putUUID(KumeyuriNbtKeys.ACTIVE_GEISHA_UUID, geisha.getUUID());
    }

    /**
     * Resolves the bound geisha only on the server; it must exist, be alive and report this player
     * as its owner. A failed server lookup clears the binding, so later calls return early; on the
     * client, null is returned and the binding is left alone.
     */
    public static KumeyuriGeishaEntity getActiveGeisha(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        if (!player.getPersistentData().hasUUID(KumeyuriNbtKeys.ACTIVE_GEISHA_UUID)) {
            return null;
        }
        UUID geishaId = player.getPersistentData().getUUID(KumeyuriNbtKeys.ACTIVE_GEISHA_UUID);
        Entity entity = serverLevel.getEntity(geishaId);
        if (entity instanceof KumeyuriGeishaEntity geisha
                && geisha.isAlive()
                && Objects.equals(geisha.getOwnerUUID(), player.getUUID())) {
            return geisha;
        }
        // Stale binding: the geisha is gone or no longer owned by this player.
        player.getPersistentData().remove(KumeyuriNbtKeys.ACTIVE_GEISHA_UUID);
        return null;
    }

    public static Vec3 resolvePlayOrigin(Player player) {
        KumeyuriGeishaEntity geisha = getActiveGeisha(player);
        // Plays from the geisha's mid-height when one is bound, otherwise from the caster's eyes.
        return geisha != null ? geisha.position().add(0.0, geisha.getBbHeight() * 0.5, 0.0) : player.getEyePosition();
    }

    public static boolean isPrivateRoomActive(Player player, long now) {
        // Active while the stored end tick is strictly after now; a missing key reads 0, so a room
        // that was never opened is inactive for any positive now.
        return player != null && player.getPersistentData().getLong(KumeyuriNbtKeys.PRIVATE_ROOM_ACTIVE_UNTIL) > now;
    }

    /**
     * Missing center keys read 0.0, so the result only has meaning while the room is active.
     */
    public static Vec3 getPrivateRoomCenter(Player player) {
        CompoundTag nbt = player.getPersistentData();
        return new Vec3(
                nbt.getDouble(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_X),
                nbt.getDouble(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Y),
                nbt.getDouble(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Z));
    }

    /**
     * Opens a 200-tick room at center. The last pulse tick is set to now, so the first pulse comes
     * 40 ticks later. If the room is ticked every tick, pulses fire at now+40, +80, +120 and +160,
     * because the room is inactive at exactly now+200.
     */
    public static void activatePrivateRoom(Player player, Vec3 center, long now) {
        CompoundTag nbt = player.getPersistentData();
        nbt.putLong(KumeyuriNbtKeys.PRIVATE_ROOM_ACTIVE_UNTIL, now + 200L);
        nbt.putDouble(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_X, center.x);
        nbt.putDouble(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Y, center.y);
        nbt.putDouble(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Z, center.z);
        nbt.putLong(KumeyuriNbtKeys.PRIVATE_ROOM_LAST_PULSE_TICK, now);
    }

    public static boolean isInsidePrivateRoom(Player caster, Entity target, long now) {
        if (caster == null || target == null || !isPrivateRoomActive(caster, now)) {
            return false;
        }
        // Membership uses a 6-block sphere, while pulses in tickPrivateRoom use a box 6 wide and
        // 2.5 tall, so the two sets differ near corners and edges.
        return target.position().distanceTo(getPrivateRoomCenter(caster)) <= 6.0;
    }

    /**
     * Expires the room, or otherwise fires a pulse at most once every 40 ticks. Each pulse raises
     * every non-allied living entity in the box by one level through applyBanquet. When the
     * returned depth is 3 or more, it also sets a -10 timed power modifier for 50 ticks.
     */
    public static void tickPrivateRoom(Player player, long now) {
        CompoundTag nbt = player.getPersistentData();
        if (!isPrivateRoomActive(player, now)) {
            // Only the end tick is removed; the center and pulse keys stay until they are
            // overwritten or cleaned up.
            nbt.remove(KumeyuriNbtKeys.PRIVATE_ROOM_ACTIVE_UNTIL);
            return;
        }
        long lastPulse = nbt.getLong(KumeyuriNbtKeys.PRIVATE_ROOM_LAST_PULSE_TICK);
        if (now - lastPulse < 40L) {
            return;
        }
        nbt.putLong(KumeyuriNbtKeys.PRIVATE_ROOM_LAST_PULSE_TICK, now);
        Vec3 center = getPrivateRoomCenter(player);
        AABB roomArea = new AABB(center, center).inflate(6.0, 2.5, 6.0);
        List<LivingEntity> entities = player.level().getEntitiesOfClass(LivingEntity.class, roomArea,
                entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity));
        for (LivingEntity target : entities) {
            int boostedDepth = applyBanquet(player, target, 1, now);
            // applyBanquet returns 0 when immunity or black flames cleared the stacks, or the
            // unchanged depth when a counter roll blocked it; both cases still get the pulse
            // visual.
            if (boostedDepth >= 3) {
                PowerModifierEngine.setTimedModifier(target, "kumeyuri_banquet", -10.0F, 50L, now);
            }
            sendRoomPulseVisual(target, boostedDepth);
        }
    }

    /**
     * Prefers the geisha's feet position. Otherwise it aims 2.75 blocks along the look direction,
     * searches vertically for standing room, and falls back to the player's own position.
     */
    public static Vec3 findStageCenter(Player player) {
        KumeyuriGeishaEntity geisha = getActiveGeisha(player);
        if (geisha != null) {
            return geisha.position();
        }
        Vec3 forward = player.position().add(player.getLookAngle().normalize().scale(2.75));
        Vec3 safe = findSafeTeleportDestination(player, forward);
        return safe != null ? safe : player.position();
    }

    /**
     * Returns the bottom center of the first safe block or null; offset 0 is tested twice because
     * both signs yield it, and the search covers ±4 blocks.
     */
    public static Vec3 findSafeTeleportDestination(Player player, Vec3 desired) {
        BlockPos origin = BlockPos.containing(desired);
        // Search up and down alternately, nearest offsets first.
        for (int dy = 0; dy <= 4; dy++) {
            for (int sign : new int[]{1, -1}) {
                BlockPos test = origin.offset(0, dy * sign, 0);
                if (isSafeStandingSpot(player, test)) {
                    return Vec3.atBottomCenterOf(test);
                }
            }
        }
        return null;
    }

    /**
     * Removes the listed keys from the caster's NBT, including every private room key, so calling
     * it also ends any active room.
     */
    public static void cleanupLegacyRuntimeState(Player player) {
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(KumeyuriNbtKeys.IS_MANIPULATING);
        nbt.remove(KumeyuriNbtKeys.MANIPULATED_BLOCKS);
        nbt.remove(KumeyuriNbtKeys.ATTACK_ENTITY);
        nbt.remove(KumeyuriNbtKeys.ATTACK_DURATION);
        nbt.remove(KumeyuriNbtKeys.WALL_BUILDING);
        nbt.remove(KumeyuriNbtKeys.DESTRUCTION_ACTIVE);
        nbt.remove(KumeyuriNbtKeys.DESTRUCTION_TIMER);
        nbt.remove(KumeyuriNbtKeys.DESTRUCTION_WAVE);
        nbt.remove(KumeyuriNbtKeys.DESTRUCTION_MAX_WAVES);
        nbt.remove(KumeyuriNbtKeys.GRAVITY_CHAOS_ACTIVE);
        nbt.remove(KumeyuriNbtKeys.GRAVITY_CHAOS_END);
        nbt.remove(KumeyuriNbtKeys.DOPPLER_TUNNEL_ACTIVE);
        nbt.remove(KumeyuriNbtKeys.DOPPLER_TUNNEL_END);
        nbt.remove(KumeyuriNbtKeys.MIRROR_WORLD_ACTIVE);
        nbt.remove(KumeyuriNbtKeys.MIRROR_WORLD_END);
        nbt.remove(KumeyuriNbtKeys.PRIVATE_ROOM_ACTIVE_UNTIL);
        nbt.remove(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_X);
        nbt.remove(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Y);
        nbt.remove(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Z);
        nbt.remove(KumeyuriNbtKeys.PRIVATE_ROOM_LAST_PULSE_TICK);
    }

    /**
     * Compares the selected sorcery case-insensitively; a null type yields false.
     */
    public static boolean isKumeyuriOwner(Player player) {
        if (player == null) {
            return false;
        }
        String selectedSorcery = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
        return "Kumeyuri".equalsIgnoreCase(selectedSorcery);
    }

    /**
     * A spot counts as standable when the block below is solid and the body and head blocks have
     * no collision shape. The player's bounding box, moved so its feet sit at the bottom center of
     * pos, must also collide with nothing.
     */
    private static boolean isSafeStandingSpot(Player player, BlockPos pos) {
        BlockState ground = player.level().getBlockState(pos.below());
        BlockState body = player.level().getBlockState(pos);
        BlockState head = player.level().getBlockState(pos.above());
        return ground.isSolid()
                && body.getCollisionShape(player.level(), pos).isEmpty()
                && head.getCollisionShape(player.level(), pos.above()).isEmpty()
                && player.level().noCollision(player, player.getBoundingBox().move(
                pos.getX() + 0.5 - player.getX(),
                pos.getY() - player.getY(),
                pos.getZ() + 0.5 - player.getZ()));
    }

    /**
     * Returns a copy of the first matching entry, or null; changes to the copy only reach the list
     * through upsertState.
     */
    private static CompoundTag findState(ListTag states, UUID casterId) {
        for (int i = 0; i < states.size(); i++) {
            CompoundTag state = states.getCompound(i);
            if (casterId.toString().equals(state.getString(FIELD_CASTER_UUID))) {
                return state.copy();
            }
        }
        return null;
    }

    /**
     * A new entry starts with depth 0 and every tick at 0, and it is not added to the list until
     * the caller upserts it.
     */
    private static CompoundTag findOrCreateState(ListTag states, UUID casterId) {
        CompoundTag found = findState(states, casterId);
        if (found != null) {
            return found;
        }
        CompoundTag created = new CompoundTag();
        created.putString(FIELD_CASTER_UUID, casterId.toString());
        created.putInt(FIELD_DEPTH, 0);
        created.putLong(FIELD_LAST_PRESSURE_TICK, 0L);
        created.putLong(FIELD_FALSE_SCENE_COOLDOWN_UNTIL, 0L);
        return created;
    }

    /**
     * Removing first keeps at most one entry per caster; the new entry is appended at the end of
     * the list.
     */
    private static void upsertState(ListTag states, UUID casterId, CompoundTag newState) {
        removeState(states, casterId);
        states.add(newState.copy());
    }

    /**
     * Iterates backwards so that removals do not shift indexes still to be visited; every matching
     * entry is dropped, duplicates included.
     */
    private static void removeState(ListTag states, UUID casterId) {
        for (int i = states.size() - 1; i >= 0; i--) {
            CompoundTag state = states.getCompound(i);
            if (casterId.toString().equals(state.getString(FIELD_CASTER_UUID))) {
                states.remove(i);
            }
        }
    }

    /**
     * Type 10 requests compound elements, and a missing or differently typed key yields an empty
     * list. Callers that edit copy it first, so stored data only changes when they write it back.
     */
    private static ListTag getStateList(LivingEntity entity) {
        return entity.getPersistentData().getList(KumeyuriNbtKeys.BANQUET_TARGET_STATES, 10);
    }

    /**
     * Black flames force 0 regardless of the stored data. Under other counters, elapsed is
     * stretched by the acceleration factor. Example: stored 4 with 130 ticks elapsed gives 1 +
     * 50/40 = 2 steps, so depth 2. With Nishiki at factor 2.0, 50 real ticks count as 100, giving
     * 1 step and depth 3.
     */
    private static int computeEffectiveDepth(LivingEntity target, CompoundTag state, long now) {
        if (isBlackFlamesHardCounter(target)) {
            return 0;
        }
        int storedDepth = Math.max(0, state.getInt(FIELD_DEPTH));
        if (storedDepth <= 0) {
            return 0;
        }
        long lastPressure = state.getLong(FIELD_LAST_PRESSURE_TICK);
        long elapsed = Math.max(0L, now - lastPressure);
        if (isBanquetCountered(target)) {
            double acceleration = resolveCounterDecayAcceleration(target, storedDepth);
            // Rounding goes to the nearest tick: 25 elapsed at factor 1.5 counts as 38.
            elapsed = Math.max(elapsed, Math.round(elapsed * acceleration));
        }
        // Depth holds for 80 ticks after the last pressure, then drops one level every 40 ticks.
        if (elapsed < 80L) {
            return storedDepth;
        }
        long decaySteps = 1L + ((elapsed - 80L) / 40L);
        return Math.max(0, storedDepth - (int) decaySteps);
    }

    /**
     * Enten's Nishiki, Tobimune black flames, the Suzaku NBT flag or the Suzaku effect each count
     * as a counter.
     */
    static boolean isBanquetCountered(LivingEntity target) {
        return target != null && (EntenSorcery.isNishikiActiveOn(target)
                || isBlackFlamesHardCounter(target)
                || target.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)
                || target.hasEffect(KagurabachiCraftModMobEffects.SUZAKU));
    }

    /**
     * Chance that a raise is blocked outright in applyBanquet.
     */
    static double resolveCounterResistChance(LivingEntity target, int currentDepth) {
        if (!isBanquetCountered(target)) {
            return 0.0;
        }
        if (isBlackFlamesHardCounter(target)) {
            return 1.0;
        }
        if (currentDepth >= 5) {
            return 0.3;
        }
        return 0.5;
    }

    /**
     * Multiplier on elapsed ticks; under a counter, a banquet at depth 5 or more decays slower
     * than a shallower one.
     */
    static double resolveCounterDecayAcceleration(LivingEntity target, int currentDepth) {
        if (!isBanquetCountered(target)) {
            return 1.0;
        }
        if (isBlackFlamesHardCounter(target)) {
            return 64.0;
        }
        if (currentDepth >= 5) {
            return 1.5;
        }
        return 2.0;
    }

    static boolean isBlackFlamesHardCounter(LivingEntity target) {
        return target != null && TobimuneBlackFlamesRuntime.isBlackFlamesActive(target);
    }

    private static long resolveWorldSeed(LivingEntity target) {
        if (target.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getSeed();
        }
        return 0L;
    }

    /**
     * Returns null instead of throwing for blank or malformed ids.
     */
    private static UUID parseUuid(String raw) {
        try {
            return raw == null || raw.isBlank() ? null : UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Only server players receive the mark data and the effect packet; other targets get no
     * visual.
     */
    private static void sendBanquetVisual(Player caster, LivingEntity target, int depth, int durationTicks) {
        if (target instanceof ServerPlayer targetPlayer) {
            CompoundTag data = new CompoundTag();
            data.putInt("depth", depth);
            data.putInt("duration", durationTicks);
            KumeyuriIllusionPacket.sendToPlayer(targetPlayer, "banquet_mark", data);
            PacketDistributor.sendToPlayer(targetPlayer, new PlayEffectPacket("kumeyuri_banquet"));
        }
    }

    /**
     * The room pulse visual lasts 20 ticks and carries the depth returned by that pulse.
     */
    private static void sendRoomPulseVisual(LivingEntity target, int depth) {
        if (target instanceof ServerPlayer targetPlayer) {
            CompoundTag data = new CompoundTag();
            data.putInt("depth", depth);
            data.putInt("duration", 20);
            KumeyuriIllusionPacket.sendToPlayer(targetPlayer, "room_pulse", data);
            PacketDistributor.sendToPlayer(targetPlayer, new PlayEffectPacket("kumeyuri_private_room"));
        }
    }

    /**
     * Sends the false collapse scene when fullScene is true and the curtain call otherwise, each
     * for 24 ticks, followed by the curtain call effect packet.
     */
    public static void sendCurtainCallVisual(ServerPlayer player, boolean fullScene) {
        CompoundTag data = new CompoundTag();
        data.putInt("duration", 24);
        data.putBoolean("full_scene", fullScene);
        KumeyuriIllusionPacket.sendToPlayer(player, fullScene ? "false_collapse" : "curtain_call", data);
        PacketDistributor.sendToPlayer(player, new PlayEffectPacket("kumeyuri_curtain_call"));
    }
}
