// Stand-in for the host (Minecraft 1.21.1): which point of an entity to look from.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
	public enum Anchor {
		/**
		 * The real enum also has FEET.
		 */
		EYES
	}
}
