/*
 * Tracks a player's flame-bone hand and the temporary bone-block "rib" constructs it raises,
 * keeping all state in the player's persistent NBT. The hand moves between ATTACHED, OUTBOUND and
 * RETURNING through the register, begin-return and attach calls, and tickOwner reconciles that
 * stored state with the live hand entity every tick. The two casts lay out arches of bone blocks
 * as NBT entries under RIBS_CONSTRUCTS, each recording its dimension, position, previous and
 * desired block state, spawn, trigger and expiry ticks. The per-tick pass then spawns due entries,
 * opens passable ribs around the owner, fires strikes and defense hits, restores expired cells,
 * and finally republishes every standing rib to the InteractionEngine.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.entity.sorcery.FlameBoneHandEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FlameBoneRuntime {
    /**
     * Publisher name under which rib constructs are handed to the InteractionEngine; replace and
     * clear calls must use the same string so each tick's list overwrites the last one.
     */
    private static final String RIBS_RUNTIME_PUBLISHER = "flame_bone_ribs_constructs";

    /**
     * Stored in an entry's "kind"; supportive_1 entries fire a single strike after spawning and
     * get extra interaction verbs, while supportive_2 entries run the repeating rampart check
     * instead.
     */
    private static final String KIND_SUPPORTIVE_1 = "supportive_1_uprise";
    private static final String KIND_SUPPORTIVE_2 = "supportive_2_rampart";
    /**
     * NBT flag set once a supportive_1 entry has struck, so its strike runs at most once per
     * entry.
     */
    private static final String ENTRY_FIRED = "fired";
    /**
     * Extra margin added around a passable rib's block box when testing overlap with the owner's
     * box (itself inflated by 0.15), so the rib opens slightly before the owner touches it.
     */
    private static final double ENTRY_PASS_THROUGH_INFLATE = 0.16D;

    private FlameBoneRuntime() {
    }

    /**
     * Hand lifecycle stored by name under HAND_STATE: ATTACHED means no hand entity is out,
     * OUTBOUND is set when a hand entity is registered, RETURNING is set while it travels back
     * with a start tick and duration.
     */
    public enum HandState { ATTACHED, OUTBOUND, RETURNING }

    /**
     * Writes ATTACHED only when no string is stored yet, so an existing OUTBOUND or RETURNING
     * value survives; getHandState calls this before every read.
     */
    public static void ensureInitialized(ServerPlayer player) {
        if (player == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.contains(FlameBoneNbtKeys.HAND_STATE, Tag.TAG_STRING)) {
            data.putString(FlameBoneNbtKeys.HAND_STATE, HandState.ATTACHED.name());
        }
    }

    /**
     * Non-player entities always report ATTACHED. A stored name that does not match any constant
     * also reads as ATTACHED, but the bad string is left in NBT rather than rewritten.
     */
    public static HandState getHandState(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            ensureInitialized(player);
            String raw = player.getPersistentData().getString(FlameBoneNbtKeys.HAND_STATE);
            try {
                return HandState.valueOf(raw);
            } catch (IllegalArgumentException ignored) {
                return HandState.ATTACHED;
            }
        }
        return HandState.ATTACHED;
    }

    public static boolean isHandAttached(LivingEntity entity) {
        return getHandState(entity) == HandState.ATTACHED;
    }

    public static boolean isHandReturning(LivingEntity entity) {
        return getHandState(entity) == HandState.RETURNING;
    }

    /**
     * Returns 0 for a null entity or when no start tick has been stored, since attachHand and
     * registerOutboundHand remove the key.
     */
    public static long getHandReturnStartTick(LivingEntity entity) {
        return entity == null ? 0L : entity.getPersistentData().getLong(FlameBoneNbtKeys.HAND_RETURN_START_TICK);
    }

    /**
     * Clamps a negative stored value to 0; beginHandReturning itself always stores at least 1.
     */
    public static int getHandReturnDurationTicks(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }
        return Math.max(0, entity.getPersistentData().getInt(FlameBoneNbtKeys.HAND_RETURN_DURATION_TICKS));
    }

    /**
     * Marks the hand as out and remembers the entity UUID so resolveHandEntity can find it;
     * clearing the return timing keeps a previous return from finishing the new throw early.
     */
    public static void registerOutboundHand(ServerPlayer owner, FlameBoneHandEntity handEntity) {
        if (owner == null || handEntity == null) {
            return;
        }
        CompoundTag data = owner.getPersistentData();
        data.putString(FlameBoneNbtKeys.HAND_STATE, HandState.OUTBOUND.name());
        data.putUUID(FlameBoneNbtKeys.HAND_ENTITY_UUID, handEntity.getUUID());
        data.remove(FlameBoneNbtKeys.HAND_RETURN_START_TICK);
        data.remove(FlameBoneNbtKeys.HAND_RETURN_DURATION_TICKS);
    }

    /**
     * The UUID is only overwritten when given, so a null keeps the one stored at throw time. A
     * duration below 1 is stored as 1, for example 0 becomes 1, so the completion check in
     * tickHandState always waits at least one tick past now.
     */
    public static void beginHandReturning(ServerPlayer owner, @Nullable UUID handUuid, long now, int durationTicks) {
        if (owner == null) {
            return;
        }
        CompoundTag data = owner.getPersistentData();
        data.putString(FlameBoneNbtKeys.HAND_STATE, HandState.RETURNING.name());
        if (handUuid != null) {
            data.putUUID(FlameBoneNbtKeys.HAND_ENTITY_UUID, handUuid);
        }
        data.putLong(FlameBoneNbtKeys.HAND_RETURN_START_TICK, now);
        data.putInt(FlameBoneNbtKeys.HAND_RETURN_DURATION_TICKS, Math.max(1, durationTicks));
    }

    /**
     * Resets to the resting state and drops the UUID and timing keys, so a later resolveHandEntity
     * returns null and tickHandState has nothing to discard.
     */
    public static void attachHand(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        CompoundTag data = owner.getPersistentData();
        data.putString(FlameBoneNbtKeys.HAND_STATE, HandState.ATTACHED.name());
        data.remove(FlameBoneNbtKeys.HAND_ENTITY_UUID);
        data.remove(FlameBoneNbtKeys.HAND_RETURN_START_TICK);
        data.remove(FlameBoneNbtKeys.HAND_RETURN_DURATION_TICKS);
    }

    /**
     * With a live flame hand, starts its return and records a 26-tick return window from the
     * current game time; if the UUID resolves to nothing or to some other entity type, the hand
     * simply snaps back to ATTACHED.
     */
    public static void forceHandReturn(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        Entity handEntity = resolveHandEntity(owner);
        if (handEntity instanceof FlameBoneHandEntity flameHand) {
            flameHand.beginReturn(true);
            beginHandReturning(owner, flameHand.getUUID(), owner.level().getGameTime(), 26);
        } else {
            attachHand(owner);
        }
    }

    /**
     * Looks the UUID up only in the owner's current server level, so a hand left in another
     * dimension resolves to null and tickHandState then treats it as gone.
     */
    @Nullable
    public static Entity resolveHandEntity(ServerPlayer owner) {
        if (owner == null || !owner.getPersistentData().hasUUID(FlameBoneNbtKeys.HAND_ENTITY_UUID)) {
            return null;
        }
        UUID uuid = owner.getPersistentData().getUUID(FlameBoneNbtKeys.HAND_ENTITY_UUID);
        return owner.serverLevel().getEntity(uuid);
    }

    /**
     * Order matters: state defaults come first, the hand and ribs are ticked next, and publishing
     * runs last so the InteractionEngine sees this tick's spawns, expiries and temporarily opened
     * ribs.
     */
    public static void tickOwner(ServerPlayer owner, long now) {
        if (owner == null) {
            return;
        }
        ensureInitialized(owner);
        cleanupLegacyKeys(owner);
        tickHandState(owner, now);
        tickRibConstructs(owner, now);
        publishRibRuntimeObjects(owner, now);
    }

    /**
     * Tears everything down: discards a live hand, puts back the recorded block for every spawned
     * rib, then removes the rib keys, resets the hand to ATTACHED and clears published objects.
     * Removing RIBS_RUNTIME_COUNTER means later entry ids start again at flame_ribs_1.
     */
    public static void cleanupAll(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        Entity hand = resolveHandEntity(owner);
        if (hand != null && hand.isAlive()) {
            hand.discard();
        }

        // Blocks are restored before the list key is removed below, because restoreConstruct needs
        // each entry's stored dimension, position and states.
        ListTag list = owner.getPersistentData().getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            restoreConstruct(owner.server, list.getCompound(i));
        }

        CompoundTag data = owner.getPersistentData();
        data.remove(FlameBoneNbtKeys.RIBS_CONSTRUCTS);
        data.remove(FlameBoneNbtKeys.RIBS_BASTION_UNTIL_TICK);
        data.remove(FlameBoneNbtKeys.RIBS_RUNTIME_COUNTER);
        data.remove(FlameBoneNbtKeys.PRIMARY_HOLD_START_TICK);
        attachHand(owner);
        InteractionEngine.clearPublishedRuntimeObjects(owner, RIBS_RUNTIME_PUBLISHER);
    }

    /**
     * Raycasts up to 26 blocks from the eye and, on a hit, builds six rows of arches marching
     * forward from the hit point. Returns false when the ray misses or when no rib could be placed
     * at all.
     */
    public static boolean castSupportive1(ServerPlayer owner, long now) {
        if (owner == null) {
            return false;
        }
        ServerLevel level = owner.serverLevel();
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
        // Falls back to a direction built from pitch and yaw if the look vector is near zero, so
        // the ray still has length.
        if (look.lengthSqr() <= 1.0E-6D) {
            look = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
        }

        BlockHitResult hit = level.clip(new ClipContext(
                eye,
                eye.add(look.scale(26.0D)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                owner
        ));
        if (hit.getType() == HitResult.Type.MISS) {
            return false;
        }

        // Arches are laid out on the horizontal plane; looking straight up or down leaves no
        // horizontal component, so +Z is used as the forward axis instead.
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        if (forward.lengthSqr() <= 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.normalize();
        // Horizontal perpendicular to forward, used to spread each arch's two legs to the left and
        // right.
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);

        // Starts from the cell in front of the hit face, settles it onto ground searched 10 blocks
        // down and 4 up, and keeps the unadjusted cell if none is found; the row centres sit one
        // block above that ground.
        BlockPos base = hit.getBlockPos().relative(hit.getDirection());
        BlockPos adaptedBase = findGroundAnchor(level, base, 10, 4);
        if (adaptedBase == null) {
            adaptedBase = base;
        }
        base = adaptedBase.above();

        // All ribs of this cast share one expiry 80 ticks after the cast, so later rows, which
        // spawn later, stand for a shorter time.
        long expiresAt = now + 80L;
        int placed = 0;

        // Evaluates to 6, so after the first loop's rows 0 to 4 the second loop adds only row 5.
        int rows = Math.max(4, Mth.floor(6.0D));
        // Shared by every arch of this cast so two arches never record the same block cell twice.
        Set<Long> unique = new HashSet<>();

        for (int row = 0; row < 5; row++) {
            // Each row sits 1.85 blocks further out and grows wider and taller: row 0 is 1.4
            // blocks ahead with half-width 2.3 and height 2.6, row 4 is 8.8 ahead with half-width
            // 3.42 and height 3.88. Rows start 2 ticks apart, giving a rolling wave.
            double distance = 1.4D + row * 1.85D;
            Vec3 rowCenter = new Vec3(base.getX() + 0.5D, base.getY(), base.getZ() + 0.5D).add(forward.scale(distance));
            double radius = 2.3D + row * 0.28D;
            double height = 2.6D + row * 0.32D;
            long spawnTick = now + row * 2L;
            placed += appendRibArch(owner, level, rowCenter, forward, side, radius, height, 6, expiresAt, false,
                    KIND_SUPPORTIVE_1, spawnTick,
                    2.55F, unique, now);
        }
        for (int row = 5; row < rows; row++) {
            // The last row (row 5) uses slimmer growth and five segments per leg: 10.65 blocks
            // ahead, half-width 3.1, height 3.8.
            double distance = 1.4D + row * 1.85D;
            Vec3 rowCenter = new Vec3(base.getX() + 0.5D, base.getY(), base.getZ() + 0.5D).add(forward.scale(distance));
            double radius = 2.1D + row * 0.2D;
            double height = 2.5D + row * 0.26D;
            long spawnTick = now + row * 2L;
            placed += appendRibArch(owner, level, rowCenter, forward, side, radius, height, 5, expiresAt, false,
                    KIND_SUPPORTIVE_1, spawnTick,
                    2.4F, unique, now);
        }

        if (placed <= 0) {
            return false;
        }

        // A single burst of particles at the base marks a successful cast; it is skipped when
        // nothing was placed.
        level.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                base.getX() + 0.5D, base.getY() + 1.3D, base.getZ() + 0.5D,
                6, 2.8D, 1.9D, 2.8D, 0.055D);
        return true;
    }

    /**
     * Rings the owner with passable rib arches that last 120 ticks and sets the bastion end tick;
     * returns false if no rib could be placed.
     */
    public static boolean castSupportive2(ServerPlayer owner, long now) {
        if (owner == null) {
            return false;
        }
        ServerLevel level = owner.serverLevel();
        // Ring centre is the owner's feet, lifted 0.05 so the ground search starts just above the
        // surface.
        Vec3 center = owner.position().add(0.0D, 0.05D, 0.0D);
        Vec3 look = owner.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        if (forward.lengthSqr() <= 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.normalize();

        long expiresAt = now + 120L;
        int placed = 0;
        Set<Long> unique = new HashSet<>();

        // Always evaluates to 5.6, the distance from the owner to each arch.
        double ringRadius = Math.max(3.8D, 5.6D);

        int spawnTick = 0;
        // Steps of 34 degrees from -170 to 170 give 11 arches, leaving a 20-degree gap directly
        // behind the player. Each arch faces outward along its own direction and spawns 2 ticks
        // after the previous one.
        for (int degrees = -170; degrees <= 170; degrees += 34) {
            Vec3 direction = rotateYaw(forward, degrees);
            Vec3 ribCenter = center.add(direction.scale(ringRadius));
            Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
            // Arches in front are larger: at 0 degrees the weight is 1, giving half-width 1.5 and
            // height 3.6; at ±170 it is about 0.056, giving about 1.17 and 2.80.
            double angleWeight = 1.0D - Math.min(1.0D, Math.abs(degrees) / 180.0D);
            double width = 1.15D + angleWeight * 0.35D;
            double height = 2.75D + angleWeight * 0.85D;

            // Entries are owner-passable, so tickRibConstructs opens them while the owner overlaps
            // them and rebuilds them afterward.
            placed += appendRibArch(owner, level, ribCenter, direction, side, width, height, 4, expiresAt, true,
                    KIND_SUPPORTIVE_2, now + spawnTick,
                    1.8F, unique, now);
            spawnTick += 2;
        }

        if (placed <= 0) {
            return false;
        }

        // Written only after at least one rib was placed; tickRibConstructs removes this key once
        // the construct list is empty.
        owner.getPersistentData().putLong(FlameBoneNbtKeys.RIBS_BASTION_UNTIL_TICK, now + 120L);

        level.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                owner.getX(), owner.getY() + 1.0D, owner.getZ(), 7, 3.0D, 1.5D, 3.0D, 0.045D);
        return true;
    }

    /**
     * Drops every entry whose id matches and restores its recorded block if it had spawned;
     * non-players and blank ids are ignored.
     */
    public static void removeRibConstructByIntentId(LivingEntity owner, String intentId) {
        if (!(owner instanceof ServerPlayer sp) || intentId == null || intentId.isBlank()) {
            return;
        }
        updateConstructs(sp, tag -> intentId.equals(tag.getString("id")), true);
    }

    /**
     * Handles a redirect by removing the matching rib through removeRibConstructByIntentId, which
     * restores its recorded block.
     */
    public static void redirectRibConstructByIntentId(LivingEntity owner, String intentId, InteractionSceneSpec spec, float directionSign, double steerScale) {
        removeRibConstructByIntentId(owner, intentId);
    }

    /**
     * Reconciles the stored state with the world: ATTACHED means any live hand entity is
     * discarded, OUTBOUND just waits, and RETURNING completes when the window has passed and the
     * hand is within 2 blocks. In any non-attached state, a hand that no longer resolves or has
     * died snaps the state back to ATTACHED.
     */
    private static void tickHandState(ServerPlayer owner, long now) {
        HandState state = getHandState(owner);
        Entity handEntity = resolveHandEntity(owner);

        if (state == HandState.ATTACHED) {
            if (handEntity != null && handEntity.isAlive()) {
                handEntity.discard();
            }
            owner.getPersistentData().remove(FlameBoneNbtKeys.HAND_ENTITY_UUID);
            return;
        }

        if (handEntity instanceof FlameBoneHandEntity flameHand && flameHand.isAlive()) {
            if (state == HandState.RETURNING) {
                long startTick = owner.getPersistentData().getLong(FlameBoneNbtKeys.HAND_RETURN_START_TICK);
                int duration = Math.max(1, owner.getPersistentData().getInt(FlameBoneNbtKeys.HAND_RETURN_DURATION_TICKS));
                // Both conditions are needed; for example with start 100 and duration 26, nothing
                // happens before tick 126, and after that the hand must also be within squared
                // distance 4 (2 blocks) of the owner.
                if (now >= startTick + duration && owner.distanceToSqr(flameHand) <= 4.0D) {
                    flameHand.discard();
                    attachHand(owner);
                }
            }
            return;
        }

        attachHand(owner);
    }

    /**
     * Rebuilds the list each tick from copies of the entries: entries whose dimension or position
     * can't be read are dropped silently, expired ones have their block restored and are dropped,
     * and failed spawns are dropped. Everything else is carried over with updated flags.
     */
    private static void tickRibConstructs(ServerPlayer owner, long now) {
        CompoundTag data = owner.getPersistentData();
        ListTag list = data.getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        if (list.isEmpty()) {
            data.remove(FlameBoneNbtKeys.RIBS_BASTION_UNTIL_TICK);
            return;
        }

        AABB ownerProbe = owner.getBoundingBox().inflate(0.15D);
        ListTag updated = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i).copy();
            ServerLevel level = resolveLevel(owner.server, entry.getString("dim"));
            BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
            if (level == null || pos == null) {
                continue;
            }
            // Expiry is checked before spawning, so an entry that expires before its spawn tick is
            // dropped without ever placing a block; restoreConstruct does nothing for unspawned
            // entries.
            if (now >= entry.getLong("expires_at")) {
                restoreConstruct(owner.server, entry);
                continue;
            }

            // A rib spawned here goes on through the passable, trigger and defense checks in this
            // same tick.
            if (!entry.getBoolean("spawned") && now >= entry.getLong("spawn_tick")) {
                boolean spawned = spawnConstructWithBreach(owner, level, entry);
                entry.putBoolean("spawned", spawned);
                if (!spawned) {
                    // The block could not be placed; drop the entry.
                    continue;
                }
            }

            // Still waiting for its spawn tick; kept unchanged for a later tick.
            if (!entry.getBoolean("spawned")) {
                updated.add(entry);
                continue;
            }

            // While the owner's box overlaps the rib, openConstruct puts back the previous block
            // each tick; once the owner has left, the rib is rebuilt once and the flag cleared.
            // publishRibRuntimeObjects skips entries marked temp_open.
            if (entry.getBoolean("owner_passable")) {
                AABB blockBox = new AABB(pos).inflate(ENTRY_PASS_THROUGH_INFLATE);
                if (blockBox.intersects(ownerProbe)) {
                    openConstruct(owner.server, entry);
                    entry.putBoolean("temp_open", true);
                } else if (entry.getBoolean("temp_open")) {
                    repairConstruct(owner.server, entry);
                    entry.putBoolean("temp_open", false);
                }
            }

            // Only supportive_1 entries fire, once, at their trigger tick, which appendRibArch
            // sets one tick after spawn.
            if (KIND_SUPPORTIVE_1.equals(entry.getString("kind"))
                    && !entry.getBoolean(ENTRY_FIRED)
                    && now >= entry.getLong("trigger_tick")) {
                triggerSupportive1Entry(owner, level, pos, entry.getFloat("radius"));
                entry.putBoolean(ENTRY_FIRED, true);
            }

            // Rampart entries run their contact check every tick they stand;
            // tickSupportive2DefenseEntry itself throttles to one tick in four.
            if (KIND_SUPPORTIVE_2.equals(entry.getString("kind"))) {
                tickSupportive2DefenseEntry(owner, level, pos, now);
            }

            updated.add(entry);
        }

        // An empty result also clears the bastion end tick, so it never outlives the ribs.
        if (updated.isEmpty()) {
            data.remove(FlameBoneNbtKeys.RIBS_CONSTRUCTS);
            data.remove(FlameBoneNbtKeys.RIBS_BASTION_UNTIL_TICK);
        } else {
            data.put(FlameBoneNbtKeys.RIBS_CONSTRUCTS, updated);
        }
    }

    /**
     * Hits every living non-allied entity other than the owner in a box around the rib: half-width
     * max(1.4, radius) and half-height 1.9. With supportive_1 radii of 2.55 or 2.4, that is about
     * 5 blocks wide and 3.8 tall. Each target takes damage, burning for 130 ticks, and an outward
     * knock.
     */
    private static void triggerSupportive1Entry(ServerPlayer owner, ServerLevel level, BlockPos pos, float radius) {
        Vec3 center = Vec3.atCenterOf(pos).add(0.0D, 0.2D, 0.0D);
        float damage = DamageHelper.calculate(owner, 14.0D);

        AABB area = new AABB(center, center).inflate(Math.max(1.4D, radius), 1.9D, Math.max(1.4D, radius));
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                living -> living.isAlive() && living != owner && !owner.isAlliedTo(living));

        for (LivingEntity target : targets) {
            AttackData.dealDamage(owner, target, damage, "flame_bone_supportive1_ribs_uprise", null);
            CombatBurningHelper.applyBurn(owner, target, CombatBurningHelper.BurnTier.FLAME_BONE, 130,
                    "flame_bone_supportive1_ribs_uprise");
            // Pushes away from the rib centre; a target exactly at the centre is pushed along +Z
            // so normalizing never divides by zero.
            Vec3 push = target.position().subtract(center);
            if (push.lengthSqr() <= 1.0E-6D) {
                push = new Vec3(0.0D, 0.0D, 1.0D);
            }
            push = push.normalize();
            target.push(push.x * 0.66D, 0.35D, push.z * 0.66D);
            // Setting hurtMarked makes the server send the changed velocity to clients so the
            // knock is visible right away.
            target.hurtMarked = true;
        }

        level.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                center.x, center.y, center.z,
                2, 0.45D, 0.95D, 0.45D, 0.06D);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y + 0.45D, center.z,
                1, 0.32D, 0.55D, 0.32D, 0.012D);
    }

    /**
     * Adding the packed position to the tick staggers ribs so only some of them scan on any tick;
     * for example a rib whose packed position is a multiple of 4 scans on ticks 100, 104, 108, and
     * so on.
     */
    private static void tickSupportive2DefenseEntry(ServerPlayer owner, ServerLevel level, BlockPos pos, long now) {
        if ((((now + pos.asLong()) & 0x3L) != 0L)) {
            return;
        }

        // Covers roughly the rib's own cell plus a thin margin, so only entities in contact are
        // hit, for 10 base damage and 110 burn ticks.
        AABB area = new AABB(pos).inflate(0.42D, 0.75D, 0.42D);
        float damage = DamageHelper.calculate(owner, 10.0D);
        Vec3 ownerCenter = owner.position().add(0.0D, owner.getBbHeight() * 0.45D, 0.0D);

        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                living -> living.isAlive() && living != owner && !owner.isAlliedTo(living));
        for (LivingEntity target : targets) {
            AttackData.dealDamage(owner, target, damage, "flame_bone_supportive2_ribs_rampart", null);
            CombatBurningHelper.applyBurn(owner, target, CombatBurningHelper.BurnTier.FLAME_BONE, 110,
                    "flame_bone_supportive2_ribs_rampart");
            // Pushes away from the owner's body centre at 45% of their height, so hits drive
            // enemies outward from the ring. It falls back to the rib centre, then to +Z, when the
            // vector is degenerate.
            Vec3 push = target.position().subtract(ownerCenter);
            if (push.lengthSqr() <= 1.0E-6D) {
                push = target.position().subtract(Vec3.atCenterOf(pos));
            }
            if (push.lengthSqr() <= 1.0E-6D) {
                push = new Vec3(0.0D, 0.0D, 1.0D);
            }
            push = push.normalize();
            target.push(push.x * 0.38D, 0.22D, push.z * 0.38D);
            target.hurtMarked = true;
        }
    }

    /**
     * Republishes one field-trap intent per standing rib each tick, replacing the whole previous
     * set under this publisher; an empty list clears it. Unspawned, temporarily opened and id-less
     * entries are left out.
     */
    private static void publishRibRuntimeObjects(ServerPlayer owner, long now) {
        ListTag list = owner.getPersistentData().getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        if (list.isEmpty()) {
            InteractionEngine.clearPublishedRuntimeObjects(owner, RIBS_RUNTIME_PUBLISHER);
            return;
        }

        CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(owner);
        List<CompoundTag> published = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getBoolean("temp_open") || !entry.getBoolean("spawned")) {
                continue;
            }

            BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
            if (pos == null) {
                continue;
            }

            String id = entry.getString("id");
            if (id.isBlank()) {
                continue;
            }

            String kind = entry.getString("kind");
            String sourceAttack = KIND_SUPPORTIVE_1.equals(kind)
                    ? "flame_bone_supportive1_ribs_uprise"
                    : "flame_bone_supportive2_ribs_rampart";
            // Radius is raised to at least 1; the field shape reaches 0.6 beyond it.
            float radius = Math.max(1.0F, entry.getFloat("radius"));

            Set<InteractionVerb> verbs = EnumSet.of(
                    InteractionVerb.FIELD,
                    InteractionVerb.ANCHOR,
                    InteractionVerb.REDIRECTABLE
            );
            // Only supportive_1 ribs get the pinning and structure-shear verbs on top of the three
            // shared ones.
            if (KIND_SUPPORTIVE_1.equals(kind)) {
                verbs.add(InteractionVerb.PINNING);
                verbs.add(InteractionVerb.STRUCTURE_SHEAR);
            }

            var intent = InteractionEngine.buildRuntimeObjectIntent(
                    RIBS_RUNTIME_PUBLISHER,
                    id,
                    sourceAttack,
                    InteractionProfileId.FIELD_TRAP,
                    style,
                    InteractionIntentShape.field(radius, radius + 0.6D),
                    1.10F,
                    1.25F,
                    0.45F,
                    0.20F,
                    0.65F,
                    0.70F,
                    0.45F,
                    1.20F,
                    0.95F,
                    2,
                    1.0F,
                    InteractionSceneType.BREACH_LANE,
                    verbs,
                    Vec3.atCenterOf(pos),
                    owner.getLookAngle().normalize(),
                    now - 1L,
                    Math.max(now + 2L, entry.getLong("expires_at"))
            );
            published.add(intent);
        }

        InteractionEngine.replacePublishedRuntimeObjects(owner, RIBS_RUNTIME_PUBLISHER, published);
    }

    /**
     * Places one arch as two curved legs of bone blocks plus a crown above the centre. It returns
     * how many ribs were recorded; deferred ribs count too, because placeConstruct returns true
     * for them before they appear.
     */
    private static int appendRibArch(ServerPlayer owner, ServerLevel level, Vec3 center, Vec3 forward, Vec3 side,
                                     double width, double height, int depth, long expiresAt,
                                     boolean ownerPassable, String kind, long spawnTick, float radius,
                                     Set<Long> unique, long now) {
        if (owner == null || level == null || center == null || forward == null || side == null) {
            return 0;
        }
        // Each leg has at least 3 segments, so t = row / (segments - 1) is always defined; the
        // guard on segments <= 1 is never reached with this floor.
        int segments = Math.max(3, depth);
        Vec3 normForward = new Vec3(forward.x, 0.0D, forward.z);
        if (normForward.lengthSqr() <= 1.0E-6D) {
            normForward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        normForward = normForward.normalize();

        Vec3 normSide = new Vec3(side.x, 0.0D, side.z);
        if (normSide.lengthSqr() <= 1.0E-6D) {
            normSide = new Vec3(-normForward.z, 0.0D, normForward.x);
        }
        normSide = normSide.normalize();
        int placed = 0;

        for (int direction = -1; direction <= 1; direction += 2) {
            for (int row = 0; row < segments; row++) {
                // Along a leg, t runs from 0 to 1: x shrinks from the full half-width to 28% of it
                // while y rises as height·t². For example with width 2.3, height 2.6 and 6
                // segments, row 0 sits at x ±2.3, y 0, and row 5 at x ±0.644, y 2, pulled 0.35
                // back along forward.
                double t = segments <= 1 ? 1.0D : row / (double) (segments - 1);
                double x = direction * (width * (1.0D - t * t * 0.72D));
                double z = -0.35D * t;
                Vec3 worldPos = center.add(normSide.scale(x)).add(normForward.scale(z));
                BlockPos seed = BlockPos.containing(worldPos);
                // Each leg block is first settled onto ground within 10 blocks down or 3 up; with
                // no ground found the segment is skipped, so arches over chasms come out partial.
                BlockPos grounded = findGroundAnchor(level, seed, 10, 3);
                if (grounded == null) {
                    continue;
                }

                int y = Math.max(0, Mth.floor(height * t * t));
                BlockPos boneSpine = grounded.above(y);
                // A cell already claimed by this cast is skipped rather than recorded again.
                if (!unique.add(boneSpine.asLong())) {
                    continue;
                }
                // Segments spawn one tick apart, so each leg grows upward from the ground;
                // supportive_1 segments fire one tick after they appear, other kinds get
                // Long.MAX_VALUE so they never reach it.
                long localSpawnTick = spawnTick + row;
                long triggerTick = KIND_SUPPORTIVE_1.equals(kind) ? localSpawnTick + 1L : Long.MAX_VALUE;
                boolean spawned = placeConstruct(owner, level, boneSpine, Blocks.BONE_BLOCK.defaultBlockState(), expiresAt,
                        ownerPassable, kind, triggerTick, radius, localSpawnTick, now);
                if (spawned) {
                    placed++;
                }
            }
        }

        BlockPos crownSeed = BlockPos.containing(center);
        BlockPos crownGround = findGroundAnchor(level, crownSeed, 10, 3);
        if (crownGround != null) {
            // The crown sits floor(height + 0.55) above the centre's ground, at least 1: height
            // 2.6 gives 3, one above the leg tops at 2. It spawns after the last leg segment.
            BlockPos crown = crownGround.above(Math.max(1, Mth.floor(height + 0.55D)));
            if (!unique.add(crown.asLong())) {
                return placed;
            }
            long crownSpawnTick = spawnTick + segments;
            long triggerTick = KIND_SUPPORTIVE_1.equals(kind) ? crownSpawnTick + 1L : Long.MAX_VALUE;
            boolean spawned = placeConstruct(owner, level, crown, Blocks.BONE_BLOCK.defaultBlockState(), expiresAt,
                    ownerPassable, kind, triggerTick, radius, crownSpawnTick, now);
            if (spawned) {
                placed++;
            }
        }
        return placed;
    }

    /**
     * Records the rib as an NBT entry and spawns it at once if its spawn tick has arrived. A cell
     * already holding the desired state is merged into an existing entry through replaceConstruct,
     * and block-entity cells are refused.
     */
    private static boolean placeConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, BlockState block,
                                         long expiresAt, boolean ownerPassable, String kind, long triggerTick,
                                         float radius, long spawnTick, long now) {
        if (owner == null || level == null || pos == null) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (state.equals(block)) {
            // If no tracked entry owns this cell, replaceConstruct returns false, so a bone block
            // that was already in the world is never claimed or later removed.
            return replaceConstruct(owner, level, pos, block, state, expiresAt, ownerPassable, kind, triggerTick, radius,
                    spawnTick, now);
        }
        if (state.getBlock() instanceof EntityBlock && !state.equals(block)) {
            return false;
        }

        CompoundTag entry = new CompoundTag();
        entry.putString("id", nextEntryId(owner));
        entry.putString("dim", level.dimension().location().toString());
        entry.put("pos", NbtUtils.writeBlockPos(pos));
        // The state seen now is what expiry, cleanup and temporary opening will put back.
        entry.put("prev_state", NbtUtils.writeBlockState(state));
        entry.put("block_state", NbtUtils.writeBlockState(block));
        entry.putLong("expires_at", expiresAt);
        entry.putBoolean("owner_passable", ownerPassable);
        entry.putBoolean("temp_open", false);
        entry.putString("kind", kind == null ? "" : kind);
        entry.putLong("trigger_tick", triggerTick);
        entry.putFloat("radius", radius);
        entry.putLong("spawn_tick", spawnTick);
        entry.putBoolean("spawned", false);
        entry.putBoolean(ENTRY_FIRED, false);

        ListTag list = owner.getPersistentData().getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        ListTag filtered = new ListTag();
        boolean replaced = false;
        String dim = level.dimension().location().toString();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag old = list.getCompound(i);
            // An existing entry at the same dimension and position has its block restored first
            // and is replaced in place by the new entry, keeping list order; otherwise the new
            // entry is appended.
            if (!replaced && samePos(old, dim, pos)) {
                restoreConstruct(owner.server, old);
                filtered.add(entry.copy());
                replaced = true;
            } else {
                filtered.add(old.copy());
            }
        }
        if (!replaced) {
            filtered.add(entry);
        }
        // The list is stored before spawning because spawnConstructWithBreach reads it to protect
        // neighbouring ribs, and the failure path below removes the entry by id from the stored
        // list.
        owner.getPersistentData().put(FlameBoneNbtKeys.RIBS_CONSTRUCTS, filtered);
        String placedId = entry.getString("id");
        if (spawnTick <= now) {
            boolean spawned = spawnConstructWithBreach(owner, level, entry);
            if (!spawned) {
                // On a failed spawn the entry is removed without restoring, since no block of ours
                // was placed.
                updateConstructs(owner, tag -> placedId.equals(tag.getString("id")), false);
                return false;
            }
            setConstructSpawned(owner, placedId, true);
        }
        return true;
    }

    /**
     * Merges a repeat placement into the tracked entry at the same cell: expiry and radius take
     * the larger value, passability is OR-ed, and trigger and spawn ticks take the earlier value,
     * with a stored zero or less treated as unset. The block is set only when the merged entry is,
     * or now becomes, spawned.
     */
    private static boolean replaceConstruct(ServerPlayer owner, ServerLevel level, BlockPos pos, BlockState block,
                                     BlockState previous, long expiresAt, boolean ownerPassable, String kind,
                                     long triggerTick, float radius, long spawnTick, long now) {
        ListTag list = owner.getPersistentData().getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        if (list.isEmpty()) {
            return false;
        }
        String dim = level.dimension().location().toString();
        ListTag updated = new ListTag();
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i).copy();
            if (samePos(tag, dim, pos)) {
                tag.put("block_state", NbtUtils.writeBlockState(block));
                // Keep the originally recorded block so expiry restores it.
                if (!tag.contains("prev_state", Tag.TAG_COMPOUND)) {
                    tag.put("prev_state", NbtUtils.writeBlockState(previous));
                }
                tag.putLong("expires_at", Math.max(tag.getLong("expires_at"), expiresAt));
                tag.putBoolean("owner_passable", ownerPassable || tag.getBoolean("owner_passable"));
                tag.putString("kind", kind == null ? "" : kind);
                // For example a stored trigger of 120 and a new one of 110 keep 110; a stored 0 is
                // replaced by the new value before the min.
                long previousTrigger = tag.getLong("trigger_tick");
                if (previousTrigger <= 0L) {
                    previousTrigger = triggerTick;
                }
                tag.putLong("trigger_tick", Math.min(previousTrigger, triggerTick));
                tag.putFloat("radius", Math.max(tag.getFloat("radius"), radius));
                long previousSpawn = tag.getLong("spawn_tick");
                if (previousSpawn <= 0L) {
                    previousSpawn = spawnTick;
                }
                long mergedSpawnTick = Math.min(previousSpawn, spawnTick);
                tag.putLong("spawn_tick", mergedSpawnTick);
                boolean spawned = tag.getBoolean("spawned");
                boolean shouldSpawn = spawned || mergedSpawnTick <= now;
                tag.putBoolean("spawned", shouldSpawn);
                if (shouldSpawn) {
                    level.setBlock(pos, block, 3);
                }
                replaced = true;
            }
            updated.add(tag);
        }
        if (replaced) {
            owner.getPersistentData().put(FlameBoneNbtKeys.RIBS_CONSTRUCTS, updated);
        }
        // False when no entry matched, including when the list is empty, which placeConstruct
        // passes back to its caller.
        return replaced;
    }

    /**
     * Keeps the entries the predicate rejects and optionally restores blocks for the removed ones.
     * When nothing is left, the key is removed and published objects are cleared at once instead
     * of waiting for the next publish pass.
     */
    private static void updateConstructs(ServerPlayer owner, Predicate<CompoundTag> removePredicate, boolean restoreRemoved) {
        ListTag list = owner.getPersistentData().getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        if (list.isEmpty()) {
            return;
        }
        ListTag updated = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            if (removePredicate.test(tag)) {
                if (restoreRemoved) {
                    restoreConstruct(owner.server, tag);
                }
                continue;
            }
            updated.add(tag.copy());
        }
        if (updated.isEmpty()) {
            owner.getPersistentData().remove(FlameBoneNbtKeys.RIBS_CONSTRUCTS);
            InteractionEngine.clearPublishedRuntimeObjects(owner, RIBS_RUNTIME_PUBLISHER);
        } else {
            owner.getPersistentData().put(FlameBoneNbtKeys.RIBS_CONSTRUCTS, updated);
        }
    }

    /**
     * Sets the flag on every entry with this id and writes the list back only if one matched.
     */
    private static void setConstructSpawned(ServerPlayer owner, String entryId, boolean spawned) {
        if (owner == null || entryId == null || entryId.isBlank()) {
            return;
        }
        ListTag list = owner.getPersistentData().getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        if (list.isEmpty()) {
            return;
        }
        ListTag updated = new ListTag();
        boolean touched = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i).copy();
            if (entryId.equals(entry.getString("id"))) {
                entry.putBoolean("spawned", spawned);
                touched = true;
            }
            updated.add(entry);
        }
        if (touched) {
            owner.getPersistentData().put(FlameBoneNbtKeys.RIBS_CONSTRUCTS, updated);
        }
    }

    /**
     * Places the entry's desired block after clearing a small breach around it. It fails when the
     * cell holds a different block entity, or when the cell still holds something solid that isn't
     * the desired state after the breach.
     */
    private static boolean spawnConstructWithBreach(ServerPlayer owner, ServerLevel level, CompoundTag entry) {
        if (owner == null || level == null || entry == null) {
            return false;
        }

        BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
        if (pos == null) {
            return false;
        }

        // The registry lookup is needed to decode the stored block state from NBT.
        BlockState desired = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("block_state"));
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof EntityBlock && !state.equals(desired)) {
            return false;
        }

        // Clears the surrounding cells before the rib block is placed.
        applyConstructMicroBreach(owner, level, pos, entry.getString("kind"));

        // Re-read because the breach may have changed this cell.
        state = level.getBlockState(pos);
        if (state.equals(desired) || state.isAir() || state.canBeReplaced()) {
            level.setBlock(pos, desired, 3);
            level.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    1, 0.14D, 0.14D, 0.14D, 0.008D);
            return true;
        }
        return false;
    }

    /**
     * Builds a BURST_ARC destruction request centred on the rib, aimed along the owner's look,
     * with no item drops. supportive_1 uses radius 1.35 and up to 8 blocks; other kinds use 1.05
     * and up to 5.
     */
    private static void applyConstructMicroBreach(ServerPlayer owner, ServerLevel level, BlockPos pos, String kind) {
        if (owner == null || level == null || pos == null) {
            return;
        }

        boolean offense = KIND_SUPPORTIVE_1.equals(kind);
        DestructionRequest.Builder request = DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
                .attacker(owner)
                .origin(Vec3.atCenterOf(pos))
                .direction(owner.getLookAngle())
                .radius(offense ? 1.35D : 1.05D)
                .length(1.2D)
                .maxBlocksOverride(offense ? 8 : 5)
                .dropItems(false);

        request.addCandidates(collectMicroBreachCandidates(owner, level, pos));

        DestructionExecutor.execute(request.build());
    }

    /**
     * Candidates are the rib's cell, the eight cells around it at its own level and one above, and
     * the cell directly above: at most 18 positions.
     */
    private static Set<BlockPos> collectMicroBreachCandidates(ServerPlayer owner, ServerLevel level, BlockPos center) {
        Set<Long> protectedConstructPositions = collectProtectedConstructPositions(owner, level);
        Set<BlockPos> candidates = new HashSet<>();

        addMicroBreachCandidate(candidates, protectedConstructPositions, level, center, center);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                if (dx * dx + dz * dz > 2) {
                    continue;
                }
                addMicroBreachCandidate(candidates, protectedConstructPositions, level, center.offset(dx, 0, dz), center);
                addMicroBreachCandidate(candidates, protectedConstructPositions, level, center.offset(dx, 1, dz), center);
            }
        }

        addMicroBreachCandidate(candidates, protectedConstructPositions, level, center.above(), center);
        return candidates;
    }

    /**
     * Other ribs' cells and existing bone blocks are left out so a new rib never breaks its
     * neighbours; the rib's own cell is always allowed, even though it is tracked.
     */
    private static void addMicroBreachCandidate(Set<BlockPos> out, Set<Long> protectedPositions,
                                                ServerLevel level, BlockPos candidate, BlockPos currentCenter) {
        if (out == null || protectedPositions == null || level == null || candidate == null) {
            return;
        }

        long key = candidate.asLong();
        if (protectedPositions.contains(key) && !candidate.equals(currentCenter)) {
            return;
        }

        BlockState state = level.getBlockState(candidate);
        if (state.is(Blocks.BONE_BLOCK) && !candidate.equals(currentCenter)) {
            return;
        }

        out.add(candidate.immutable());
    }

    /**
     * Includes every entry in the level's dimension, spawned or not, so cells reserved for ribs
     * that haven't appeared yet are protected too.
     */
    private static Set<Long> collectProtectedConstructPositions(ServerPlayer owner, ServerLevel level) {
        Set<Long> protectedPositions = new HashSet<>();
        if (owner == null || level == null) {
            return protectedPositions;
        }

        ListTag list = owner.getPersistentData().getList(FlameBoneNbtKeys.RIBS_CONSTRUCTS, Tag.TAG_COMPOUND);
        if (list.isEmpty()) {
            return protectedPositions;
        }

        String currentDim = level.dimension().location().toString();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!currentDim.equals(entry.getString("dim"))) {
                continue;
            }

            BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
            if (pos != null) {
                protectedPositions.add(pos.asLong());
            }
        }
        return protectedPositions;
    }

    /**
     * Returns the first valid cell, checked in a fixed order: the seed, then downward up to
     * maxDown, then upward up to maxUp, so ground below is preferred. Negative limits are treated
     * as zero.
     */
    @Nullable
    private static BlockPos findGroundAnchor(ServerLevel level, BlockPos seed, int maxDown, int maxUp) {
        if (level == null || seed == null) {
            return null;
        }

        if (isGroundAnchorCandidate(level, seed)) {
            return seed.immutable();
        }

        for (int y = 1; y <= Math.max(0, maxDown); y++) {
            BlockPos candidate = seed.below(y);
            if (isGroundAnchorCandidate(level, candidate)) {
                return candidate.immutable();
            }
        }

        for (int y = 1; y <= Math.max(0, maxUp); y++) {
            BlockPos candidate = seed.above(y);
            if (isGroundAnchorCandidate(level, candidate)) {
                return candidate.immutable();
            }
        }

        return null;
    }

    /**
     * A cell qualifies when it is air, replaceable or already bone, and stands on a solid,
     * non-replaceable block that isn't a block entity.
     */
    private static boolean isGroundAnchorCandidate(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        BlockState at = level.getBlockState(pos);
        if (!at.isAir() && !at.canBeReplaced() && !at.is(Blocks.BONE_BLOCK)) {
            return false;
        }

        BlockState below = level.getBlockState(pos.below());
        return !below.isAir() && !below.canBeReplaced() && !(below.getBlock() instanceof EntityBlock);
    }

    /**
     * Temporarily puts back the previous block so the owner can pass. It acts only on spawned ribs
     * whose cell still holds the rib, air or a replaceable block, so something else built there
     * isn't overwritten.
     */
    private static void openConstruct(MinecraftServer server, CompoundTag entry) {
        if (!entry.getBoolean("spawned")) {
            return;
        }
        ServerLevel level = resolveLevel(server, entry.getString("dim"));
        if (level == null) {
            return;
        }
        BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
        if (pos == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        BlockState expected = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("block_state"));
        BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("prev_state"));
        if (!state.equals(expected) && !state.canBeReplaced() && !state.isAir()) {
            return;
        }
        level.setBlock(pos, previous, 3);
    }

    /**
     * Reverse of openConstruct: places the rib again when the cell still holds the previous block,
     * air or something replaceable.
     */
    private static void repairConstruct(MinecraftServer server, CompoundTag entry) {
        ServerLevel level = resolveLevel(server, entry.getString("dim"));
        if (level == null) {
            return;
        }
        BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
        if (pos == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        BlockState expected = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("block_state"));
        BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("prev_state"));
        if (!state.equals(previous) && !state.canBeReplaced() && !state.isAir()) {
            return;
        }
        level.setBlock(pos, expected, 3);
    }

    /**
     * Puts back the recorded previous block for a spawned rib, but only if the cell still holds
     * the rib, air or a replaceable block; anything else placed there is left alone. Unspawned
     * entries are skipped since they changed nothing.
     */
    private static void restoreConstruct(MinecraftServer server, CompoundTag entry) {
        if (!entry.getBoolean("spawned")) {
            return;
        }
        ServerLevel level = resolveLevel(server, entry.getString("dim"));
        if (level == null) {
            return;
        }
        BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
        if (pos == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("prev_state"));
        if (state.canBeReplaced() || state.isAir() || state.equals(NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("block_state")))) {
            level.setBlock(pos, previous, 3);
        }
    }

    /**
     * Converts the stored dimension string back into a loaded level; it returns null for a blank
     * id or a dimension that isn't loaded.
     */
    @Nullable
    private static ServerLevel resolveLevel(MinecraftServer server, String dimId) {
        if (server == null || dimId == null || dimId.isBlank()) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimId));
        return server.getLevel(key);
    }

    /**
     * Entries without a string dimension never match, so malformed entries are not merged or
     * replaced.
     */
    private static boolean samePos(CompoundTag entry, String dim, BlockPos pos) {
        if (!entry.contains("dim", Tag.TAG_STRING)) {
            return false;
        }
        if (!dim.equals(entry.getString("dim"))) {
            return false;
        }
        return NbtUtils.readBlockPos(entry, "pos").map(pos::equals).orElse(false);
    }

    /**
     * Ids come from a per-player counter in persistent data, each call adding 1, so ids stay
     * unique for the player until cleanupAll removes the counter.
     */
    private static String nextEntryId(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        int next = data.getInt(FlameBoneNbtKeys.RIBS_RUNTIME_COUNTER) + 1;
        data.putInt(FlameBoneNbtKeys.RIBS_RUNTIME_COUNTER, next);
        return "flame_ribs_" + next;
    }

    /**
     * Rotates about the Y axis by the given degrees and normalizes; for example +Z rotated by 90
     * gives (-1, 0, 0).
     */
    private static Vec3 rotateYaw(Vec3 vec, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(vec.x * cos - vec.z * sin, vec.y, vec.x * sin + vec.z * cos).normalize();
    }

    /**
     * Removes these dash, jump and slam keys from the player's data on every tick.
     */
    private static void cleanupLegacyKeys(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        data.remove("flameDashTicks");
        data.remove(FlameBoneSorcery.FLAME_DASHING_KEY);
        data.remove(FlameBoneSorcery.FLAME_DASH_TIMER_KEY);
        data.remove(FlameBoneSorcery.FLAME_DASH_RADIUS_KEY);
        data.remove(FlameBoneSorcery.FLAME_DASH_DAMAGE_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_JUMP_WAITING_FOR_LANDING_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_JUMP_RADIUS_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_JUMP_DAMAGE_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_SLAM_EFFECT_TICKS_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_SLAM_RADIUS_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_SLAM_X_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_SLAM_Y_KEY);
        data.remove(FlameBoneSorcery.SECONDARY_SLAM_Z_KEY);
    }
}
