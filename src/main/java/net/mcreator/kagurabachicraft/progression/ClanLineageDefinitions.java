/*
 * Registry of the four clan lineages, filled during class initialisation and keyed by id. Lookups
 * return null for unknown ids, and iteration follows registration order: none, soga, sazanami,
 * kyonagi.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClanLineageDefinitions {
	/**
	 * Must stay declared above the constants: static fields initialise top to bottom, and register
	 * would otherwise hit a null map.
	 */
	private static final Map<String, ClanLineageDefinition> DEFINITIONS = new LinkedHashMap<>();

	/**
	 * With Integer.MAX_VALUE as the perk threshold, only renown of exactly that value could unlock
	 * a perk for having no clan.
	 */
	public static final ClanLineageDefinition NONE = register(new ClanLineageDefinition(
			"none",
			"ui.kagurabachi_craft.progression.clan.none", "ui.kagurabachi_craft.progression.clan.none.desc",
			Integer.MAX_VALUE,
			"ui.kagurabachi_craft.progression.none", "ui.kagurabachi_craft.progression.clan.none.desc"));

	/**
	 * Soga and Kyonagi perks unlock at zero renown, as soon as the clan is held; Sazanami needs
	 * 15.
	 */
	public static final ClanLineageDefinition SOGA = register(new ClanLineageDefinition(
			"soga",
			"ui.kagurabachi_craft.progression.clan.soga", "ui.kagurabachi_craft.progression.clan.soga.desc",
			0,
			"ui.kagurabachi_craft.progression.clan_perk.soga",
			"ui.kagurabachi_craft.progression.clan_perk.soga.desc"));

	public static final ClanLineageDefinition SAZANAMI = register(new ClanLineageDefinition(
			"sazanami",
			"ui.kagurabachi_craft.progression.clan.sazanami", "ui.kagurabachi_craft.progression.clan.sazanami.desc",
			15,
			"ui.kagurabachi_craft.progression.clan_perk.sazanami",
			"ui.kagurabachi_craft.progression.clan_perk.sazanami.desc"));

	public static final ClanLineageDefinition KYONAGI = register(new ClanLineageDefinition(
			"kyonagi",
			"ui.kagurabachi_craft.progression.clan.kyonagi", "ui.kagurabachi_craft.progression.clan.kyonagi.desc",
			0,
			"ui.kagurabachi_craft.progression.clan_perk.kyonagi",
			"ui.kagurabachi_craft.progression.clan_perk.kyonagi.desc"));

	private ClanLineageDefinitions() {
	}

	private static ClanLineageDefinition register(ClanLineageDefinition definition) {
		DEFINITIONS.put(definition.id(), definition);
		return definition;
	}

	public static ClanLineageDefinition get(String id) {
		return DEFINITIONS.get(id);
	}

	public static Collection<ClanLineageDefinition> ordered() {
		return DEFINITIONS.values();
	}
}
