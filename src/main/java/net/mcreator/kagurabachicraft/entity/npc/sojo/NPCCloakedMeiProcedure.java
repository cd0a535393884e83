/*
 * Gives an NPC a timed set of buffs with a burst of particles and sounds when activated, and emits
 * a small spark effect at a fixed tick interval while it is ticked. Both entry points do nothing
 * for a null entity or on the client, and act only when the level is a ServerLevel, so particles
 * and sounds are sent from the server to nearby clients. activate and tick share no state, and
 * tick reads only the entity's own tickCount.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class NPCCloakedMeiProcedure {

    /**
     * Duration in game ticks, shared by all three effects that activate applies.
     */
    private static final int EFFECT_DURATION = 6000; // 5 minutes

    public static void activate(LivingEntity npc) {
        // Returning early on the client means the effects, particles and sounds are applied once,
        // on the server only.
        if (npc == null || npc.level().isClientSide()) return;

        // Amplifier 1 on speed is level II, while strength and glowing use amplifier 0, which is
        // level I.
        if (npc.level() instanceof ServerLevel level) {
            // Apply enhancement buffs
            npc.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, EFFECT_DURATION, 1, false, true, true));
            npc.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, EFFECT_DURATION, 0, false, true, true));
            npc.addEffect(new MobEffectInstance(MobEffects.GLOWING, EFFECT_DURATION, 0, false, true, true));

            // Activation particles
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, npc.getX(), npc.getY(0.5), npc.getZ(),
                    50, 0.5, 1.0, 0.5, 0.2);
            level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), npc.getX(), npc.getY(0.5), npc.getZ(),
                    30, 0.3, 0.5, 0.3, 0.1);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, npc.getX(), npc.getY(0.5), npc.getZ(),
                    20, 0.4, 0.8, 0.4, 0.05);

            // A null player argument sends the sound to all nearby players rather than leaving one
            // out.
            level.playSound(null, npc.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.HOSTILE, 1.5F, 0.8F);
            level.playSound(null, npc.blockPosition(), SoundEvents.WITHER_SPAWN,
                    SoundSource.HOSTILE, 0.6F, 1.5F);
        }
    }

    // Call this every tick for ambient particles
    public static void tick(LivingEntity npc) {
        if (npc == null || npc.level().isClientSide()) return;

        // Sparks fire only when tickCount is a multiple of 10 (ticks 0, 10, 20 and so on), which
        // is twice a second at 20 ticks per second.
        if (npc.level() instanceof ServerLevel level) {
            // Ambient spark particles
            if (npc.tickCount % 10 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, npc.getX(), npc.getY(0.5), npc.getZ(),
                        5, 0.3, 0.5, 0.3, 0.05);
            }
        }
    }
}
