/*
 * Applies a computed reaction outcome to the server-side world: pushing target and attacker,
 * locking their actions, breaking guards and running scene destruction. Per-entity state lives in
 * persistent NBT keys that tick reads each game tick to expire locks, drive carry tethers and
 * trigger momentum wall breaches. Impact collisions re-enter applyOutcome with a synthesized
 * request and then deal flyIntoWall damage. Momentum transfer, attacker impulse aggregation and
 * scene segments each use tick-stamped NBT windows to cap repeats within the same tick or a short
 * chain. Every entry point that changes the world returns early on the client side, except
 * applyOutcome, which expects server-side callers.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionParticleEmitter;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionRuntimeManager;
import net.mcreator.kagurabachicraft.movement.reaction.AirOptionsRuntime;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Runtime apply layer for ReactionOutcome.
 *
 * Applies impulses, locks, scene destruction and the related runtime bookkeeping.
 */
public final class ReactionRuntimeManager {
    private ReactionRuntimeManager() {
    }

    /**
     * A target accepts at most this many scene destruction events while its 20-tick chain window
     * stays open.
     */
    private static final int MAX_SCENE_SEGMENTS_PER_CHAIN = 2;
    /**
     * Upper bounds on the recoil an attacker can receive in a single game tick, summed over every
     * outcome that tick.
     */
    private static final float MAX_ATTACKER_AGGREGATED_IMPULSE_H = 1.25F;
    private static final float MAX_ATTACKER_AGGREGATED_IMPULSE_V = 0.45F;
    /**
     * Cap on the attacker's self-lock for one tick; larger requests are clamped to this before
     * comparison.
     */
    private static final int MAX_ATTACKER_AGGREGATED_LOCK_TICKS = 12;
    /**
     * A player in combat mode moving horizontally at or above this speed, in blocks per tick,
     * triggers a wall breach check.
     */
    private static final double MOMENTUM_BREACH_MIN_SPEED = 1.05D;
    private static final int MOMENTUM_BREACH_COOLDOWN_TICKS = 3;
    /**
     * Fraction of the source's impact force passed on to the receiver as horizontal speed.
     */
    private static final float MOMENTUM_TRANSFER_HORIZONTAL_SCALE = 0.65F;
    /**
     * Depth at which a body may no longer pass momentum on, so a chain starting at depth 0 moves
     * at most two receivers.
     */
    private static final int MOMENTUM_TRANSFER_MAX_CHAIN_DEPTH = 2;
    private static final int MOMENTUM_TRANSFER_SOURCE_COOLDOWN_TICKS = 4;
    /**
     * Source immunity outlasts receiver immunity, so the receiver cannot push force back into the
     * source right away.
     */
    private static final int MOMENTUM_TRANSFER_SOURCE_IMMUNITY_TICKS = 8;
    private static final int MOMENTUM_TRANSFER_TARGET_IMMUNITY_TICKS = 6;

    /**
     * Order matters: the target impulse is applied before impact priming, and the lock is written
     * before guard break and scene events; the attack tick is stamped last. A null attacker makes
     * the whole call a no-op, including for the target.
     */
    public static void applyOutcome(ReactionRequest request, ReactionProfile profile, ReactionOutcome outcome) {
        LivingEntity target = request.target();
        LivingEntity attacker = request.attacker();
        if (attacker == null) {
            return;
        }

        // The attacker recoils along the opposite of the resolved direction, and only a clash
        // locks the attacker as SYSTEM_CLASH; every other outcome uses RECOVERY.
        Vec3 direction = resolveImpactDirection(request, attacker, target);
        applyImpulse(target, direction, outcome.targetHorizontalImpulse(), outcome.targetVerticalImpulse());
        applyAttackerAggregate(attacker,
            direction.scale(-1.0D),
            outcome.attackerHorizontalImpulse(),
            outcome.attackerVerticalImpulse(),
            outcome.attackerLockTicks(),
            request.now(),
            outcome.baseOutcome() == ReactionBaseOutcome.SYSTEM_CLASH
                ? ReactionBaseOutcome.SYSTEM_CLASH
                : ReactionBaseOutcome.RECOVERY);
        maybePrimeImpactCollision(target, attacker, outcome);

        if (outcome.targetLockTicks() > 0) {
            applyLock(target, outcome.baseOutcome(), outcome.targetLockTicks(), request.now(), profile.id());
        }
        // Guard break clears the blocking flag and sets a 10-tick parry stun measured from the
        // request time.
        if (outcome.breakGuard()) {
            target.getPersistentData().putBoolean("kbc_combat_is_blocking", false);
            target.getPersistentData().putLong("kbc_combat_parry_stunned_until", request.now() + 10L);
        }
        if (target instanceof Player targetPlayer
                && (outcome.baseOutcome() == ReactionBaseOutcome.GUARD_SLIDE
                    || outcome.baseOutcome() == ReactionBaseOutcome.GUARD_BREAK)) {
            // Guard slide and guard break both play the guard animation on players and request its
            // cancel after 6 ticks.
            PlayerAnimationUtils.playAnimation(targetPlayer, "guard", true);
            PlayerAnimationUtils.requestCancelAfterTicks(targetPlayer, 6);
        }
        if (outcome.grantMajorAirRefreshAttacker() && attacker instanceof Player player) {
            AirOptionsRuntime.grantMajorRefresh(player);
        }
        if (outcome.sceneEvent() != null) {
            applySceneEvent(target, attacker, profile, outcome.sceneEvent(), request.now());
        }
        markAttackTick(attacker, request.now());
    }

    /**
     * Applies the collision response for a target that was launched into something,
     * deriving the impact point and direction from the attacker's position.
     */
    public static void applyImpactCollision(LivingEntity target, float impactForce, @Nullable LivingEntity attacker) {
        // Passing null origin and direction makes the full overload fall back to the
        // attacker-to-target line.
        applyImpactCollision(target, impactForce, attacker, null, null);
    }

