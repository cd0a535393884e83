/*
 * Per-attack tuning numbers; the ReactionOutcome factories read impulse, launchPower and lockTicks
 * from it, and ReactionProfiles holds the registered instances.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;

public record ReactionProfile(ReactionProfileId id, float damageScale, float stabilityScale, float impulse, float carryPower, float guardPressure,
		float breachPower, float clashPriority, float launchPower, int lockTicks, DestructionProfile sceneDestructionProfile) {
}
