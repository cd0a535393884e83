/*
 * Geometry and segment count that the scene director turns into destruction lanes.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import net.minecraft.world.phys.Vec3;

public record InteractionSceneSpec(InteractionSceneType type, Vec3 origin, Vec3 direction, double radius, double length, int segments) {
}
