/*
 * Per-profile fatigue tuning: gains per action or per second, decay per second, and the scaling
 * limits reached at full fatigue.
 */
package net.mcreator.kagurabachicraft.entity.npc.fatigue;

public record NpcFatigueProfile(
    float combatGainPerSecond,
    float lightGain,
    float heavyGain,
    float specialGain,
    float signatureGain,
    float modeGainPerSecond,
    float decayPerSecond,
    float maxCooldownMultiplier,
    float minChanceScalar,
    float minPotencyScalar
) {
}
