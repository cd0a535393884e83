/*
 * Picks a starting sorcery from a player's clan lineage and two random rolls, then applies it
 * through SorceryTransitionService. assignInitialSorcery sets a sorcery only when the stored type
 * is empty, while rerollSorcery replaces it under the admin reason. Both go through rollForPlayer,
 * which reads the clan id and draws a 0–99 chance roll and a pool index for the pure
 * startingSorceryForRoll.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.minecraft.server.level.ServerPlayer;

public final class StartingSorceryService {
	/**
	 * Percent chance, measured against the 0–99 roll, that a Kyonagi player starts with FlameBone.
	 */
	public static final int KYONAGI_FLAME_BONE_CHANCE = 35;

	/**
	 * Seventeen sorceries that any lineage can fall back to; pickGeneral indexes into this list.
	 */
	private static final List<String> GENERAL_POOL = List.of(
			"Adaptation", "AirborneSpikes", "Coin", "Daruma", "DemonBite", "DiAlgodze", "Gansui", "Jikai", "Jobaku",
			"Light", "LightningMenace", "PineTree", "ShibaTeleportation", "SmokeAxe", "TwilightWave", "WarriorsPath",
			"YellowChains");

	private StartingSorceryService() {
	}

	public static boolean assignInitialSorcery(ServerPlayer player) {
		if (player == null)
			return false;
		KagurabachiCraftModVariables.PlayerVariables progression = player
				.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// A player who already has a sorcery keeps it, and the method returns false.
		if (!sanitize(progression.SorceryType).isEmpty())
			return false;

		String starter = rollForPlayer(player);
		return SorceryTransitionService.switchSorcery(player, starter, SorceryTransitionService.Reason.INTERNAL);
	}

	public static String rerollSorcery(ServerPlayer player) {
		if (player == null)
			return "";
		String rolled = rollForPlayer(player);
		String current = sanitize(player
				.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType);
		// If the roll equals the current sorcery, no switch is made and the rolled name is still
		// returned; an empty string signals a failed switch.
		if (!rolled.equals(current)
				&& !SorceryTransitionService.switchSorcery(player, rolled, SorceryTransitionService.Reason.ADMIN)) {
			return "";
		}
		return rolled;
	}

	private static String rollForPlayer(ServerPlayer player) {
		String clanLineageId = sanitize(
				player
						.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).clanLineageId);
		return startingSorceryForRoll(clanLineageId, player.getRandom().nextInt(100),
				player.getRandom().nextInt(GENERAL_POOL.size()));
	}

	/**
	 * For Sazanami, rolls 0–74 give Isou, 95–99 give Storehouse and 75–94 give a general pick;
	 * Kyonagi rolls below 35 give FlameBone. For example, Sazanami with chanceRoll 80 and poolRoll
	 * 2 gives "Coin".
	 */
	static String startingSorceryForRoll(String clanLineageId, int chanceRoll, int poolRoll) {
		if (ProgressionIds.CLAN_SAZANAMI.equals(clanLineageId)) {
			if (chanceRoll < 75)
				return "Isou";
			if (chanceRoll >= 95)
				return "Storehouse";
			return pickGeneral(poolRoll);
		}
		if (ProgressionIds.CLAN_KYONAGI.equals(clanLineageId) && chanceRoll < KYONAGI_FLAME_BONE_CHANCE)
			return "FlameBone";
		if (ProgressionIds.CLAN_KYONAGI.equals(clanLineageId))
			return pickGeneral(poolRoll);
		return pickGeneral(poolRoll);
	}

	private static String pickGeneral(int poolRoll) {
		// floorMod keeps any roll, negatives included, inside the list; a roll of 18 wraps to
		// index 1, "AirborneSpikes".
		return GENERAL_POOL.get(Math.floorMod(poolRoll, GENERAL_POOL.size()));
	}

	/**
	 * Strips double quotes and surrounding whitespace so stored values compare equal to plain ids.
	 */
	private static String sanitize(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}
}
