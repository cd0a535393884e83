// Stand-in for the host (Minecraft 1.21.1): fills the built-in registries with the vanilla blocks and items before the game starts.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
	private static boolean isBootstrapped;

	public static synchronized void bootStrap() {
		if (isBootstrapped)
			return;
		isBootstrapped = true;
		// Touching a constant runs the class's static registration.
		if (Blocks.AIR == null || Items.AIR == null)
			throw new IllegalStateException("Unable to load registries");
	}
}
