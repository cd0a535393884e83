/*
 * Hiroto's two area abilities. executeGravityWell gathers hostile entities around an anchor
 * target, drags each toward the anchor and downward, then slows and damages them.
 * executeNullGravityBurst throws hostile entities around the caster upward with brief levitation
 * and no damage. Both return false and play no effects when nothing qualifies, so callers can
 * treat false as a miss.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiroto;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Procedimento de suporte do Kurotsuchi.
 * Poço gravitacional que puxa e prende inimigos próximos ao alvo, e explosão de gravidade nula que os lança para cima.
 */
public final class NPCKurotsuchiSupportiveProcedure {

    private NPCKurotsuchiSupportiveProcedure() {
    }

    public static boolean executeGravityWell(HirotoSogaEntity caster, LivingEntity anchorTarget) {
        if (caster == null || anchorTarget == null || !anchorTarget.isAlive()) return false;
        if (!(caster.level() instanceof ServerLevel serverLevel)) return false;

        Vec3 center = anchorTarget.position();
        // The zero-size box at the anchor, grown by 6, covers a 12-block cube. The caster, its
        // allies and faction-friendly entities are excluded, while the anchor itself is included
        // when it is hostile.
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(
            LivingEntity.class,
            new AABB(center, center).inflate(6.0D),
            entity -> entity.isAlive() && entity != caster && !caster.isAlliedTo(entity) && !FactionManager.areFriendly(caster, entity)
        );
        if (targets.isEmpty()) return false;

        // Damage is computed once and shared by all targets: 4, or 4.8 with the special state
        // active.
        float baseDamage = 4.0F * NPCKurotsuchiSpecialRuntime.damageMultiplier(caster);
        float damage = DamageHelper.calculate(caster, baseDamage);
        for (LivingEntity target : targets) {
            Vec3 pull = center.subtract(target.position());
            // Targets farther than 0.01 blocks from the anchor get a fixed pull of 0.5; closer
            // ones keep the tiny raw offset, so one standing on the anchor barely moves.
            if (pull.lengthSqr() > 0.0001D) {
                pull = pull.normalize().scale(0.50D);
            }
            // Only the horizontal part of the pull is used; vertical speed is forced to -0.12 to
            // press targets down.
            ActorMovementRuntime.setVelocity(target, pull.x, -0.12D, pull.z);
            // Amplifier 5 is Slowness VI, held for 50 ticks (2.5 seconds).
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 5));
            // Jump boost at amplifier 128 or more is the jump block that PlayerInputHandler reads for
            // players; any other entity would just jump far higher, so it gets none.
            if (target instanceof Player)
                target.addEffect(new MobEffectInstance(MobEffects.JUMP, 50, 128, false, false));
            AttackData.dealDamage(caster, target, damage, "npc_kurotsuchi_gravity_well", null);
        }

        serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y, center.z, 26, 2.0D, 0.9D, 2.0D, 0.01D);
        serverLevel.playSound(null, BlockPos.containing(center), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 0.65F, 1.5F);
        return true;
    }

    public static boolean executeNullGravityBurst(HirotoSogaEntity caster) {
        if (caster == null || !(caster.level() instanceof ServerLevel serverLevel)) return false;

        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(
            LivingEntity.class,
            caster.getBoundingBox().inflate(4.5D),
            entity -> entity.isAlive() && entity != caster && !caster.isAlliedTo(entity) && !FactionManager.areFriendly(caster, entity)
        );
        if (targets.isEmpty()) return false;

        for (LivingEntity target : targets) {
            ActorMovementRuntime.setVelocity(target, target.getDeltaMovement().x, 1.15D, target.getDeltaMovement().z);
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 35, 0, false, false));
            // Clearing fall distance discards any drop already taken, so fall damage counts only
            // from after the launch.
            target.fallDistance = 0.0F;
        }

        Vec3 at = caster.position();
        serverLevel.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 1.0D, at.z, 14, 1.6D, 0.55D, 1.6D, 0.05D);
        serverLevel.playSound(null, caster.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 0.80F, 1.1F);
        return true;
    }
}
