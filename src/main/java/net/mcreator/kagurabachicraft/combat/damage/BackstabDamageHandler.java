package net.mcreator.kagurabachicraft.combat.damage;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.styles.StyleTargetRules;
import net.mcreator.kagurabachicraft.styles.runtime.StylePointRuntime;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Handles backstab mechanics.
 * When players attack from behind, they deal increased damage.
 */
@EventBusSubscriber
public class BackstabDamageHandler {

    /**
     * Runs on every damage event, but only a player-caused hit on another entity, from behind the
     * target, is changed.
     */
    @SubscribeEvent
    public static void onEntityDamaged(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        Level world = target.level();

        // Skip if backstab mechanics are disabled
        if (!world.getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_BACKSTAB_DAMAGE)) {
            return;
        }

        // Client-side: skip processing (server will handle the damage calculation)
        if (world.isClientSide()) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof Player attacker)) {
            return;
        }

        // Ignore self-inflicted damage
        if (attacker == target)
            return;

        // Calculate backstab angle
        Vec3 targetLookVector = target.getLookAngle();
        // Vector from attacker to target. It points the same way the target faces only when the
        // attacker stands behind it.
        Vec3 attackDirectionVector = target.position().subtract(attacker.position()).normalize();

        // Dot product to determine if the attack is from behind
        double dotProduct = targetLookVector.dot(attackDirectionVector);

        // If dot product is > 0.5, the attack is from behind (within ~60 degrees of directly behind)
        if (dotProduct > 0.5) {
            // The game rule is a percentage bonus, not a multiplier.
            int damageModifierPercent = world.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_BACKSTAB_DAMAGE_MODIFIER);

            // For example, a rule value of 50 gives 1.5x, and 0 leaves damage unchanged.
            float damageMultiplier = 1.0f + (damageModifierPercent / 100.0f);

            // Style points are granted only for eligible targets, but the damage bonus applies to
            // every backstab.
            if (StyleTargetRules.isStyleEligible(target)) {
                StylePointRuntime.addBackstabBonus(attacker);
            }

            // Get current damage after modifiers
            float currentDamage = event.getContainer().getNewDamage();
            float backstabDamage = currentDamage * damageMultiplier;

            // Set modified damage amount
            event.getContainer().setNewDamage(backstabDamage);

            // Visual effect for successful backstab
            if (target.level() instanceof ServerLevel serverLevel) {
                // Play sound effect
                serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_ATTACK_CRIT,
                        SoundSource.PLAYERS, 1.0f, 1.2f);

                // Display critical hit particles
                serverLevel.sendParticles(ParticleTypes.CRIT, target.getX() - targetLookVector.x * 0.5, target.getY(0.5),
                        target.getZ() - targetLookVector.z * 0.5, 10, 0.2, 0.2, 0.2, 0.1);
            }
        }
    }
}
