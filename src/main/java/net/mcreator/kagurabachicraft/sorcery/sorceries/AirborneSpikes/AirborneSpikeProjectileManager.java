/*
 * Declares an empty class with no fields or methods.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes;

public class AirborneSpikeProjectileManager {
}
