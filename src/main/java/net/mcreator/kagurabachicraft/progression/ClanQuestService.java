/*
 * Awards clan quest stages as renown reaches their thresholds, and describes the next stage.
 * Progress is the highest claimed stage per clan id in clanQuestClaims, so switching clans keeps
 * each clan's progress separate.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class ClanQuestService {
	private ClanQuestService() {
	}

	public static void syncQuestProgress(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		List<ClanQuestDefinition> definitions = ClanQuestDefinitions.forClan(vars.clanLineageId);
		for (ClanQuestDefinition definition : definitions) {
			// The claim is re-read on each pass, so one call can claim several stages: with 25
			// renown and nothing claimed, stage 1 (R8) and then stage 2 (R20) are both granted,
			// and the claim ends at 2.
			if (definition.stage() <= vars.clanQuestClaims.getOrDefault(vars.clanLineageId, 0))
				continue;
			if (vars.clanRenown < definition.requiredRenown())
				continue;
			vars.clanQuestClaims.put(vars.clanLineageId, definition.stage());
			PlayerProgressionService.addPublicFame(player, definition.publicFameReward());
			PlayerProgressionService.addUnderworldInfamy(player, definition.underworldInfamyReward());
			PlayerProgressionService.addSorceryExperience(player, definition.sorceryExperienceReward());
			ProgressionRewardHelper.grantNamedReward(player, definition.rewardItemId(), definition.rewardItemCount());
			ClanLineageDefinition lineage = ClanLineageDefinitions.get(vars.clanLineageId);
			if (lineage != null) {
				ProgressionRewardHelper.sendProgressionToast(
						player,
						Component.translatable("ui.kagurabachi_craft.stats.clan"),
						Component.translatable(lineage.nameKey()).append(Component.literal(" R" + definition.requiredRenown())));
			}
		}
		// Variables are synced even when nothing was claimed.
		vars.syncPlayerVariables(player);
	}

	public static String describeNextQuest(Player player) {
		if (player == null)
			return "";
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		int claimedStage = vars.clanQuestClaims.getOrDefault(vars.clanLineageId, 0);
		for (ClanQuestDefinition definition : ClanQuestDefinitions.forClan(vars.clanLineageId)) {
			if (definition.stage() <= claimedStage)
				continue;
			// Returns the renown threshold of the first unclaimed stage, such as R20 after stage
			// 1; an empty string means every stage is claimed or the clan has no quests.
			return "R" + definition.requiredRenown();
		}
		return "";
	}
}