    /**
     * Collision response with an optional explicit impact point and direction,
     * so the breach is placed where the impact happened.
     */
    public static void applyImpactCollision(LivingEntity target,
            float impactForce,
            @Nullable LivingEntity attacker,
            @Nullable Vec3 impactOrigin,
            @Nullable Vec3 impactDirection) {
        // Self, allied or missing attackers produce no collision at all, so tether and momentum
        // callers can pass any owner.
        if (target == null || target.level().isClientSide()) {
            return;
        }
        if (attacker == null || attacker.is(target) || attacker.isAlliedTo(target)) {
            return;
        }

        // An explicit direction is used only when it has non-negligible length; otherwise the
        // attacker-to-target line is used, flattened to the horizontal plane.
        Vec3 direction = normalizeHorizontal(
            impactDirection != null && impactDirection.lengthSqr() > 1.0E-6D
                ? impactDirection
                : target.position().subtract(attacker.position()));
        // The default origin sits at 45% of the target's height, pushed forward by half its width
        // but never less than 0.30 blocks.
        Vec3 origin = impactOrigin != null
            ? impactOrigin
            : target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D)
                .add(direction.scale(Math.max(0.30D, target.getBbWidth() * 0.5D)));

        // A direct breach runs from 0.72 upward, below the 0.95 threshold that switches the scene
        // to BREACH, so mid-force hits can break blocks while still using the WALL_SPLAT scene.
        if (target.level() instanceof ServerLevel serverLevel && impactForce >= 0.72F) {
            applyDirectImpactBreach(serverLevel, attacker, origin, direction, impactForce);
        }

