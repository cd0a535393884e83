/*
 * Grants a clan-specific sorcery once a player's sorcery level reaches 18: Soga gets Kurotsuchi
 * and Kyonagi gets FlameBone. Each clan's claim is a separate boolean in the player's persistent
 * data, so each reward is given at most once per clan, and a player who changes clan can still
 * earn the other one.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.minecraft.server.level.ServerPlayer;

public final class ClanLevelRewardService {
	public static final int REWARD_LEVEL = 18;
	private static final String SOGA_REWARD_CLAIMED = SorceryNbtKeys.state("clan_progression", "soga_level_18_reward_claimed");
	private static final String KYONAGI_REWARD_CLAIMED = SorceryNbtKeys.state("clan_progression", "kyonagi_level_18_reward_claimed");

	private ClanLevelRewardService() {
	}

	public static void synchronize(ServerPlayer player) {
		if (player == null)
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (vars.sorceryLevel < REWARD_LEVEL)
			return;
		String clanId = sanitize(vars.clanLineageId);
		if ("soga".equals(clanId)) {
			grantOnce(player, SOGA_REWARD_CLAIMED, "Kurotsuchi");
		} else if ("kyonagi".equals(clanId)) {
			grantOnce(player, KYONAGI_REWARD_CLAIMED, "FlameBone");
		}
	}

	private static void grantOnce(ServerPlayer player, String claimedKey, String sorceryId) {
		if (player.getPersistentData().getBoolean(claimedKey))
			return;
		String currentSorceryId = sanitize(
				player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType);
		// A player who already holds the sorcery is marked as claimed without a switch; otherwise
		// the flag is set only if switchSorcery succeeds, so a failed switch is retried on the
		// next synchronize call.
		if (sorceryId.equals(currentSorceryId)
				|| SorceryTransitionService.switchSorcery(player, sorceryId,
						SorceryTransitionService.Reason.INTERNAL)) {
			player.getPersistentData().putBoolean(claimedKey, true);
		}
	}

	private static String sanitize(String value) {
		return value == null ? "" : value.replace("\"", "").trim();
	}
}
