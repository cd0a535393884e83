package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Charged ray: damage and thickness grow with charge, range is always 30 blocks, and each entity
 * is hit once.
 */
public class ExecuteTwilightWaveSecondaryProcedure {
    public static void execute(Player player, long chargeDuration) {
        // Charges under 5 ticks are ignored as taps; the client side is also skipped, so the cast
        // below cannot fail.
        if (player == null || player.level().isClientSide() || chargeDuration < 5) return;

        ServerLevel serverLevel = (ServerLevel) player.level();

        // Play activation animation
        PlayerAnimationUtils.playAnimation(player, "twilight_wave_ray_release", true);

        // Scaling based on charge (max charge is 4 seconds / 80 ticks)
        float chargePercent = Mth.clamp((float) chargeDuration / 80.0f, 0.1f, 1.0f);

        // Damage scales: Base 8, up to 20 at full charge
        float finalDamage = DamageHelper.calculate(player, 8.0f + (12.0f * chargePercent), DamageHelper.DamageType.SORCERY);
        // The charge ratio is floored at 0.1, so even a 5-tick ray has radius 1.25; a full 80-tick
        // charge gives 3.5.
        float beamRadius = 1.0f + (2.5f * chargePercent); // The beam gets thicker with charge
        float maxRange = 30.0f;

        Vec3 startPos = player.getEyePosition(1.0f);
        Vec3 direction = player.getLookAngle();

        // High-tier offensive sound (Wither shoot)
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.0f, 1.0f + (chargePercent * 0.5f));

        // --- THE VECTOR BEAM LOGIC ---
        Set<Entity> alreadyHit = new HashSet<>();
        // Step 0.75 is under the minimum radius of 1.25, so consecutive hitboxes overlap.
        double step = 0.75;

        for (double i = 0; i < maxRange; i += step) {
            Vec3 currentPos = startPos.add(direction.scale(i));

            // 1. CLASS EFFECT: Soul Sparks
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    currentPos.x, currentPos.y, currentPos.z, 5, beamRadius * 0.3, beamRadius * 0.3, beamRadius * 0.3, 0.01);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    currentPos.x, currentPos.y, currentPos.z, 8, beamRadius * 0.5, beamRadius * 0.5, beamRadius * 0.5, 0.02);

            // 2. HITBOX & DAMAGE
            AABB hitbox = new AABB(currentPos, currentPos).inflate(beamRadius);

            // Entities already struck are filtered out, so overlapping boxes never damage a target
            // twice.
            serverLevel.getEntities(player, hitbox, e -> e instanceof LivingEntity && !alreadyHit.contains(e))
                    .forEach(target -> {
                        AttackData.dealDamage(player, target, finalDamage, "twilight_wave_secondary_beam", null);
                        if (target instanceof LivingEntity living) {
                            CombatBurningHelper.applyBurn(player, living, CombatBurningHelper.BurnTier.TWILIGHT, 105,
                                "twilight_wave_secondary_beam");
                        }
                        alreadyHit.add(target);
                    });

            // 3. THE FALLING BLOCKS THROW EFFECT
            // Spawns a volley every ~2 blocks along the beam
            if (i > 1.0 && i % 2.0 < step) {
                // The i % 2.0 < step test fires once per 2-block span past the first block, at i =
                // 2.25, 4.5, 6.0 and so on, because samples don't fall on exact multiples of 2.
                EffectUtils.createDirectedFallingBlockEffect(
                        serverLevel,
                        currentPos,        // Starting point
                        direction,         // The beam line direction
                        beamRadius,        // Scattering width
                        1.2f * chargePercent, // Power (throws harder as you charge)
                        1.5,               // Lift height
                        0.4f,              // Pulse interval
                        finalDamage,       // Damage per block
                        200,             // Disaster cutoff
                        player
                );
            }
        }
        // Cancel the animation shortly after; the scheduler thread ends once the task has run
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The animation cancel goes back to the server thread after 125 ms; if the server is gone,
        // it is skipped.
        scheduler.schedule(() -> {
            if (player.getServer() != null) {
                player.getServer().execute(() -> PlayerAnimationUtils.playAnimation(player, "cancel", true));
            }
        }, 125L, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }
}
