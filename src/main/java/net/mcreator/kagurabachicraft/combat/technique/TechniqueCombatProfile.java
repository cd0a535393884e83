/*
 * Immutable combat numbers for a technique variant: HP and stability damage, guard pressure,
 * control, displacement and breach power, plus a stability-bypass flag.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public record TechniqueCombatProfile(
		float baseHpDamage,
		float baseStabilityDamage,
		float guardPressure,
		float control,
		float displacement,
		float breachPower,
		boolean directThroughStability
) {
	/**
	 * Clamps each numeric input to at least zero, so -2.0F becomes 0.0F; the flag passes through
	 * unchanged.
	 */
	public static TechniqueCombatProfile of(float baseHpDamage, float baseStabilityDamage, float guardPressure, float control, float displacement, float breachPower, boolean directThroughStability) {
		return new TechniqueCombatProfile(
				Math.max(0.0F, baseHpDamage),
				Math.max(0.0F, baseStabilityDamage),
				Math.max(0.0F, guardPressure),
				Math.max(0.0F, control),
				Math.max(0.0F, displacement),
				Math.max(0.0F, breachPower),
				directThroughStability
		);
	}
}
