/*
 * Keeps combat advancements and stored combat stats in agreement, in both directions. synchronize
 * reads a ProgressionSnapshot and grants every combat advancement whose condition holds.
 * applyGrantedAdvancement goes the other way: given one advancement id, it raises the matching
 * counter or value to at least that advancement's threshold. Both methods use the same set of
 * "combat/..." ids, so a new advancement needs a branch in each.
 */
package net.mcreator.kagurabachicraft.progression.advancement.module;

import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementProgressAccess;
import net.mcreator.kagurabachicraft.progression.advancement.AdvancementSyncModule;
import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.minecraft.server.level.ServerPlayer;

public final class CombatAdvancementModule implements AdvancementSyncModule {

	@Override
	public void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
		if (snapshot.combatStarted())
			AdvancementProgressAccess.grant(player, "combat/root");
		if (snapshot.usedLightAttack())
			AdvancementProgressAccess.grant(player, "combat/first_light");
		if (snapshot.usedHeavyAttack())
			AdvancementProgressAccess.grant(player, "combat/first_heavy");
		if (snapshot.dodged())
			AdvancementProgressAccess.grant(player, "combat/first_dodge");
		if (snapshot.parried())
			AdvancementProgressAccess.grant(player, "combat/first_parry");
		// The combo checks are cumulative, not exclusive. A milestone of 12 grants both combo_5
		// and combo_10, while 7 grants only combo_5.
		if (snapshot.comboMilestone() >= 5)
			AdvancementProgressAccess.grant(player, "combat/combo_5");
		if (snapshot.comboMilestone() >= 10)
			AdvancementProgressAccess.grant(player, "combat/combo_10");
		if (snapshot.dealtThousandDamage())
			AdvancementProgressAccess.grant(player, "combat/damage_1000");
		if (snapshot.signatureReady())
			AdvancementProgressAccess.grant(player, "combat/signature_ready");
		if (snapshot.usedSignature())
			AdvancementProgressAccess.grant(player, "combat/first_signature");
		if (snapshot.usedAwakening())
			AdvancementProgressAccess.grant(player, "combat/first_awakening");
	}

	@Override
	public boolean applyGrantedAdvancement(ServerPlayer player, String relativeId) {
		switch (relativeId) {
			case "combat/root" -> {
				// Initialization runs before the flag is written. The flag goes into the player's
				// persistent NBT under its own key, separate from CombatStatsTracker's counters.
				PlayerProgressionService.ensureInitialized(player);
				player.getPersistentData().putBoolean("kbc_progression_advancement_combat_started", true);
				return true;
			}
			case "combat/first_light" -> {
				// Each "first" advancement maps to a minimum count of 1. It raises a counter only
				// when that counter is below the floor, so an existing count such as 40 is kept.
				CombatStatsTracker.ensureLightAttackCount(player, 1);
				return true;
			}
			case "combat/first_heavy" -> {
				CombatStatsTracker.ensureHeavyAttackCount(player, 1);
				return true;
			}
			case "combat/first_dodge" -> {
				CombatStatsTracker.ensureDodgeCount(player, 1);
				return true;
			}
			case "combat/first_parry" -> {
				CombatStatsTracker.ensureParryCount(player, 1);
				return true;
			}
			case "combat/combo_5" -> {
				// Both combo advancements set a floor on the best combo. Applying combo_10 to a
				// player whose best is 7 lifts it to 10.
				CombatStatsTracker.ensureMaxCombo(player, 5);
				return true;
			}
			case "combat/combo_10" -> {
				CombatStatsTracker.ensureMaxCombo(player, 10);
				return true;
			}
			case "combat/damage_1000" -> {
				CombatStatsTracker.ensureDamageDealt(player, 1000.0d);
				return true;
			}
			case "combat/signature_ready" -> {
				// Math.max keeps any higher stored value and lifts lower ones. For example, 0.0
				// becomes 1.0, while 3.5 stays 3.5.
				player.getPersistentData().putDouble("kbc_style_points",
						Math.max(1.0, player.getPersistentData().getDouble("kbc_style_points")));
				return true;
			}
			case "combat/first_signature" -> {
				CombatStatsTracker.ensureSignatureTechniqueUseCount(player, 1);
				return true;
			}
			case "combat/first_awakening" -> {
				CombatStatsTracker.ensureAwakeningUseCount(player, 1);
				return true;
			}
			// Returns false for ids outside this module so the caller can tell the id was not
			// handled here.
			default -> {
				return false;
			}
		}
	}
}
