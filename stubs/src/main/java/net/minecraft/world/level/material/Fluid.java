// Stand-in for the host (Minecraft 1.21.1): a fluid kind (water, lava, none).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
	private final String name;
	private final Supplier<BlockState> legacyBlock;
	/**
	 * Only one state per fluid here; the game's also has flowing levels.
	 */
	private final FluidState defaultState;

	public Fluid(String name, Supplier<BlockState> legacyBlock) {
		this.name = name;
		this.legacyBlock = legacyBlock;
		this.defaultState = new FluidState(this);
	}

	public String getName() {
		return name;
	}

	public FluidState defaultFluidState() {
		return defaultState;
	}

	BlockState createLegacyBlock() {
		return legacyBlock.get();
	}
}
