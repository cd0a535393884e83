/*
 * Hiroto's close-range crush: a single hit on a target within 14 blocks that also slows it and
 * drives it downward, with particles and an anvil sound as feedback. It returns true only when the
 * attack lands, and false on any invalid or out-of-range call.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiroto;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Dano direto + lentidão forte no alvo, esmagando-o contra o chão.
 */
public final class NPCKurotsuchiPrimaryProcedure {

    private NPCKurotsuchiPrimaryProcedure() {
    }

    public static boolean execute(HirotoSogaEntity caster, LivingEntity target) {
        if (caster == null || target == null || !target.isAlive() || caster.level().isClientSide()) return false;
        if (caster.distanceTo(target) > 14.0D) return false;

        caster.getLookControl().setLookAt(target, 35f, 35f);
        // Base damage is 9, or 10.8 while the Kurotsuchi special state is active, before
        // DamageHelper applies the caster's own scaling.
        float baseDamage = 9.0F * NPCKurotsuchiSpecialRuntime.damageMultiplier(caster);
        float damage = DamageHelper.calculate(caster, baseDamage);
        AttackData.dealDamage(caster, target, damage, "npc_kurotsuchi_gravity_crush", null);
        // Amplifier 3 is Slowness IV, held for 40 ticks (2 seconds).
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3));

        // Puxa o alvo com força para baixo, freando o movimento horizontal.
        ActorMovementRuntime.setVelocity(target, target.getDeltaMovement().x * 0.20D, -1.25D, target.getDeltaMovement().z * 0.20D);

        if (caster.level() instanceof ServerLevel serverLevel) {
            Vec3 p = target.position();
            // Ink appears at half the target's height and smoke at its feet, so the crush reads as
            // pressing down through the body.
            serverLevel.sendParticles(ParticleTypes.SQUID_INK, p.x, p.y + target.getBbHeight() * 0.5D, p.z, 12, 0.30D, 0.35D, 0.30D, 0.01D);
            serverLevel.sendParticles(ParticleTypes.SMOKE, p.x, p.y, p.z, 8, 0.35D, 0.08D, 0.35D, 0.04D);
        }

        // A null player argument excludes nobody, so everyone nearby hears the impact at the
        // target's block, including a player target.
        caster.level().playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.55F, 0.7F);
        return true;
    }
}
