/*
 * Keeps four mastery values in player variables in step with four chains of numbered advancements.
 * Writing from variables grants levels 1..n and revokes n+1 up to the branch maximum. Reading
 * takes the highest completed level, and keepProgress retains fractional progress within the same
 * whole level. When an advancement is earned, advancements are read before variables are written
 * back; the periodic tick sync does the reverse, so variables take priority there. The variables
 * are synced to the client after every read.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * This procedure synchronizes player masteries between PlayerVariables and advancements.
 * Advancement branches:
 * - kenjutsu_l_: 5 levels (Sword Mastery)
 * - martial_arts_l_: 5 levels (Hand-to-Hand Mastery)
 * - spirit_energy_l_: 10 levels (SE Mastery)
 * - sorcery_l_: 5 levels (Sorcery Mastery)
 */
@EventBusSubscriber
public class DynamicSyncProcedure {

	// ============ Event Handlers ============

	@SubscribeEvent
	public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Reading advancements first lets a newly earned level replace the variable before the
			// variables are written back.
			syncAllMasteries(player, true);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Runs on game ticks divisible by 20, which is once a second at the normal tick rate.
			if (player.level().getGameTime() % 20 == 0) {
				syncAllMasteries(player, false);
			}
		}
	}

	// ============ Sync Logic ============

	private static void syncAllMasteries(ServerPlayer player, boolean forceFromAdvancements) {
		if (forceFromAdvancements) {
			syncFromAdvancementsToVariables(player);
			// Writing back fills in the rest of the chain: a variable set to 3 by earning level 3
			// grants levels 1 and 2 and revokes 4 and 5.
			syncFromVariablesToAdvancements(player);
		} else {
			syncFromVariablesToAdvancements(player);
			syncFromAdvancementsToVariables(player);
		}
	}

	private static void syncFromVariablesToAdvancements(ServerPlayer player) {
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// The cast truncates, so SwordMastery 2.7 grants levels 1–2 and revokes levels 3–5.
		syncAdvancementBranch(player, "kenjutsu_l_", (int) vars.SwordMastery, 5);
		syncAdvancementBranch(player, "martial_arts_l_", (int) vars.HandToHandMastery, 5);
		syncAdvancementBranch(player, "spirit_energy_l_", (int) vars.seMastery, 10);
		syncAdvancementBranch(player, "sorcery_l_", (int) vars.SorceryMastery, 5);
	}

	private static void syncFromAdvancementsToVariables(ServerPlayer player) {
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		vars.SwordMastery = keepProgress(vars.SwordMastery, updateMasteryFromAdvancement(player, "kenjutsu_l_", 5));
		vars.HandToHandMastery = keepProgress(vars.HandToHandMastery, updateMasteryFromAdvancement(player, "martial_arts_l_", 5));
		vars.seMastery = keepProgress(vars.seMastery, updateMasteryFromAdvancement(player, "spirit_energy_l_", 10));
		vars.SorceryMastery = keepProgress(vars.SorceryMastery, updateMasteryFromAdvancement(player, "sorcery_l_", 5));
		vars.syncPlayerVariables(player);
	}

	// ============ Branch Utilities ============

	/**
	 * Keeps the current value, including its fractional progress, when it is already at the given
	 * whole level.
	 */
	private static double keepProgress(double current, double level) {
		// With current 2.7 and level 2 the value stays 2.7; with current 2.7 and level 3 it
		// becomes 3.0.
		return (int) current == (int) level ? current : level;
	}

	private static void syncAdvancementBranch(ServerPlayer player, String prefix, int currentLevel, int maxLevel) {
		for (int i = 1; i <= currentLevel; i++)
			grantAdvancement(player, prefix + i);
		for (int i = currentLevel + 1; i <= maxLevel; i++)
			revokeAdvancement(player, prefix + i);
	}

	private static double updateMasteryFromAdvancement(ServerPlayer player, String prefix, int maxLevel) {
		int highestAdvancementLevel = 0;
		// The scan runs from the top, and the first completed level wins, so gaps below it are
		// ignored; with none completed the result is 0.
		for (int i = maxLevel; i >= 1; i--) {
			if (isAdvancementDone(player, prefix + i)) {
				highestAdvancementLevel = i;
				break;
			}
		}
		return highestAdvancementLevel;
	}

	// ============ Advancement Utilities ============

	private static void grantAdvancement(ServerPlayer player, String advancementId) {
		// Advancement ids not registered on the server are skipped without error.
		AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", advancementId));
		if (advancement != null) {
			AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
			if (!progress.isDone()) {
				// Awarding every remaining criterion completes the advancement.
				for (String criterion : progress.getRemainingCriteria()) {
					player.getAdvancements().award(advancement, criterion);
				}
			}
		}
	}

	private static void revokeAdvancement(ServerPlayer player, String advancementId) {
		AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", advancementId));
		if (advancement != null) {
			AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
			if (progress.isDone()) {
				// Revoking every completed criterion makes the advancement no longer done.
				for (String criterion : progress.getCompletedCriteria()) {
					player.getAdvancements().revoke(advancement, criterion);
				}
			}
		}
	}

	private static boolean isAdvancementDone(ServerPlayer player, String advancementId) {
		AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", advancementId));
		// getOrStartProgress creates a progress entry if the player has none yet.
		return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
	}
}
