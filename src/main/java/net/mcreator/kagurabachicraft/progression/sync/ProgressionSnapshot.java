/*
 * Captures a server player's progression state as one immutable record of flags, ids and ranks,
 * read from the player's attached variables, persistent data and combat counters. capture builds
 * it in a single pass, and the record's generated equals and hashCode let callers compare two
 * captures to see whether anything changed. Raw counters are reduced to booleans or coarse
 * milestones, so a count that grows inside a tier leaves the snapshot, and its hash, unchanged.
 * Strings pass through sanitize, so an unset id is the empty string rather than null.
 */
package net.mcreator.kagurabachicraft.progression.sync;

import java.util.Locale;
import java.util.Map;

import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionRules;
import net.minecraft.server.level.ServerPlayer;

public record ProgressionSnapshot(
		boolean originChosen,
		int sorceryLevel,
		String sorceryId,
		String factionId,
		String clanId,
		int maxContractRank,
		int clanRenown,
		boolean fame25,
		boolean infamy25,
		int maxSorceryMasteryRank,
		int maxStyleMasteryRank,
		boolean combatStarted,
		boolean usedLightAttack,
		boolean usedHeavyAttack,
		boolean dodged,
		boolean parried,
		int comboMilestone,
		boolean dealtThousandDamage,
		boolean signatureReady,
		boolean usedSignature,
		boolean usedAwakening,
		int sorceryUseMilestone
) {
	public static ProgressionSnapshot capture(ServerPlayer player) {
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		int lightAttacks = CombatStatsTracker.getLightAttackCount(player);
		int heavyAttacks = CombatStatsTracker.getHeavyAttackCount(player);
		int dodgeCount = CombatStatsTracker.getDodgeCount(player);
		int parryCount = CombatStatsTracker.getParryCount(player);
		int signatureUseCount = CombatStatsTracker.getSignatureTechniqueUseCount(player);
		int sorceryUseCount = CombatStatsTracker.getSorceryUseCount(player);
		double totalDamage = CombatStatsTracker.getTotalDamageDealt(player);

		// Combat counts as started if the combat mode flag or the stored advancement flag is set,
		// or if any attack, dodge or parry counter or the damage total is above zero.
		boolean combatStarted = player.getPersistentData().getBoolean("kbc_combat_mode")
				|| player.getPersistentData().getBoolean("kbc_progression_advancement_combat_started")
				|| lightAttacks > 0
				|| heavyAttacks > 0
				|| dodgeCount > 0
				|| parryCount > 0
				|| totalDamage > 0.0D;

		// A signature technique is ready once one is selected, any style points exist, or it has
		// already been used at least once.
		boolean signatureReady = !sanitize(vars.selectedSignatureTechniqueId).isEmpty()
				|| player.getPersistentData().getDouble("kbc_style_points") > 0.0D
				|| signatureUseCount > 0;

		// maxContractRank is the largest of both contract ranks and every faction rank, e.g. 2, 3
		// and {x=5} give 5; combo is bucketed at 5 and 10, sorcery uses at 1 and 100.
		return new ProgressionSnapshot(
				vars.originChosen,
				vars.sorceryLevel,
				sanitize(vars.SorceryType),
				resolveFactionId(vars),
				sanitize(vars.clanLineageId).toLowerCase(Locale.ROOT),
				Math.max(Math.max(vars.contractRankKamunabi, vars.contractRankHishaku), maxValue(vars.factionRanks)),
				vars.clanRenown,
				vars.publicFame >= 25,
				vars.underworldInfamy >= 25,
				maxMasteryRank(vars.sorceryMasteryExperience),
				maxMasteryRank(vars.styleMasteryExperience),
				combatStarted,
				lightAttacks > 0,
				heavyAttacks > 0,
				dodgeCount > 0,
				parryCount > 0,
				milestone(CombatStatsTracker.getMaxCombo(player), 5, 10),
				totalDamage >= 1000.0D,
				signatureReady,
				signatureUseCount > 0,
				CombatStatsTracker.getAwakeningUseCount(player) > 0,
				milestone(sorceryUseCount, 1, 100)
		);
	}

	public boolean hasSorcery() {
		return !this.sorceryId.isEmpty();
	}

	public boolean hasClan() {
		// A clan id of "none" is treated the same as no clan.
		return !this.clanId.isEmpty() && !"none".equals(this.clanId);
	}

	/**
	 * Uses the primary faction unless it is empty or "unaffiliated", then falls back to the
	 * faction field, which may itself be empty.
	 */
	private static String resolveFactionId(KagurabachiCraftModVariables.PlayerVariables vars) {
		String primary = sanitize(vars.primaryFactionId);
		if (!primary.isEmpty() && !"unaffiliated".equals(primary)) {
			return primary;
		}
		return sanitize(vars.faction);
	}

	/**
	 * Clamps a count down to the highest tier it reaches: with low 5 and high 10, 12 gives 10, 7
	 * gives 5 and 3 gives 0.
	 */
	private static int milestone(int value, int low, int high) {
		if (value >= high) {
			return high;
		}
		if (value >= low) {
			return low;
		}
		return 0;
	}

	/**
	 * Null map, empty map and null entries all give 0; otherwise each experience value is turned
	 * into a rank and the highest rank is kept.
	 */
	private static int maxMasteryRank(Map<String, Integer> experienceById) {
		if (experienceById == null || experienceById.isEmpty()) {
			return 0;
		}
		return experienceById.values().stream()
				.filter(value -> value != null)
				.mapToInt(MasteryProgressionRules::rankForExperience)
				.max()
				.orElse(0);
	}

	private static int maxValue(Map<String, Integer> values) {
		if (values == null || values.isEmpty()) {
			return 0;
		}
		return values.values().stream()
				.filter(value -> value != null)
				.mapToInt(Integer::intValue)
				.max()
				.orElse(0);
	}

	/**
	 * Null becomes the empty string, and double quotes are stripped before trimming, so a quoted
	 * stored id compares equal to the bare one.
	 */
	private static String sanitize(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}
}
