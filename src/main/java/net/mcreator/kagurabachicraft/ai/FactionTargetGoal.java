package net.mcreator.kagurabachicraft.ai;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

/**
 * NearestAttackableTargetGoal personnalisé pour la faction system.
 * Ne cible que les entités que FactionManager considère hostiles.
 */
public class FactionTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {

    /**
     * Random interval 5, must-see true, must-reach false. Only targets that FactionManager rates
     * as hostile to this mob can be chosen.
     */
    public FactionTargetGoal(Mob mob) {
        super(mob, LivingEntity.class, 5, true, false,
                target -> FactionManager.areHostile(mob, target));
    }
}
