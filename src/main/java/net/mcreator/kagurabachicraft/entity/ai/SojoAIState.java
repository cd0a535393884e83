/*
 * Eight named states for a Sojo AI, with no behaviour attached.
 */
package net.mcreator.kagurabachicraft.entity.ai;

public enum SojoAIState {
    APPROACHING,
    COMBAT_NEUTRAL,
    COMBAT_AGGRESSIVE,
    DEFENSIVE,
    PUNISHING,
    RETREATING,
    SETUP,
    CHARGING
}
