/*
 * Carries a scene effect's kind, origin, horizontal direction, radius and length for reaction
 * outcomes.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import net.minecraft.world.phys.Vec3;

public record ReactionSceneEvent(
        ReactionSceneModifier modifier,
        Vec3 origin,
        Vec3 direction,
        double radius,
        double length
) {
}
