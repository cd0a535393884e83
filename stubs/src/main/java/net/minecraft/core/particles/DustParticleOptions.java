// Stand-in for the host (Minecraft 1.21.1): coloured dust particle options.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
	private final float scale;

	public DustParticleOptions(Vector3f color, float scale) {
		// The colour is dropped; the real option keeps it.
		this.scale = scale;
	}


	@Override
	public ParticleType<DustParticleOptions> getType() {
		return ParticleTypes.DUST;
	}
}
