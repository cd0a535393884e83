/*
 * Runs a steerable dash-slash. `execute` seeds the dash state in the player's persistent NBT and
 * launches the player. `handleDashTick` is then expected to run once per game tick: it reads that
 * state, steers, moves the player, damages enemies along the path, breaks blocks and emits
 * particles. When the deadline passes, `stopDash` calls `cleanupDashState` to remove all the keys
 * and brakes the player. The set of enemies already hit is kept in NBT as a list of UUID strings,
 * so each enemy takes damage at most once per dash.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Primary dash-slash using the movement runtime and the destruction executor.
 */
public final class ExecuteSmokeAxePrimaryProcedure {
    private ExecuteSmokeAxePrimaryProcedure() {
    }

    /**
     * Only acts on a server player in a server level. It records the start tick and a deadline 15
     * ticks later, along with the initial unit direction. It also clears any hit list left from an
     * earlier dash so that earlier targets can be struck again.
     */
    public static void execute(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) {
            return;
        }

        Vec3 direction = resolveDirection(serverPlayer);
        CompoundTag nbt = serverPlayer.getPersistentData();
        long now = serverPlayer.level().getGameTime();

        nbt.putBoolean(SmokeAxeNbtKeys.PRIMARY_DASH_ACTIVE, true);
        nbt.putLong(SmokeAxeNbtKeys.PRIMARY_DASH_START_TICK, now);
        nbt.putLong(SmokeAxeNbtKeys.PRIMARY_DASH_UNTIL_TICK, now + 15);
        nbt.putDouble(SmokeAxeNbtKeys.PRIMARY_DIR_X, direction.x);
        nbt.putDouble(SmokeAxeNbtKeys.PRIMARY_DIR_Y, direction.y);
        nbt.putDouble(SmokeAxeNbtKeys.PRIMARY_DIR_Z, direction.z);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_HIT_UUIDS);

        // Launches at 2.4 blocks per tick along the look direction, the same speed each dash tick
        // reapplies.
        Vec3 launchVelocity = direction.scale(2.4D);
        ActorMovementRuntime.setVelocity(serverPlayer, launchVelocity);
        serverPlayer.fallDistance = 0.0F;

        PlayerAnimationUtils.playAnimation(serverPlayer, "smoke_axe_primary_dash_slash", true);
        // The animation is cancelled after 20 ticks, which is longer than the 15-tick dash, so it
        // outlasts the movement.
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 20);

        level.playSound(
                null,
                serverPlayer.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS,
                1.1F,
                0.75F
        );
    }

    /**
     * Does nothing unless the active flag is set. A missing or non-positive deadline also ends the
     * dash. For example, with a start at tick 1000 and a deadline of 1015, ticks 1000 through 1014
     * move the player, and tick 1015 stops the dash.
     */
    public static void handleDashTick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(SmokeAxeNbtKeys.PRIMARY_DASH_ACTIVE)) {
            return;
        }

        long now = player.level().getGameTime();
        long until = nbt.getLong(SmokeAxeNbtKeys.PRIMARY_DASH_UNTIL_TICK);
        if (until <= 0 || now >= until) {
            stopDash(player);
            return;
        }

        Vec3 currentDir = new Vec3(
                nbt.getDouble(SmokeAxeNbtKeys.PRIMARY_DIR_X),
                nbt.getDouble(SmokeAxeNbtKeys.PRIMARY_DIR_Y),
                nbt.getDouble(SmokeAxeNbtKeys.PRIMARY_DIR_Z)
        );
        // The stored direction can be missing or zero, because `getDouble` yields 0 for absent
        // keys. In that case the current look is used instead of normalizing a zero vector.
        if (currentDir.lengthSqr() <= 1.0E-6D) {
            currentDir = resolveDirection(player);
        } else {
            currentDir = currentDir.normalize();
        }

        Vec3 desired = resolveDirection(player);
        // Turns the dash 34% of the way toward where the player now looks, and stores the result
        // so the turn builds up tick by tick. For example, with a current direction of (0,0,1) and
        // a desired direction of (1,0,0), the lerp gives (0.34,0,0.66), which normalizes to about
        // (0.458,0,0.889).
        Vec3 steered = currentDir.lerp(desired, 0.34D).normalize();
        nbt.putDouble(SmokeAxeNbtKeys.PRIMARY_DIR_X, steered.x);
        nbt.putDouble(SmokeAxeNbtKeys.PRIMARY_DIR_Y, steered.y);
        nbt.putDouble(SmokeAxeNbtKeys.PRIMARY_DIR_Z, steered.z);

        // The hit segment starts at 45% of body height and reaches 1.35 ticks of travel ahead,
        // which is 2.4 × 1.35 = 3.24 blocks.
        Vec3 start = player.position().add(0.0D, player.getBbHeight() * 0.45D, 0.0D);
        Vec3 velocity = steered.scale(2.4D);
        Vec3 end = start.add(velocity.scale(1.35D));
        ActorMovementRuntime.setVelocity(player, velocity.x, velocity.y, velocity.z);
        player.fallDistance = 0.0F;

        Set<UUID> hitUuids = readHitUuidSet(nbt);
        // The inflated box is only a coarse prefilter. A candidate counts as hit only if the
        // segment clips its bounding box grown by 0.75, and only if it is not yet in the hit set.
        AABB sweepBox = new AABB(start, end).inflate(2.2D, 1.45D, 2.2D);
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                sweepBox,
                candidate -> candidate != player
                        && candidate.isAlive()
                        && !player.isAlliedTo(candidate)
                        && !hitUuids.contains(candidate.getUUID())
                        && candidate.getBoundingBox().inflate(0.75D).clip(start, end).isPresent()
        );

        float damage = DamageHelper.calculate(player, 13.25D);
        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, damage, "smoke_axe_primary_enbu", null);
            target.push(steered.x * 1.85D, 0.28D, steered.z * 1.85D);
            target.hurtMarked = true;
            hitUuids.add(target.getUUID());
        }
        // The set is written back after every tick so that the once-per-dash rule holds across
        // ticks. An empty set removes the key.
        writeHitUuidSet(nbt, hitUuids);

        // Runs block destruction only on even game ticks, so about every other dash tick. The
        // extinguish sound plays only when at least one block broke.
        if ((now & 1L) == 0L) {
            DestructionExecutionResult result = DestructionExecutor.execute(
                    DestructionRequest.builder(level, DestructionProfile.DASH_PATH)
                            .attacker(player)
                            .origin(start)
                            .direction(steered)
                            .radius(2.35D)
                            .length(2.15D)
                            .dropItems(false)
                            .build()
            );
            if (result.brokenCount() > 0) {
                level.playSound(
                        null,
                        BlockPos.containing(start),
                        SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.PLAYERS,
                        0.55F,
                        1.35F
                );
            }
        }

        level.sendParticles(
                ParticleTypes.SMOKE,
                player.getX(),
                player.getY() + player.getBbHeight() * 0.45D,
                player.getZ(),
                7,
                0.22D,
                0.18D,
                0.22D,
                0.01D
        );
        level.sendParticles(
                ParticleTypes.CAMPFIRE_COSY_SMOKE,
                player.getX(),
                player.getY() + player.getBbHeight() * 0.45D,
                player.getZ(),
                5,
                0.18D,
                0.16D,
                0.18D,
                0.005D
        );
        level.sendParticles(
                ParticleTypes.SWEEP_ATTACK,
                end.x,
                end.y,
                end.z,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );
    }

    /**
     * Removes every primary dash key, including the pending deadline that this class never writes.
     * Calling it on a player with no dash state is harmless, and a null player is ignored.
     */
    public static void cleanupDashState(Player player) {
        if (player == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_DASH_ACTIVE);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_DASH_START_TICK);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_DASH_UNTIL_TICK);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_DIR_X);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_DIR_Y);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_DIR_Z);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_HIT_UUIDS);
        nbt.remove(SmokeAxeNbtKeys.PRIMARY_PENDING_UNTIL_TICK);
    }

    /**
     * State is cleared before braking, so later ticks return early. The remaining speed is cut to
     * 24%, and the downward speed is limited to 0.08 blocks per tick so the player does not drop
     * sharply.
     */
    private static void stopDash(ServerPlayer player) {
        cleanupDashState(player);
        Vec3 slowed = player.getDeltaMovement().scale(0.24D);
        ActorMovementRuntime.setVelocity(player, slowed.x, Math.max(-0.08D, slowed.y), slowed.z);
        PlayerAnimationUtils.stopAnimation(player);
    }

    /**
     * Falls back from the look vector to one rebuilt from pitch and yaw, and then to +Z. This
     * guarantees a nonzero vector before normalizing.
     */
    private static Vec3 resolveDirection(Player player) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6D) {
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        if (look.lengthSqr() <= 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return look.normalize();
    }

    /**
     * Reads only string entries (NBT type 8) and silently skips any entry that is not a valid
     * UUID. A missing key yields an empty set.
     */
    private static Set<UUID> readHitUuidSet(CompoundTag nbt) {
        Set<UUID> values = new HashSet<>();
        ListTag list = nbt.getList(SmokeAxeNbtKeys.PRIMARY_HIT_UUIDS, 8);
        for (int i = 0; i < list.size(); i++) {
            try {
                values.add(UUID.fromString(list.getString(i)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return values;
    }

    private static void writeHitUuidSet(CompoundTag nbt, Set<UUID> values) {
        if (values.isEmpty()) {
            nbt.remove(SmokeAxeNbtKeys.PRIMARY_HIT_UUIDS);
            return;
        }

        ListTag list = new ListTag();
        for (UUID uuid : values) {
            list.add(StringTag.valueOf(uuid.toString()));
        }
        nbt.put(SmokeAxeNbtKeys.PRIMARY_HIT_UUIDS, list);
    }
}
