/*
 * Always reports true, so this animation condition never blocks anything.
 */
package net.mcreator.kagurabachicraft.combat.state;

public class RikuoRibsAttackAnimationConditionProcedure {
    public static boolean execute() {
        return true;
    }
}
