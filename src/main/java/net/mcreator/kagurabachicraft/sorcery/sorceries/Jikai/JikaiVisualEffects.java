package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side particle effects of Jikai's iron sand, blades and beams. Iron sand is drawn with
 * squid ink and smoke, blade edges with crits, the same particles JikaiRuntime uses for its own
 * bursts.
 */
public final class JikaiVisualEffects {
	private JikaiVisualEffects() {
	}

	/**
	 * The point on the active sand orbit (see renderActiveSandOrbit) from which sand leaves at
	 * this tick: beside the shoulders, on the ring's radius.
	 */
	public static Vec3 resolveSandEmissionOrigin(ServerPlayer owner, boolean awakening, long now) {
		// Uses the same angle and radius as point 0 of renderActiveSandOrbit, so sand leaves from
		// a visible point of the ring.
		double angle = orbitAngle(now);
		double radius = orbitRadius(awakening);
		return owner.position().add(Math.cos(angle) * radius, owner.getBbHeight() * 0.78D, Math.sin(angle) * radius);
	}

	/** A stream of iron sand from one point to another. */
	public static void renderSandFlight(ServerLevel level, Vec3 from, Vec3 to) {
		line(level, ParticleTypes.SQUID_INK, from, to, 0.35D);
		line(level, ParticleTypes.SMOKE, from, to, 0.7D);
	}

	/** A thin blade trail, from the eyes to the hit point. */
	public static void renderBladeTrail(ServerLevel level, Vec3 from, Vec3 to) {
		line(level, ParticleTypes.CRIT, from, to, 0.5D);
	}

	/** A burst of sand where it strikes; larger while awakened. */
	public static void renderSandImpact(ServerLevel level, Vec3 at, boolean awakening) {
		// The smoke count is half the ink count: 7 while awakened, 4 otherwise.
		int count = awakening ? 14 : 8;
		double spread = awakening ? 0.35D : 0.22D;
		level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y, at.z, count, spread, spread, spread, 0.03D);
		level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, count / 2, spread, spread, spread, 0.01D);
	}

	/** The trail of a magnetic beam or lunge: smoke with crits every other step. */
	public static void renderBeamTrail(ServerLevel level, Vec3 from, Vec3 to) {
		line(level, ParticleTypes.SMOKE, from, to, 0.4D);
		line(level, ParticleTypes.CRIT, from, to, 0.8D);
	}

	/** The awakened primary's charged beam, denser than a normal beam trail. */
	public static void renderAwakenPrimaryChargeBeam(ServerLevel level, Vec3 from, Vec3 to) {
		line(level, ParticleTypes.SQUID_INK, from, to, 0.25D);
		line(level, ParticleTypes.CRIT, from, to, 0.5D);
	}

	/**
	 * The ring of iron sand circling the owner while iron sand mode is on: 6 points, 10 while
	 * awakened, turning with game time.
	 */
	public static void renderActiveSandOrbit(ServerLevel level, ServerPlayer owner, long now, boolean awakening) {
		// Points are spread evenly around the ring: 60 degrees apart for 6, 36 for 10.
		int points = awakening ? 10 : 6;
		double radius = orbitRadius(awakening);
		double y = owner.getY() + owner.getBbHeight() * 0.78D;
		for (int i = 0; i < points; i++) {
			double angle = orbitAngle(now) + Math.PI * 2.0D * i / points;
			level.sendParticles(ParticleTypes.SQUID_INK, owner.getX() + Math.cos(angle) * radius, y, owner.getZ() + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	/** 9 degrees a tick: one turn every 40 ticks. */
	private static double orbitAngle(long now) {
		// The modulo keeps the angle within 0 to 359 degrees. For example, tick 45 gives 405 % 360
		// = 45 degrees.
		return Math.toRadians((now * 9L) % 360L);
	}

	private static double orbitRadius(boolean awakening) {
		return awakening ? 1.1D : 0.8D;
	}

	/** One particle about every step blocks from one point to the other, both ends included. */
	private static void line(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, double step) {
		Vec3 delta = to.subtract(from);
		// Rounding up makes the spacing at most step. For example, a 1.0-block line at step 0.35
		// gives 3 steps and 4 particles. A zero-length line still gets 1 step: two particles at
		// the start point.
		int steps = Math.max(1, (int) Math.ceil(delta.length() / step));
		for (int i = 0; i <= steps; i++) {
			Vec3 p = from.add(delta.scale((double) i / steps));
			level.sendParticles(particle, p.x, p.y, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}
}
