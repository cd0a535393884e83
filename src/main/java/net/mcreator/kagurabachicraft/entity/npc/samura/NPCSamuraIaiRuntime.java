/*
 * Runs the Samura NPC's two-phase iai dash-cut and keeps all of its state in the entity's
 * persistent NBT. tryStart checks the preconditions and records a snapshot: the active flag, the
 * windup deadline, a horizontal direction, the start position and the target UUID. tick is then
 * called each server tick while the flag is set; it holds the NPC still through a 10-tick windup,
 * then runs executeDashCut once and calls cleanup. executeDashCut teleports along the stored
 * direction, clamped by blocks and snapped to ground, and damages hostile entities near the
 * travelled segment. cleanup clears every iai key and writes a cooldown, so it must run after each
 * activation, whether the cut finished or was interrupted.
 */
package net.mcreator.kagurabachicraft.entity.npc.samura;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NPCSamuraIaiRuntime {
    /**
     * Shared visual settings for the dash afterimage, passed to AfterImageEffects on every cut.
     */
    private static final AfterImageConfig IAI_AFTERIMAGE_CONFIG = new AfterImageConfig(34, 0, new Vec3(1.0D, 1.0D, 1.0D), 0.62F, 8);

    private NPCSamuraIaiRuntime() {
    }

    /**
     * Returns false without touching NBT when any gate fails; on success it writes the whole
     * snapshot that tick and executeDashCut later read back.
     */
    public static boolean tryStart(SamuraEntity samura, @Nullable LivingEntity target, double distance, long now) {
        if (samura == null || samura.level().isClientSide()) return false;

        CompoundTag data = samura.getPersistentData();
        // Refusing while active keeps a second start from overwriting the stored direction and
        // start point mid-windup.
        if (data.getBoolean("kbc_npc_samura_iai_active")) return false;
        // A missing cooldown key reads as 0, so an NPC that never cast passes this check.
        if (now < data.getLong("kbc_npc_samura_iai_cooldown_until")) return false;
        if (data.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED) || data.getBoolean(SorceryNbtKeys.COIN_STUNNED)) return false;
        // Uses <=, so the stun still blocks the iai on the exact tick stored as its end.
        if (now <= data.getLong("kbc_combat_parry_stunned_until")) return false;
        if (target == null || !target.isAlive() || samura.isAlliedTo(target) || FactionManager.areFriendly(samura, target)) return false;
        // Both bounds are inclusive, so 5.0 and 18.0 are accepted but 4.9 is rejected.
        if (distance < 5.0D || distance > 18.0D) return false;
        if (!samura.getSensing().hasLineOfSight(target)) return false;

        // Aims from the Samura's feet to the target's box center, flattened to the horizontal
        // plane; a target straight above falls back to the current yaw.
        Vec3 horizontal = normalizeHorizontal(target.getBoundingBox().getCenter().subtract(samura.position()), samura.getYRot());
        InteractionEngine.publishLivingAttackIntent(samura, "npc_samura_signature_iai", true);

        data.putBoolean("kbc_npc_samura_iai_active", true);
        // tick keeps winding up while now is below this value, so the cut fires on the 10th tick
        // after start, e.g. start at 500 strikes at 510.
        data.putLong("kbc_npc_samura_iai_windup_until", now + 10L);
        data.putDouble("kbc_npc_samura_iai_dir_x", horizontal.x);
        data.putDouble("kbc_npc_samura_iai_dir_y", horizontal.y);
        data.putDouble("kbc_npc_samura_iai_dir_z", horizontal.z);
        // The dash starts from where the NPC stood when it began, not from where it is when the
        // cut fires.
        data.putDouble("kbc_npc_samura_iai_start_x", samura.getX());
        data.putDouble("kbc_npc_samura_iai_start_y", samura.getY());
        data.putDouble("kbc_npc_samura_iai_start_z", samura.getZ());
        data.putUUID("kbc_npc_samura_iai_target_uuid", target.getUUID());

        data.putString("kbc_npc_last_used_ability_slot", "SIGNATURE_IAI");
        data.putLong("kbc_npc_last_used_ability_tick", now);

        samura.swing(InteractionHand.MAIN_HAND, true);
        samura.level().playSound(null, samura.blockPosition(), SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.HOSTILE, 0.9F, 1.8F);
        return true;
    }

    /**
     * Returns true on ticks where the iai controls the NPC (windup or strike) and false when no
     * iai is active or the NPC died.
     */
    public static boolean tick(SamuraEntity samura, @Nullable LivingEntity fallbackTarget, long now) {
        if (samura == null || samura.level().isClientSide()) return false;

        CompoundTag data = samura.getPersistentData();
        if (!data.getBoolean("kbc_npc_samura_iai_active")) return false;

        if (!samura.isAlive()) {
            // Death counts as an interruption, so the shorter 60-tick base cooldown applies.
            cleanup(samura, true, now);
            return false;
        }

        long windupUntil = data.getLong("kbc_npc_samura_iai_windup_until");
        if (now < windupUntil) {
            // Stopping navigation and zeroing velocity each windup tick holds the NPC in place;
            // hurtMarked makes the server send the new motion to clients.
            if (samura.getNavigation().isInProgress()) samura.getNavigation().stop();
            ActorMovementRuntime.zeroVelocity(samura);
            samura.hurtMarked = true;

            // Windup particles only spawn on even game ticks, which halves their rate.
            if (samura.level() instanceof ServerLevel serverLevel && now % 2L == 0L) {
                serverLevel.sendParticles(ParticleTypes.CLOUD, samura.getX(), samura.getY() + 1.0D, samura.getZ(), 2, 0.16D, 0.10D, 0.16D, 0.01D);
                serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, samura.getX(), samura.getY() + 1.0D, samura.getZ(), 1, 0.08D, 0.0D, 0.08D, 0.0D);
            }

            LivingEntity look = resolveTargetForLook(samura, fallbackTarget);
            if (look != null) samura.getLookControl().setLookAt(look, 45.0F, 45.0F);

            return true;
        }

        // The strike runs exactly once, because cleanup below clears the active flag and the next
        // tick returns early.
        executeDashCut(samura, fallbackTarget, now);
        cleanup(samura, false, now);
        return true;
    }

    /**
     * Public so other code can end an iai early; interrupted picks a 60-tick base cooldown, a
     * finished cut picks 160, and both are scaled by fatigue before being added to now.
     */
    public static void cleanup(SamuraEntity samura, boolean interrupted, long now) {
        if (samura == null) return;
        CompoundTag data = samura.getPersistentData();
        data.remove("kbc_npc_samura_iai_active");
        data.remove("kbc_npc_samura_iai_windup_until");
        data.remove("kbc_npc_samura_iai_dir_x");
        data.remove("kbc_npc_samura_iai_dir_y");
        data.remove("kbc_npc_samura_iai_dir_z");
        data.remove("kbc_npc_samura_iai_start_x");
        data.remove("kbc_npc_samura_iai_start_y");
        data.remove("kbc_npc_samura_iai_start_z");
        data.remove("kbc_npc_samura_iai_target_uuid");

        int baseCooldown = interrupted ? 60 : 160;
        data.putLong("kbc_npc_samura_iai_cooldown_until", now + NpcFatigueRuntime.scaleCooldown(samura, baseCooldown));
    }

    private static void executeDashCut(SamuraEntity samura, @Nullable LivingEntity fallbackTarget, long now) {
        CompoundTag data = samura.getPersistentData();
        Vec3 start = new Vec3(data.getDouble("kbc_npc_samura_iai_start_x"), data.getDouble("kbc_npc_samura_iai_start_y"), data.getDouble("kbc_npc_samura_iai_start_z"));
        Vec3 direction = normalizeHorizontal(
                new Vec3(data.getDouble("kbc_npc_samura_iai_dir_x"), data.getDouble("kbc_npc_samura_iai_dir_y"), data.getDouble("kbc_npc_samura_iai_dir_z")),
                samura.getYRot()
        );
        if (direction.lengthSqr() <= 1.0E-6D) {
            LivingEntity target = resolveTargetForLook(samura, fallbackTarget);
            if (target != null) direction = normalizeHorizontal(target.position().subtract(samura.position()), samura.getYRot());
        }

        // The target end is 11 blocks from the recorded start; the block ray is cast from the
        // current eye position along the same direction.
        Vec3 wantedEnd = start.add(direction.scale(11.0D));
        Vec3 eye = samura.getEyePosition();
        Vec3 rayEnd = eye.add(direction.scale(11.0D));
        BlockHitResult blockHit = samura.level().clip(new ClipContext(eye, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, samura));
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            // On a block hit the end is pulled back 0.85 blocks along the dash so the NPC does not
            // land inside the wall.
            wantedEnd = blockHit.getLocation().subtract(direction.scale(0.85D));
        }

        Vec3 end = resolveGroundedTeleportPosition(samura, wantedEnd);
        // If no standable spot is found, the end is 3.5 blocks ahead of start, placed without any
        // collision check.
        if (end == null) end = start.add(direction.scale(Math.min(3.5D, 11.0D)));

        AfterImageEffects.createTeleportEntity(samura, start, end, IAI_AFTERIMAGE_CONFIG);

        // Converts the direction to Minecraft yaw, where 0 faces +Z: for direction (0,0,1), atan2
        // gives 90 degrees, minus 90 gives 0.
        float dashYaw = (float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0D);
        samura.teleportTo(end.x, end.y, end.z);
        samura.setYRot(dashYaw);
        samura.setYHeadRot(dashYaw);
        samura.setYBodyRot(dashYaw);
        ActorMovementRuntime.zeroVelocity(samura);
        samura.fallDistance = 0.0F;
        samura.hurtMarked = true;

        float potency = NpcFatigueRuntime.scalePotency(samura, 8.4F);
        float damage = DamageHelper.calculate(samura, potency);
        // The box only pre-filters candidates; the loop then keeps entities whose center lies
        // within a capsule around the start-to-end segment.
        AABB swept = new AABB(start, end).inflate(1.15D, 1.0D, 1.15D);
        List<LivingEntity> hit = samura.level().getEntitiesOfClass(LivingEntity.class, swept, entity -> entity != samura && entity.isAlive() && !samura.isAlliedTo(entity) && !FactionManager.areFriendly(samura, entity));
        for (LivingEntity target : hit) {
            Vec3 center = target.getBoundingBox().getCenter();
            double distSq = distanceToSegmentSqr(center, start, end);
            // The hit radius grows with target size: a 0.6-wide target gets 1.15 + 0.3 = 1.45, so
            // its squared distance must be at most 2.1025.
            double radius = 1.15D + target.getBbWidth() * 0.5D;
            if (distSq > radius * radius) continue;
            AttackData.dealDamage(samura, target, damage, "npc_samura_signature_iai", null);
        }

        if (samura.level() instanceof ServerLevel serverLevel) {
            // Block destruction follows the same line, starting at 45% of the NPC's height above
            // the start point and running the full dash length, without dropping items.
            DestructionExecutor.execute(DestructionRequest.builder(serverLevel, DestructionProfile.LIGHT_SLASH)
                    .attacker(samura)
                    .origin(start.add(0.0D, samura.getBbHeight() * 0.45D, 0.0D))
                    .direction(direction)
                    .radius(0.65D)
                    .length(start.distanceTo(end))
                    .dropItems(false)
                    .build());

            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, end.x, end.y + 0.9D, end.z, 2, 0.10D, 0.0D, 0.10D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.CLOUD, end.x, end.y + 0.6D, end.z, 6, 0.20D, 0.10D, 0.20D, 0.02D);
        }

        samura.level().playSound(null, net.minecraft.core.BlockPos.containing(end), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                net.minecraft.sounds.SoundSource.HOSTILE, 1.05F, 0.95F);
        samura.swing(InteractionHand.MAIN_HAND, true);
        // Moves the last-used tick from the start time to the strike time.
        data.putLong("kbc_npc_last_used_ability_tick", now);
    }

    @Nullable
    private static LivingEntity resolveTargetForLook(SamuraEntity samura, @Nullable LivingEntity fallbackTarget) {
        CompoundTag data = samura.getPersistentData();
        if (data.hasUUID("kbc_npc_samura_iai_target_uuid") && samura.level() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(data.getUUID("kbc_npc_samura_iai_target_uuid"));
            if (entity instanceof LivingEntity living && living.isAlive() && !samura.isAlliedTo(living) && !FactionManager.areFriendly(samura, living)) return living;
        }
        return fallbackTarget != null && fallbackTarget.isAlive() ? fallbackTarget : samura.getTarget();
    }

    @Nullable
    private static Vec3 resolveGroundedTeleportPosition(LivingEntity entity, Vec3 desired) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) return null;

        net.minecraft.core.BlockPos center = net.minecraft.core.BlockPos.containing(desired);
        for (int dy = 2; dy >= -3; dy--) {
            net.minecraft.core.BlockPos groundPos = center.offset(0, dy, 0);
            net.minecraft.core.BlockPos feetPos = groundPos.above();
            net.minecraft.core.BlockPos headPos = feetPos.above();
            if (!serverLevel.getBlockState(groundPos).isCollisionShapeFullBlock(serverLevel, groundPos)) continue;
            if (!serverLevel.getBlockState(feetPos).getCollisionShape(serverLevel, feetPos).isEmpty()) continue;
            if (!serverLevel.getBlockState(headPos).getCollisionShape(serverLevel, headPos).isEmpty()) continue;
            return Vec3.atBottomCenterOf(feetPos);
        }
        return null;
    }

    /**
     * Squared distance from a point to a segment: the projection parameter is clamped to [0,1] so
     * points beyond either end measure to that endpoint, and a near-zero-length segment measures
     * to start.
     */
    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSq = segment.lengthSqr();
        if (lengthSq <= 1.0E-6D) return point.distanceToSqr(start);
        double t = Mth.clamp(point.subtract(start).dot(segment) / lengthSq, 0.0D, 1.0D);
        Vec3 projection = start.add(segment.scale(t));
        return point.distanceToSqr(projection);
    }

    /**
     * Drops the vertical part and normalizes; a near-zero horizontal vector falls back to the
     * yaw's level facing, so the result is a unit horizontal vector.
     */
    private static Vec3 normalizeHorizontal(Vec3 vec, float fallbackYaw) {
        Vec3 horizontal = new Vec3(vec.x, 0.0D, vec.z);
        if (horizontal.lengthSqr() > 1.0E-6D) return horizontal.normalize();
        return Vec3.directionFromRotation(0.0F, fallbackYaw).normalize();
    }
}
