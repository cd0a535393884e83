/*
 * Immutable bundle of per-style combat tuning: float scales, a parry-window tick bonus, and light
 * and heavy target limits.
 */
package net.mcreator.kagurabachicraft.combat.style;

public record StyleCombatProfile(
		float hpScale,
		float stabilityScale,
		float guardPressureScale,
		float blockReductionScale,
		int parryWindowBonusTicks,
		float lightArc,
		float heavyArc,
		float lightReachScale,
		float heavyReachScale,
		int maxLightTargets,
		int maxHeavyTargets) {
}
