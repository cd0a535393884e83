/*
 * Holds a fixed table of interaction profiles, one for each registered profile id, and maps an
 * attack to one of them. The table is an EnumMap that the static initializer fills once and that
 * is only read afterwards; get resolves an id to its profile and falls back to GENERIC. infer
 * picks an id from keywords in the attack id when one matches. Otherwise it uses the attacker's
 * detected combat style and a heavy-attack tick from its persistent data, through forStyle.
 * inferPower and inferSceneBias take a value from the chosen profile and raise it by a
 * keyword-based bonus.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class InteractionProfiles {
	/**
	 * Keyed by profile id, so each id holds at most one profile; register is private and called
	 * only from the static initializer, so the map does not change after class loading.
	 */
	private static final Map<InteractionProfileId, InteractionProfile> PROFILES = new EnumMap<>(
			InteractionProfileId.class);

	static {
		// Each verb set goes through Set.copyOf, so every profile holds an unmodifiable set. Of a
		// profile's values, this class itself reads only id(), power() and sceneWeight().
		register(new InteractionProfile(InteractionProfileId.SWORD_LIGHT, 1.0f, 1.0f, 1.25f, 0.20f, 0.65f, 0.35f,
				0.70f, 0.95f, 1.05f, 0.70f, 1, 6, InteractionIntentShape.arc(1.40d, 3.0d),
				InteractionSceneType.CLASH_FAN, Set.copyOf(EnumSet.of(InteractionVerb.CUT, InteractionVerb.DEFLECT,
						InteractionVerb.REDIRECTABLE))));
		register(new InteractionProfile(InteractionProfileId.SWORD_HEAVY, 1.35f, 1.20f, 1.35f, 0.35f, 0.90f, 0.80f,
				1.25f, 1.10f, 1.35f, 1.10f, 2, 10, InteractionIntentShape.lane(1.20d, 4.4d),
				InteractionSceneType.SHEAR_PLANE, Set.copyOf(EnumSet.of(InteractionVerb.CUT, InteractionVerb.DEFLECT,
						InteractionVerb.CARRY, InteractionVerb.HEAVY_COMMIT, InteractionVerb.STRUCTURE_SHEAR,
						InteractionVerb.REDIRECTABLE, InteractionVerb.PINNING))));
		register(new InteractionProfile(InteractionProfileId.HAND_LIGHT, 1.05f, 1.10f, 0.85f, 0.10f, 1.10f, 0.75f,
				1.05f, 1.25f, 0.80f, 0.65f, 1, 7, InteractionIntentShape.body(1.0d, 2.2d),
				InteractionSceneType.PIN_IMPACT, Set.copyOf(EnumSet.of(InteractionVerb.DEFLECT,
						InteractionVerb.CLINCH_CAPABLE, InteractionVerb.PINNING))));
		register(new InteractionProfile(InteractionProfileId.HAND_HEAVY, 1.50f, 1.30f, 0.95f, 0.10f, 1.50f, 1.45f,
				1.55f, 1.45f, 1.20f, 1.15f, 2, 12, InteractionIntentShape.lane(1.20d, 3.6d),
				InteractionSceneType.PIN_IMPACT, Set.copyOf(EnumSet.of(InteractionVerb.CARRY,
						InteractionVerb.CLINCH_CAPABLE, InteractionVerb.HEAVY_COMMIT, InteractionVerb.STRUCTURE_SHEAR,
						InteractionVerb.PINNING))));
		register(new InteractionProfile(InteractionProfileId.DUAL_LIGHT, 0.95f, 0.85f, 1.45f, 0.70f, 0.70f, 0.20f,
				0.75f, 0.75f, 0.90f, 0.80f, 1, 6, InteractionIntentShape.arc(1.2d, 3.2d),
				InteractionSceneType.CLASH_FAN, Set.copyOf(EnumSet.of(InteractionVerb.CUT, InteractionVerb.DEFLECT,
						InteractionVerb.REDIRECTABLE, InteractionVerb.SPLITTABLE))));
		register(new InteractionProfile(InteractionProfileId.DUAL_HEAVY, 1.15f, 0.95f, 1.55f, 0.95f, 0.75f, 0.35f,
				0.95f, 0.90f, 1.00f, 1.00f, 2, 9, InteractionIntentShape.arc(1.3d, 3.8d),
				InteractionSceneType.CLASH_FAN, Set.copyOf(EnumSet.of(InteractionVerb.CUT, InteractionVerb.DEFLECT,
						InteractionVerb.HEAVY_COMMIT, InteractionVerb.STRUCTURE_SHEAR, InteractionVerb.REDIRECTABLE,
						InteractionVerb.SPLITTABLE))));
		register(new InteractionProfile(InteractionProfileId.SHEATHED_LIGHT, 0.95f, 0.95f, 1.55f, 0.25f, 0.80f, 0.45f,
				0.75f, 0.95f, 1.00f, 0.85f, 1, 7, InteractionIntentShape.arc(1.1d, 3.0d),
				InteractionSceneType.CLASH_FAN, Set.copyOf(EnumSet.of(InteractionVerb.CUT, InteractionVerb.DEFLECT,
						InteractionVerb.REDIRECTABLE))));
		register(new InteractionProfile(InteractionProfileId.SHEATHED_HEAVY, 1.15f, 1.05f, 1.70f, 0.30f, 0.90f, 0.65f,
				1.00f, 1.15f, 1.20f, 1.15f, 2, 10, InteractionIntentShape.lane(1.0d, 4.6d),
				InteractionSceneType.SHEAR_PLANE, Set.copyOf(EnumSet.of(InteractionVerb.CUT, InteractionVerb.DEFLECT,
						InteractionVerb.HEAVY_COMMIT, InteractionVerb.STRUCTURE_SHEAR, InteractionVerb.REDIRECTABLE))));
		register(new InteractionProfile(InteractionProfileId.PROJECTILE_LIGHT, 0.95f, 0.95f, 0.75f, 0.45f, 0.15f,
				0.15f, 0.30f, 0.40f, 0.50f, 0.60f, 1, 6, InteractionIntentShape.projectile(0.45d, 2.2d),
				InteractionSceneType.CLASH_FAN, Set.copyOf(EnumSet.of(InteractionVerb.PROJECTILE,
						InteractionVerb.PIERCE, InteractionVerb.REDIRECTABLE, InteractionVerb.SPLITTABLE))));
		register(new InteractionProfile(InteractionProfileId.BEAM_LINE, 1.05f, 1.15f, 1.20f, 0.55f, 0.20f, 0.20f,
				0.35f, 0.55f, 1.00f, 0.90f, 2, 8, InteractionIntentShape.beam(0.8d, 6.0d),
				InteractionSceneType.SHEAR_PLANE, Set.copyOf(EnumSet.of(InteractionVerb.BEAM, InteractionVerb.CUT,
						InteractionVerb.PIERCE, InteractionVerb.STRUCTURE_SHEAR, InteractionVerb.REDIRECTABLE))));
		register(new InteractionProfile(InteractionProfileId.FIELD_TRAP, 0.90f, 1.30f, 0.40f, 0.00f, 0.60f, 0.20f,
				0.45f, 0.80f, 0.30f, 0.75f, 1, 10, InteractionIntentShape.field(1.6d, 2.5d),
				InteractionSceneType.PIN_IMPACT, Set.copyOf(EnumSet.of(InteractionVerb.FIELD, InteractionVerb.BIND,
						InteractionVerb.ANCHOR, InteractionVerb.ABSORB))));
		register(new InteractionProfile(InteractionProfileId.SIGNATURE_SCENE, 1.45f, 1.25f, 1.55f, 0.65f, 1.00f, 1.00f,
				1.35f, 1.20f, 1.50f, 1.35f, 3, 12, InteractionIntentShape.lane(1.3d, 5.2d),
				InteractionSceneType.DRAG_CORRIDOR, Set.copyOf(EnumSet.of(InteractionVerb.CUT, InteractionVerb.DEFLECT,
						InteractionVerb.CARRY, InteractionVerb.HEAVY_COMMIT, InteractionVerb.STRUCTURE_SHEAR,
						InteractionVerb.REDIRECTABLE, InteractionVerb.PINNING))));
		register(new InteractionProfile(InteractionProfileId.SORCERY_IMPACT, 1.10f, 1.05f, 1.00f, 0.35f, 0.45f, 0.50f,
				1.00f, 0.80f, 1.00f, 0.95f, 2, 9, InteractionIntentShape.lane(1.2d, 4.2d),
				InteractionSceneType.BREACH_LANE, Set.copyOf(EnumSet.of(InteractionVerb.CARRY,
						InteractionVerb.PROJECTILE, InteractionVerb.STRUCTURE_SHEAR, InteractionVerb.REDIRECTABLE))));
		// GENERIC must stay registered: get uses it as the fallback for any id without an entry,
		// and without it get would return null for those ids.
		register(new InteractionProfile(InteractionProfileId.GENERIC, 1.00f, 1.00f, 1.00f, 0.15f, 0.45f, 0.30f, 0.60f,
				0.60f, 0.60f, 0.60f, 1, 6, InteractionIntentShape.body(0.8d, 2.0d), InteractionSceneType.CLASH_FAN,
				Set.copyOf(EnumSet.of(InteractionVerb.DEFLECT, InteractionVerb.REDIRECTABLE))));
	}

	private InteractionProfiles() {
	}

	/**
	 * Returns the registered profile, or the GENERIC profile when the id has no entry; the
	 * fallback lookup runs on every call, even when the id is present.
	 */
	public static InteractionProfile get(InteractionProfileId id) {
		return PROFILES.getOrDefault(id, PROFILES.get(InteractionProfileId.GENERIC));
	}

	/**
	 * Maps a detected style to its light or heavy profile id; TRIDENT shares the sword profiles,
	 * and a null style gives GENERIC.
	 */
	public static InteractionProfileId forStyle(CombatStyleDetector.CombatStyle style, boolean heavy) {
		if (style == null) {
			return InteractionProfileId.GENERIC;
		}
		// The switch expression has no default, so it must name every CombatStyle constant; adding
		// a style to that enum stops this compiling until a case is added here.
		return switch (style) {
			case SWORD, TRIDENT -> heavy ? InteractionProfileId.SWORD_HEAVY : InteractionProfileId.SWORD_LIGHT;
			case HAND -> heavy ? InteractionProfileId.HAND_HEAVY : InteractionProfileId.HAND_LIGHT;
			case DUAL_KATANA -> heavy ? InteractionProfileId.DUAL_HEAVY : InteractionProfileId.DUAL_LIGHT;
			case SHEATHED_KATANA ->
				heavy ? InteractionProfileId.SHEATHED_HEAVY : InteractionProfileId.SHEATHED_LIGHT;
		};
	}

	/**
	 * Keyword rules on the attack id take priority over the attacker's style; a null or blank id
	 * skips them.
	 */
	public static InteractionProfileId infer(LivingEntity attacker, @Nullable String attackId,
			@Nullable CompoundTag params) {
		if (attackId != null && !attackId.isBlank()) {
			// Lowercasing with Locale.ROOT makes the matches case-insensitive regardless of the
			// server's default locale.
			String normalized = attackId.toLowerCase(Locale.ROOT);
			// Groups are tested in order with plain substring matches, and the first hit wins. For
			// example, "coin_shot" contains "shot" and becomes BEAM_LINE before the projectile
			// group can see "coin", and "signature_beam" becomes SIGNATURE_SCENE.
			if (normalized.contains("signature") || normalized.contains("style_iai")
					|| normalized.contains("style_execution") || normalized.contains("npc_samura_signature_iai")) {
				return InteractionProfileId.SIGNATURE_SCENE;
			}
			if (normalized.contains("beam") || normalized.contains("shot") || normalized.contains("lance")
					|| normalized.contains("stream") || normalized.contains("laser")) {
				return InteractionProfileId.BEAM_LINE;
			}
			if (normalized.contains("trap") || normalized.contains("web") || normalized.contains("field")
					|| normalized.contains("peg") || normalized.contains("anchor")) {
				return InteractionProfileId.FIELD_TRAP;
			}
			if (normalized.contains("projectile") || normalized.contains("seed") || normalized.contains("boulder")
					|| normalized.contains("coin") || normalized.contains("spike") || normalized.contains("dart")
					|| normalized.contains("bullet")) {
				return InteractionProfileId.PROJECTILE_LIGHT;
			}
			if (normalized.contains("slam") || normalized.contains("dash") || normalized.contains("ram")
					|| normalized.contains("drive") || normalized.contains("impact")
					|| normalized.contains("lightning_menace") || normalized.contains("warriors_path_intervention")) {
				return InteractionProfileId.SORCERY_IMPACT;
			}
		}
		// Heavy while the current game time has not passed the stored until-tick; an absent key
		// reads as 0 from CompoundTag, so without it the attack counts as light once game time is
		// above 0. A null attacker is never heavy.
		boolean heavy = attacker != null && attacker.level().getGameTime() <= attacker.getPersistentData()
				.getLong("kbc_combat_heavy_attack_active_until_tick");
		// A null attacker falls back to the HAND style, so with no matching attack id it resolves
		// to HAND_LIGHT.
		CombatStyleDetector.CombatStyle style = attacker == null ? CombatStyleDetector.CombatStyle.HAND
				: CombatStyleDetector.detectStyle(attacker);
		return forStyle(style, heavy);
	}

	/**
	 * Starts from the profile's power and adds one bonus by keyword tier. Tiers are checked from
	 * largest to smallest and do not stack, so "heavy_special" gets +0.35 rather than +0.55, and a
	 * base of 1.0 becomes 1.35.
	 */
	public static float inferPower(@Nullable LivingEntity attacker, @Nullable String attackId,
			InteractionProfileId profileId) {
		float base = get(profileId).power();
		if (attackId == null || attackId.isBlank()) {
			return base;
		}
		String normalized = attackId.toLowerCase(Locale.ROOT);
		if (normalized.contains("signature") || normalized.contains("special") || normalized.contains("ultimate")) {
			return base + 0.35f;
		}
		if (normalized.contains("heavy") || normalized.contains("slam") || normalized.contains("dash")
				|| normalized.contains("execution")) {
			return base + 0.20f;
		}
		// Lowest tier: ids that contain primary, secondary or cross get +0.08; anything else keeps
		// the base.
		if (normalized.contains("primary") || normalized.contains("secondary") || normalized.contains("cross")) {
			return base + 0.08f;
		}
		return base;
	}

	/**
	 * Uses the same tiered scheme over the profile's sceneWeight, but with its own keyword lists.
	 * Here "iai" and "ram" earn +0.20 while "ultimate" and "execution" earn nothing.
	 * "slam_special" gets +0.35 because the top tier is tested first.
	 */
	public static float inferSceneBias(@Nullable String attackId, InteractionProfileId profileId) {
		float bias = get(profileId).sceneWeight();
		if (attackId == null || attackId.isBlank()) {
			return bias;
		}
		String normalized = attackId.toLowerCase(Locale.ROOT);
		if (normalized.contains("signature") || normalized.contains("special")) {
			return bias + 0.35f;
		}
		if (normalized.contains("heavy") || normalized.contains("slam") || normalized.contains("dash")
				|| normalized.contains("ram") || normalized.contains("iai")) {
			return bias + 0.20f;
		}
		return bias;
	}

	/**
	 * A later put for the same id replaces the earlier profile, so each id should be registered
	 * only once.
	 */
	private static void register(InteractionProfile profile) {
		PROFILES.put(profile.id(), profile);
	}
}
