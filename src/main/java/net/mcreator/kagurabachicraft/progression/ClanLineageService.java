/*
 * Assigns clan lineages, rolls a starting one, answers lineage and perk checks, and awards clan
 * renown for game events according to the clan held. Assignment and renown changes run only
 * server-side. Assignment initialises progression first, then settles quest and level rewards for
 * the new clan before syncing.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

public final class ClanLineageService {
	private static final int NO_CLAN_CUTOFF = 75;
	private static final int SAZANAMI_CUTOFF = 90;
	private static final int SOGA_CUTOFF = 95;

	private ClanLineageService() {
	}

	public static boolean assignLineage(Player player, String clanId) {
		if (player == null || player.level().isClientSide())
			return false;

		PlayerProgressionService.ensureInitialized(player);

		ClanLineageDefinition definition = ClanLineageDefinitions.get(clanId);
		if (definition == null)
			return false;

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Stores the canonical id from the definition. Quest progress is then re-checked because
		// existing renown may already meet the new clan's stage thresholds, and the level-18
		// sorcery reward is settled for server players.
		vars.clanLineageId = definition.id();
		ClanQuestService.syncQuestProgress(player);
		vars.syncPlayerVariables(player);
		if (player instanceof ServerPlayer serverPlayer) {
			ClanLevelRewardService.synchronize(serverPlayer);
		}
		return true;
	}

	public static String rollStartingLineage(RandomSource random) {
		if (random == null)
			return ClanLineageDefinitions.NONE.id();
		return startingLineageForRoll(random.nextInt(100));
	}

	/**
	 * roll is 0 to 99: below 75 is no clan (75%), 75 to 89 is Sazanami (15%), 90 to 94 is Soga
	 * (5%), and 95 and above is Kyonagi (5%); for example, 92 gives soga.
	 */
	static String startingLineageForRoll(int roll) {
		if (roll < NO_CLAN_CUTOFF)
			return ClanLineageDefinitions.NONE.id();
		if (roll < SAZANAMI_CUTOFF)
			return ClanLineageDefinitions.SAZANAMI.id();
		if (roll < SOGA_CUTOFF)
			return ClanLineageDefinitions.SOGA.id();
		return ClanLineageDefinitions.KYONAGI.id();
	}

	public static boolean hasLineage(Player player) {
		if (player == null)
			return false;
		return hasLineageId(player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).clanLineageId);
	}

	public static boolean hasLineageId(String clanId) {
		// Null, blank, a literal pair of double quotes and the none id all count as having no
		// lineage.
		return clanId != null && !clanId.isBlank() && !"\"\"".equals(clanId) && !ClanLineageDefinitions.NONE.id().equals(clanId);
	}

	public static boolean hasPerkUnlocked(Player player) {
		if (player == null)
			return false;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		ClanLineageDefinition definition = ClanLineageDefinitions.get(vars.clanLineageId);
		// Renown is compared with the clan's threshold; an unknown id fails, and for sazanami 14
		// renown fails while 15 passes.
		return definition != null && vars.clanRenown >= definition.perkUnlockRenown();
	}

	public static void onCombatNpcKill(Player player, String targetFactionId) {
		if (player == null || player.level().isClientSide())
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Only Soga players earn renown here, 2 per kill.
		if (ClanLineageDefinitions.SOGA.id().equals(vars.clanLineageId)) {
			PlayerProgressionService.addClanRenown(player, 2);
		}
	}

	public static void onDatensekiRecovered(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (ClanLineageDefinitions.SAZANAMI.id().equals(vars.clanLineageId)) {
			// Sazanami earns 1 renown per recovery, doubled to 2 once its perk unlocks at 15
			// renown.
			PlayerProgressionService.addClanRenown(player, hasPerkUnlocked(player) ? 2 : 1);
		}
	}

	public static void onSorceryExperienceGained(Player player, int amount) {
		if (player == null || player.level().isClientSide() || amount <= 0)
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Kyonagi gains 1 renown per positive experience gain, whatever the amount.
		if (ClanLineageDefinitions.KYONAGI.id().equals(vars.clanLineageId)) {
			PlayerProgressionService.addClanRenown(player, 1);
		}
	}

	public static void onFactionContractCompleted(Player player, String factionId) {
		if (player == null || player.level().isClientSide())
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (ClanLineageDefinitions.SAZANAMI.id().equals(vars.clanLineageId)) {
			PlayerProgressionService.addClanRenown(player, 1);
		}
	}
}
