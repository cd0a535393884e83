/*
 * Elemental and physical tags that the affinity engine derives from attack ids.
 */
package net.mcreator.kagurabachicraft.combat.affinity;

public enum AttackAffinity {
    FIRE,
    LIGHTNING,
    WATER,
    ICE,
    WOOD,
    EARTH,
    MAGNETIC,
    METAL,
    EXPLOSIVE,
    INFECTION,
    IMPACT;
}
