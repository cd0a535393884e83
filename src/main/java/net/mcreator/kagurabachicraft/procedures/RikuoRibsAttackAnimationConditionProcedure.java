/*
 * Condition check taking no inputs; it returns true on every call.
 */
package net.mcreator.kagurabachicraft.procedures;

public class RikuoRibsAttackAnimationConditionProcedure {
	public static boolean execute() {
		return true;
	}
}
