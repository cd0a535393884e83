/*
 * Runs a held ability that throws a randomly tilted 28-block smoke crescent every 10 ticks while
 * the key is held. PRESS records the hold start and makes the next slash due at once. Each TICK
 * then checks the 100-tick limit, emits charge smoke and, when a slash is due, spends 130 SE
 * before casting. RELEASE, hitting the limit, running short of SE or an interruption all go
 * through `finishHold`. That method clears the hold state and starts a 130-tick cooldown only if
 * at least one slash was thrown. All progress lives in the player's persistent NBT.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Secondary is a 5-second hold sequence that throws one tilted crescent every 0.5 seconds and destroys the slash path.
 */
public final class ExecuteSmokeAxeSecondaryProcedure {
    private ExecuteSmokeAxeSecondaryProcedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, SmokeAxeSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag nbt = serverPlayer.getPersistentData();
        long now = serverPlayer.level().getGameTime();
        if (phase == Ability.ActivationPhase.PRESS) {
            nbt.putLong(SmokeAxeNbtKeys.SECONDARY_HOLD_START_TICK, now);
            // Setting the next slash to the press tick means the first TICK at or after the press
            // fires right away. Because slashes are then 10 ticks apart within a 100-tick hold, at
            // most 10 can be thrown.
            nbt.putLong(SmokeAxeNbtKeys.SECONDARY_NEXT_SLASH_TICK, now);
            nbt.putInt(SmokeAxeNbtKeys.SECONDARY_SLASH_COUNT, 0);
            PlayerAnimationUtils.playAnimation(serverPlayer, "smoke_axe_secondary_charge_loop", true);
            PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 110);
            serverPlayer.level().playSound(
                    null,
                    serverPlayer.blockPosition(),
                    SoundEvents.FIRECHARGE_USE,
                    SoundSource.PLAYERS,
                    0.6F,
                    0.85F
            );
            return;
        }

        if (phase == Ability.ActivationPhase.TICK) {
            long holdStart = nbt.getLong(SmokeAxeNbtKeys.SECONDARY_HOLD_START_TICK);
            // The value is clamped at 0, so a missing start key (read as 0) or clock oddities
            // cannot yield a negative hold time.
            long heldTicks = Math.max(0L, now - holdStart);
            if (heldTicks >= 100L) {
                finishHold(serverPlayer, sorcery, true);
                return;
            }

            Vec3 point = serverPlayer.getEyePosition().add(serverPlayer.getLookAngle().scale(0.45D));
            level.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 2, 0.12D, 0.12D, 0.12D, 0.004D);

            long nextSlashAt = nbt.getLong(SmokeAxeNbtKeys.SECONDARY_NEXT_SLASH_TICK);
            if (now < nextSlashAt) {
                return;
            }

            // The SE check runs only when a slash is due, and the 1e-6 tolerance absorbs rounding.
            // A shortfall ends the hold instead of waiting for SE to refill.
            if (currentSe(serverPlayer) + 1.0E-6D < 130.0D) {
                finishHold(serverPlayer, sorcery, true);
                return;
            }

            sorcery.consumeSE(serverPlayer, 130.0D);
            castSmokeSlash(serverPlayer);
            nbt.putInt(
                    SmokeAxeNbtKeys.SECONDARY_SLASH_COUNT,
                    nbt.getInt(SmokeAxeNbtKeys.SECONDARY_SLASH_COUNT) + 1
            );
            nbt.putLong(SmokeAxeNbtKeys.SECONDARY_NEXT_SLASH_TICK, now + 10L);
            return;
        }

        if (phase == Ability.ActivationPhase.RELEASE) {
            finishHold(serverPlayer, sorcery, true);
        }
    }

    public static void cleanupInterrupted(Player player, SmokeAxeSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        finishHold(serverPlayer, sorcery, true);
    }

    /**
     * The slash count must be read before `clearSecondaryState` removes it; otherwise it would
     * always read 0. The cooldown is stored as an absolute tick, 130 ticks from now. A hold that
     * ends before its first slash leaves no cooldown.
     */
    private static void finishHold(ServerPlayer player, SmokeAxeSorcery sorcery, boolean allowCooldown) {
        CompoundTag nbt = player.getPersistentData();
        int slashCount = nbt.getInt(SmokeAxeNbtKeys.SECONDARY_SLASH_COUNT);
        clearSecondaryState(player, sorcery);
        if (allowCooldown && slashCount > 0) {
            nbt.putLong(sorcery.getCooldownKey(AbilitySlot.SECONDARY), player.level().getGameTime() + 130L);
        }
    }

    /**
     * Also removes the sorcery's holding flag for this slot, so the hold is treated as ended even
     * when called from an interruption.
     */
    private static void clearSecondaryState(Player player, SmokeAxeSorcery sorcery) {
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(SmokeAxeNbtKeys.SECONDARY_HOLD_START_TICK);
        nbt.remove(SmokeAxeNbtKeys.SECONDARY_NEXT_SLASH_TICK);
        nbt.remove(SmokeAxeNbtKeys.SECONDARY_SLASH_COUNT);
        nbt.remove(sorcery.getIsHoldingKey(AbilitySlot.SECONDARY));
        PlayerAnimationUtils.stopAnimation(player);
    }

    /**
     * Unlike the primary dash, this keeps no hit set. An enemy on the path of several crescents
     * takes damage from each one. A target counts only if the 28-block segment from the eye clips
     * its bounding box grown by 0.9.
     */
    private static void castSmokeSlash(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        Vec3 direction = resolveTiltedDirection(player);
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(direction.scale(28.0D));
        float damage = DamageHelper.calculate(player, 7.2F);
        AABB slashBox = new AABB(start, end).inflate(2.9D, 1.8D, 2.9D);
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                slashBox,
                candidate -> candidate != player
                        && candidate.isAlive()
                        && !player.isAlliedTo(candidate)
                        && candidate.getBoundingBox().inflate(0.9D).clip(start, end).isPresent()
        );
        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, damage, "smoke_axe_secondary_tap_crescent", null);
            target.push(direction.x * 0.8D, 0.12D, direction.z * 0.8D);
            target.hurtMarked = true;
        }

        // Breaks blocks along the same randomly tilted direction and length as the damage segment,
        // so the visible destruction matches the hit line.
        DestructionExecutor.execute(
                DestructionRequest.builder(level, DestructionProfile.BEAM_PATH)
                        .attacker(player)
                        .origin(start)
                        .direction(direction)
                        .radius(2.1D)
                        .length(28.0D)
                        .dropItems(false)
                        .build()
        );

        // Smoke is placed every 0.7 blocks along the beam. The modulo test adds denser smoke at
        // roughly every second point, near multiples of 1.4. It is only approximate because the
        // step builds up floating-point error.
        for (double step = 0.0D; step <= 28.0D; step += 0.7D) {
            Vec3 point = start.add(direction.scale(step));
            level.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 3, 0.2D, 0.12D, 0.2D, 0.0D);
            if (step % 1.4D <= 0.15D) {
                level.sendParticles(
                        ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        point.x,
                        point.y,
                        point.z,
                        2,
                        0.18D,
                        0.1D,
                        0.18D,
                        0.0D
                );
            }
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, end.x, end.y, end.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS,
                0.85F,
                0.92F + (player.getRandom().nextFloat() * 0.2F)
        );
    }

    /**
     * Adds a uniform random offset of up to ±18° in yaw and ±13° in pitch to the player's
     * rotation, so successive crescents fan out. It falls back to the look vector and then to +Z
     * if the result is degenerate.
     */
    private static Vec3 resolveTiltedDirection(Player player) {
        double yawOffset = (player.getRandom().nextDouble() * 2.0D - 1.0D) * 18.0D;
        double pitchOffset = (player.getRandom().nextDouble() * 2.0D - 1.0D) * 13.0D;
        Vec3 direction = Vec3.directionFromRotation(
                (float) (player.getXRot() + pitchOffset),
                (float) (player.getYRot() + yawOffset)
        );
        if (direction.lengthSqr() <= 1.0E-6D) {
            direction = player.getLookAngle();
        }
        if (direction.lengthSqr() <= 1.0E-6D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.normalize();
    }

    /**
     * Reads the player's current SE from the attached player variables. It is used here only for
     * the affordability check before `consumeSE`.
     */
    private static double currentSe(Player player) {
        return player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE;
    }
}
