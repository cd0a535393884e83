// Stand-in for the host (Minecraft 1.21.1): the fluid in a block position (source fluids only).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
	private final Fluid fluid;

	FluidState(Fluid fluid) {
		this.fluid = fluid;
	}

	public boolean isEmpty() {
		return fluid == Fluids.EMPTY;
	}

	/** The fluid tags water and lava hold the fluid of that name. */
	public boolean is(TagKey<Fluid> tag) {
		return !isEmpty() && tag.location().getPath().equals(fluid.getName());
	}

	/** Height of the fluid surface in its block: a full source block. */
	public float getHeight(BlockGetter level, BlockPos pos) {
		// Ignores the level; Minecraft gives 1 when the same fluid is above.
		return isEmpty() ? 0.0F : 8.0F / 9.0F;
	}

	public BlockState createLegacyBlock() {
		return fluid.createLegacyBlock();
	}
}
