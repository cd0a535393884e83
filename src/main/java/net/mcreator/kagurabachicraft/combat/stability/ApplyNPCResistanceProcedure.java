/*
 * Scales HP damage dealt to NPCs. It first takes a base share: 70% for managed reaction NPCs and
 * 50% for all others. It then cuts the damage further when a player attacker's sorcery level is
 * below the NPC's stored recommended level.
 */
package net.mcreator.kagurabachicraft.combat.stability;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Applies NPC-specific damage reduction in one place:
 * - managed reaction NPCs take 70% of the damage, other NPCs 50%
 * - a player attacking below the NPC's recommended level loses 10% more per missing level (minimum 10%)
 */
public final class ApplyNPCResistanceProcedure {

    private ApplyNPCResistanceProcedure() {}

    public static float execute(Entity entity, DamageSource source, float amount) {
        // Non-living targets and zero or negative amounts are returned unchanged, so callers can
        // pass any leftover damage.
        if (!(entity instanceof LivingEntity) || amount <= 0) {
            return amount;
        }

        float baseMultiplier = entity instanceof LivingEntity livingEntity && StabilityNpcTargets.isManagedReactionNpc(livingEntity) ? 0.70F : 0.50F;
        float finalAmount = amount * baseMultiplier;

        if (source.getEntity() instanceof Player player) {
            // A missing key reads as 0, so an NPC with no recommended level never gets the level
            // penalty.
            int recommendedLevel = entity.getPersistentData().getInt("RecommendedLevel");
            if (recommendedLevel > 0) {
                int playerLevel = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).sorceryLevel;
                if (playerLevel < recommendedLevel) {
                    int diff = recommendedLevel - playerLevel;
                    // Example: a managed NPC takes 10, which becomes 7 after the base share. With
                    // recommended level 8 and player level 5, diff is 3 and penalty is 0.7, giving
                    // 4.9. A gap of 10 or more gives a penalty of 0 or less, which the floor
                    // raises to 0.1.
                    float penalty = 1.0F - (diff * 0.1F);
                    finalAmount *= Math.max(0.1F, penalty);
                }
            }
        }

        return Math.max(0.0F, finalAmount);
    }
}
