/*
 * Immutable view of one variant's base, player-scaled and lock-target damage figures for display.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public record TechniquePreviewSnapshot(
		String techniqueId,
		String variantId,
		float baseHpDamage,
		float baseStabilityDamage,
		float currentHpDamage,
		float currentStabilityDamage,
		float targetHpDamage,
		float targetStabilityDamage,
		boolean hasLockTarget,
		String lockTargetName
) {
}
