/*
 * Runs the smoke-axe targeted crosscut in two phases. execute checks the cooldown, SE and a
 * target, in that order, before it changes anything. Once all three pass, it charges SE, sets the
 * cooldown, stores a deadline tick and the target's UUID in the player's persistent data, and
 * plays the telegraph. executePendingCrosscut does the strike for whatever target it is given: it
 * teleports the player past the target and damages and pushes living entities along the path. It
 * then carves terrain along the same line. resolveTarget prefers an active lock-on and otherwise
 * falls back to the player's look ray.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ExecuteSmokeAxeSupportive1Procedure {
    private ExecuteSmokeAxeSupportive1Procedure() {
    }

    /**
     * Returns true only when the cast is accepted. Each false return comes before SE, cooldown or
     * state is touched, so a rejected cast costs nothing. Only the SE failure tells the player; a
     * cooldown or missing target fails silently.
     */
    public static boolean execute(Player entity, SmokeAxeSorcery sorcery) {
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        long now = player.level().getGameTime();
        // An absent key reads as 0, so an ability that has never been used is off cooldown.
        long ready = player.getPersistentData().getLong(sorcery.getCooldownKey(AbilitySlot.SUPPORTIVE_1));
        if (now < ready) {
            return false;
        }
        if (currentSe(player) < SmokeAxeConfig.SUPPORTIVE1_SE_COST) {
            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.not_enough_se"));
            return false;
        }

        // The target is resolved before paying, so a failed search leaves SE and the cooldown
        // untouched.
        LivingEntity target = resolveTarget(player, SmokeAxeConfig.SUPPORTIVE1_TARGET_RANGE);
        if (target == null || !target.isAlive()) {
            return false;
        }

        sorcery.consumeSE(player, SmokeAxeConfig.SUPPORTIVE1_SE_COST);
        // Example: cast at tick 1000 gives a ready tick of 1120 and a pending deadline of 1008.
        player.getPersistentData().putLong(sorcery.getCooldownKey(AbilitySlot.SUPPORTIVE_1), now + SmokeAxeConfig.SUPPORTIVE1_COOLDOWN_TICKS);
        // This is the same tag the cooldown was just written to.
        CompoundTag state = player.getPersistentData();
        state.putLong(SmokeAxeNbtKeys.SUPPORTIVE1_PENDING_UNTIL_TICK, now + SmokeAxeConfig.SUPPORTIVE1_TELEGRAPH_TICKS);
        state.putUUID(SmokeAxeNbtKeys.SUPPORTIVE1_TARGET_UUID, target.getUUID());
        PlayerAnimationUtils.playAnimation(player, "smoke_axe_supportive1_cast", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 12);

        Vec3 fx = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
        level.sendParticles(ParticleTypes.SMOKE, fx.x, fx.y, fx.z, 12, 0.25, 0.25, 0.25, 0.012);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, fx.x, fx.y, fx.z, 10, 0.2, 0.2, 0.2, 0.01);
        level.playSound(null, BlockPos.containing(fx), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.85f, 0.8f);
        return true;
    }

    /**
     * Returns without effect off the server, or for a null or dead target. The path starts at 55%
     * of the player's height and aims at the target's mid-height. It ends 6.2 blocks beyond the
     * target's feet along that direction, so the player lands on the far side.
     */
    public static void executePendingCrosscut(ServerPlayer player, @Nullable LivingEntity target) {
        if (!(player.level() instanceof ServerLevel level) || target == null || !target.isAlive()) {
            return;
        }

        Vec3 start = player.position().add(0.0, player.getBbHeight() * 0.55, 0.0);
        Vec3 toTarget = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(start);
        // When the player and target points coincide, within 1e-6 squared length, the player's
        // look direction is used instead, since normalizing a zero vector is undefined. If that is
        // also zero, +Z is used.
        Vec3 direction = toTarget.lengthSqr() <= 1.0e-6 ? player.getLookAngle() : toTarget.normalize();
        if (direction.lengthSqr() <= 1.0e-6) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        direction = direction.normalize();

        Vec3 end = target.position().add(direction.scale(SmokeAxeConfig.SUPPORTIVE1_PASS_DISTANCE));
        player.teleportTo(end.x, end.y, end.z);
        // Clearing fall distance stops the height change from the teleport from counting toward
        // fall damage.
        player.fallDistance = 0.0f;

        float damage = DamageHelper.calculate(player, SmokeAxeConfig.SUPPORTIVE1_BASE_DAMAGE);
        // The box only encloses the segment coarsely, padded 1.6 horizontally and 1.15 vertically.
        // The filter then clips each candidate's box, grown by 0.32, against the exact
        // start-to-end segment.
        AABB slashBox = new AABB(start, end).inflate(SmokeAxeConfig.SUPPORTIVE1_WIDTH * 0.5, 1.15, SmokeAxeConfig.SUPPORTIVE1_WIDTH * 0.5);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, slashBox,
                living -> living != player && living.isAlive() && !player.isAlliedTo(living) && living.getBoundingBox().inflate(0.32).clip(start, end).isPresent());
        for (LivingEntity victim : victims) {
            AttackData.dealDamage(player, victim, damage, "smoke_axe_supportive1_crosscut", null);
            // Knockback follows the horizontal part of the slash direction with a fixed 0.24 lift.
            // hurtMarked makes the server send the new velocity to clients.
            victim.push(direction.x * SmokeAxeConfig.SUPPORTIVE1_KNOCKBACK, 0.24, direction.z * SmokeAxeConfig.SUPPORTIVE1_KNOCKBACK);
            victim.hurtMarked = true;
        }

        // The carve length is never below 4 blocks, even when the target was close, and broken
        // blocks drop nothing.
        DestructionExecutor.execute(DestructionRequest.builder(level, DestructionProfile.LIGHT_SLASH)
            .attacker(player)
            .origin(start)
            .direction(direction)
            .radius(SmokeAxeConfig.SUPPORTIVE1_BREACH_RADIUS)
            .length(Math.max(4.0, start.distanceTo(end)))
            .dropItems(false)
            .build());

        // Puffs are placed every 0.5 block. Example: a length of 8 gives 17 points, s = 0 to 8. A
        // short dash still draws the 4-block minimum.
        for (double s = 0.0; s <= Math.max(4.0, start.distanceTo(end)); s += 0.5) {
            Vec3 p = start.add(direction.scale(s));
            level.sendParticles(ParticleTypes.SMOKE, p.x, p.y, p.z, 3, 0.1, 0.08, 0.1, 0.0);
        }

        level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    @Nullable
    private static LivingEntity resolveTarget(ServerPlayer player, double range) {
        CompoundTag state = player.getPersistentData();
        if (state.getBoolean("kbc_lock_on_active")) {
            int lockId = state.getInt("kbc_lock_on_target_id");
            // A missing or zero id means no lock.
            if (lockId > 0) {
                Entity locked = player.serverLevel().getEntity(lockId);
                if (locked instanceof LivingEntity living && living.isAlive() && !living.isAlliedTo(player) && player.distanceToSqr(living) <= range * range) {
                    return living;
                }
            }
        }

        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(range));
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.6);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.serverLevel(), player, start, end, searchBox,
            candidate -> candidate instanceof LivingEntity living && living.isAlive() && candidate != player && !living.isAlliedTo(player));
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Reads the live SE pool from the player's attached variables. execute compares it against the
     * cost before consumeSE is called.
     */
    private static double currentSe(Player player) {
        return player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE;
    }
}
