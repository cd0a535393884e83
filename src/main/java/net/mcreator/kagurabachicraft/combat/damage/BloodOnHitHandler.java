/*
 * Plays a strike sound and bursts blood particles on the server after a living entity takes
 * damage, scaling particle count, spread, speed and volume with the damage amount.
 */
package net.mcreator.kagurabachicraft.combat.damage;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber
public class BloodOnHitHandler {
    @SubscribeEvent
    public static void onEntityDamaged(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();

        // Don't do anything if clientside
        if (target.level().isClientSide()) {
            return;
        }

        // The post-reduction damage is used, so a hit fully absorbed down to zero makes no blood
        // or sound.
        float damageDealt = event.getNewDamage();
        if (damageDealt <= 0) {
            return;
        }

        if (target.level() instanceof ServerLevel serverLevel) {
            RandomSource random = serverLevel.getRandom();

            // Worked example: 4 damage gives 22 particles, spread 0.09 and speed 0.13; the count
            // reaches its cap of 50 at 9.6 damage.
            int particleCount = Math.min(50, 2 + (int) (damageDealt * 5));
            // Calculate spread and scale with damage dealt
            double spread = Math.min(0.3, 0.05 + (damageDealt * 0.01));
            double speedMultiplier = Math.min(0.4, 0.05 + (damageDealt * 0.02));

            // Play slightly louder sound for powerful damage
            float volume = Math.min(1.0f, 0.5f + (damageDealt * 0.05f));
            // Volume grows from 0.5 and reaches full at 10 damage; pitch varies randomly between
            // 0.8 and 1.2.
            serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_ATTACK_STRONG,
                    SoundSource.PLAYERS, volume, 0.8f + random.nextFloat() * 0.4f);

            float width = target.getBbWidth();
            float height = target.getBbHeight();

            // One burst origin is picked inside the target's horizontal footprint, between 20% and
            // 90% of its height.
            double spawnX = target.getX() + (random.nextDouble() - 0.5) * width;
            double spawnY = target.getY() + (random.nextDouble() * 0.7 + 0.2) * height;
            double spawnZ = target.getZ() + (random.nextDouble() - 0.5) * width;

            serverLevel.sendParticles(KagurabachiCraftModParticleTypes.BLOOD.get(), spawnX, spawnY, spawnZ, particleCount,
                    spread, spread, spread, speedMultiplier);
        }
    }

}
