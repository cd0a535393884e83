/*
 * Immutable snapshot of one interaction intent. It holds the owner and source entity, the tuning
 * values, the shape and verbs, the position and aim, and an active tick window, plus optional
 * identifiers for runtime objects. Each capability query accepts any one of these as enough: a
 * verb flag, a matching shape kind, or a positive bias value.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record InteractionIntent(
		@Nullable LivingEntity owner,
		@Nullable Entity sourceEntity,
		String attackId,
		CombatStyleDetector.CombatStyle style,
		InteractionProfileId profileId,
		InteractionIntentShape shape,
		float power,
		float integrity,
		float redirectability,
		float splitBias,
		float clinchBias,
		float pinBias,
		float carryStrength,
		float guardPressure,
		float shearPower,
		int priorityBand,
		float sceneBias,
		InteractionSceneType scenePreset,
		boolean fallbackInferenceUsed,
		Set<InteractionVerb> verbs,
		Vec3 origin,
		Vec3 direction,
		long startTick,
		long endTick,
		@Nullable String runtimePublisherKey,
		@Nullable String runtimeObjectId
) {
	/**
	 * Both ends are inclusive: a window of 99..107 is active at tick 99 and at tick 107.
	 */
	public boolean isActiveAt(long tick) {
		return tick >= startTick && tick <= endTick;
	}

	public boolean isProjectileLike() {
		return verbs.contains(InteractionVerb.PROJECTILE) || shape.kind() == InteractionIntentShape.Kind.PROJECTILE;
	}

	public boolean isBeamLike() {
		return verbs.contains(InteractionVerb.BEAM) || shape.kind() == InteractionIntentShape.Kind.BEAM;
	}

	public boolean isFieldLike() {
		return verbs.contains(InteractionVerb.FIELD) || shape.kind() == InteractionIntentShape.Kind.FIELD;
	}

	/**
	 * Any positive redirectability counts as support even without either verb. The same pattern
	 * applies to split, clinch and pin below.
	 */
	public boolean supportsRedirect() {
		return verbs.contains(InteractionVerb.DEFLECT) || verbs.contains(InteractionVerb.REDIRECTABLE) || redirectability > 0.0F;
	}

	public boolean canSplit() {
		return verbs.contains(InteractionVerb.SPLITTABLE) || splitBias > 0.0F;
	}

	public boolean canClinch() {
		return verbs.contains(InteractionVerb.CLINCH_CAPABLE) || clinchBias > 0.0F;
	}

	public boolean canPin() {
		return verbs.contains(InteractionVerb.PINNING) || pinBias > 0.0F;
	}

	/**
	 * Returns the point half the shape's length ahead of the origin, at no less than 0.25. A
	 * length of 6 puts it 3 blocks out, and a length of 0.2 puts it 0.25 out. A direction with
	 * squared length at or below 1e-6 is not normalized, so the focus becomes the origin itself.
	 */
	public Vec3 focusPoint() {
		double focusLength = Math.max(0.25D, shape.length() * 0.5D);
		Vec3 normalizedDirection = direction.lengthSqr() > 1.0E-6D ? direction.normalize() : Vec3.ZERO;
		return origin.add(normalizedDirection.scale(focusLength));
	}
}
