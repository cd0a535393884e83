/*
 * Rewards non-creative players on the server for breaking Datenseki ore with sorcery experience, a
 * clan lineage hook and sorcery mastery. Reputation then shifts by one point based on the player's
 * primary faction. Hishaku members gain underworld infamy, Kamunabi members gain public fame, and
 * players in other factions gain neither.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModBlocks;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber
public final class ProgressionDatensekiHooks {
	private static final int DATENSEKI_ORE_BREAK_XP = 8;
	private static final int DATENSEKI_ORE_REPUTATION = 1;

	private ProgressionDatensekiHooks() {
	}

	@SubscribeEvent
	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		Player player = event.getPlayer();
		if (player == null || player.level().isClientSide() || player.isCreative())
			return;
		if (!event.getState().is(KagurabachiCraftModBlocks.DATENSEKI_ORE.get()))
			return;
		PlayerProgressionService.addSorceryExperience(player, DATENSEKI_ORE_BREAK_XP);
		ClanLineageService.onDatensekiRecovered(player);
		String activeSorcery = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType.replace("\"", "").trim();
		MasteryProgressionService.addSorceryMasteryExperience(player, activeSorcery, 2);
		// This read comes after addSorceryExperience, whose ensureInitialized pass has already
		// normalized the faction id.
		String factionId = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).primaryFactionId;
		if ("kagurabachi_craft:hishaku".equals(factionId)) {
			PlayerProgressionService.addUnderworldInfamy(player, DATENSEKI_ORE_REPUTATION);
		} else if ("kagurabachi_craft:kamunabi".equals(factionId)) {
			PlayerProgressionService.addPublicFame(player, DATENSEKI_ORE_REPUTATION);
		}
	}
}
