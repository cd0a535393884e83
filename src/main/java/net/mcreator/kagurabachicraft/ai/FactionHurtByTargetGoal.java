/*
 * A revenge-targeting goal that, when it starts, takes the mob's last attacker and sets it as the
 * target of nearby mobs the faction rules treat as friendly to this mob. Allies that already have
 * a target, or that are friendly to the attacker, are left alone. The alertOther override applies
 * the same two faction checks to the base goal's own ally alerting.
 */
package net.mcreator.kagurabachicraft.ai;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.phys.AABB;

/**
 * HurtByTargetGoal personnalisé pour la faction system.
 * Quand une entité faction membre est attaquée, ses alliés se joignent au combat.
 */
public class FactionHurtByTargetGoal extends HurtByTargetGoal {

    /**
     * Horizontal half-extent of the ally search box; the vertical half-extent is fixed at 10.
     */
    private static final double ALERT_RANGE = 32.0;

    public FactionHurtByTargetGoal(PathfinderMob mob) {
        super(mob);
    }

    @Override
    public void start() {
        // The base start sets this mob's own target first; the faction-wide alert below is an
        // extra step.
        super.start();
        // Quand on est attaqué, alerter les alliés dans un rayon de 32 blocs
        LivingEntity attacker = mob.getLastHurtByMob();
        // The last attacker can be null or already dead by the time the goal starts; in that case
        // nobody is alerted.
        if (attacker != null && attacker.isAlive()) {
            alertFactionAllies(attacker);
        }
    }

    private void alertFactionAllies(LivingEntity attacker) {
        // inflate grows each side, so the box spans 64 blocks plus the mob's width horizontally
        // and 20 blocks plus its height vertically.
        AABB searchBox = mob.getBoundingBox().inflate(ALERT_RANGE, 10.0, ALERT_RANGE);
        // Only allies with no current target are retargeted, so mobs already fighting keep their
        // target.
        mob.level().getEntitiesOfClass(Mob.class, searchBox,
                ally -> ally != this.mob && ally.isAlive()
                        && FactionManager.areFriendly(this.mob, ally)
                        && !FactionManager.areFriendly(ally, attacker)
                        && ally.getTarget() == null)
                .forEach(ally -> ally.setTarget(attacker));
    }

    @Override
    protected void alertOther(Mob ally, LivingEntity target) {
        // Both checks must pass; otherwise the base-class alert is skipped for that mob.
        if (FactionManager.areFriendly(this.mob, ally) && !FactionManager.areFriendly(ally, target)) {
            ally.setTarget(target);
        }
    }
}
