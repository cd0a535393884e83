/*
 * Holds a fixed catalogue of twelve contracts, three for each of the four faction ids, built once
 * in the static initializer and keyed by contract id. A LinkedHashMap keeps registration order, so
 * ordered() and forFaction() return contracts in the order they are registered here. Within each
 * faction, that order rises through unlock ranks 0, 2 and 5. get() returns null for an unknown id.
 * This class fills the map only during class initialization and never changes it afterwards.
 */
package net.mcreator.kagurabachicraft.progression.contracts;

import static net.mcreator.kagurabachicraft.progression.contracts.ProgressionContractIds.*;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class ContractDefinitions {
	private static final Map<String, ContractDefinition> DEFINITIONS = new LinkedHashMap<>();

	static {
		// Arguments follow ContractDefinition's component order. Here that is unlock rank 0,
		// objective HISHAKU_OR_MERCENARY_TARGETS and required amount 1. The rewards are 28 sorcery
		// XP, 4 public fame, 0 infamy, 0 renown, 1 faction rank and 8 of the 10_yen_coin item.
		register(new ContractDefinition(KAMUNABI_DATENSEKI_RECOVERY, "kagurabachi_craft:kamunabi", "ui.kagurabachi_craft.progression.contract.kamunabi_datenseki_recovery",
				"ui.kagurabachi_craft.progression.contract.kamunabi_datenseki_recovery.desc", 0, ContractObjectiveType.HISHAKU_OR_MERCENARY_TARGETS, 1, 28, 4, 0, 0, 1,
				"10_yen_coin", 8));
		register(new ContractDefinition(KAMUNABI_ROGUE_SUPPRESSION, "kagurabachi_craft:kamunabi", "ui.kagurabachi_craft.progression.contract.kamunabi_rogue_suppression",
				"ui.kagurabachi_craft.progression.contract.kamunabi_rogue_suppression.desc", 2, ContractObjectiveType.HISHAKU_OR_MERCENARY_TARGETS, 3, 42, 9, 0, 0, 1,
				"10_yen_coin", 16));
		register(new ContractDefinition(KAMUNABI_FIELD_RESEARCH, "kagurabachi_craft:kamunabi", "ui.kagurabachi_craft.progression.contract.kamunabi_field_research",
				"ui.kagurabachi_craft.progression.contract.kamunabi_field_research.desc", 5, ContractObjectiveType.HISHAKU_OR_MERCENARY_TARGETS, 6, 60, 12, 0, 0, 1,
				"10_yen_coin", 28));

		// Hishaku contracts pay underworld infamy (4, 10, 13) where Kamunabi contracts pay public
		// fame.
		register(new ContractDefinition(HISHAKU_DATENSEKI_SMUGGLING, "kagurabachi_craft:hishaku", "ui.kagurabachi_craft.progression.contract.hishaku_datenseki_smuggling",
				"ui.kagurabachi_craft.progression.contract.hishaku_datenseki_smuggling.desc", 0, ContractObjectiveType.KAMUNABI_OR_TEAM_CHIHIRO_TARGETS, 1, 30, 0, 4, 0, 1,
				"10_yen_coin", 8));
		register(new ContractDefinition(HISHAKU_KAMUNABI_PURGE, "kagurabachi_craft:hishaku", "ui.kagurabachi_craft.progression.contract.hishaku_kamunabi_purge",
				"ui.kagurabachi_craft.progression.contract.hishaku_kamunabi_purge.desc", 2, ContractObjectiveType.KAMUNABI_OR_TEAM_CHIHIRO_TARGETS, 3, 45, 0, 10, 0, 1,
				"10_yen_coin", 16));
		register(new ContractDefinition(HISHAKU_SORCERY_HARVEST, "kagurabachi_craft:hishaku", "ui.kagurabachi_craft.progression.contract.hishaku_sorcery_harvest",
				"ui.kagurabachi_craft.progression.contract.hishaku_sorcery_harvest.desc", 5, ContractObjectiveType.KAMUNABI_OR_TEAM_CHIHIRO_TARGETS, 6, 65, 0, 13, 0, 1,
				"10_yen_coin", 28));

		// The faction id here is spelled kagurabachi_craft:team_chichiro, the same as
		// FactionBoardType.TEAM_CHIHIRO, so forFaction with that board's id finds these three.
		register(new ContractDefinition(TEAM_CHIHIRO_CIVILIAN_DEFENSE, "kagurabachi_craft:team_chichiro", "ui.kagurabachi_craft.progression.contract.team_chihiro_civilian_defense",
				"ui.kagurabachi_craft.progression.contract.team_chihiro_civilian_defense.desc", 0, ContractObjectiveType.HOSTILE_COMBAT_TARGETS, 1, 30, 5, 0, 0, 1, "10_yen_coin",
				8));
		register(new ContractDefinition(TEAM_CHIHIRO_BLADE_LEADS, "kagurabachi_craft:team_chichiro", "ui.kagurabachi_craft.progression.contract.team_chihiro_blade_leads",
				"ui.kagurabachi_craft.progression.contract.team_chihiro_blade_leads.desc", 2, ContractObjectiveType.HISHAKU_TARGETS, 3, 45, 8, 0, 0, 1, "10_yen_coin", 16));
		register(new ContractDefinition(TEAM_CHIHIRO_HISHAKU_INTERDICTION, "kagurabachi_craft:team_chichiro",
				"ui.kagurabachi_craft.progression.contract.team_chihiro_hishaku_interdiction", "ui.kagurabachi_craft.progression.contract.team_chihiro_hishaku_interdiction.desc", 5,
				ContractObjectiveType.HISHAKU_TARGETS, 6, 65, 12, 0, 0, 1, "10_yen_coin", 28));

		// Mercenary contracts split their rewards between public fame and underworld infamy, for
		// example 2 fame and 3 infamy here.
		register(new ContractDefinition(MERCENARY_DATENSEKI_SALVAGE, "kagurabachi_craft:mercenaries", "ui.kagurabachi_craft.progression.contract.mercenary_datenseki_salvage",
				"ui.kagurabachi_craft.progression.contract.mercenary_datenseki_salvage.desc", 0, ContractObjectiveType.HOSTILE_COMBAT_TARGETS, 1, 24, 2, 3, 0, 1, "10_yen_coin", 8));
		register(new ContractDefinition(MERCENARY_BOUNTY_SWEEP, "kagurabachi_craft:mercenaries", "ui.kagurabachi_craft.progression.contract.mercenary_bounty_sweep",
				"ui.kagurabachi_craft.progression.contract.mercenary_bounty_sweep.desc", 2, ContractObjectiveType.HOSTILE_COMBAT_TARGETS, 3, 38, 4, 4, 0, 1, "10_yen_coin", 16));
		register(new ContractDefinition(MERCENARY_REFINED_COMMISSION, "kagurabachi_craft:mercenaries", "ui.kagurabachi_craft.progression.contract.mercenary_refined_commission",
				"ui.kagurabachi_craft.progression.contract.mercenary_refined_commission.desc", 5, ContractObjectiveType.HOSTILE_COMBAT_TARGETS, 6, 58, 6, 6, 0, 1, "10_yen_coin",
				28));
	}

	private ContractDefinitions() {
	}

	private static void register(ContractDefinition definition) {
		// put replaces any entry with the same id, so a duplicate id would keep the first entry's
		// position in the order but hold the later definition.
		DEFINITIONS.put(definition.id(), definition);
	}

	public static ContractDefinition get(String contractId) {
		return DEFINITIONS.get(contractId);
	}

	public static Collection<ContractDefinition> ordered() {
		// Returns the map's values view in registration order, not a copy.
		return DEFINITIONS.values();
	}

	public static List<ContractDefinition> forFaction(String factionId) {
		// Scans every definition and builds a new list on each call; an unknown or null faction id
		// yields an empty list.
		return DEFINITIONS.values().stream().filter(definition -> definition.factionId().equals(factionId)).collect(Collectors.toList());
	}
}
