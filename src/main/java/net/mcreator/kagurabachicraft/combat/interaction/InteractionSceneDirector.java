/*
 * Turns an interaction scene spec into one or more destruction requests on a server level. apply
 * dispatches on the scene type to a shaping method, which works out the origin, direction, radius
 * and length of each lane. execute then builds a DestructionRequest with item drops off and runs
 * it through DestructionExecutor. normalize and perpendicular keep directions usable when the spec
 * gives a zero or vertical vector.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class InteractionSceneDirector {
	private InteractionSceneDirector() {
	}

	/**
	 * A null level or spec does nothing; the attacker may be null and is passed on to every
	 * request.
	 */
	public static void apply(ServerLevel level, @Nullable Entity attacker, InteractionSceneSpec spec) {
		if (level == null || spec == null) {
			return;
		}
		switch (spec.type()) {
			case SHEAR_PLANE -> applyShearPlane(level, attacker, spec);
			case CLASH_FAN -> applyClashFan(level, attacker, spec);
			case BREACH_LANE -> applyLane(level, attacker, spec, DestructionProfile.DASH_PATH);
			case DRAG_CORRIDOR -> applyDragCorridor(level, attacker, spec);
			case PIN_IMPACT -> applyPinImpact(level, attacker, spec);
		}
	}

	/**
	 * Lays at least three parallel BEAM_PATH lanes centred on the origin, spaced 0.65 × radius
	 * apart. With 3 segments and radius 2, the offsets are -1.3, 0 and 1.3, and each lane has
	 * radius 1.4 and the full spec length.
	 */
	private static void applyShearPlane(ServerLevel level, @Nullable Entity attacker, InteractionSceneSpec spec) {
		Vec3 direction = normalize(spec.direction());
		Vec3 side = perpendicular(direction);
		int segments = Math.max(3, spec.segments());
		for (int i = 0; i < segments; i++) {
			double offset = (i - (segments - 1) / 2.0d) * (spec.radius() * 0.65d);
			execute(level, attacker, spec.origin().add(side.scale(offset)), direction, spec.radius() * 0.7d, spec.length(), DestructionProfile.BEAM_PATH);
		}
	}

	/**
	 * Casts at least two DASH_PATH rays from one origin, bending the direction sideways in steps
	 * of 0.38 around the centre; with 2 segments the tilts are -0.19 and +0.19 before
	 * renormalising.
	 */
	private static void applyClashFan(ServerLevel level, @Nullable Entity attacker, InteractionSceneSpec spec) {
		Vec3 direction = normalize(spec.direction());
		Vec3 side = perpendicular(direction);
		int segments = Math.max(2, spec.segments());
		for (int i = 0; i < segments; i++) {
			double spread = (i - (segments - 1) / 2.0d) * 0.38d;
			Vec3 fanDirection = normalize(direction.add(side.scale(spread)));
			execute(level, attacker, spec.origin(), fanDirection, spec.radius(), spec.length(), DestructionProfile.DASH_PATH);
		}
	}

	private static void applyLane(ServerLevel level, @Nullable Entity attacker, InteractionSceneSpec spec, DestructionProfile profile) {
		execute(level, attacker, spec.origin(), normalize(spec.direction()), spec.radius(), spec.length(), profile);
	}

	/**
	 * Chains lanes end to end along the direction; each piece is at least 2.0 long and is extended
	 * by 0.8 so neighbours overlap. With length 6 and 4 segments, 1.5 is raised to 2.0, which
	 * gives origins at 0, 2, 4 and 6 and a reach of 8.8.
	 */
	private static void applyDragCorridor(ServerLevel level, @Nullable Entity attacker, InteractionSceneSpec spec) {
		Vec3 direction = normalize(spec.direction());
		int segments = Math.max(2, spec.segments());
		double segmentLength = Math.max(2.0d, spec.length() / segments);
		for (int i = 0; i < segments; i++) {
			Vec3 origin = spec.origin().add(direction.scale(i * segmentLength));
			execute(level, attacker, origin, direction, spec.radius(), segmentLength + 0.8d, DestructionProfile.DASH_PATH);
		}
	}

	/**
	 * Makes a single BURST_ARC request, with the radius clamped to at least 1.2 and the length to
	 * at least 2.6.
	 */
	private static void applyPinImpact(ServerLevel level, @Nullable Entity attacker, InteractionSceneSpec spec) {
		execute(level, attacker, spec.origin(), normalize(spec.direction()), Math.max(1.2d, spec.radius()), Math.max(2.6d, spec.length()), DestructionProfile.BURST_ARC);
	}

	private static void execute(ServerLevel level, @Nullable Entity attacker, Vec3 origin, Vec3 direction, double radius, double length, DestructionProfile profile) {
		DestructionExecutor.execute(DestructionRequest.builder(level, profile)
				.attacker(attacker)
				.origin(origin)
				.direction(direction)
				.radius(radius)
				.length(length)
				.dropItems(false)
				.build());
	}

	/**
	 * A near-zero vector falls back to +Z, so no request gets a zero direction.
	 */
	private static Vec3 normalize(Vec3 vector) {
		return vector.lengthSqr() > 1.0e-6d ? vector.normalize() : new Vec3(0.0d, 0.0d, 1.0d);
	}

	/**
	 * Rotates the horizontal part of the direction by 90° in the XZ plane, so (0, y, 1) gives (-1,
	 * 0, 0); a straight up or down direction falls back to +X.
	 */
	private static Vec3 perpendicular(Vec3 direction) {
		Vec3 horizontal = new Vec3(direction.x, 0.0d, direction.z);
		if (horizontal.lengthSqr() <= 1.0e-6d) {
			return new Vec3(1.0d, 0.0d, 0.0d);
		}
		return new Vec3(-horizontal.z, 0.0d, horizontal.x).normalize();
	}
}
