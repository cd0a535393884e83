/*
 * Drives faction contracts on the server: accepting, turning in items, abandoning, and counting
 * progress from combat kills and earned sorcery experience, all against per-faction contract state
 * in the player's variables. Every progress path goes through advanceContract, which calls
 * completeContract once stored progress reaches the contract's required amount. Completion pays
 * stat and item rewards and raises the faction rank, then calls FactionTierUnlockService so
 * rewards for newly reached tiers are granted. The public mutators return false or do nothing on
 * the client side.
 */
package net.mcreator.kagurabachicraft.progression;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinition;
import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinitions;
import net.mcreator.kagurabachicraft.progression.contracts.ContractObjectiveType;
import net.mcreator.kagurabachicraft.progression.contracts.ContractRuntimeHelper;
import net.mcreator.kagurabachicraft.progression.contracts.ContractStateHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FactionProgressionService {
	private FactionProgressionService() {
	}

	/**
	 * Read-only and usable on either side; returns null for a null player or unknown faction,
	 * otherwise whatever tier the definition resolves for the stored rank.
	 */
	public static FactionTierDefinition getCurrentTier(Player player, String factionId) {
		if (player == null)
			return null;

		FactionDefinition faction = FactionDefinitions.get(factionId);
		if (faction == null)
			return null;

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		return faction.resolveTier(ContractStateHelper.getFactionRank(vars, factionId));
	}

	public static boolean ensureFactionRankAtLeast(Player player, String factionId, int minimumRank) {
		if (player == null || player.level().isClientSide() || FactionDefinitions.get(factionId) == null)
			return false;

		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// When this returns false, nothing is synced and tier rewards stay untouched.
		if (!ContractStateHelper.ensureFactionRankAtLeast(player, vars, factionId, minimumRank))
			return false;

		// Grants any tier rewards that the raised rank now reaches.
		FactionTierUnlockService.syncTierUnlocks(player, factionId);
		return true;
	}

	public static boolean acceptContract(Player player, String factionId, String contractId) {
		if (player == null || player.level().isClientSide())
			return false;

		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (!FactionMembershipService.isMember(vars, factionId)) {
			notify(player, "ui.kagurabachi_craft.contract_board.error.not_member");
			return false;
		}

		// Only one contract per faction may be active; an id that is blank or exactly two
		// double-quote characters counts as no active contract.
		String activeContractId = ContractStateHelper.getActiveFactionContractId(vars, factionId);
		if (!activeContractId.isBlank() && !"\"\"".equals(activeContractId)) {
			notify(player, "ui.kagurabachi_craft.contract_board.error.active_exists");
			return false;
		}

		ContractDefinition contract = ContractDefinitions.get(contractId);
		// Unknown ids and contracts of another faction are rejected silently, with no message; the
		// faction comparison is an exact string match, not normalized.
		if (contract == null || !factionId.equals(contract.factionId()))
			return false;

		int rank = ContractStateHelper.getFactionRank(vars, factionId);
		// Example: a contract with unlockRank 2 is refused at rank 1 with the rank_locked message.
		if (rank < contract.unlockRank()) {
			notify(player, "ui.kagurabachi_craft.contract_board.error.rank_locked");
			return false;
		}

		ContractStateHelper.assignFactionContract(player, vars, factionId, contract.id());
		ProgressionRewardHelper.sendProgressionToast(player, Component.translatable("ui.kagurabachi_craft.contract_board.accepted"), Component.translatable(contract.nameKey()));
		return true;
	}

	public static boolean submitContractItems(Player player, String factionId) {
		if (player == null || player.level().isClientSide())
			return false;

		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (!FactionMembershipService.isMember(vars, factionId))
			return false;

		ContractDefinition contract = ContractDefinitions.get(ContractStateHelper.getActiveFactionContractId(vars, factionId));
		// Only objective types that require an item turn-in can be submitted; kill and sorcery
		// contracts advance through the event methods below.
		if (contract == null || !contract.objectiveType().requiresItemTurnIn())
			return false;

		// The item id comes from the objective type and is looked up in the kagurabachi_craft
		// namespace; an unresolved id or air aborts the turn-in.
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", contract.objectiveType().turnInItemId()));
		if (item == null || item == Items.AIR)
			return false;

		int progress = ContractStateHelper.getActiveFactionContractProgress(vars, factionId);
		// Only the amount still owed is taken. Example: required 10, progress 7 and 5 items held
		// give remaining 3 and submitted 3, leaving 2 items; with progress already at 10,
		// remaining is 0 and the player sees no_items.
		int remaining = Math.max(0, contract.requiredAmount() - progress);
		ItemStack template = new ItemStack(item);
		int submitted = Math.min(remaining, ContractRuntimeHelper.countItem(player.getInventory(), template));
		if (submitted <= 0) {
			notify(player, "ui.kagurabachi_craft.contract_board.error.no_items");
			return false;
		}

		// Items are removed before progress advances, so the amount credited matches what left the
		// inventory.
		ContractRuntimeHelper.removeItems(player.getInventory(), template, submitted);
		advanceContract(player, vars, contract, submitted);
		return true;
	}

	public static boolean abandonContract(Player player, String factionId) {
		if (player == null || player.level().isClientSide())
			return false;

		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Abandoning needs an active contract that still resolves to a definition.
		if (!FactionMembershipService.isMember(vars, factionId) || ContractDefinitions.get(ContractStateHelper.getActiveFactionContractId(vars, factionId)) == null)
			return false;

		ContractStateHelper.abandonFactionContract(player, vars, factionId);
		notify(player, "ui.kagurabachi_craft.contract_board.abandoned");
		return true;
	}

	public static void onCombatNpcDefeated(Player player, LivingEntity target) {
		if (player == null || target == null || player.level().isClientSide())
			return;

		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Each of the four factions is checked separately, so one kill can advance the active
		// contract of every faction whose objective matches the target.
		progressCombatContract(player, vars, "kagurabachi_craft:kamunabi", target);
		progressCombatContract(player, vars, "kagurabachi_craft:hishaku", target);
		progressCombatContract(player, vars, "kagurabachi_craft:team_chichiro", target);
		progressCombatContract(player, vars, "kagurabachi_craft:mercenaries", target);
	}

	public static void onSorceryExperienceEarned(Player player, int amount) {
		if (player == null || player.level().isClientSide() || amount <= 0)
			return;

		PlayerProgressionService.ensureInitialized(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Every active sorcery-XP contract receives the full amount, so contracts of several
		// factions can advance from one gain.
		for (ContractDefinition contract : ContractDefinitions.ordered()) {
			if (contract.objectiveType() != ContractObjectiveType.SORCERY_XP_EARNED)
				continue;
			// The contract must be the one currently active for its own faction.
			if (!contract.id().equals(ContractStateHelper.getActiveFactionContractId(vars, contract.factionId())))
				continue;
			advanceContract(player, vars, contract, amount);
		}
	}

	private static void progressCombatContract(Player player, KagurabachiCraftModVariables.PlayerVariables vars, String factionId, LivingEntity target) {
		String activeContractId = ContractStateHelper.getActiveFactionContractId(vars, factionId);
		ContractDefinition contract = ContractDefinitions.get(activeContractId);
		// A missing or unknown active contract, or a target that does not fit the objective,
		// leaves progress unchanged; each matching kill adds 1.
		if (contract == null || !matchesTarget(contract.objectiveType(), player, target))
			return;
		advanceContract(player, vars, contract, 1);
	}

	private static boolean matchesTarget(ContractObjectiveType objectiveType, Player player, LivingEntity target) {
		// The target faction may be null; only NON_KAMUNABI_TARGETS tests for null explicitly,
		// while the equals checks simply fail on it.
		String targetFaction = FactionManager.getEntityFaction(target);
		return switch (objectiveType) {
		case HOSTILE_COMBAT_TARGETS -> FactionManager.areHostile(player, target);
		case KAMUNABI_TARGETS -> "kagurabachi_craft:kamunabi".equals(targetFaction);
		case HISHAKU_TARGETS -> "kagurabachi_craft:hishaku".equals(targetFaction);
		case HISHAKU_OR_MERCENARY_TARGETS -> "kagurabachi_craft:hishaku".equals(targetFaction) || "kagurabachi_craft:mercenaries".equals(targetFaction);
		case KAMUNABI_OR_TEAM_CHIHIRO_TARGETS -> "kagurabachi_craft:kamunabi".equals(targetFaction) || "kagurabachi_craft:team_chichiro".equals(targetFaction);
		// Needs a faction that is not Kamunabi and a target hostile to the player, so unaffiliated
		// or friendly targets don't count.
		case NON_KAMUNABI_TARGETS -> targetFaction != null && !"kagurabachi_craft:kamunabi".equals(targetFaction) && FactionManager.areHostile(player, target);
		// Item turn-in, sorcery and any other objective types never match a kill.
		default -> false;
		};
	}

	private static void advanceContract(Player player, KagurabachiCraftModVariables.PlayerVariables vars, ContractDefinition contract, int amount) {
		// The helper reports whether stored progress changed, and completion is checked only after
		// a change, so a call that changes nothing cannot complete the contract a second time.
		boolean changed = ContractStateHelper.advanceFactionProgress(player, vars, contract.factionId(), amount, contract.requiredAmount());
		if (!changed)
			return;
		if (ContractStateHelper.getActiveFactionContractProgress(vars, contract.factionId()) >= contract.requiredAmount())
			completeContract(player, vars, contract);
	}

	/**
	 * Order matters: completeFactionContract raises the rank before syncTierUnlocks runs, so tier
	 * rewards unlocked by this contract's rank reward are paid in the same call.
	 */
	private static void completeContract(Player player, KagurabachiCraftModVariables.PlayerVariables vars, ContractDefinition contract) {
		PlayerProgressionService.addPublicFame(player, contract.publicFameReward());
		PlayerProgressionService.addUnderworldInfamy(player, contract.underworldInfamyReward());
		PlayerProgressionService.addClanRenown(player, contract.clanRenownReward());
		PlayerProgressionService.addSorceryExperience(player, contract.sorceryXpReward());
		ProgressionRewardHelper.grantNamedReward(player, contract.rewardItemId(), contract.rewardItemCount());
		ContractStateHelper.completeFactionContract(player, vars, contract.factionId(), contract.factionRankReward());
		ClanLineageService.onFactionContractCompleted(player, contract.factionId());
		FactionTierUnlockService.syncTierUnlocks(player, contract.factionId());
		ProgressionRewardHelper.sendProgressionToast(player, Component.translatable("ui.kagurabachi_craft.stats.contract"), Component.translatable(contract.nameKey()));
	}

	private static void notify(Player player, String messageKey) {
		// The true flag shows the message above the hotbar rather than in chat.
		player.displayClientMessage(Component.translatable(messageKey), true);
	}
}
