/*
 * Keeps a fixed registry of starting origins, each stored by id in an insertion-ordered map as the
 * constants below initialize. get returns null for an unknown id, and ordered() yields the origins
 * in declaration order.
 */
package net.mcreator.kagurabachicraft.progression;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OriginDefinitions {
	/**
	 * This map has to be declared above the constants, because static initializers run top to
	 * bottom and register() would otherwise write into a null map.
	 */
	private static final Map<String, OriginDefinition> DEFINITIONS = new LinkedHashMap<>();

	public static final OriginDefinition CIVILIAN_SORCERER = register(new OriginDefinition(
			"civilian_sorcerer",
			"ui.kagurabachi_craft.progression.origin.civilian_sorcerer",
			"ui.kagurabachi_craft.progression.origin.civilian_sorcerer.desc",
			"unaffiliated",
			"none",
			0,
			0,
			0
	));

	public static final OriginDefinition KAMUNABI_INITIATE = register(new OriginDefinition(
			"kamunabi_initiate",
			"ui.kagurabachi_craft.progression.origin.kamunabi_initiate",
			"ui.kagurabachi_craft.progression.origin.kamunabi_initiate.desc",
			"kagurabachi_craft:kamunabi",
			"none",
			10,
			0,
			0
	));

	public static final OriginDefinition HISHAKU_INITIATE = register(new OriginDefinition(
			"hishaku_initiate",
			"ui.kagurabachi_craft.progression.origin.hishaku_initiate",
			"ui.kagurabachi_craft.progression.origin.hishaku_initiate.desc",
			"kagurabachi_craft:hishaku",
			"none",
			0,
			10,
			0
	));

	private OriginDefinitions() {
	}

	private static OriginDefinition register(OriginDefinition definition) {
		DEFINITIONS.put(definition.id(), definition);
		return definition;
	}

	public static OriginDefinition get(String id) {
		return DEFINITIONS.get(id);
	}

	/**
	 * This returns the live values view of the map rather than a copy, so removing through it
	 * would change the registry.
	 */
	public static Collection<OriginDefinition> ordered() {
		return DEFINITIONS.values();
	}
}
