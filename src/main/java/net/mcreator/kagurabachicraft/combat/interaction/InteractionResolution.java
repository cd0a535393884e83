/*
 * Pairs an interaction cluster with the result resolved for it.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

public record InteractionResolution(InteractionCluster cluster, InteractionResult result) {
}
