/*
 * Classification tests that sort one intent, or a pair of intents, into kinds of clash. The
 * geometry tests combine InteractionIntent's beam, projectile and field queries. The signature and
 * "live" tests instead search the lowercased attack id for substrings.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.Locale;

final class InteractionIntentClassifiers {
	private InteractionIntentClassifiers() {}

	/**
	 * True if either intent's attack id contains any of the listed tokens.
	 */
	static boolean isSignaturePressure(InteractionIntent primary, InteractionIntent other) {
		return hasAnyToken(normalizedAttackId(primary), "signature", "iai", "execution", "hiruhiko", "cigarette")
				|| hasAnyToken(normalizedAttackId(other), "signature", "iai", "execution", "hiruhiko", "cigarette");
	}

	static boolean isBeamProjectilePair(InteractionIntent first, InteractionIntent second) {
		return first.isBeamLike() && second.isProjectileLike() || second.isBeamLike() && first.isProjectileLike();
	}

	/**
	 * True if one side is an absorbing field and the other is a projectile, beam or field.
	 */
	static boolean isAbsorbFieldPair(InteractionIntent first, InteractionIntent second) {
		return (isAbsorbField(first) && (second.isProjectileLike() || second.isBeamLike() || second.isFieldLike()))
				|| (isAbsorbField(second) && (first.isProjectileLike() || first.isBeamLike() || first.isFieldLike()));
	}

	static boolean isAbsorbField(InteractionIntent intent) {
		return intent != null && intent.isFieldLike() && intent.verbs().contains(InteractionVerb.ABSORB);
	}

	/**
	 * Beam, projectile and field intents are excluded before CUT is checked, so a beam carrying
	 * CUT is still not slash-like. Otherwise, CUT alone or an ARC or LANE shape is enough.
	 */
	static boolean isSlashLike(InteractionIntent intent) {
		if (intent == null || intent.isBeamLike() || intent.isProjectileLike() || intent.isFieldLike())
			return false;
		if (intent.verbs().contains(InteractionVerb.CUT))
			return true;
		return intent.shape().kind() == InteractionIntentShape.Kind.ARC
				|| intent.shape().kind() == InteractionIntentShape.Kind.LANE;
	}

	static boolean isSlashProjectilePair(InteractionIntent first, InteractionIntent second) {
		return (isSlashLike(first) && second.isProjectileLike()) || (isSlashLike(second) && first.isProjectileLike());
	}

	/**
	 * These are substring matches, so each token also hits any longer id that contains it.
	 * "cigarette" also appears in the signature list, so such an id counts for both.
	 */
	static boolean isLiveSorceryProjectile(InteractionIntent intent) {
		return hasAnyToken(normalizedAttackId(intent), "coin", "pine_seed", "gansui", "yellow_chains", "light_lance", "dragonfly", "daruma", "jikai", "cigarette");
	}

	static boolean isLiveSorceryBeam(InteractionIntent intent) {
		return hasAnyToken(normalizedAttackId(intent), "cloud_gouger", "chain_lightning", "cold_stream", "light_beam", "laser", "shot");
	}

	static boolean isLiveAbsorbField(InteractionIntent intent) {
		return hasAnyToken(normalizedAttackId(intent), "magatsumi_spider_web", "coin_utility_recall", "ribs_shield", "bone_shield", "flame_bone");
	}

	/**
	 * A null intent or null id gives an empty string, which every token test treats as no match.
	 * Locale.ROOT keeps the lowercasing independent of the system locale.
	 */
	static String normalizedAttackId(InteractionIntent intent) {
		if (intent == null || intent.attackId() == null)
			return "";
		return intent.attackId().toLowerCase(Locale.ROOT);
	}

	/**
	 * Returns false for a null or blank source, or for null or empty tokens. Null or blank tokens
	 * are skipped, because contains("") would match any source.
	 */
	static boolean hasAnyToken(String source, String... tokens) {
		if (source == null || source.isBlank() || tokens == null || tokens.length == 0)
			return false;
		for (String token : tokens) {
			if (token != null && !token.isBlank() && source.contains(token))
				return true;
		}
		return false;
	}
}
