/*
 * Tracks per-caster intoxication entries kept as a list of compound tags in a target's persistent
 * data, and turns them into input lag and client sync packets. Each entry is keyed by caster UUID
 * and holds a stored depth, the tick of last pressure and derived fields that enrichStateForPair
 * fills in. Effective depth decays from those values at read time and is never written back.
 * getDominantState picks the strongest live entry, and both getInputLagTicks and
 * syncVisualStateForPlayer read through it. The debug setters copy the list, edit one entry, write
 * the whole list back and then force a sync so the client sees the change at once.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class KumeyuriIntoxicationRuntime {
    /**
     * Keys inside each per-caster entry of the target's state list; entries already saved under a
     * key are not read if that key's text changes.
     */
    private static final String FIELD_DEPTH = "depth";
    private static final String FIELD_CASTER_UUID = "caster_uuid";
    private static final String FIELD_PROFILE_ID = "profile_id";
    private static final String FIELD_SEVERITY = "severity";
    private static final String FIELD_LAST_PRESSURE_TICK = "last_pressure_tick";
    private static final String FIELD_NEXT_DISTORTION_TICK = "next_distortion_tick";
    private static final String FIELD_LAG_SEED = "lag_seed";
    private static final String FIELD_LAST_DASH_REMAP_TICK = "last_dash_remap_tick";
    private static final String FIELD_DEBUG_EXPIRE_AT_TICK = "debug_expire_at_tick";

    private static final String PROFILE_RANDOM = "random";
    private static final String PROFILE_DRIFT = "drift";
    private static final String PROFILE_SPIN = "spin";
    private static final String PROFILE_DESYNC = "desync";
    /**
     * pickDeterministicProfile indexes this array by position, so reordering or adding names
     * changes which profile a caster-target pair gets when none is stored.
     */
    private static final String[] PROFILES = {PROFILE_RANDOM, PROFILE_DRIFT, PROFILE_SPIN, PROFILE_DESYNC};

    private KumeyuriIntoxicationRuntime() {
    }

    /**
     * Each constant's ordinal is mixed into the lag hash, so reordering constants changes the lag
     * every action receives.
     */
    public enum InputAction {
        LIGHT_ATTACK,
        HEAVY_ATTACK,
        DODGE,
        SORCERY
    }

    public record IntoxicationState(
            int depth,
            float severity,
            String profile,
            long ticksLeft,
            long lagSeed
    ) {
        /**
         * Both must hold; a positive depth with no ticks left counts as inactive.
         */
        public boolean active() {
            return depth > 0 && ticksLeft > 0;
        }
    }

    /**
     * Convenience overload that takes the world seed from the target's level (zero off the server)
     * and forces no profile.
     */
    public static void enrichStateForPair(Player caster, LivingEntity target, CompoundTag state, long now) {
        if (caster == null || target == null || state == null) {
            return;
        }

        long worldSeed = resolveWorldSeed(target);
        enrichStateForPair(caster.getUUID(), target.getUUID(), worldSeed, state, now, null);
    }

    public static void enrichStateForPair(
            UUID casterId,
            UUID targetId,
            long worldSeed,
            CompoundTag state,
            long now,
            @Nullable String forcedProfile
    ) {
        if (state == null || casterId == null || targetId == null) {
            return;
        }

        // Profile precedence is a known forced profile, then a known stored one, then one derived
        // from the two UUIDs and the seed.
        String profile = forcedProfile;
        if (profile == null || !isKnownProfile(profile)) {
            profile = state.getString(FIELD_PROFILE_ID);
        }
        if (profile == null || profile.isBlank() || !isKnownProfile(profile)) {
            profile = pickDeterministicProfile(casterId, targetId, worldSeed);
        }
        state.putString(FIELD_PROFILE_ID, profile);

        // Severity is computed from the stored depth clamped to 0..6, so it reflects depth at
        // enrichment time, not the decayed depth read later.
        int depth = Mth.clamp(state.getInt(FIELD_DEPTH), 0, 6);
        state.putFloat(FIELD_SEVERITY, computeSeverity(depth, profile));

        // A stored zero means the seed was never set; computeLagSeed never returns zero, so once
        // written the seed stays fixed for the entry.
        long lagSeed = state.getLong(FIELD_LAG_SEED);
        if (lagSeed == 0L) {
            lagSeed = computeLagSeed(casterId, targetId, worldSeed);
            state.putLong(FIELD_LAG_SEED, lagSeed);
        }

        // Written only when absent so re-enriching an existing entry keeps its schedule; a new
        // entry starts two ticks from now.
        if (!state.contains(FIELD_NEXT_DISTORTION_TICK)) {
            state.putLong(FIELD_NEXT_DISTORTION_TICK, now + 2L);
        }
        if (!state.contains(FIELD_LAST_DASH_REMAP_TICK)) {
            state.putLong(FIELD_LAST_DASH_REMAP_TICK, 0L);
        }
    }

    /**
     * Scans every caster's entry on the target and returns the one with the highest effective
     * depth, using stored severity to break ties; empty when nothing is left after decay or a hard
     * counter.
     */
    public static Optional<IntoxicationState> getDominantState(LivingEntity target, long now) {
        if (target == null) {
            return Optional.empty();
        }

        ListTag states = target.getPersistentData().getList(KumeyuriNbtKeys.BANQUET_TARGET_STATES, Tag.TAG_COMPOUND);
        int bestDepth = 0;
        float bestSeverity = 0.0F;
        long bestLagSeed = 0L;
        String bestProfile = PROFILE_RANDOM;
        long bestTicksLeft = 0L;

        for (int i = 0; i < states.size(); i++) {
            CompoundTag state = states.getCompound(i);
            // Entries fully decayed or blocked by a hard counter are skipped but stay in the list.
            int effectiveDepth = computeEffectiveDepth(target, state, now);
            if (effectiveDepth <= 0) {
                continue;
            }

            String profile = state.getString(FIELD_PROFILE_ID);
            if (!isKnownProfile(profile)) {
                profile = PROFILE_RANDOM;
            }

            // Entries written without a severity fall back to one computed from the effective
            // depth.
            float severity = state.contains(FIELD_SEVERITY) ? state.getFloat(FIELD_SEVERITY) : computeSeverity(effectiveDepth, profile);
            long ticksLeft = computeTicksLeft(target, state, effectiveDepth, now);
            // Strict comparison means that among entries with equal depth and severity, the
            // earliest in the list wins.
            if (effectiveDepth > bestDepth || (effectiveDepth == bestDepth && severity > bestSeverity)) {
                bestDepth = effectiveDepth;
                bestSeverity = severity;
                bestProfile = profile;
                bestLagSeed = state.getLong(FIELD_LAG_SEED);
                bestTicksLeft = ticksLeft;
            }
        }

        if (bestDepth <= 0) {
            return Optional.empty();
        }

        return Optional.of(new IntoxicationState(bestDepth, bestSeverity, bestProfile, bestTicksLeft, bestLagSeed));
    }

    /**
     * Returns the number of ticks to delay an action: zero on the client, with no live state, or
     * below depth 3; otherwise a bounded pseudo-random value.
     */
    public static int getInputLagTicks(Player player, InputAction action) {
        if (player == null || action == null || player.level().isClientSide()) {
            return 0;
        }

        long now = player.level().getGameTime();
        Optional<IntoxicationState> stateOptional = getDominantState(player, now);
        if (stateOptional.isEmpty()) {
            return 0;
        }

        IntoxicationState state = stateOptional.get();
        if (state.depth() < 3) {
            return 0;
        }

        // Inclusive ranges by depth: 3 gives 2..5, 4 gives 4..8, 5 and above give 6..11.
        int min;
        int max;
        if (state.depth() >= 5) {
            min = 6;
            max = 11;
        } else if (state.depth() >= 4) {
            min = 4;
            max = 8;
        } else {
            min = 2;
            max = 5;
        }

        // Deterministic per tick and action so repeated queries agree
        long hash = state.lagSeed()
                ^ (now * 341873128712L)
                ^ (action.ordinal() * 132897987541L);
        RandomSource random = RandomSource.create(hash);
        int lag = Mth.nextInt(random, min, max);

        // Desync always adds a tick; spin adds one on a coin flip drawn from the same seeded
        // random, so it too is stable for a given tick and action.
        if (PROFILE_DESYNC.equals(state.profile())) {
            lag += 1;
        } else if (PROFILE_SPIN.equals(state.profile()) && random.nextBoolean()) {
            lag += 1;
        }

        // The highest reachable value is 11 plus one, so the cap of 14 only bounds the result.
        return Mth.clamp(lag, 0, 14);
    }

    public static Vec3 remapDashInput(Player player, double dirX, double dirZ) {
        if (player == null || player.level().isClientSide()) {
            return new Vec3(dirX, 0.0D, dirZ);
        }

        return new Vec3(dirX, 0.0D, dirZ);
    }

    /**
     * Pushes the dominant state to the target's client at most once every five ticks, and sends a
     * clear packet only when the client was last told a state was active.
     */
    public static void syncVisualStateForPlayer(ServerPlayer target, long now) {
        if (target == null || target.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = target.getPersistentData();
        // The stored value is the next allowed tick, not the last sent one; setting it before the
        // lookup throttles empty results as well.
        long nextAllowed = nbt.getLong(KumeyuriNbtKeys.INTOX_SYNC_LAST_TICK);
        if (now < nextAllowed) {
            return;
        }
        nbt.putLong(KumeyuriNbtKeys.INTOX_SYNC_LAST_TICK, now + 5L);

        Optional<IntoxicationState> stateOptional = getDominantState(target, now);
        if (stateOptional.isEmpty()) {
            // The client-active flag avoids sending a clear packet every five ticks to players who
            // were never intoxicated.
            if (nbt.getBoolean(KumeyuriNbtKeys.INTOX_CLIENT_ACTIVE)) {
                KumeyuriIllusionPacket.sendToPlayer(target, "banquet_clear", new CompoundTag());
                nbt.putBoolean(KumeyuriNbtKeys.INTOX_CLIENT_ACTIVE, false);
            }
            return;
        }

        IntoxicationState state = stateOptional.get();
        CompoundTag data = new CompoundTag();
        data.putInt("depth", state.depth());
        data.putFloat("severity", state.severity());
        data.putString("profile", state.profile());
        // Ticks left is sent as an int held between 1 and 1200, so a long remaining time shows as
        // 1200.
        data.putInt("ticks_left", (int) Math.max(1L, Math.min(1200L, state.ticksLeft())));
        data.putBoolean("dash_remap", state.depth() >= 7);
        // These flags follow depth thresholds; input_lag at 3 matches the cutoff in
        // getInputLagTicks.
        data.putBoolean("input_lag", state.depth() >= 3);
        data.putBoolean("camera_disturb", state.depth() >= 4);
        data.putBoolean("chaos", state.depth() >= 5);
        KumeyuriIllusionPacket.sendToPlayer(target, "banquet_state_sync", data);
        nbt.putBoolean(KumeyuriNbtKeys.INTOX_CLIENT_ACTIVE, true);
    }

    /**
     * Sets this caster's stacks on the target to a value clamped to 0..6 and returns the value
     * applied; zero removes the caster's entry instead of storing depth zero.
     */
    public static int debugSetStacks(Player caster, LivingEntity target, int stacks, int durationTicks, @Nullable String forcedProfile) {
        if (caster == null || target == null) {
            return 0;
        }

        // Edits happen on a copy of the list and the result is written back as a whole, so a
        // failure midway leaves the saved list untouched.
        ListTag states = target.getPersistentData().getList(KumeyuriNbtKeys.BANQUET_TARGET_STATES, Tag.TAG_COMPOUND).copy();
        CompoundTag state = findOrCreateState(states, caster.getUUID());

        int clamped = Mth.clamp(stacks, 0, 6);
        if (clamped <= 0) {
            removeState(states, caster.getUUID());
            if (states.isEmpty()) {
                // The key is dropped when the last entry goes, so readers see an absent list
                // rather than an empty one.
                target.getPersistentData().remove(KumeyuriNbtKeys.BANQUET_TARGET_STATES);
            } else {
                target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);
            }
            if (target instanceof ServerPlayer targetPlayer) {
                forceImmediateSync(targetPlayer);
            }
            return 0;
        }

        long now = target.level().getGameTime();
        state.putInt(FIELD_DEPTH, clamped);
        state.putLong(FIELD_LAST_PRESSURE_TICK, now);
        // A positive duration pins the depth until that tick, since computeEffectiveDepth returns
        // the stored depth while the expiry lies ahead; zero or less removes any pin.
        if (durationTicks > 0) {
            state.putLong(FIELD_DEBUG_EXPIRE_AT_TICK, now + durationTicks);
        } else {
            state.remove(FIELD_DEBUG_EXPIRE_AT_TICK);
        }
        enrichStateForPair(caster.getUUID(), target.getUUID(), resolveWorldSeed(target), state, now, forcedProfile);
        // Replaces any existing entry for the caster, so the list holds at most one entry per
        // caster after this.
        upsertState(states, caster.getUUID(), state);
        target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);

        if (target instanceof ServerPlayer targetPlayer) {
            forceImmediateSync(targetPlayer);
        }
        return clamped;
    }

    /**
     * Builds on the current effective depth, so decayed stacks count as lost; for example stored 5
     * decayed to 3 plus 2 gives 5, pinned for 240 ticks.
     */
    public static int debugAddStacks(Player caster, LivingEntity target, int delta) {
        if (caster == null || target == null || delta == 0) {
            return 0;
        }

        long now = target.level().getGameTime();
        int current = getDepthForCaster(target, caster.getUUID(), now);
        int next = Mth.clamp(current + delta, 0, 6);
        return debugSetStacks(caster, target, next, 240, null);
    }

    public static void debugClearAllStacks(LivingEntity target) {
        clearAllStacksAndSync(target);
    }

    public static void clearAllStacksAndSync(@Nullable LivingEntity target) {
        if (target == null) {
            return;
        }

        CompoundTag targetNbt = target.getPersistentData();
        targetNbt.remove(KumeyuriNbtKeys.BANQUET_TARGET_STATES);
        // Clearing the throttle tick lets the next periodic sync run right away.
        targetNbt.remove(KumeyuriNbtKeys.INTOX_SYNC_LAST_TICK);
        // Players always get a clear packet and the flag set false; other entities just lose the
        // flag.
        if (target instanceof ServerPlayer targetPlayer) {
            KumeyuriIllusionPacket.sendToPlayer(targetPlayer, "banquet_clear", new CompoundTag());
            targetNbt.putBoolean(KumeyuriNbtKeys.INTOX_CLIENT_ACTIVE, false);
        } else {
            targetNbt.remove(KumeyuriNbtKeys.INTOX_CLIENT_ACTIVE);
        }
    }

    /**
     * Forces a known profile onto this caster's entry, creating it at depth 1 if missing, and
     * refreshes its last pressure tick so decay restarts; unknown names return false with no
     * change.
     */
    public static boolean debugSetProfile(Player caster, LivingEntity target, String profile) {
        if (caster == null || target == null || !isKnownProfile(profile)) {
            return false;
        }

        ListTag states = target.getPersistentData().getList(KumeyuriNbtKeys.BANQUET_TARGET_STATES, Tag.TAG_COMPOUND).copy();
        CompoundTag state = findOrCreateState(states, caster.getUUID());
        long now = target.level().getGameTime();
        int depth = Math.max(1, state.getInt(FIELD_DEPTH));
        state.putInt(FIELD_DEPTH, depth);
        state.putLong(FIELD_LAST_PRESSURE_TICK, now);

        // Passing the profile as forced makes it override whatever profile was stored.
        enrichStateForPair(caster.getUUID(), target.getUUID(), resolveWorldSeed(target), state, now, profile);
        upsertState(states, caster.getUUID(), state);
        target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);

        if (target instanceof ServerPlayer targetPlayer) {
            forceImmediateSync(targetPlayer);
        }
        return true;
    }

    /**
     * Sends a fixed test payload to the client without touching stored state; unrecognised pulse
     * types do nothing.
     */
    public static void debugPulse(ServerPlayer target, String pulseType) {
        if (target == null || pulseType == null || pulseType.isBlank()) {
            return;
        }

        CompoundTag data = new CompoundTag();
        switch (pulseType) {
            case "invert" -> {
                data.putInt("duration", 80);
                data.putString("inversion_type", "movement");
                KumeyuriIllusionPacket.sendToPlayer(target, "invert_controls", data);
            }
            case "camera" -> {
                data.putInt("duration", 80);
                data.putFloat("rotation_strength", 0.8F);
                data.putString("rotation_type", "shake");
                data.putInt("rotation_interval", 2);
                KumeyuriIllusionPacket.sendToPlayer(target, "rotate_camera", data);
            }
            case "shader" -> {
                data.putInt("depth", 5);
                data.putFloat("severity", 1.0F);
                data.putString("profile", PROFILE_SPIN);
                data.putInt("ticks_left", 140);
                KumeyuriIllusionPacket.sendToPlayer(target, "banquet_state_sync", data);
            }
            case "lag" -> {
                data.putInt("depth", 4);
                data.putFloat("severity", 0.8F);
                data.putString("profile", PROFILE_DESYNC);
                data.putInt("ticks_left", 120);
                KumeyuriIllusionPacket.sendToPlayer(target, "banquet_state_sync", data);
            }
            default -> {
            }
        }
    }

    /**
     * Zeroing the throttle tick guarantees the sync below is not skipped.
     */
    private static void forceImmediateSync(ServerPlayer player) {
        player.getPersistentData().putLong(KumeyuriNbtKeys.INTOX_SYNC_LAST_TICK, 0L);
        syncVisualStateForPlayer(player, player.level().getGameTime());
    }

    /**
     * XOR is symmetric, so swapping caster and target yields the same profile; floorMod keeps the
     * index in 0..3 even when the hash is negative.
     */
    private static String pickDeterministicProfile(UUID casterId, UUID targetId, long worldSeed) {
        long hash = casterId.getMostSignificantBits()
                ^ casterId.getLeastSignificantBits()
                ^ targetId.getMostSignificantBits()
                ^ targetId.getLeastSignificantBits()
                ^ worldSeed;
        int index = Math.floorMod(hash, PROFILES.length);
        return PROFILES[index];
    }

    /**
     * Weighted sum of the UUID halves and seed, allowed to overflow; zero is mapped to one because
     * zero marks an unset seed.
     */
    private static long computeLagSeed(UUID casterId, UUID targetId, long worldSeed) {
        long mixed = (casterId.getMostSignificantBits() * 31L)
                + (casterId.getLeastSignificantBits() * 17L)
                + (targetId.getMostSignificantBits() * 13L)
                + (targetId.getLeastSignificantBits() * 7L)
                + worldSeed;
        return mixed == 0L ? 1L : mixed;
    }

    /**
     * Maps depth 0..6 onto 0.25..1.0 plus a profile bonus; for example depth 3 drift gives 0.25 +
     * 0.5 × 0.75 = 0.625, spin adds 0.05 for 0.675, and depth 6 desync clamps 1.08 down to 1.0.
     */
    private static float computeSeverity(int depth, String profile) {
        float base = Mth.clamp(depth / 6.0F, 0.0F, 1.0F);
        float tuned = 0.25F + (base * 0.75F);
        if (PROFILE_SPIN.equals(profile)) {
            tuned += 0.05F;
        } else if (PROFILE_DESYNC.equals(profile)) {
            tuned += 0.08F;
        }
        return Mth.clamp(tuned, 0.0F, 1.0F);
    }

    /**
     * Chooses a rotation in degrees by profile: drift ±90, spin ±120, desync 180 or 135, anything
     * else one of five fixed angles.
     */
    private static double pickRemapAngle(String profile, RandomSource random) {
        if (PROFILE_DRIFT.equals(profile)) {
            return random.nextBoolean() ? 90.0D : -90.0D;
        }
        if (PROFILE_SPIN.equals(profile)) {
            return random.nextBoolean() ? 120.0D : -120.0D;
        }
        if (PROFILE_DESYNC.equals(profile)) {
            return random.nextBoolean() ? 180.0D : 135.0D;
        }

        double[] angles = {90.0D, -90.0D, 180.0D, 45.0D, -45.0D};
        return angles[random.nextInt(angles.length)];
    }

    /**
     * Returns the decayed depth of this caster's first matching entry, or zero when the caster has
     * none.
     */
    private static int getDepthForCaster(LivingEntity target, UUID casterId, long now) {
        ListTag states = target.getPersistentData().getList(KumeyuriNbtKeys.BANQUET_TARGET_STATES, Tag.TAG_COMPOUND);
        for (int i = 0; i < states.size(); i++) {
            CompoundTag state = states.getCompound(i);
            if (casterId.toString().equals(state.getString(FIELD_CASTER_UUID))) {
                return computeEffectiveDepth(target, state, now);
            }
        }
        return 0;
    }

    /**
     * Decay is computed from stored depth and the ticks since last pressure, so reading never
     * changes the entry.
     */
    private static int computeEffectiveDepth(LivingEntity target, CompoundTag state, long now) {
        // A hard counter zeroes every entry on the target regardless of stored depth or debug
        // pins.
        if (KumeyuriBanquetHelper.isBlackFlamesHardCounter(target)) {
            return 0;
        }

        int storedDepth = Math.max(0, state.getInt(FIELD_DEPTH));
        if (storedDepth <= 0) {
            return 0;
        }

        // A debug pin still in the future freezes the depth at its stored value.
        long debugExpireAt = state.getLong(FIELD_DEBUG_EXPIRE_AT_TICK);
        if (debugExpireAt > now) {
            return storedDepth;
        }

        long lastPressure = state.getLong(FIELD_LAST_PRESSURE_TICK);
        long elapsed = Math.max(0L, now - lastPressure);
        // Under a counter, elapsed time is scaled by the acceleration factor but never reduced
        // below real elapsed time.
        if (KumeyuriBanquetHelper.isBanquetCountered(target)) {
            double acceleration = KumeyuriBanquetHelper.resolveCounterDecayAcceleration(target, storedDepth);
            elapsed = Math.max(elapsed, Math.round(elapsed * acceleration));
        }
        // Full depth holds for the first 80 ticks after pressure.
        if (elapsed < 80L) {
            return storedDepth;
        }

        // One step is lost at tick 80 and one more every 40 ticks after; stored 4 with elapsed 150
        // gives 1 + 70/40 = 2 steps, leaving depth 2.
        long decaySteps = 1L + ((elapsed - 80L) / 40L);
        return Math.max(0, storedDepth - (int) decaySteps);
    }

    /**
     * Estimates real ticks until the entry fully decays, using the same 80-then-40 schedule as
     * computeEffectiveDepth; the result is always at least 1.
     */
    private static long computeTicksLeft(LivingEntity target, CompoundTag state, int effectiveDepth, long now) {
        long debugExpireAt = state.getLong(FIELD_DEBUG_EXPIRE_AT_TICK);
        if (debugExpireAt > now) {
            return Math.max(1L, debugExpireAt - now);
        }

        long lastPressure = state.getLong(FIELD_LAST_PRESSURE_TICK);
        int storedDepth = Math.max(0, state.getInt(FIELD_DEPTH));

        if (KumeyuriBanquetHelper.isBanquetCountered(target)) {
            double acceleration = KumeyuriBanquetHelper.resolveCounterDecayAcceleration(target, storedDepth);
            long elapsed = Math.max(0L, now - lastPressure);
            long acceleratedElapsed = Math.max(elapsed, Math.round(elapsed * acceleration));
            long remainingAccelerated;
            if (acceleratedElapsed < 80L) {
                // Before the first step, the remainder of the 80-tick grace plus 40 ticks for each
                // step after the first.
                long stepsRemaining = Math.max(0L, (long) storedDepth - 1L);
                remainingAccelerated = (80L - acceleratedElapsed) + (stepsRemaining * 40L);
            } else {
                long progressed = 1L + ((acceleratedElapsed - 80L) / 40L);
                long stepsRemaining = Math.max(0L, (long) storedDepth - progressed);
                remainingAccelerated = stepsRemaining * 40L;
            }
            // Accelerated time is divided back into real ticks; for example acceleration 2.0,
            // elapsed 50 gives accelerated 100, one step taken, 3 of 4 left, 120 accelerated or 60
            // real ticks.
            long normalTicksLeft = (long) Math.ceil(remainingAccelerated / Math.max(0.01D, acceleration));
            return Math.max(1L, normalTicksLeft);
        }

        // Without a counter the life is 80 + 40 × (depth − 1); depth 4 lives 200 ticks, so at 50
        // ticks after pressure 150 remain.
        long life = 80L + (Math.max(0, storedDepth - 1) * 40L);
        return Math.max(1L, (lastPressure + life) - now);
    }

    /**
     * Returns a copy of the caster's existing entry, or a fresh one at depth zero; callers must
     * store it back with upsertState for edits to take effect.
     */
    private static CompoundTag findOrCreateState(ListTag states, UUID casterId) {
        for (int i = 0; i < states.size(); i++) {
            CompoundTag state = states.getCompound(i);
            if (Objects.equals(casterId.toString(), state.getString(FIELD_CASTER_UUID))) {
                return state.copy();
            }
        }

        CompoundTag state = new CompoundTag();
        state.putString(FIELD_CASTER_UUID, casterId.toString());
        state.putInt(FIELD_DEPTH, 0);
        state.putLong(FIELD_LAST_PRESSURE_TICK, 0L);
        return state;
    }

    /**
     * Copying on insert keeps the caller's tag separate from the one held in the list.
     */
    private static void upsertState(ListTag states, UUID casterId, CompoundTag newState) {
        removeState(states, casterId);
        states.add(newState.copy());
    }

    private static void removeState(ListTag states, UUID casterId) {
        // Walking backwards lets removals happen without skipping the next element, and removes
        // every duplicate entry for the caster.
        for (int i = states.size() - 1; i >= 0; i--) {
            CompoundTag state = states.getCompound(i);
            if (Objects.equals(casterId.toString(), state.getString(FIELD_CASTER_UUID))) {
                states.remove(i);
            }
        }
    }

    /**
     * Only server levels expose a seed; on the client this returns zero, which changes the derived
     * profile and lag seed.
     */
    private static long resolveWorldSeed(LivingEntity target) {
        if (target.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getSeed();
        }
        return 0L;
    }

    /**
     * Null, blank or unlisted names are rejected; matching is exact and case-sensitive.
     */
    private static boolean isKnownProfile(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return false;
        }
        for (String profile : PROFILES) {
            if (profile.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
