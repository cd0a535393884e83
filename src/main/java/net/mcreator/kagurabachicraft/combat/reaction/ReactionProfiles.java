/*
 * Fixed table of one ReactionProfile per attack id, filled once when the class is initialised and
 * read through get. Each entry sets damage, stability, impulse, carry, guard pressure, breach,
 * clash priority, launch power, lock ticks and a scene destruction profile, and the outcome
 * factories scale the impulse, launch and lock values. There is no way to add or change entries
 * from outside, so retuning an attack means editing its register call.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import java.util.EnumMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;

public final class ReactionProfiles {
	/**
	 * Must stay declared above the static block: initializers run in text order, and register
	 * would otherwise find a null map. Registering an id twice keeps the later profile.
	 */
	private static final Map<ReactionProfileId, ReactionProfile> PROFILES = new EnumMap<>(ReactionProfileId.class);

	static {
		// Argument order: damageScale, stabilityScale, impulse, carryPower, guardPressure,
		// breachPower, clashPriority, launchPower, lockTicks, destruction profile.
		register(new ReactionProfile(ReactionProfileId.SWORD_LIGHT,
				1.00F, 1.00F, 0.78F, 0.60F, 1.20F, 1.05F, 1.40F, 0.35F, 6, DestructionProfile.LIGHT_SLASH));
		register(new ReactionProfile(ReactionProfileId.SWORD_HEAVY,
				1.12F, 1.10F, 1.20F, 1.05F, 1.85F, 1.40F, 1.75F, 0.70F, 10, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.SHEATHED_LIGHT,
				0.90F, 0.90F, 0.74F, 0.55F, 1.45F, 0.95F, 1.75F, 0.30F, 7, DestructionProfile.LIGHT_SLASH));
		register(new ReactionProfile(ReactionProfileId.SHEATHED_HEAVY,
				0.95F, 0.95F, 1.08F, 0.85F, 2.05F, 1.15F, 2.00F, 0.48F, 10, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.DUAL_LIGHT,
				0.92F, 0.95F, 0.65F, 0.50F, 0.95F, 0.90F, 1.15F, 0.30F, 5, DestructionProfile.LIGHT_SLASH));
		register(new ReactionProfile(ReactionProfileId.DUAL_HEAVY,
				1.05F, 1.00F, 1.00F, 0.80F, 1.35F, 1.10F, 1.45F, 0.50F, 8, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.HAND_LIGHT,
				1.00F, 1.05F, 0.90F, 0.85F, 1.60F, 1.10F, 1.10F, 0.55F, 7, DestructionProfile.SLAM_RING));
		register(new ReactionProfile(ReactionProfileId.HAND_HEAVY,
				1.20F, 1.20F, 1.45F, 1.40F, 2.35F, 1.75F, 1.25F, 1.00F, 12, DestructionProfile.BURST_ARC));
		register(new ReactionProfile(ReactionProfileId.SIGNATURE_IAI,
				1.18F, 1.05F, 1.50F, 1.20F, 1.80F, 1.80F, 2.10F, 0.90F, 12, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.SIGNATURE_EXECUTION,
				1.22F, 1.25F, 1.70F, 1.55F, 2.70F, 1.95F, 1.45F, 1.25F, 14, DestructionProfile.BURST_ARC));
		register(new ReactionProfile(ReactionProfileId.SIGNATURE_FREEDOM_STYLE,
				1.12F, 1.00F, 1.05F, 0.95F, 1.30F, 1.20F, 1.70F, 0.62F, 10, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.SIGNATURE_CIGARETTE,
				1.07F, 1.00F, 1.10F, 0.85F, 1.15F, 1.05F, 1.30F, 0.45F, 8, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.LIGHTNING_MENACE_PRIMARY,
				1.00F, 1.30F, 1.00F, 0.85F, 2.00F, 1.20F, 1.20F, 0.70F, 8, DestructionProfile.BURST_ARC));
		register(new ReactionProfile(ReactionProfileId.LIGHTNING_MENACE_SECONDARY,
				1.12F, 1.25F, 1.45F, 1.45F, 2.05F, 2.00F, 1.55F, 0.95F, 12, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.LIGHTNING_MENACE_UTILITY,
				1.02F, 1.15F, 1.20F, 0.90F, 1.75F, 1.45F, 1.30F, 0.92F, 9, DestructionProfile.BEAM_PATH));
		// Zero damageScale, stabilityScale, breachPower and launchPower; ReactionOutcome.launch
		// would still lift by its 0.45 floor.
		register(new ReactionProfile(ReactionProfileId.WARRIORS_PATH_INTERVENTION,
				0.00F, 0.00F, 1.05F, 1.50F, 1.55F, 0.00F, 1.10F, 0.00F, 9, DestructionProfile.LIGHT_SLASH));
		register(new ReactionProfile(ReactionProfileId.SORCERY_IMPACT,
				1.00F, 1.00F, 1.00F, 0.80F, 1.25F, 1.45F, 1.00F, 0.70F, 9, DestructionProfile.DASH_PATH));
		register(new ReactionProfile(ReactionProfileId.GENERIC_HIT,
				1.00F, 1.00F, 0.65F, 0.45F, 0.90F, 0.75F, 1.00F, 0.25F, 5, DestructionProfile.LIGHT_SLASH));
	}

	private ReactionProfiles() {
	}

	/**
	 * An id with no entry, including null, which EnumMap never holds, returns the GENERIC_HIT
	 * profile, looked up anew on each call.
	 */
	public static ReactionProfile get(ReactionProfileId id) {
		return PROFILES.getOrDefault(id, PROFILES.get(ReactionProfileId.GENERIC_HIT));
	}

	private static void register(ReactionProfile profile) {
		PROFILES.put(profile.id(), profile);
	}
}
