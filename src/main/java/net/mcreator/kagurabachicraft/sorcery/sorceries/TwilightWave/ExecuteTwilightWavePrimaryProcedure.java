/*
 * Steps along the look ray from the eyes in 0.75-block samples out to 10 blocks, drawing soul-fire
 * and flame at each sample and collecting living entities in a box around it. Damage is worked out
 * once, before the sweep. One hit set spans all samples, so an entity caught by several samples
 * counts only at the first.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

import java.util.HashSet;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Primary: a short heat wave thrown from the hand. It widens as it travels and damages and burns
 * each living entity in its path once. The 350 heat is paid by TwilightWaveSorcery beforehand.
 */
public class ExecuteTwilightWavePrimaryProcedure {
    /**
     * The sweep stops below RANGE: the samples are i = 0, 0.75, … 9.75, which makes 14 in all.
     */
    private static final double RANGE = 10.0;
    private static final double START_RADIUS = 0.8;
    private static final double END_RADIUS = 2.0;
    private static final float BASE_DAMAGE = 6.0f;
    private static final int BURN_TICKS = 80;

    public static void execute(Player player) {
        if (player == null || player.level().isClientSide()) return;

        ServerLevel serverLevel = (ServerLevel) player.level();
        PlayerAnimationUtils.playAnimation(player, "twilight_wave_hand", true);
        // The hand animation is cut after 6 ticks.
        PlayerAnimationUtils.requestCancelAfterTicks(player, 6);

        // Computed once, so every target of this throw takes the same amount.
        float finalDamage = DamageHelper.calculate(player, BASE_DAMAGE, DamageHelper.DamageType.SORCERY);
        Vec3 startPos = player.getEyePosition(1.0f);
        Vec3 direction = player.getLookAngle();
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.2f);

        // A new set for each call, so a second throw can hit the same entities again.
        Set<Entity> alreadyHit = new HashSet<>();
        // Step 0.75 is under the smallest radius plus a hitbox, so consecutive samples overlap.
        for (double i = 0; i < RANGE; i += 0.75) {
            Vec3 currentPos = startPos.add(direction.scale(i));
            // The radius grows linearly from 0.8 at the hand to 2.0 at the end of the range.
            double radius = START_RADIUS + (END_RADIUS - START_RADIUS) * (i / RANGE);

            // Both particle spreads scale with the radius, so the cloud widens along with the
            // hitbox.
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    currentPos.x, currentPos.y, currentPos.z, 4, radius * 0.4, radius * 0.4, radius * 0.4, 0.01);
            serverLevel.sendParticles(ParticleTypes.FLAME,
                    currentPos.x, currentPos.y, currentPos.z, 3, radius * 0.3, radius * 0.3, radius * 0.3, 0.02);

            // A cube with a half-width of radius. At i = 4.5 the radius is 0.8 + 1.2 × 0.45 =
            // 1.34, so the box is 2.68 blocks wide.
            AABB hitbox = new AABB(currentPos, currentPos).inflate(radius);
            // The player passed first is left out of the results, and the filter skips anything
            // already hit.
            serverLevel.getEntities(player, hitbox, e -> e instanceof LivingEntity && !alreadyHit.contains(e))
                    .forEach(target -> {
                        AttackData.dealDamage(player, target, finalDamage, "twilight_wave_primary", null);
                        if (target instanceof LivingEntity living) {
                            CombatBurningHelper.applyBurn(player, living, CombatBurningHelper.BurnTier.TWILIGHT, BURN_TICKS,
                                    "twilight_wave_primary");
                        }
                        // Recording the target here makes every later sample of this sweep skip
                        // it.
                        alreadyHit.add(target);
                    });
        }
    }
}
