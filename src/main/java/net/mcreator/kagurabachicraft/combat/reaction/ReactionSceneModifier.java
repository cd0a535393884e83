/*
 * Kinds of environmental scene effect a reaction outcome can carry.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

public enum ReactionSceneModifier {
    NONE,
    WALL_SPLAT,
    CORNER_TRAP,
    AIR_INTERCEPT,
    BREACH,
    GROUND_IMPACT,
    EDGE_DROP,
    ROOF_BREAK
}
