/*
 * Resolves the whole primary volley on the server within the call that triggers it: no projectile
 * entity is spawned, and each spike is a stepped ray march from a point in front of the player.
 * execute plays the animation, fans the look direction into one direction per spike, calls
 * launchSpike for each, then plays a single burst sound. launchSpike walks its path in steps of
 * speed blocks and draws trail particles. It stops at the first block collision or at the first
 * living entity found near a step, which takes scaled sorcery damage and a small push.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Primary ability for Airborne Spikes sorcery.
 * Fires a spread of wind spikes, each traced along its path, that damage the first entity hit
 * and push it slightly back.
 */
public class ExecuteAirborneSpikesPrimaryProcedure {

    public static void execute(Player player) {
        // Returning on the client means damage, particles and sounds are issued once, from the
        // server, and it keeps the ServerLevel cast below valid.
        if (player == null || player.level().isClientSide()) {
            return;
        }

        PlayerAnimationUtils.playAnimation(player, "airborne_spikes_volley", true);

        ServerLevel level = (ServerLevel) player.level();
        // Spikes start from a shared point at 0.7 of eye height, 1.5 blocks ahead along the look
        // vector.
        Vec3 playerPos = player.position();
        Vec3 lookVec = player.getLookAngle();

        // Spawn spikes near the player's hand/arm position
        Vec3 startPos = playerPos.add(0, player.getEyeHeight() * 0.7, 0).add(lookVec.scale(1.5));

        int spikeCount = AirborneSpikesConfig.PRIMARY_SPIKE_COUNT;
        double spreadAngle = Math.toRadians(AirborneSpikesConfig.PRIMARY_SPREAD_ANGLE);
        for (int i = 0; i < spikeCount; i++) {
            Vec3 direction = lookVec;

            if (spikeCount > 1) {
                // With 4 spikes and 15 degrees, the step is 15/3 = 5 degrees and the offsets are
                // -1.5, -0.5, 0.5 and 1.5 steps, giving -7.5, -2.5, 2.5 and 7.5 degrees: a 15
                // degree fan centred on the look direction. The spikeCount > 1 guard avoids
                // dividing by zero for a single spike. yRot turns only about the vertical axis, so
                // every spike keeps the look vector's vertical part.
                double angle = (i - (spikeCount - 1) / 2.0) * spreadAngle / (spikeCount - 1);
                direction = lookVec.yRot((float) angle);
            }

            // Each spike is traced independently, so two spikes can hit the same target.
            launchSpike(level, player, startPos, direction,
                AirborneSpikesConfig.PRIMARY_DAMAGE,
                AirborneSpikesConfig.PRIMARY_SPIKE_SPEED,
                AirborneSpikesConfig.PRIMARY_MAX_RANGE);
        }

        level.playSound(null,
            player.blockPosition(),
            SoundEvents.WIND_CHARGE_BURST.value(),
            SoundSource.PLAYERS,
            0.8f, 1.5f);
    }

    private static void launchSpike(ServerLevel level, Player player, Vec3 startPos, Vec3 direction,
                                    float damage, double speed, double maxRange) {
        double distance = 0;
        Vec3 currentPos = startPos;

        // The look vector is unit length and yRot keeps that length, so distance is in blocks.
        // With range 40 and speed 2 the samples sit at 0, 2, ... 38, which is 20 steps at most.
        while (distance < maxRange) {
            currentPos = startPos.add(direction.scale(distance));

            // Add wind trail particles along the path
            if (distance % 0.3 < speed) {
                level.sendParticles(ParticleTypes.CLOUD,
                    currentPos.x, currentPos.y, currentPos.z,
                    2, 0.05, 0.05, 0.05, 0.01);
            }

            // Add subtle smoke trail
            if (distance % 0.5 < speed) {
                level.sendParticles(ParticleTypes.SMOKE,
                    currentPos.x, currentPos.y, currentPos.z,
                    1, 0.03, 0.03, 0.03, 0.005);
            }

            // Check for block collision
            ClipContext clipContext = new ClipContext(
                startPos,
                currentPos,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
            );
            // Each step traces the whole segment from the start to the current point, so a block
            // anywhere before this sample ends the spike before any entity at this sample is
            // checked.
            BlockHitResult blockHit = level.clip(clipContext);
            if (blockHit.getType() != HitResult.Type.MISS) {
                // Hit a block
                Vec3 hitPos = blockHit.getLocation();
                level.sendParticles(ParticleTypes.CLOUD,
                    hitPos.x, hitPos.y, hitPos.z,
                    20, 0.3, 0.3, 0.3, 0.1);
                level.sendParticles(ParticleTypes.SMOKE,
                    hitPos.x, hitPos.y, hitPos.z,
                    10, 0.2, 0.2, 0.2, 0.05);
                level.playSound(null,
                    BlockPos.containing(hitPos),
                    SoundEvents.ARROW_HIT,
                    SoundSource.PLAYERS,
                    0.6f, 1.5f);
                break;
            }

            // Check for entity collision
            AABB checkBox = new AABB(currentPos, currentPos).inflate(0.8);
            // Inflating by 0.8 searches a 1.6-block cube around the sample point; the filter
            // leaves out the caster, dead entities, entities that are not attackable, and the
            // caster's allies.
            List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, checkBox,
                entity -> entity != player && entity.isAlive() && entity.isAttackable() && !player.isAlliedTo(entity));

            // Only the first matching entity in the list is hit, and the spike stops there.
            if (!nearbyEntities.isEmpty()) {
                // Hit an entity
                LivingEntity target = nearbyEntities.get(0);

                // The base damage is scaled by DamageHelper as sorcery damage before it is dealt.
                float finalDamage = DamageHelper.calculate(
                    player,
                    damage,
                    DamageHelper.DamageType.SORCERY
                );
                AttackData.dealDamage(player, target, finalDamage, "airborne_spike", null);

                // Impact particles
                Vec3 hitPos = target.position().add(0, target.getBbHeight() / 2, 0);
                level.sendParticles(ParticleTypes.CLOUD,
                    hitPos.x, hitPos.y, hitPos.z,
                    30, 0.4, 0.4, 0.4, 0.15);
                level.sendParticles(ParticleTypes.SMOKE,
                    hitPos.x, hitPos.y, hitPos.z,
                    15, 0.3, 0.3, 0.3, 0.1);

                // Impact sound
                level.playSound(null,
                    target.blockPosition(),
                    SoundEvents.ARROW_HIT,
                    SoundSource.PLAYERS,
                    1.0f, 1.3f);

                // Push them back along the spike's direction
                Vec3 knockbackDir = direction.normalize();
                // Normalizing and then scaling by 0.3 gives the same push strength whatever the
                // length of the direction vector.
                SorceryEffects.addVelocity(target, knockbackDir.scale(0.3));
                break;
            }

            // The march advances by speed each step; a spike that hits nothing stops at the last
            // sample below maxRange with no impact effect.
            distance += speed;
        }
    }
}
