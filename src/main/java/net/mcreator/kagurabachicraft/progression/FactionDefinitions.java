/*
 * Registers the mod's four factions as constants in one insertion-ordered map, keyed by each
 * definition's id, and serves lookups by id plus an ordered listing. Each definition carries
 * translation keys, three numbers, a list of string ids, and a tier list of FactionTierDefinition
 * entries at ranks 0, 2 and 5. Lookups pass the requested id through
 * FactionManager.normalizeFactionId before reading the map.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;

public final class FactionDefinitions {
	/**
	 * Declared before the constants because static initializers run in textual order; otherwise
	 * register would write into a null map while the constants are built. LinkedHashMap keeps
	 * registration order for ordered().
	 */
	private static final Map<String, FactionDefinition> DEFINITIONS = new LinkedHashMap<>();

	public static final FactionDefinition KAMUNABI = register(new FactionDefinition("kagurabachi_craft:kamunabi", "ui.kagurabachi_craft.progression.faction.kamunabi", "ui.kagurabachi_craft.progression.faction.kamunabi.desc", 8, 0, 0, List.of(
			new FactionTierDefinition(0, "ui.kagurabachi_craft.progression.faction_tier.kamunabi.initiate"),
			new FactionTierDefinition(2, "ui.kagurabachi_craft.progression.faction_tier.kamunabi.agent"),
			new FactionTierDefinition(5, "ui.kagurabachi_craft.progression.faction_tier.kamunabi.elite")), List.of("kamunabi_datenseki_recovery", "kamunabi_rogue_suppression", "kamunabi_field_research")));

	public static final FactionDefinition HISHAKU = register(new FactionDefinition("kagurabachi_craft:hishaku", "ui.kagurabachi_craft.progression.faction.hishaku", "ui.kagurabachi_craft.progression.faction.hishaku.desc", 0, 8, 0, List.of(
			new FactionTierDefinition(0, "ui.kagurabachi_craft.progression.faction_tier.hishaku.runner"),
			new FactionTierDefinition(2, "ui.kagurabachi_craft.progression.faction_tier.hishaku.enforcer"),
			new FactionTierDefinition(5, "ui.kagurabachi_craft.progression.faction_tier.hishaku.black_hand")), List.of("hishaku_datenseki_smuggling", "hishaku_kamunabi_purge", "hishaku_sorcery_harvest")));

	/**
	 * The id here is "kagurabachi_craft:team_chichiro", the same spelling the combat checks and
	 * tier reward keys use, so any change to it must be made in all of those places together.
	 */
	public static final FactionDefinition TEAM_CHIHIRO = register(new FactionDefinition("kagurabachi_craft:team_chichiro", "ui.kagurabachi_craft.progression.faction.team_chihiro", "ui.kagurabachi_craft.progression.faction.team_chihiro.desc", 6, 0, 0, List.of(
			new FactionTierDefinition(0, "ui.kagurabachi_craft.progression.faction_tier.team_chihiro.ally"),
			new FactionTierDefinition(2, "ui.kagurabachi_craft.progression.faction_tier.team_chihiro.comrade"),
			new FactionTierDefinition(5, "ui.kagurabachi_craft.progression.faction_tier.team_chihiro.inner_circle")), List.of("team_chihiro_civilian_defense", "team_chihiro_blade_leads", "team_chihiro_hishaku_interdiction")));

	public static final FactionDefinition MERCENARIES = register(new FactionDefinition("kagurabachi_craft:mercenaries", "ui.kagurabachi_craft.progression.faction.mercenaries", "ui.kagurabachi_craft.progression.faction.mercenaries.desc", 3, 3, 0, List.of(
			new FactionTierDefinition(0, "ui.kagurabachi_craft.progression.faction_tier.mercenaries.freeblade"),
			new FactionTierDefinition(2, "ui.kagurabachi_craft.progression.faction_tier.mercenaries.reaver"),
			new FactionTierDefinition(5, "ui.kagurabachi_craft.progression.faction_tier.mercenaries.captain")), List.of("mercenary_datenseki_salvage", "mercenary_bounty_sweep", "mercenary_refined_commission")));

	private FactionDefinitions() {
	}

	/**
	 * Stores under the definition's own id without normalizing it; a second definition with the
	 * same id would replace the first in the map while the earlier constant keeps its object.
	 */
	private static FactionDefinition register(FactionDefinition definition) {
		DEFINITIONS.put(definition.id(), definition);
		return definition;
	}

	/**
	 * Returns null for an unknown id; join and syncTierUnlocks rely on that null to reject the
	 * request.
	 */
	public static FactionDefinition get(String id) {
		return DEFINITIONS.get(FactionManager.normalizeFactionId(id));
	}

	/**
	 * Returns the map's live values view in registration order: Kamunabi, Hishaku, Team Chihiro,
	 * Mercenaries.
	 */
	public static Collection<FactionDefinition> ordered() {
		return DEFINITIONS.values();
	}
}
