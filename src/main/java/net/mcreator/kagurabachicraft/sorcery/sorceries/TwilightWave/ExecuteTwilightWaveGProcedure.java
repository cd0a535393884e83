/*
 * Fires a heat-scaled beam on the server from the player's eyes along their look direction. The
 * heat spent sets the damage, radius and length. The terrain work goes to DestructionExecutor with
 * the BEAM_PATH profile. The same line is then walked in fixed steps, spawning particles and
 * hitting each living entity at most once. A single-thread scheduler later queues an animation
 * cancel back onto the server thread, and no heat is deducted here.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteTwilightWaveGProcedure {
    private ExecuteTwilightWaveGProcedure() {}

    public static void execute(Player player, double heatAmount) {
        // Null players and zero or negative heat return before any animation, sound or effect.
        if (player == null || heatAmount <= 0) return;

        Level world = player.level();
        // Client-side levels stop here, so damage, particles and terrain changes only ever run on
        // the server.
        if (!(world instanceof ServerLevel serverLevel)) return;

        // Play activation animation
        PlayerAnimationUtils.playAnimation(player, "twilight_wave_heat_gen", true);

        // --- SCALING CALCULATIONS ---
        // Grows with the spent heat; equals 1.0 at 2500 heat
        float progress = (float) Math.pow(heatAmount / 2500.0, 0.45);

        // Base damage: 5 plus 15 per unit of progress
        float baseDamage = 5.0f + (progress * 15.0f);

        // Beam Effect: Scales from chosen values, represent radius
        float beamRange = Mth.clamp(2.0f + (progress * 2.0f), 2.0f, 100.0f);

        // Beam Length: Scales from chosen values, represent length
        float impactRange = 5.0f + Mth.clamp(progress * 25.0f, 0.0f, 1000.0f);

        // Apply the player's sorcery damage modifiers
        float finalBeamDamage = DamageHelper.calculate(player, baseDamage, DamageHelper.DamageType.SORCERY);

        // --- BEAM LOGIC ---
        Vec3 startPos = player.getEyePosition(1.0f);
        // At 2500 heat, progress is 1, which gives base damage 20, beam radius 4 and length 30.
        // Above 2500 heat, progress passes 1, so damage and burn keep growing while the radius
        // clamp only caps at 100.
        Vec3 direction = player.getLookAngle();

        // Dramatic sounds
        world.playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH,
                SoundSource.PLAYERS, 2.0f, 0.4f);
        world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 2.0f, 0.5f);

        // Execute the beam
        DestructionExecutor.execute(
                DestructionRequest.builder(serverLevel, DestructionProfile.BEAM_PATH)
                        .attacker(player)
                        .origin(startPos)
                        .direction(direction)
                        .radius(beamRange)
                        .length(impactRange)
                        .dropItems(false)
                        .build());

        // THE CORE DAMAGE & VISUALS (The "Beam Line")
        Set<Entity> alreadyHit = new HashSet<>();
        // A step of 0.75 is well under the minimum box half-width of 2, so consecutive hitboxes
        // overlap and leave no gaps along the line.
        double step = 0.75;

        // At length 30, this samples i = 0, 0.75, … 29.25, which is 40 positions.
        for (double i = 0; i < impactRange; i += step) {
            Vec3 currentPos = startPos.add(direction.scale(i));

            // Visual: The soul and energy trail
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    currentPos.x, currentPos.y, currentPos.z,
                    (int) (30 * (beamRange / 4)), beamRange * 0.2, beamRange * 0.2, beamRange * 0.2, 0.01);
            // Counts scale with the radius and are truncated by the int cast: at radius 4 this
            // gives 50 END_ROD and 30 soul-flame particles per sample.
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    currentPos.x, currentPos.y, currentPos.z,
                    (int) (50 * (beamRange / 4)), beamRange * 0.4, beamRange * 0.4, beamRange * 0.4, 0.02);
            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    currentPos.x, currentPos.y, currentPos.z, 3, 0, 0, 0, 0);

            // Collision: The "Hitbox" that follows the beam
            AABB hitbox = new AABB(currentPos, currentPos).inflate(beamRange);
            // Overlapping boxes catch the same entity many times, so the alreadyHit filter keeps
            // damage and burn to once per entity. Passing the player as the excluded entity keeps
            // the caster out.
            world.getEntities(player, hitbox, e -> e instanceof LivingEntity && !alreadyHit.contains(e))
                    .forEach(target -> {
                        AttackData.dealDamage(player, target, finalBeamDamage,
                                "twilight_wave_special_heat_blast", null);
                        // At 2500 heat the burn lasts 130 + 30 = 160.
                        if (target instanceof LivingEntity living) {
                            CombatBurningHelper.applyBurn(player, living, CombatBurningHelper.BurnTier.TWILIGHT,
                                    130 + (int)(progress * 30), "twilight_wave_special_heat_blast");
                        }
                        // The set is filled inside the same forEach, so later samples skip this
                        // entity.
                        alreadyHit.add(target);
                    });
        }

        // Cancel the animation shortly after; the scheduler thread ends once the task has run
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(() -> {
            if (player.getServer() != null) {
                // The scheduler runs on its own thread, so the animation call is handed back to
                // the server thread through execute.
                player.getServer().execute(() -> PlayerAnimationUtils.playAnimation(player, "cancel", true));
            }
        }, 125L, TimeUnit.MILLISECONDS);
        // Delayed tasks already scheduled still run after shutdown by default, so the cancel still
        // fires.
        scheduler.shutdown();
    }
}
