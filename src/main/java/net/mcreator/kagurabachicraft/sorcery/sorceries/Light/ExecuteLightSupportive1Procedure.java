/*
 * Implements a charged dash. A press plays a cue, and a held tick plays a ready sound once the
 * charge reaches 30 ticks. A release after at least 30 ticks, with 500 of cost available, charges
 * the cost, sets a 180 cooldown and writes the rush state into the player's persistent NBT.
 * tickRush, called from outside each tick, reads that state and moves the player up to 22/12
 * blocks per tick along the stored direction. The rush ends at the first valid living target,
 * which is kicked, at a blocking block, or after 22 blocks or 12 ticks. cleanupRush clears every
 * rush key and stops the movement and afterimages, and interrupt exposes the same cleanup.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import java.util.Comparator;
import java.util.Optional;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.network.visual.StopAfterImagePacket;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteLightSupportive1Procedure {
    private static final AfterImageConfig RUSH_AFTERIMAGE_CONFIG = new AfterImageConfig(5, 1, new Vec3(1.0, 1.0, 1.0), 0.45f, 6);
    /**
     * 22 blocks spread over 12 ticks gives about 1.833 blocks per tick, which matches the 22-block
     * limit and the 12-tick end written on release.
     */
    private static final double RUSH_STEP_DISTANCE = 22.0 / 12.0;
    /**
     * Distance pulled back along the direction for each attempt in resolveSafePosition.
     */
    private static final double SAFE_BACKSTEP = 0.16;
    /**
     * Attempts run from 0 to 10 inclusive, so eleven candidates are tried, up to 1.6 blocks back
     * from the desired spot.
     */
    private static final int SAFE_BACKSTEP_ATTEMPTS = 10;

    private ExecuteLightSupportive1Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, LightSorcery sorcery) {
        if (player == null || player.level().isClientSide()) return;

        // Any other phase is ignored.
        switch (phase) {
            case PRESS -> onPress(player);
            case TICK -> onTick(player, sorcery);
            case RELEASE -> onRelease(player, sorcery);
            default -> {
            }
        }
    }

    private static void onPress(Player player) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.45f, 1.8f);
    }

    private static void onTick(Player player, LightSorcery sorcery) {
        // The clamp keeps the held count from going negative when the stored start tick is ahead
        // of the game time.
        long heldTicks = Math.max(0L, player.level().getGameTime() - player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_1)));
        // Equality means the ready sound plays only on the tick the 30-tick threshold is reached,
        // not on every tick after it.
        if (heldTicks == 30L) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.7f, 2.0f);
        }
    }

    private static void onRelease(Player player, LightSorcery sorcery) {
        CompoundTag nbt = player.getPersistentData();
        long heldTicks = Math.max(0L, player.level().getGameTime() - nbt.getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_1)));
        // A short hold or an unaffordable cost stops the animation and returns before any cost,
        // cooldown or state is applied.
        if (heldTicks < 30L) {
            PlayerAnimationUtils.stopAnimation(player);
            return;
        }
        if (!sorcery.canConsumeCustomCost(player, 500.0)) {
            PlayerAnimationUtils.stopAnimation(player);
            return;
        }

        // The look direction is captured once and stored, so the rush keeps going straight even if
        // the player turns.
        Vec3 direction = getRushDirectionFromLook(player);
        sorcery.consumeCustomCost(player, 500.0);
        sorcery.setManualCooldown(player, AbilitySlot.SUPPORTIVE_1, 180);

        nbt.putBoolean(LightNbtKeys.SUPPORTIVE1_RUSH_ACTIVE, true);
        // The end tick is 12 ticks after release, the same as the afterimage length below.
        nbt.putLong(LightNbtKeys.SUPPORTIVE1_RUSH_END_TICK, player.level().getGameTime() + 12L);
        nbt.putDouble(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_X, direction.x);
        nbt.putDouble(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_Y, direction.y);
        nbt.putDouble(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_Z, direction.z);
        nbt.putDouble(LightNbtKeys.SUPPORTIVE1_RUSH_START_X, player.getX());
        nbt.putDouble(LightNbtKeys.SUPPORTIVE1_RUSH_START_Y, player.getY());
        nbt.putDouble(LightNbtKeys.SUPPORTIVE1_RUSH_START_Z, player.getZ());
        nbt.putBoolean(LightNbtKeys.SUPPORTIVE1_RUSH_HIT_OCCURRED, false);

        AfterImageEffects.createDash(player, RUSH_AFTERIMAGE_CONFIG, 12);
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new PlayEffectPacket("light_speed_rush"));
        }
        PlayerAnimationUtils.playAnimation(player, "dash", true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.0f, 1.75f);
    }

    public static void tickRush(Player player, LightSorcery sorcery) {
        if (player == null || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        // Does nothing unless onRelease has marked a rush active.
        if (!nbt.getBoolean(LightNbtKeys.SUPPORTIVE1_RUSH_ACTIVE)) return;
        if (!player.isAlive()) {
            cleanupRush(player, true);
            return;
        }

        long now = player.level().getGameTime();
        Vec3 direction = getRushDirection(nbt);
        // A zero or near-zero stored direction, for example when the keys are absent, ends the
        // rush instead of normalizing a zero vector.
        if (direction.lengthSqr() <= 1.0E-6) {
            cleanupRush(player, true);
            return;
        }
        direction = direction.normalize();

        Vec3 startPos = new Vec3(
                nbt.getDouble(LightNbtKeys.SUPPORTIVE1_RUSH_START_X),
                nbt.getDouble(LightNbtKeys.SUPPORTIVE1_RUSH_START_Y),
                nbt.getDouble(LightNbtKeys.SUPPORTIVE1_RUSH_START_Z)
        );
        // Progress is the straight-line distance from the stored start, not a sum of the steps
        // taken.
        double traveledDistance = player.position().distanceTo(startPos);
        if (traveledDistance >= 22.0 || now > nbt.getLong(LightNbtKeys.SUPPORTIVE1_RUSH_END_TICK)) {
            cleanupRush(player, true);
            return;
        }

        Vec3 currentPos = player.position();
        Vec3 currentCenter = player.getBoundingBox().getCenter();
        double remainingDistance = 22.0 - traveledDistance;
        // The last step is shortened to what remains; for example, after 21 blocks only a
        // 1.0-block step is allowed instead of 1.833.
        double stepDistance = Math.min(RUSH_STEP_DISTANCE, remainingDistance);
        if (stepDistance <= 1.0E-2) {
            cleanupRush(player, true);
            return;
        }

        Vec3 nextCenter = currentCenter.add(direction.scale(stepDistance));
        // Targets are checked before blocks, so a target swept by this step is hit even when a
        // wall lies along the same step.
        Optional<LivingEntity> hitTarget = findRushTarget(player, currentCenter, nextCenter);
        if (hitTarget.isPresent()) {
            handleRushHit(player, hitTarget.get(), direction);
            return;
        }

        BlockHitResult blockingHit = findBlockingHit(player, currentPos, stepDistance, direction);
        if (blockingHit.getType() != HitResult.Type.MISS) {
            // Stops 0.75 blocks short of the block hit horizontally at the current height, then
            // backs off further until the player's box fits.
            Vec3 stopPos = resolveSafePosition(
                    player,
                    currentPos,
                    new Vec3(
                            blockingHit.getLocation().x - direction.x * 0.75,
                            currentPos.y,
                            blockingHit.getLocation().z - direction.z * 0.75
                    ),
                    direction
            );
            movePlayer(player, stopPos, direction);
            cleanupRush(player, true);
            return;
        }

        Vec3 nextPosition = resolveSafePosition(player, currentPos, currentPos.add(direction.scale(stepDistance)), direction);
        // resolveSafePosition returns currentPos when nothing fits, so a move under 0.01 blocks
        // means the player is stuck and the rush ends.
        if (nextPosition.distanceToSqr(currentPos) <= 1.0E-4) {
            cleanupRush(player, true);
            return;
        }

        movePlayer(player, nextPosition, direction);
        if (player.level() instanceof ServerLevel serverLevel) {
            Vec3 particlePos = player.getBoundingBox().getCenter();
            serverLevel.sendParticles(ParticleTypes.END_ROD, particlePos.x, particlePos.y, particlePos.z, 2, 0.05, 0.05, 0.05, 0.01);
            serverLevel.sendParticles(ParticleTypes.FLASH, particlePos.x, particlePos.y, particlePos.z, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // On the tick that equals the end tick the player still moves, and the rush ends right
        // after.
        if (now >= nbt.getLong(LightNbtKeys.SUPPORTIVE1_RUSH_END_TICK)) {
            cleanupRush(player, true);
        }
    }

    public static void interrupt(Player player) {
        if (player == null) {
            return;
        }
        cleanupRush(player, true);
    }

    private static Optional<LivingEntity> findRushTarget(Player player, Vec3 start, Vec3 end) {
        // The box spans this step's segment, grown by 0.85 on every side, to gather candidates
        // cheaply.
        AABB searchBox = new AABB(start, end).inflate(0.85f);
        // Keeps living, alive, non-spectator entities that are neither the caster nor allied with
        // it. Each one's box, grown by 0.85, must cross the step segment, and the one whose center
        // is nearest the segment start is chosen.
        return player.level().getEntities(player, searchBox, entity -> entity instanceof LivingEntity living && living.isAlive() && !entity.isSpectator()).stream()
                .map(LivingEntity.class::cast)
                .filter(target -> target != player && !player.isAlliedTo(target))
                .filter(target -> target.getBoundingBox().inflate(0.85f).clip(start, end).isPresent())
                .min(Comparator.comparingDouble(target -> start.distanceToSqr(target.getBoundingBox().getCenter())));
    }

    private static void handleRushHit(Player player, LivingEntity target, Vec3 direction) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        // The player is centered on the target's mid-height but never placed below the target's
        // feet.
        double stopY = Math.max(target.getY(), targetCenter.y - player.getBbHeight() * 0.5);
        // Places the player 1.2 blocks before the target's center along the rush direction, backed
        // off until the player's box fits.
        Vec3 stopPos = resolveSafePosition(
                player,
                player.position(),
                new Vec3(targetCenter.x - direction.x * 1.2f, stopY, targetCenter.z - direction.z * 1.2f),
                direction
        );
        movePlayer(player, stopPos, direction);

        float damage = DamageHelper.calculate(player, 24.0, DamageHelper.DamageType.SORCERY);
        AttackData.dealDamage(player, target, damage, "light_speed_kick", null);
        SorceryEffects.applyKnockback(target, direction, 2.35f, 0.7f, null, 0.0f);

        player.getPersistentData().putBoolean(LightNbtKeys.SUPPORTIVE1_RUSH_HIT_OCCURRED, true);
        PlayerAnimationUtils.playAnimation(player, "hand_spinning_kick", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
        player.level().playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0f, 0.75f);
        player.level().playSound(null, target.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.8f, 1.3f);
        // The animation is left running so the kick animation plays out; it is cancelled after 8
        // ticks instead.
        cleanupRush(player, false);
    }

    private static Vec3 getRushDirection(CompoundTag nbt) {
        return new Vec3(
                nbt.getDouble(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_X),
                nbt.getDouble(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_Y),
                nbt.getDouble(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_Z)
        );
    }

    private static Vec3 getRushDirectionFromLook(Player player) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6) {
            // Falls back to a vector built from the rotation angles when the look vector is
            // degenerate.
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        return look.normalize();
    }

    /**
     * Casts three collider rays along the step, at the feet (0.08 up), the box center and 92% of
     * the height. The hit nearest currentPos wins, measured from the feet for all three rays. A
     * miss at the center ray's end is returned when all three rays miss.
     */
    private static BlockHitResult findBlockingHit(Player player, Vec3 currentPos, double stepDistance, Vec3 direction) {
        Vec3 chestStart = player.getBoundingBox().getCenter();
        Vec3 chestEnd = chestStart.add(direction.scale(stepDistance));
        Vec3 feetStart = currentPos.add(0.0, 0.08, 0.0);
        Vec3 feetEnd = feetStart.add(direction.scale(stepDistance));
        Vec3 headStart = currentPos.add(0.0, player.getBbHeight() * 0.92, 0.0);
        Vec3 headEnd = headStart.add(direction.scale(stepDistance));

        BlockHitResult chestHit = player.level().clip(new ClipContext(chestStart, chestEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        BlockHitResult feetHit = player.level().clip(new ClipContext(feetStart, feetEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        BlockHitResult headHit = player.level().clip(new ClipContext(headStart, headEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        BlockHitResult bestHit = missHit(chestEnd);
        double bestDistance = Double.MAX_VALUE;
        for (BlockHitResult hit : new BlockHitResult[]{chestHit, feetHit, headHit}) {
            if (hit.getType() == HitResult.Type.MISS) {
                continue;
            }
            double distance = currentPos.distanceToSqr(hit.getLocation());
            if (distance < bestDistance) {
                bestDistance = distance;
                bestHit = hit;
            }
        }
        return bestHit;
    }

    private static Vec3 resolveSafePosition(Player player, Vec3 currentPos, Vec3 desiredPos, Vec3 direction) {
        Vec3 normalizedDirection = direction.normalize();
        if (normalizedDirection.lengthSqr() <= 1.0E-6) {
            return currentPos;
        }

        for (int attempt = 0; attempt <= SAFE_BACKSTEP_ATTEMPTS; attempt++) {
            // Attempt 0 is the desired position itself; each later attempt moves 0.16 further back
            // against the direction.
            Vec3 candidate = desiredPos.subtract(normalizedDirection.scale(SAFE_BACKSTEP * attempt));
            if (canOccupy(player, candidate)) {
                return candidate;
            }
        }
        // When no candidate fits, the player stays where it is.
        return currentPos;
    }

    private static boolean canOccupy(Player player, Vec3 candidate) {
        // Tests the player's current box shifted to the candidate, so the check uses the real box
        // size.
        Vec3 delta = candidate.subtract(player.position());
        return player.level().noCollision(player, player.getBoundingBox().move(delta));
    }

    private static BlockHitResult missHit(Vec3 end) {
        // A synthetic miss; tickRush reads only its type.
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    /**
     * Every rush key is removed, so a later tickRush returns at once. The flag lets handleRushHit
     * keep its kick animation.
     */
    private static void cleanupRush(Player player, boolean stopAnimation) {
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_ACTIVE);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_END_TICK);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_X);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_Y);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_DIRECTION_Z);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_START_X);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_START_Y);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_START_Z);
        nbt.remove(LightNbtKeys.SUPPORTIVE1_RUSH_HIT_OCCURRED);

        ActorMovementRuntime.haltTraversal(player);
        if (stopAnimation) {
            PlayerAnimationUtils.stopAnimation(player);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            StopAfterImagePacket packet = new StopAfterImagePacket(player.getId());
            PacketDistributor.sendToPlayer(serverPlayer, packet);
            // The stop packet goes to the dashing player and to every player tracking it, so
            // afterimages end for all viewers.
            PacketDistributor.sendToPlayersTrackingEntity(serverPlayer, packet);
        }
    }

    private static void movePlayer(Player player, Vec3 position, Vec3 direction) {
        // 57.2957763671875 converts radians to degrees, and subtracting 90 matches Minecraft's
        // yaw, where 0 faces +Z. For example, direction (0, 0, 1) gives atan2 = 90°, so yaw = 0.
        // Pitch is negative when the direction points upward.
        float yaw = (float) (Math.atan2(direction.z, direction.x) * 57.2957763671875) - 90.0f;
        float pitch = (float) (-Math.atan2(direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z)) * 57.2957763671875);
        ActorMovementRuntime.moveTraversalEntity(player, position, yaw, pitch);
    }
}
