/*
 * Grants a short defensive buff on a server-side cast made outside cooldown. It raises
 * Regeneration and Absorption on top of any levels the player already has, plays a beacon sound,
 * scatters electric sparks and sends a blue afterimage trigger to every client in the dimension.
 * It reads and writes the same cooldown key as the special ability, so either one puts both on a
 * 1200-tick cooldown.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.network.visual.TriggerAfterImagePacket;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ejecuta la habilidad de soporte del Enten.
 * Otorga Regeneración y Absorción por un corto periodo.
 */
public class ExecuteEntenSupportive2Procedure {
    private static final AfterImageConfig SUPPORT_CONFIG = new AfterImageConfig(
            4,
            1,
            new Vec3(0.3, 0.7, 1.0),
            0.5f,
            5
    );
    private static final int BUFF_DURATION_TICKS = 200; // 10 segundos

    public static void execute(Player player) {
        if (player == null || player.level().isClientSide())
            return;

        var data = player.getPersistentData();
        final long currentTime = player.level().getGameTime();

        // Creative players bypass the check, but the cooldown is still written.
        long cooldownEnd = data.getLong("enten_nishiki_cooldown");
        if (!player.isCreative() && currentTime < cooldownEnd) {
            return;
        }
        data.putLong("enten_nishiki_cooldown", currentTime + 1200L);

        // --- Aplicar el efecto de Regeneración y Absorción ---
        // Apilamos sobre lo que ya pudiera tener el jugador
        int currentRegen = player.hasEffect(MobEffects.REGENERATION)
                ? player.getEffect(MobEffects.REGENERATION).getAmplifier() + 1
                : 0;
        // +3 niveles de Regeneración
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BUFF_DURATION_TICKS, currentRegen + 3 - 1,
                false, true, true));

        // A level is the amplifier plus one, or 0 without the effect, and the new amplifier is
        // that level plus the bonus minus one. With Regeneration II already active (amplifier 1),
        // the result above is amplifier 4, Regeneration V. With no Absorption, the result here is
        // amplifier 4, Absorption V. Both effects restart with a fresh 200-tick duration.
        int currentAbsorp = player.hasEffect(MobEffects.ABSORPTION)
                ? player.getEffect(MobEffects.ABSORPTION).getAmplifier() + 1
                : 0;
        // +5 niveles de Absorción
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, BUFF_DURATION_TICKS, currentAbsorp + 5 - 1,
                false, true, true));

        // --- Feedback Visual y de Sonido ---
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8F,
                1.5F);
        // Thirty sparks use the same placement as the special ability: a random angle, a radius of
        // up to 2 blocks, and a height within one block of the feet.
        if (player.level() instanceof ServerLevel serverLevel) {
            // Partículas alrededor del jugador
            for (int i = 0; i < 30; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double radius = serverLevel.random.nextDouble() * 2.0;
                double x = player.getX() + Math.cos(angle) * radius;
                double y = player.getY() + serverLevel.random.nextDouble();
                double z = player.getZ() + Math.sin(angle) * radius;
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0, 0, 0, 0.1);
            }

            // --- Enviar el paquete de Imagen Residual a los clientes ---
            TriggerAfterImagePacket packet = new TriggerAfterImagePacket(player.getId(), SUPPORT_CONFIG,
                    BUFF_DURATION_TICKS);
            // The afterimage is told to last as long as the effects, 200 ticks.
            PacketDistributor.sendToPlayersInDimension(serverLevel, packet);
        }
    }
}
