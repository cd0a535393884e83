// Stand-in for the host (Minecraft 1.21.1): where an item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
	/**
	 * Only two of the game's contexts.
	 */
	GROUND, FIXED
}