        ReactionProfile profile = ReactionProfiles.get(ReactionProfileId.SORCERY_IMPACT);
        // Force 1.0 gives BREACH with radius max(1.45, 1.55)=1.55 and length max(3.60,
        // 1.5+2.4)=3.90; force 0.8 gives WALL_SPLAT with radius max(1.20, 1.00)=1.20 and length
        // max(2.60, 1.5+1.2)=2.70. The origin is pulled back 0.18 blocks against the direction.
        ReactionSceneEvent sceneEvent = new ReactionSceneEvent(
            impactForce >= 0.95F ? ReactionSceneModifier.BREACH : ReactionSceneModifier.WALL_SPLAT,
            origin.add(direction.scale(-0.18D)),
            direction,
            Math.max(impactForce >= 0.95F ? 1.45D : 1.20D, impactForce * (impactForce >= 0.95F ? 1.55D : 1.25D)),
            Math.max(impactForce >= 0.95F ? 3.60D : 2.60D, 1.50D + impactForce * (impactForce >= 0.95F ? 2.40D : 1.50D)));
        // Forces of 0.95 and above build a carry outcome, lower ones a launch, both from the
        // SORCERY_IMPACT profile.
        ReactionOutcome outcome = impactForce >= 0.95F
            ? ReactionOutcome.carry(profile, sceneEvent)
            : ReactionOutcome.launch(profile, sceneEvent);
        // Damage is 3.2 times the force, so force 0.8 deals 2.56; the current blocking flag is
        // copied from the target's NBT.
        ReactionRequest request = new ReactionRequest(
            target,
            attacker,
            target.damageSources().flyIntoWall(),
            Math.max(0.0F, impactForce * 3.2F),
            target.level().getGameTime(),
            "reaction_impact_collision",
            target.getPersistentData().getBoolean("kbc_combat_is_blocking"),
            true,
            true);
        applyOutcome(request, profile, outcome);
        // applyOutcome moves and locks but deals no damage, so the collision's own damage lands here.
        target.hurt(request.source(), request.incomingDamage());
    }

    /**
     * Transfers residual impact force from a colliding body to a receiver.
     * Uses immunity windows to avoid instant ping-pong loops between two entities.
     */
    public static boolean tryTransferMomentum(
            @Nullable LivingEntity source,
            @Nullable LivingEntity receiver,
            @Nullable LivingEntity attacker,
            float sourceImpactForce,
            long now,
            @Nullable Vec3 travelDirection) {
        // Returns true only when motion was actually handed over. Each check reads NBT tick
        // stamps, so a missing key reads as zero and never blocks.
        if (source == null || receiver == null || source.level().isClientSide()) {
            return false;
        }
        if (!source.isAlive() || !receiver.isAlive() || source.is(receiver)) {
            return false;
        }

        CompoundTag sourceNbt = source.getPersistentData();
        CompoundTag receiverNbt = receiver.getPersistentData();

        // The source must be off its transfer cooldown and off its immunity window, and the
        // receiver off its immunity window.
        if (now < sourceNbt.getLong("kbc_combat_momentum_transfer_cooldown_until_tick")) {
            return false;
        }
        if (now < sourceNbt.getLong("kbc_combat_momentum_transfer_immune_until_tick")) {
            return false;
        }
        if (now < receiverNbt.getLong("kbc_combat_momentum_transfer_immune_until_tick")) {
            return false;
        }

        // The receiver inherits the source's depth plus one: a source at 0 makes the receiver 1,
        // the receiver can pass to a depth-2 body, and that body is refused here.
        int chainDepth = Math.max(0, sourceNbt.getInt("kbc_combat_momentum_transfer_chain_depth"));
        if (chainDepth >= MOMENTUM_TRANSFER_MAX_CHAIN_DEPTH) {
            return false;
        }

        Vec3 direction = normalizeHorizontal(
                travelDirection != null && travelDirection.lengthSqr() > 1.0E-6D
                    ? travelDirection
                    : source.getDeltaMovement());
        // Force 2.0 gives 1.30; force 0.4 gives 0.26, raised to the 0.35 floor; force 5.0 gives
        // 3.25, capped at 2.4.
        float transferredHorizontal = Math.max(0.35F,
                Math.min(2.4F, sourceImpactForce * MOMENTUM_TRANSFER_HORIZONTAL_SCALE));

        Vec3 receiverMotion = receiver.getDeltaMovement();
        // Downward motion is zeroed before adding lift, which is 20% of the transferred speed up
        // to 0.42; at 1.30 the lift is 0.26.
        Vec3 nextReceiverMotion = new Vec3(
                receiverMotion.x + direction.x * transferredHorizontal,
                Math.max(receiverMotion.y, 0.0D) + Math.min(0.42D, transferredHorizontal * 0.20D),
                receiverMotion.z + direction.z * transferredHorizontal);
        ActorMovementRuntime.setVelocity(receiver, nextReceiverMotion);
        receiver.hurtMarked = true;
        receiver.fallDistance = 0.0F;

        // Impact force is credited to the attacker when one is given, otherwise to the colliding
        // body itself.
        LivingEntity momentumOwner = attacker != null ? attacker : source;
        ImpactSystem.setImpactForce(receiver, transferredHorizontal, momentumOwner);

        receiverNbt.putInt("kbc_combat_momentum_transfer_chain_depth", chainDepth + 1);
        receiverNbt.putLong("kbc_combat_momentum_transfer_immune_until_tick",
                now + MOMENTUM_TRANSFER_TARGET_IMMUNITY_TICKS);
        // The receiver gets a one-tick cooldown and six ticks of immunity, so it cannot relay the
        // push on the same tick it received it.
        receiverNbt.putLong("kbc_combat_momentum_transfer_cooldown_until_tick", now + 1L);

        sourceNbt.putLong("kbc_combat_momentum_transfer_cooldown_until_tick",
                now + MOMENTUM_TRANSFER_SOURCE_COOLDOWN_TICKS);
        sourceNbt.putLong("kbc_combat_momentum_transfer_immune_until_tick",
                now + MOMENTUM_TRANSFER_SOURCE_IMMUNITY_TICKS);
        sourceNbt.putInt("kbc_combat_momentum_transfer_chain_depth", Math.min(MOMENTUM_TRANSFER_MAX_CHAIN_DEPTH, chainDepth));

        // The source keeps 35% of its horizontal speed and at most 0.20 upward, so it visibly
        // stops on contact.
        Vec3 sourceMotion = source.getDeltaMovement();
        ActorMovementRuntime.setVelocity(source,
            sourceMotion.x * 0.35D,
            Math.min(sourceMotion.y, 0.20D),
            sourceMotion.z * 0.35D);
        source.hurtMarked = true;
        source.fallDistance = 0.0F;
        return true;
    }

    /**
     * Called once per entity per server tick. Legacy keys are cleared first, dead entities and
     * players outside combat mode drop all reaction state, and the breach and tether steps run
     * before the lock expiry check.
     */
    public static void tick(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }

        long now = entity.level().getGameTime();
        CompoundTag nbt = entity.getPersistentData();
        clearLegacyRuntime(nbt);
        if (!entity.isAlive()) {
            clearRuntime(entity);
            return;
        }
        if (entity instanceof Player player && !nbt.getBoolean("kbc_combat_mode")) {
            clearRuntime(player);
            return;
        }

        tickMomentumWallBreach(entity, now);
        tickCarryTether(entity, now);

        long runtimeUntil = nbt.getLong("kbc_combat_reaction_runtime_until_tick");
        // A running carry tether keeps the reaction state alive past its lock expiry, because
        // tickCarryTether ends the tether itself when it expires or breaks.
        if (runtimeUntil > 0L && now > runtimeUntil
                && !nbt.contains("kbc_combat_reaction_carry_tether_owner_id")) {
            clearRuntime(entity);
            return;
        }
        long interactionUntil = nbt.getLong("kbc_combat_interaction_runtime_until_tick");
        if (interactionUntil > 0L && now > interactionUntil) {
            InteractionRuntimeManager.clear(entity);
        }
    }

    /**
     * Removes every reaction, tether, momentum and published-interaction key and lifts all five
     * reaction-sourced action blocks on players. Other block sources are left untouched.
     */
    public static void clearRuntime(LivingEntity entity) {
        CompoundTag nbt = entity.getPersistentData();
        nbt.remove("kbc_combat_reaction_state");
        nbt.remove("kbc_combat_reaction_runtime_until_tick");
        nbt.remove("kbc_combat_reaction_last_outcome");
        nbt.remove("kbc_combat_reaction_scene_segments");
        nbt.remove("kbc_combat_reaction_attacker_aggregate_tick");
        nbt.remove("kbc_combat_reaction_attacker_aggregate_impulse_h");
        nbt.remove("kbc_combat_reaction_attacker_aggregate_impulse_v");
        nbt.remove("kbc_combat_reaction_attacker_aggregate_lock_ticks");
        nbt.remove("kbc_combat_reaction_carry_tether_owner_id");
        nbt.remove("kbc_combat_reaction_carry_tether_until_tick");
        nbt.remove("kbc_combat_reaction_carry_tether_strength");
        nbt.remove("kbc_combat_reaction_carry_tether_leash_distance_sq");
        nbt.remove("kbc_combat_reaction_carry_tether_max_correction");
        nbt.remove("kbc_combat_momentum_breach_cooldown_until_tick");
        nbt.remove("kbc_combat_momentum_transfer_chain_depth");
        nbt.remove("kbc_combat_momentum_transfer_immune_until_tick");
        nbt.remove("kbc_combat_momentum_transfer_cooldown_until_tick");
        nbt.remove("kbc_combat_interaction_published_intent");
        nbt.remove("kbc_combat_interaction_published_until_tick");
        InteractionRuntimeManager.clear(entity);
        if (entity instanceof Player player) {
            PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.REACTION_CARRY);
            PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.REACTION_GUARD_SLIDE);
            PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.REACTION_SPLAT);
            PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.REACTION_CLASH_LOCK);
            PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.REACTION_RECOVERY);
        }
    }

    public static void markAttackTick(LivingEntity attacker, long now) {
        attacker.getPersistentData().putLong("kbc_combat_last_attack_tick", now);
    }

    /**
     * Defaults to the NORMAL strength.
     */
    public static void startCarryTether(@Nullable LivingEntity attacker, @Nullable LivingEntity target, int ticks) {
        startCarryTether(attacker, target, ticks, CarryTetherStrength.NORMAL);
    }

    public static void startCarryTether(@Nullable LivingEntity attacker,
                                        @Nullable LivingEntity target,
                                        int ticks,
                                        @Nullable CarryTetherStrength strength) {
        if (attacker == null || target == null || target.level().isClientSide()) {
            return;
        }
        // Self, allied or non-positive tick requests are ignored.
        if (attacker.is(target) || attacker.isAlliedTo(target) || ticks <= 0) {
            return;
        }

        long now = target.level().getGameTime();
        CompoundTag nbt = target.getPersistentData();
        nbt.putInt("kbc_combat_reaction_carry_tether_owner_id", attacker.getId());
        // The expiry only ever grows: a shorter new tether never cuts an existing one short.
        long untilTick = now + Math.max(1, ticks);
        nbt.putLong("kbc_combat_reaction_carry_tether_until_tick",
                Math.max(untilTick, nbt.getLong("kbc_combat_reaction_carry_tether_until_tick")));
        CarryTetherStrength tetherStrength = strength == null ? CarryTetherStrength.NORMAL : strength;
        // The stored strength keeps the highest ordinal seen, while leash and correction limits
        // are rewritten from the current request's strength.
        int prevStrength = nbt.getInt("kbc_combat_reaction_carry_tether_strength");
        nbt.putInt("kbc_combat_reaction_carry_tether_strength", Math.max(prevStrength, tetherStrength.ordinal()));
        // Leash is four times the snap distance, floored at 16: NORMAL gives 18.0, while STRONG
        // (12.8) and STRONG_PLUS (10.4) both floor to 16.
        nbt.putDouble("kbc_combat_reaction_carry_tether_leash_distance_sq",
                Math.max(16.0D, tetherStrength.snapDistanceSq * 4.0D));
        nbt.putDouble("kbc_combat_reaction_carry_tether_max_correction",
                resolveMaxCorrectionDistance(tetherStrength));

        // The carry lock is clamped to 4 through 18 ticks, so a 2-tick tether still locks for 4
        // and a 30-tick one locks for 18.
        applyLock(target, ReactionBaseOutcome.CARRY, Math.min(18, Math.max(4, ticks)), now, null);
    }

    /**
     * Removes only tether keys and the carry action block; the reaction state and its expiry stay
     * as they were.
     */
    public static void stopCarryTether(@Nullable LivingEntity target) {
        if (target == null) {
            return;
        }
        CompoundTag nbt = target.getPersistentData();
        nbt.remove("kbc_combat_reaction_carry_tether_owner_id");
        nbt.remove("kbc_combat_reaction_carry_tether_until_tick");
        nbt.remove("kbc_combat_reaction_carry_tether_strength");
        nbt.remove("kbc_combat_reaction_carry_tether_leash_distance_sq");
        nbt.remove("kbc_combat_reaction_carry_tether_max_correction");
        if (target instanceof Player player) {
            PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.REACTION_CARRY);
        }
    }

    /**
     * Per-strength tuning for carry tethers, stored in NBT by ordinal, so reordering constants
     * would change what saved values mean.
     */
    public enum CarryTetherStrength {
        NORMAL(1.10D, 4.50D, 0.55D, 0.75D, 0.35D, -0.12D, 0.95F, 0.90F, 0.45F),
        STRONG(1.22D, 3.20D, 0.72D, 0.95D, 0.58D, -0.10D, 1.12F, 1.15F, 0.56F),
        STRONG_PLUS(1.30D, 2.60D, 0.90D, 1.18D, 0.85D, -0.08D, 1.35F, 1.35F, 0.68F);

        /**
         * Blocks in front of the owner where the carried body is pulled toward.
         */
        private final double anchorForwardOffset;
        /**
         * Squared distance used to size the leash and the line-of-sight break threshold.
         */
        private final double snapDistanceSq;
        private final double teleportMomentumScale;
        /**
         * Fraction of the gap to the anchor applied as velocity each tick before clamping.
         */
        private final double correctionScale;
        /**
         * Share of the owner's own velocity added on top of the correction.
         */
        private final double ownerVelocityScale;
        /**
         * Floor on the carried body's vertical velocity, limiting how fast it can fall while
         * carried.
         */
        private final double minVerticalVelocity;
        /**
         * Wall impact force is the owner's horizontal speed times the scale plus the flat bonus,
         * never below the minimum.
         */
        private final float minImpactForce;
        private final float impactVelocityScale;
        private final float impactFlatBonus;

        CarryTetherStrength(double anchorForwardOffset,
                double snapDistanceSq,
                double teleportMomentumScale,
                double correctionScale,
                double ownerVelocityScale,
                double minVerticalVelocity,
                float minImpactForce,
                float impactVelocityScale,
                float impactFlatBonus) {
            this.anchorForwardOffset = anchorForwardOffset;
            this.snapDistanceSq = snapDistanceSq;
            this.teleportMomentumScale = teleportMomentumScale;
            this.correctionScale = correctionScale;
            this.ownerVelocityScale = ownerVelocityScale;
            this.minVerticalVelocity = minVerticalVelocity;
            this.minImpactForce = minImpactForce;
            this.impactVelocityScale = impactVelocityScale;
            this.impactFlatBonus = impactFlatBonus;
        }

        /**
         * Out-of-range values fall back to NORMAL; an absent key reads as 0, which is NORMAL too.
         */
        private static CarryTetherStrength fromNbtValue(int value) {
            CarryTetherStrength[] values = CarryTetherStrength.values();
            if (value < 0 || value >= values.length) {
                return NORMAL;
            }
            return values[value];
        }
    }

    /**
     * Adds to the current motion along the flattened direction. Downward speed is dropped first,
     * so a body falling at -0.5 given 0.3 vertical ends at 0.3, not -0.2.
     */
    private static void applyImpulse(LivingEntity entity, Vec3 horizontalDirection, float horizontal, float vertical) {
        if (entity == null || (horizontal <= 0.0F && vertical <= 0.0F)) {
            return;
        }
        Vec3 direction = normalizeHorizontal(horizontalDirection);
        Vec3 current = entity.getDeltaMovement();
        Vec3 next = new Vec3(
                current.x + direction.x * horizontal,
                Math.max(current.y, 0.0D) + vertical,
                current.z + direction.z * horizontal);
        ActorMovementRuntime.setVelocity(entity, next);
    }

    /**
     * Sums recoil per tick in NBT and applies only the increase over what was already given. Two
     * 0.8 hits in one tick push 0.8, then 0.45 to reach the 1.25 cap; a third pushes nothing.
     */
    private static void applyAttackerAggregate(
            LivingEntity attacker,
            Vec3 direction,
            float horizontalImpulse,
            float verticalImpulse,
            int attackerLockTicks,
            long now,
            ReactionBaseOutcome lockOutcome) {
        if (attacker == null) {
            return;
        }
        CompoundTag nbt = attacker.getPersistentData();
        long aggregateTick = nbt.getLong("kbc_combat_reaction_attacker_aggregate_tick");
        // A new tick resets the running totals, so the caps hold per tick and not across ticks.
        if (aggregateTick != now) {
            nbt.putLong("kbc_combat_reaction_attacker_aggregate_tick", now);
            nbt.putFloat("kbc_combat_reaction_attacker_aggregate_impulse_h", 0.0F);
            nbt.putFloat("kbc_combat_reaction_attacker_aggregate_impulse_v", 0.0F);
            nbt.putInt("kbc_combat_reaction_attacker_aggregate_lock_ticks", 0);
        }

        float prevHorizontal = nbt.getFloat("kbc_combat_reaction_attacker_aggregate_impulse_h");
        float prevVertical = nbt.getFloat("kbc_combat_reaction_attacker_aggregate_impulse_v");
        float nextHorizontal = Math.min(MAX_ATTACKER_AGGREGATED_IMPULSE_H, prevHorizontal + Math.max(0.0F, horizontalImpulse));
        float nextVertical = Math.min(MAX_ATTACKER_AGGREGATED_IMPULSE_V, prevVertical + Math.max(0.0F, verticalImpulse));
        float deltaHorizontal = Math.max(0.0F, nextHorizontal - prevHorizontal);
        float deltaVertical = Math.max(0.0F, nextVertical - prevVertical);
        if (deltaHorizontal > 0.0F || deltaVertical > 0.0F) {
            applyImpulse(attacker, direction, deltaHorizontal, deltaVertical);
            nbt.putFloat("kbc_combat_reaction_attacker_aggregate_impulse_h", nextHorizontal);
            nbt.putFloat("kbc_combat_reaction_attacker_aggregate_impulse_v", nextVertical);
        }

        // Locks take the maximum, not the sum: requests of 8 then 5 keep 8 without reapplying, and
        // a request of 15 is clamped to 12.
        int prevLock = nbt.getInt("kbc_combat_reaction_attacker_aggregate_lock_ticks");
        int requestedLock = Math.min(MAX_ATTACKER_AGGREGATED_LOCK_TICKS, Math.max(0, attackerLockTicks));
        int nextLock = Math.max(prevLock, requestedLock);
        if (nextLock > prevLock) {
            applyLock(attacker, lockOutcome, nextLock, now, null);
            nbt.putInt("kbc_combat_reaction_attacker_aggregate_lock_ticks", nextLock);
        }
    }

    /**
     * The duration passes through CombatConditionRuntime.scaleControlDuration, and that scaled
     * value drives both the NBT expiry and the player's action block. A new lock overwrites the
     * previous state and expiry even when it is shorter.
     */
    private static void applyLock(LivingEntity entity, ReactionBaseOutcome outcome, int ticks, long now, @Nullable ReactionProfileId profileId) {
        if (ticks <= 0) {
            return;
        }

        int effectiveTicks = CombatConditionRuntime.scaleControlDuration(entity, ticks);

        CompoundTag nbt = entity.getPersistentData();
        long until = now + effectiveTicks;
        nbt.putString("kbc_combat_reaction_state", outcome.name());
        nbt.putLong("kbc_combat_reaction_runtime_until_tick", until);
        nbt.putString("kbc_combat_reaction_last_outcome", outcome.name());

        if (entity instanceof Player player) {
            // STAGGER and LAUNCH share the splat source, and any outcome not listed falls back to
            // recovery.
            PlayerActionBlockSource source = switch (outcome) {
                case CARRY -> PlayerActionBlockSource.REACTION_CARRY;
                case GUARD_SLIDE, GUARD_BREAK -> PlayerActionBlockSource.REACTION_GUARD_SLIDE;
                case SYSTEM_CLASH -> PlayerActionBlockSource.REACTION_CLASH_LOCK;
                case STAGGER, LAUNCH -> PlayerActionBlockSource.REACTION_SPLAT;
                default -> PlayerActionBlockSource.REACTION_RECOVERY;
            };
            if (shouldUseSorceryBypassLock(source, profileId)) {
                PlayerActionFlags.blockAllExceptSorceryForTicks(player, source, effectiveTicks);
            } else {
                PlayerActionFlags.blockAllForTicks(player, source, effectiveTicks);
            }
        }
    }

    /**
     * Clash locks always leave sorcery usable; other locks do so only for the four light profiles.
     * Attacker self-locks pass no profile, so only a clash lets an attacker keep sorcery.
     */
    private static boolean shouldUseSorceryBypassLock(PlayerActionBlockSource source, @Nullable ReactionProfileId profileId) {
        if (source == PlayerActionBlockSource.REACTION_CLASH_LOCK) {
            return true;
        }
        return isLightReactionProfile(profileId);
    }

    private static boolean isLightReactionProfile(@Nullable ReactionProfileId profileId) {
        if (profileId == null) {
            return false;
        }
        return profileId == ReactionProfileId.SWORD_LIGHT
                || profileId == ReactionProfileId.HAND_LIGHT
                || profileId == ReactionProfileId.DUAL_LIGHT
                || profileId == ReactionProfileId.SHEATHED_LIGHT;
    }

    /**
     * A scene that arrives after the 20-tick window has lapsed starts a new chain; each accepted
     * scene restarts the window, so rapid repeated hits destroy at most two scenes.
     */
    private static void applySceneEvent(LivingEntity target, LivingEntity attacker, ReactionProfile profile, ReactionSceneEvent event, long now) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag nbt = target.getPersistentData();
        int segments = nbt.getInt("kbc_combat_reaction_scene_segments");
        long chainUntil = nbt.getLong("kbc_combat_reaction_scene_chain_until_tick");
        if (now > chainUntil) {
            segments = 0;
        }
        if (segments >= MAX_SCENE_SEGMENTS_PER_CHAIN) {
            return;
        }

        nbt.putInt("kbc_combat_reaction_scene_segments", segments + 1);
        nbt.putLong("kbc_combat_reaction_scene_chain_until_tick", now + 20L);

        // Air intercepts still use up a chain segment but destroy nothing.
        if (event.modifier() == ReactionSceneModifier.AIR_INTERCEPT) {
            return;
        }

        // Wall splat and corner trap use the profile's own destruction profile; breach, roof break
        // and edge drop carve a dash path, and ground impact uses a slam ring.
        DestructionProfile sceneProfile = switch (event.modifier()) {
            case WALL_SPLAT -> profile.sceneDestructionProfile();
            case CORNER_TRAP -> profile.sceneDestructionProfile();
            case BREACH, ROOF_BREAK, EDGE_DROP -> DestructionProfile.DASH_PATH;
            case GROUND_IMPACT -> DestructionProfile.SLAM_RING;
            default -> profile.sceneDestructionProfile();
        };

        DestructionRequest request = DestructionRequest.builder(level, sceneProfile)
            .attacker(attacker)
            .origin(event.origin())
            .direction(event.direction())
            .radius(event.radius())
            .length(event.length())
            .dropItems(false)
            .build();
        DestructionExecutor.execute(request);
    }

    /**
     * Each tick pulls the carried entity toward a point in front of its owner. The tether ends on
     * expiry, a missing, dead, self or allied owner, leaving the leash, the owner stalling against
     * a wall, or losing sight beyond the snap threshold. It also ends when the carried body hits a
     * wall, which first triggers an impact collision.
     */
    private static void tickCarryTether(LivingEntity carried, long now) {
        CompoundTag nbt = carried.getPersistentData();
        if (!nbt.contains("kbc_combat_reaction_carry_tether_owner_id")) {
            return;
        }

        long untilTick = nbt.getLong("kbc_combat_reaction_carry_tether_until_tick");
        if (untilTick <= 0L || now > untilTick) {
            stopCarryTether(carried);
            return;
        }

        Entity ownerEntity = carried.level().getEntity(nbt.getInt("kbc_combat_reaction_carry_tether_owner_id"));
        if (!(ownerEntity instanceof LivingEntity owner) || !owner.isAlive() || owner.is(carried) || owner.isAlliedTo(carried)) {
            stopCarryTether(carried);
            return;
        }

        CarryTetherStrength tetherStrength = CarryTetherStrength.fromNbtValue(nbt.getInt("kbc_combat_reaction_carry_tether_strength"));
        // Falls back from look direction to owner motion to +Z so the anchor is always defined.
        Vec3 forward = normalizeHorizontal(owner.getLookAngle());
        if (forward.lengthSqr() <= 1.0E-6D) {
            forward = normalizeHorizontal(owner.getDeltaMovement());
        }
        if (forward.lengthSqr() <= 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 ownerAnchor = owner.position()
                .add(0.0D, Math.max(0.15D, owner.getBbHeight() * 0.35D), 0.0D)
                .add(forward.scale(tetherStrength.anchorForwardOffset));
        Vec3 carriedCenter = carried.position().add(0.0D, carried.getBbHeight() * 0.35D, 0.0D);
        Vec3 delta = ownerAnchor.subtract(carriedCenter);
        double deltaSq = delta.lengthSqr();

        // The 16 floor also covers tethers whose leash key is missing.
        double leashDistanceSq = Math.max(16.0D,
                nbt.getDouble("kbc_combat_reaction_carry_tether_leash_distance_sq"));
        if (deltaSq > leashDistanceSq) {
            stopCarryTether(carried);
            return;
        }

        Vec3 ownerVelocity = owner.getDeltaMovement();
        // An owner blocked by a wall and moving under 0.30 horizontally drops the carried body
        // rather than dragging it into the wall.
        if (owner.horizontalCollision && ownerVelocity.horizontalDistance() < 0.30D) {
            stopCarryTether(carried);
            return;
        }
        // Blocked sight is tolerated while close: NORMAL allows a squared gap up to 3.6, STRONG
        // 2.56, and STRONG_PLUS hits the 2.25 floor.
        if (!hasCarryLineOfSight(carried, carriedCenter, ownerAnchor)
                && deltaSq > Math.max(2.25D, tetherStrength.snapDistanceSq * 0.80D)) {
            stopCarryTether(carried);
            return;
        }

        double maxCorrection = Math.max(1.10D,
            nbt.getDouble("kbc_combat_reaction_carry_tether_max_correction"));
        // For NORMAL, a 2.0-block gap scaled by 0.75 is 1.5, clamped to 1.25, then 35% of the
        // owner's velocity is added.
        Vec3 correction = clampMagnitude(delta.scale(tetherStrength.correctionScale), maxCorrection);
        Vec3 velocity = correction.add(ownerVelocity.scale(tetherStrength.ownerVelocityScale));
        ActorMovementRuntime.setVelocity(carried,
            velocity.x,
            Math.max(tetherStrength.minVerticalVelocity, velocity.y),
            velocity.z);
        carried.hurtMarked = true;
        carried.fallDistance = 0.0F;

        // A two-tick block is refreshed every tick, so the carried player stays locked exactly as
        // long as the tether runs.
        if (carried instanceof Player carriedPlayer) {
            PlayerActionFlags.blockAllForTicks(carriedPlayer, PlayerActionBlockSource.REACTION_CARRY, 2);
        }

        if (carried.horizontalCollision) {
            // NORMAL with owner speed 0.5 gives 0.5×0.90+0.45=0.90, raised to 0.95, which just
            // reaches the BREACH scene in applyImpactCollision.
            float tetherImpactForce = Math.max(
                    tetherStrength.minImpactForce,
                    (float) ownerVelocity.horizontalDistance() * tetherStrength.impactVelocityScale
                            + tetherStrength.impactFlatBonus);
            Vec3 impactOrigin = carried.position().add(0.0D, carried.getBbHeight() * 0.42D, 0.0D)
                    .add(forward.scale(Math.max(0.30D, carried.getBbWidth() * 0.55D)));
            applyImpactCollision(carried, tetherImpactForce, owner, impactOrigin, forward);
            stopCarryTether(carried);
        }
    }

    private static double resolveMaxCorrectionDistance(CarryTetherStrength strength) {
        return switch (strength) {
            case NORMAL -> 1.25D;
            case STRONG -> 1.70D;
            case STRONG_PLUS -> 2.20D;
        };
    }

    /**
     * Returns the vector unchanged if within the limit, otherwise the same direction at the limit
     * length.
     */
    private static Vec3 clampMagnitude(Vec3 vector, double maxMagnitude) {
        if (vector.lengthSqr() <= maxMagnitude * maxMagnitude) {
            return vector;
        }
        return vector.normalize().scale(maxMagnitude);
    }

    /**
     * Traces block collision shapes only, ignoring fluids; any block hit counts as no line of
     * sight.
     */
    private static boolean hasCarryLineOfSight(LivingEntity carried, Vec3 from, Vec3 to) {
        BlockHitResult hit = carried.level().clip(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                carried));
        return hit.getType() != HitResult.Type.BLOCK;
    }

    /**
     * Lets a fast player in combat mode smash through walls. Without a collision this tick it
     * first probes ahead and only breaches when a barrier is found. A breach that breaks nothing
     * retries next tick; a successful one sets a 3-tick cooldown.
     */
    private static void tickMomentumWallBreach(LivingEntity entity, long now) {
        if (!(entity instanceof Player player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("kbc_combat_mode")) {
            return;
        }

        if (now < nbt.getLong("kbc_combat_momentum_breach_cooldown_until_tick")) {
            return;
        }

        Vec3 velocity = player.getDeltaMovement();
        double horizontalSpeed = Math.hypot(velocity.x, velocity.z);
        if (horizontalSpeed < MOMENTUM_BREACH_MIN_SPEED) {
            return;
        }
        boolean collided = player.horizontalCollision;

        Vec3 direction = normalizeHorizontal(new Vec3(velocity.x, 0.0D, velocity.z));
        if (direction.lengthSqr() <= 1.0E-6D) {
            direction = normalizeHorizontal(player.getLookAngle());
        }
        // Speed 1.5 gives radius 1.85, length 4.78, 20 blocks and a probe of 2.28; speed 3.2 gives
        // radius 2.70, length capped at 6.80 and 36 blocks.
        double radius = Math.max(1.45D, Math.min(2.85D, 1.10D + horizontalSpeed * 0.50D));
        double length = Math.max(2.60D, Math.min(6.80D, 1.55D + horizontalSpeed * 2.15D));
        int maxBlocks = horizontalSpeed >= 3.10D ? 36 : (horizontalSpeed >= 2.20D ? 28 : 20);
        Vec3 origin = player.position().add(0.0D, player.getBbHeight() * 0.45D, 0.0D);

        if (!collided) {
            double probeLength = Math.max(1.20D, Math.min(2.90D, 0.85D + horizontalSpeed * 0.95D));
            if (!HeavyDashPathHelper.hasOffensiveDashBarrierAhead(level, player, origin, direction, probeLength, radius)) {
                return;
            }
        }

        int broken = HeavyDashPathHelper.applyOffensiveDashBreach(level, player, origin, direction, length, radius, maxBlocks).brokenCount();
        if (broken <= 0) {
            nbt.putLong("kbc_combat_momentum_breach_cooldown_until_tick", now + 1L);
            return;
        }

        HeavyDashPathHelper.advancePlayerThroughBreach(player, direction, velocity.length(), collided);
        // Speed is preserved at 97% after hitting a wall and 99% when the barrier was found by
        // probing, with any downward motion removed.
        double preserveScale = collided ? 0.97D : 0.99D;
        Vec3 preserved = new Vec3(velocity.x * preserveScale, Math.max(velocity.y, 0.0D), velocity.z * preserveScale);
        ActorMovementRuntime.setVelocity(player, preserved);
        player.fallDistance = 0.0F;
        nbt.putLong("kbc_combat_momentum_breach_cooldown_until_tick", now + MOMENTUM_BREACH_COOLDOWN_TICKS);
    }

    /**
     * Degenerate vectors map to +Z, never zero, so callers can scale the result directly.
     */
    private static Vec3 normalizeHorizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
        if (horizontal.lengthSqr() <= 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return horizontal.normalize();
    }

    /**
     * A separate direct entity such as a projectile wins, by its own motion first, then by its
     * position relative to the target. Otherwise the attacker-to-target line is used, then the
     * attacker's facing, then +Z.
     */
    private static Vec3 resolveImpactDirection(ReactionRequest request, LivingEntity attacker, LivingEntity target) {
        Entity directEntity = request.source().getDirectEntity();
        if (directEntity != null && directEntity != attacker) {
            Vec3 sourceMotion = normalizeHorizontalOrZero(directEntity.getDeltaMovement());
            if (sourceMotion.lengthSqr() > 1.0E-6D) {
                return sourceMotion;
            }
            Vec3 fromDirect = normalizeHorizontalOrZero(target.position().subtract(directEntity.position()));
            if (fromDirect.lengthSqr() > 1.0E-6D) {
                return fromDirect;
            }
        }

        Vec3 fromAttacker = normalizeHorizontalOrZero(target.position().subtract(attacker.position()));
        if (fromAttacker.lengthSqr() > 1.0E-6D) {
            return fromAttacker;
        }
        Vec3 facing = normalizeHorizontalOrZero(attacker.getLookAngle());
        return facing.lengthSqr() > 1.0E-6D ? facing : new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * Unlike normalizeHorizontal this returns zero on degenerate input, letting the caller try the
     * next fallback.
     */
    private static Vec3 normalizeHorizontalOrZero(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
        return horizontal.lengthSqr() <= 1.0E-6D ? Vec3.ZERO : horizontal.normalize();
    }

    /**
     * Hands impact force to ImpactSystem for later collision handling. Outcomes with a scene other
     * than ground impact are skipped because their destruction already runs in applyOutcome.
     */
    private static void maybePrimeImpactCollision(LivingEntity target, @Nullable LivingEntity attacker, ReactionOutcome outcome) {
        if (target == null || attacker == null || outcome == null) {
            return;
        }
        if (outcome.sceneEvent() != null && outcome.sceneEvent().modifier() != ReactionSceneModifier.GROUND_IMPACT) {
            return;
        }
        if (!isImpactTrackingOutcome(outcome)) {
            return;
        }
        float impactForce = resolveImpactForce(outcome);
        if (impactForce < 0.65F) {
            return;
        }
        ImpactSystem.setImpactForce(target, impactForce, attacker);
    }

    /**
     * Carry, launch and stagger always qualify; any other outcome qualifies only with a horizontal
     * impulse of at least 0.78.
     */
    private static boolean isImpactTrackingOutcome(ReactionOutcome outcome) {
        return outcome.baseOutcome() == ReactionBaseOutcome.CARRY
                || outcome.baseOutcome() == ReactionBaseOutcome.LAUNCH
                || outcome.baseOutcome() == ReactionBaseOutcome.STAGGER
                || outcome.targetHorizontalImpulse() >= 0.78F;
    }

    /**
     * Horizontal 0.9, vertical 0.4 and LAUNCH give 0.9+0.18+0.22=1.30; a ground impact would add
     * 0.08. The result is capped at 2.6.
     */
    private static float resolveImpactForce(ReactionOutcome outcome) {
        float force = outcome.targetHorizontalImpulse() + outcome.targetVerticalImpulse() * 0.45F;
        if (outcome.baseOutcome() == ReactionBaseOutcome.CARRY) {
            force += 0.34F;
        } else if (outcome.baseOutcome() == ReactionBaseOutcome.LAUNCH
                || outcome.baseOutcome() == ReactionBaseOutcome.STAGGER) {
            force += 0.22F;
        }
        if (outcome.sceneEvent() != null && outcome.sceneEvent().modifier() == ReactionSceneModifier.GROUND_IMPACT) {
            force += 0.08F;
        }
        return Math.min(2.6F, force);
    }

    /**
     * Force 1.0 gives radius 1.40, length 3.30 and at most 10 blocks; force 1.3 gives radius
     * 1.535, length 3.81 and 14 blocks. When nothing breaks, smoke is emitted at the impact point
     * instead.
     */
    private static void applyDirectImpactBreach(ServerLevel level, LivingEntity attacker, Vec3 origin, Vec3 direction, float impactForce) {
        double radius = Math.max(1.15D, Math.min(1.90D, 0.95D + impactForce * 0.45D));
        double length = Math.max(2.00D, Math.min(5.20D, 1.60D + impactForce * 1.70D));
        DestructionExecutionResult result = DestructionExecutor.execute(DestructionRequest.builder(level, DestructionProfile.DASH_PATH)
                .attacker(attacker)
                .origin(origin.add(direction.scale(-0.22D)))
                .direction(direction)
                .radius(radius)
                .length(length)
            .maxBlocksOverride(impactForce >= 1.25F ? 14 : 10)
                .dropItems(false)
                .build());
        if (result.brokenCount() <= 0) {
            DestructionParticleEmitter.emitHighSpeedCollisionSmoke(level, origin, impactForce);
        }
    }

    /**
     * Runs every tick so these keys never linger on any ticking entity.
     */
    private static void clearLegacyRuntime(CompoundTag nbt) {
        nbt.remove("impact_force");
        nbt.remove("impact_attacker_id");
        nbt.remove("is_impact_knocked");
        nbt.remove("impact_timer");
        nbt.remove("impact_knockback_x");
        nbt.remove("impact_knockback_y");
        nbt.remove("impact_knockback_z");
        nbt.remove("is_slam_knocked_back");
        nbt.remove("isSlammingDown");
        nbt.remove("hasSlamDashed");
        nbt.remove("isDivingAttack");
    }
}
