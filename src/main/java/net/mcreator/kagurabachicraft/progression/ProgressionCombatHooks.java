/*
 * Awards progression on the server when a combat NPC dies to a player. The killer comes from the
 * damage source's entity or, failing that, from the target's kill credit, and creative players and
 * self-kills earn nothing. Each qualifying kill grants flat sorcery experience, runs the faction
 * and clan hooks, and adds mastery. It then changes fame or infamy depending on the victim's
 * faction.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.CombatNpcProfiles;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber
public final class ProgressionCombatHooks {
	private static final int COMBAT_NPC_KILL_XP = 18;
	private static final int HISHAKU_KILL_FAME = 8;
	private static final int KAMUNABI_KILL_INFAMY = 8;
	private static final int TEAM_CHIHIRO_KILL_INFAMY = 10;
	private static final int MERCENARY_KILL_FAME = 4;

	private ProgressionCombatHooks() {
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		LivingEntity target = event.getEntity();
		if (target == null || target.level().isClientSide())
			return;
		if (!CombatNpcProfiles.isCombatNpc(target))
			return;
		// Kill credit is used only when the damage source's entity is not a player.
		Player killer = resolveKillerPlayer(target, event.getSource().getEntity());
		if (killer == null || killer == target || killer.isCreative())
			return;
		PlayerProgressionService.addSorceryExperience(killer, COMBAT_NPC_KILL_XP);
		FactionProgressionService.onCombatNpcDefeated(killer, target);
		ClanLineageService.onCombatNpcKill(killer, FactionManager.getEntityFaction(target));
		// Quotes are stripped the same way sanitize does, so the mastery keys match. These mastery
		// gains come on top of those already given inside addSorceryExperience.
		String activeSorcery = killer.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType.replace("\"", "").trim();
		String activeStyle = killer.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).StyleType.replace("\"", "").trim();
		MasteryProgressionService.addSorceryMasteryExperience(killer, activeSorcery, 4);
		MasteryProgressionService.addStyleMasteryExperience(killer, activeStyle, 3);
		String faction = FactionManager.getEntityFaction(target);
		if (faction == null || faction.isBlank())
			return;
		// Hishaku victims raise public fame, Kamunabi and team_chichiro victims raise underworld
		// infamy, and mercenaries give a smaller fame gain. Any other faction leaves reputation
		// unchanged.
		switch (faction) {
			case "kagurabachi_craft:hishaku" -> PlayerProgressionService.addPublicFame(killer, HISHAKU_KILL_FAME);
			case "kagurabachi_craft:kamunabi" -> PlayerProgressionService.addUnderworldInfamy(killer, KAMUNABI_KILL_INFAMY);
			case "kagurabachi_craft:team_chichiro" -> PlayerProgressionService.addUnderworldInfamy(killer, TEAM_CHIHIRO_KILL_INFAMY);
			case "kagurabachi_craft:mercenaries" -> PlayerProgressionService.addPublicFame(killer, MERCENARY_KILL_FAME);
		}
	}

	private static Player resolveKillerPlayer(LivingEntity target, Entity sourceEntity) {
		if (sourceEntity instanceof Player player)
			return player;
		if (target.getKillCredit() instanceof Player creditPlayer)
			return creditPlayer;
		return null;
	}
}
