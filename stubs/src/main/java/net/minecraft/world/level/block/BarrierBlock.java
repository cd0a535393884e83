// Stand-in for the host (Minecraft 1.21.1): a block kind the mod tells apart by class.
package net.minecraft.world.level.block;

public class BarrierBlock extends Block {
	public BarrierBlock(Properties properties) {
		super(properties);
	}
}
