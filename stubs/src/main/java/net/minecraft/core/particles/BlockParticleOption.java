// Stand-in for the host (Minecraft 1.21.1): particle options carrying a block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
	private final ParticleType<BlockParticleOption> type;

	public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
		// The state is dropped; the real option keeps it.
		this.type = type;
	}

	@Override
	public ParticleType<BlockParticleOption> getType() {
		return type;
	}
}
