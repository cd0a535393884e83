// Stand-in for the host (Minecraft 1.21.1): a kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
	/**
	 * The flag is ignored; the real type stores it.
	 */
	protected ParticleType(boolean overrideLimiter) {
	}
}
