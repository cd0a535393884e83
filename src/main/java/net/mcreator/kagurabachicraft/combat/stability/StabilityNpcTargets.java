/*
 * Gives the stability code one place to classify targets, delegating both checks to
 * CombatNpcProfiles. The managed reaction check picks the 70% HP share and the smaller 0.74
 * Stability pool.
 */
package net.mcreator.kagurabachicraft.combat.stability;

import net.mcreator.kagurabachicraft.entity.npc.CombatNpcProfiles;
import net.minecraft.world.entity.LivingEntity;

/** Shared classification helper for stability-mode NPC targets. */
public final class StabilityNpcTargets {
    private StabilityNpcTargets() {}

    public static boolean isStabilityNpc(LivingEntity entity) {
        return CombatNpcProfiles.isStabilityNpc(entity);
    }

    public static boolean isManagedReactionNpc(LivingEntity entity) {
        return CombatNpcProfiles.isManagedReactionNpc(entity);
    }
}
