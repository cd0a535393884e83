/*
 * Geometry of an intent as a kind plus a radius and a length, with one factory for each kind.
 * Values are stored as given, without validation. InteractionIntent's queries test the PROJECTILE,
 * BEAM and FIELD kinds, and the slash test checks ARC and LANE.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

public record InteractionIntentShape(InteractionIntentShape.Kind kind, double radius, double length) {
	public enum Kind {
		ARC,
		LANE,
		PROJECTILE,
		BEAM,
		FIELD,
		BODY
	}

	public static InteractionIntentShape arc(double radius, double length) {
		return new InteractionIntentShape(Kind.ARC, radius, length);
	}

	public static InteractionIntentShape lane(double radius, double length) {
		return new InteractionIntentShape(Kind.LANE, radius, length);
	}

	public static InteractionIntentShape projectile(double radius, double length) {
		return new InteractionIntentShape(Kind.PROJECTILE, radius, length);
	}

	public static InteractionIntentShape beam(double radius, double length) {
		return new InteractionIntentShape(Kind.BEAM, radius, length);
	}

	public static InteractionIntentShape field(double radius, double length) {
		return new InteractionIntentShape(Kind.FIELD, radius, length);
	}

	public static InteractionIntentShape body(double radius, double length) {
		return new InteractionIntentShape(Kind.BODY, radius, length);
	}
}
