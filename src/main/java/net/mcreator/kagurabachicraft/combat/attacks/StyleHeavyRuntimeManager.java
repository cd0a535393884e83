/*
 * Runs two timed dual-blade heavy attacks for a player on the server, keeping all their state in
 * the player's persistent NBT so that a per-tick call can drive them. Starting an attack records
 * its mode, start and end ticks, dash direction and anchor position. Each game tick, tick reads
 * that state back and hands off to the flight or sphere routine. These routines move the player,
 * publish an interaction field intent, spawn particles and deal area damage on a fixed interval.
 * tick calls clear once the window expires, the player dies, leaves combat mode, enters sorcery
 * mode, or the stored mode is unrecognised.
 */
package net.mcreator.kagurabachicraft.combat.attacks;

import java.util.EnumSet;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StyleHeavyRuntimeManager {
    private static final double HEAVY_KNOCKBACK_MULTIPLIER = 1.5D;

    /**
     * Every runtime key is namespaced under "combat_heavy"; clear removes each one, so any new key
     * added here also needs a matching remove there.
     */
    private static final String HEAVY_RUNTIME_ACTIVE = SorceryNbtKeys.state("combat_heavy", "runtime_active");
    private static final String HEAVY_RUNTIME_MODE = SorceryNbtKeys.state("combat_heavy", "runtime_mode");
    private static final String HEAVY_RUNTIME_START_TICK = SorceryNbtKeys.state("combat_heavy", "runtime_start_tick");
    private static final String HEAVY_RUNTIME_END_TICK = SorceryNbtKeys.state("combat_heavy", "runtime_end_tick");
    private static final String HEAVY_RUNTIME_NEXT_DAMAGE_TICK = SorceryNbtKeys.state("combat_heavy", "runtime_next_damage_tick");
    private static final String HEAVY_RUNTIME_DIR_X = SorceryNbtKeys.state("combat_heavy", "runtime_dir_x");
    private static final String HEAVY_RUNTIME_DIR_Y = SorceryNbtKeys.state("combat_heavy", "runtime_dir_y");
    private static final String HEAVY_RUNTIME_DIR_Z = SorceryNbtKeys.state("combat_heavy", "runtime_dir_z");
    private static final String HEAVY_RUNTIME_ANCHOR_X = SorceryNbtKeys.state("combat_heavy", "runtime_anchor_x");
    private static final String HEAVY_RUNTIME_ANCHOR_Y = SorceryNbtKeys.state("combat_heavy", "runtime_anchor_y");
    private static final String HEAVY_RUNTIME_ANCHOR_Z = SorceryNbtKeys.state("combat_heavy", "runtime_anchor_z");

    /**
     * These strings are the values stored in the mode key; tick compares against them and ends the
     * runtime on any other value.
     */
    private static final String MODE_DUAL_RAZOR_FLIGHT = "dual_razor_flight";
    private static final String MODE_DUAL_SLASH_SPHERE = "dual_slash_sphere";

    /**
     * With start at tick 100 this window ends at tick 116, and each tick feeds this speed into the
     * dash velocity helper.
     */
    private static final long DUAL_RAZOR_FLIGHT_RUNTIME_TICKS = 16L;
    private static final double DUAL_RAZOR_FLIGHT_SPEED = 2.0D;

    private StyleHeavyRuntimeManager() {
    }

    /**
     * Flight deals damage every 2 ticks from the start tick, so a start at tick 100 can pulse at
     * 100, 102 … 116, nine times at most.
     */
    public static void startDualRazorFlight(Player player) {
        start(player, MODE_DUAL_RAZOR_FLIGHT, DUAL_RAZOR_FLIGHT_RUNTIME_TICKS);
    }

    /**
     * The sphere lasts 18 ticks and pulses every 3, so a start at tick 100 can hit at 100, 103 …
     * 118. start already returns early on null or client, and the same check here keeps the
     * velocity reset server-only.
     */
    public static void startDualSlashSphere(Player player) {
        start(player, MODE_DUAL_SLASH_SPHERE, 18L);
        if (player == null || player.level().isClientSide()) {
            return;
        }
        // 创建球体时短暂"钉"在原地，不移动
        net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime.setVelocity(player, Vec3.ZERO);
        player.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Must run every server tick for an active runtime to advance; it returns without touching
     * anything when no runtime flag is set.
     */
    public static void tick(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(HEAVY_RUNTIME_ACTIVE)) {
            return;
        }

        long now = player.level().getGameTime();
        // The end check uses a strict greater-than, so the end tick itself still runs a full tick
        // of the attack.
        if (!player.isAlive() || !nbt.getBoolean("kbc_combat_mode") || nbt.getBoolean("kbc_sorcery_mode")
                || now > nbt.getLong(HEAVY_RUNTIME_END_TICK)) {
            clear(player, true);
            return;
        }

        String mode = nbt.getString(HEAVY_RUNTIME_MODE);
        if (MODE_DUAL_RAZOR_FLIGHT.equals(mode)) {
            tickDualRazorFlight(player, nbt, now);
            return;
        }
        if (MODE_DUAL_SLASH_SPHERE.equals(mode)) {
            tickDualSlashSphere(player, nbt, now);
            return;
        }

        clear(player, true);
    }

    /**
     * Works on either side and on a player with no runtime; removing absent keys does nothing.
     */
    public static void clear(Player player, boolean clearPublishedIntent) {
        if (player == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        boolean wasActive = nbt.getBoolean(HEAVY_RUNTIME_ACTIVE);
        nbt.remove(HEAVY_RUNTIME_ACTIVE);
        nbt.remove(HEAVY_RUNTIME_MODE);
        nbt.remove(HEAVY_RUNTIME_START_TICK);
        nbt.remove(HEAVY_RUNTIME_END_TICK);
        nbt.remove(HEAVY_RUNTIME_NEXT_DAMAGE_TICK);
        nbt.remove(HEAVY_RUNTIME_DIR_X);
        nbt.remove(HEAVY_RUNTIME_DIR_Y);
        nbt.remove(HEAVY_RUNTIME_DIR_Z);
        nbt.remove(HEAVY_RUNTIME_ANCHOR_X);
        nbt.remove(HEAVY_RUNTIME_ANCHOR_Y);
        nbt.remove(HEAVY_RUNTIME_ANCHOR_Z);

        // Stopping the animation only when a runtime was active keeps repeated clears from
        // cancelling some other animation.
        if (wasActive) {
            PlayerAnimationUtils.stopAnimation(player);
        }

        // Callers pass false to keep the currently published interaction intent in place.
        if (clearPublishedIntent) {
            InteractionEngine.clearPublishedIntent(player);
        }
    }

    /**
     * Overwrites any runtime already in progress without calling clear first. Setting the next
     * damage tick to now lets the very first tick deal damage.
     */
    private static void start(Player player, String mode, long durationTicks) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        // The direction is resolved once and stored, so the flight keeps its heading even if the
        // player turns mid-dash.
        Vec3 direction = HeavyDashPathHelper.resolveOffensiveDashDirection(player, player.getLookAngle());
        nbt.putBoolean(HEAVY_RUNTIME_ACTIVE, true);
        nbt.putString(HEAVY_RUNTIME_MODE, mode);
        nbt.putLong(HEAVY_RUNTIME_START_TICK, now);
        // Duration is clamped to at least one tick so the end tick is always after the start tick.
        nbt.putLong(HEAVY_RUNTIME_END_TICK, now + Math.max(1L, durationTicks));
        nbt.putLong(HEAVY_RUNTIME_NEXT_DAMAGE_TICK, now);
        nbt.putDouble(HEAVY_RUNTIME_DIR_X, direction.x);
        nbt.putDouble(HEAVY_RUNTIME_DIR_Y, direction.y);
        nbt.putDouble(HEAVY_RUNTIME_DIR_Z, direction.z);
        nbt.putDouble(HEAVY_RUNTIME_ANCHOR_X, player.getX());
        nbt.putDouble(HEAVY_RUNTIME_ANCHOR_Y, player.getY());
        nbt.putDouble(HEAVY_RUNTIME_ANCHOR_Z, player.getZ());

        // The animation cancel is scheduled two ticks past the runtime, with a floor of 2, so it
        // outlasts the final damage tick.
        PlayerAnimationUtils.requestCancelAfterTicks(player, (int) Math.max(2L, durationTicks + 2L));
    }

    /**
     * Drives the player along the stored direction every tick and resets fall distance so the dash
     * builds no fall damage; damage waits for the interval gate.
     */
    private static void tickDualRazorFlight(Player player, CompoundTag nbt, long now) {
        Vec3 direction = readRuntimeDirection(player, nbt);
        Vec3 velocity = HeavyDashPathHelper.resolveOffensiveDashVelocity(player, direction, DUAL_RAZOR_FLIGHT_SPEED);
        net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime.setVelocity(player, velocity);
        player.fallDistance = 0.0F;

        // The intent is republished each tick with a 2.6 radius and 3.2 length, narrower than the
        // sphere's 6.0 radius.
        publishDualFieldIntent(player, "heavy_dual_razor_flight_field", 2.6D, 3.2D);
        spawnDualTrail(player, direction, true);

        if (now < nbt.getLong(HEAVY_RUNTIME_NEXT_DAMAGE_TICK)) {
            return;
        }

        // The next hit is scheduled before dealing damage, so the interval advances even when no
        // target is found.
        nbt.putLong(HEAVY_RUNTIME_NEXT_DAMAGE_TICK, now + 2L);
        dealDualAreaDamage(player, "heavy_dual_razor_flight_tick", 3.0D, 0.38F, 1.10D, true);
    }

    /**
     * Teleports the player back to the anchor saved at start and zeroes both velocity stores each
     * tick, pinning them in place for the whole sphere.
     */
    private static void tickDualSlashSphere(Player player, CompoundTag nbt, long now) {
        anchorPlayerToRuntimeOrigin(player, nbt);
        net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime.setVelocity(player, Vec3.ZERO);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;

        publishDualFieldIntent(player, "heavy_dual_slash_sphere_field", 6.0D, 3.4D);
        spawnDualTrail(player, readRuntimeDirection(player, nbt), false);

        if (now < nbt.getLong(HEAVY_RUNTIME_NEXT_DAMAGE_TICK)) {
            return;
        }

        nbt.putLong(HEAVY_RUNTIME_NEXT_DAMAGE_TICK, now + 3L);
        dealDualAreaDamage(player, "heavy_dual_slash_sphere_tick", 6.0D, 0.42F, 1.20D, false);
    }

    /**
     * Publishes the field as a custom intent carrying six verbs under the dual heavy profile.
     */
    private static void publishDualFieldIntent(Player player, String attackId, double radius, double length) {
        // 将双重重击的场域形状作为交互意图发布
        InteractionEngine.publishCustomIntent(
                player,
                attackId,
                InteractionProfileId.DUAL_HEAVY,
                InteractionIntentShape.field(radius, length),
                EnumSet.of(
                        InteractionVerb.CUT,
                        InteractionVerb.DEFLECT,
                        InteractionVerb.FIELD,
                        InteractionVerb.ABSORB,
                        InteractionVerb.REDIRECTABLE,
                        InteractionVerb.SPLITTABLE
                ),
                2
        );
    }

    /**
     * Does nothing outside a server level. Forward mode adds a tight burst 1.1 blocks ahead of
     * chest height; sphere mode spreads a wider ring around the player.
     */
    private static void spawnDualTrail(Player player, Vec3 direction, boolean focusedForward) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 center = player.position().add(0.0D, 1.0D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 4, 0.45D, 0.35D, 0.45D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z,
                focusedForward ? 8 : 10, 0.55D, 0.40D, 0.55D, 0.06D);

        if (focusedForward) {
            Vec3 front = center.add(direction.scale(1.1D));
            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, front.x, front.y, front.z, 6, 0.20D, 0.20D, 0.20D, 0.03D);
        } else {
            // 球体感：全向粒子环
            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y, center.z,
                    12, 1.25D, 0.55D, 1.25D, 0.02D);
        }
    }

    /**
     * Flight inflates the box 1.15 vertically; the sphere uses max(1.8, 6.0 × 0.9) = 5.4.
     * Spectators, dead entities, allies and the player are filtered out.
     */
    private static void dealDualAreaDamage(Player player, String attackId, double radius, float damageScale, double stabilityMultiplier, boolean focusedForward) {
        StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
        int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
        double verticalInflate = focusedForward ? 1.15D : Math.max(1.8D, radius * 0.9D);
        AABB area = player.getBoundingBox().inflate(radius, verticalInflate, radius);
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, area,
                target -> target != player && !target.isSpectator() && target.isAlive() && !target.isAlliedTo(player));
        if (targets.isEmpty()) {
            return;
        }

        Vec3 look = normalizedOrFallback(player.getLookAngle());
        // 前冲时优先正前方的目标，其余按距离排序
        targets.sort((left, right) -> {
            Vec3 leftDir = normalizedOrFallback(left.position().subtract(player.position()));
            Vec3 rightDir = normalizedOrFallback(right.position().subtract(player.position()));
            double leftDot = look.dot(leftDir);
            double rightDot = look.dot(rightDir);
            if (focusedForward && leftDot != rightDot) {
                return Double.compare(rightDot, leftDot);
            }
            return Double.compare(player.distanceToSqr(left), player.distanceToSqr(right));
        });

        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", stabilityMultiplier);
        // Flight requests 11 × 0.38 = 4.18 and the sphere 11 × 0.42 = 4.62 before the helper's
        // scaling, then 80% of the result is applied.
        float base = DamageHelper.calculate(player, 11.0D * damageScale);
        float finalDamage = base * 0.8F;
        int applied = 0;

        for (LivingEntity target : targets) {
            // Because the list is sorted, the cap keeps the best-ranked targets; maxTargets is
            // clamped to at least 1.
            if (applied >= maxTargets) {
                break;
            }

            AttackData.dealDamage(player, target, finalDamage, attackId, params);
            // Impact force works out to 1.25 × 0.92 = 1.15 for flight and 1.25 × 1.38 = 1.725 for
            // the sphere.
            float impactScale = focusedForward ? 0.92F : 1.38F;
            ImpactSystem.setImpactForce(target, 1.25F * impactScale, player);
            Vec3 pushDirection = normalizedOrFallback(target.position().subtract(player.position()));
            if (focusedForward) {
                // Flight tethers each hit target for 10 ticks and throws it along the player's
                // current look, so targets are dragged with the dash.
                ReactionRuntimeManager.startCarryTether(player, target, 10, ReactionRuntimeManager.CarryTetherStrength.STRONG);
                Vec3 forward = normalizedOrFallback(player.getLookAngle());
                net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime.setVelocity(target, forward.scale(1.28D).add(0.0D, 0.12D, 0.0D));
            } else {
                // The sphere flings targets radially outward; a target at the player's exact
                // position falls back to +Z.
                net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime.setVelocity(target, pushDirection.scale(2.5949999999999998D).add(0.0D, 0.10D, 0.0D));
            }
            applied++;
        }
        // The last attack type and sweep sound are set only when at least one target was hit, with
        // a higher pitch for flight.
        if (applied > 0) {
            player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
            CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 0.75F, focusedForward ? 1.35F : 1.18F, SoundSource.PLAYERS);
        }
    }

    private static void anchorPlayerToRuntimeOrigin(Player player, CompoundTag nbt) {
        if (player == null || nbt == null) {
            return;
        }
        double anchorX = nbt.getDouble(HEAVY_RUNTIME_ANCHOR_X);
        double anchorY = nbt.getDouble(HEAVY_RUNTIME_ANCHOR_Y);
        double anchorZ = nbt.getDouble(HEAVY_RUNTIME_ANCHOR_Z);
        // Skips the teleport when any stored coordinate is not finite.
        if (Double.isFinite(anchorX) && Double.isFinite(anchorY) && Double.isFinite(anchorZ)) {
            player.teleportTo(anchorX, anchorY, anchorZ);
        }
    }

    private static Vec3 readRuntimeDirection(Player player, CompoundTag nbt) {
        Vec3 stored = new Vec3(
                nbt.getDouble(HEAVY_RUNTIME_DIR_X),
                nbt.getDouble(HEAVY_RUNTIME_DIR_Y),
                nbt.getDouble(HEAVY_RUNTIME_DIR_Z)
        );
        // A near-zero stored vector is treated as unusable and replaced by the player's current
        // look.
        if (stored.lengthSqr() > 1.0E-6D) {
            return stored.normalize();
        }
        return normalizedOrFallback(player.getLookAngle());
    }

    private static Vec3 normalizedOrFallback(Vec3 vector) {
        // Null or near-zero input yields unit +Z, so callers never normalize a zero vector.
        if (vector == null || vector.lengthSqr() <= 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return vector.normalize();
    }
}
