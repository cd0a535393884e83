// Stand-in for the host (Minecraft 1.21.1): a block kind the mod tells apart by class.
package net.minecraft.world.level.block;

public class CrossCollisionBlock extends Block {
	public CrossCollisionBlock(Properties properties) {
		super(properties);
	}
}
