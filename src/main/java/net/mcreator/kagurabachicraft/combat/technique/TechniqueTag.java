/*
 * Role tags for technique variants. TechniqueInteractionMatrix reads them when scoring matchups,
 * and each tag has a translation key for display.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public enum TechniqueTag {
	BURST("ui.kagurabachi_craft.technique.tag.burst"),
	CONTROL("ui.kagurabachi_craft.technique.tag.control"),
	MOBILITY("ui.kagurabachi_craft.technique.tag.mobility"),
	SETUP("ui.kagurabachi_craft.technique.tag.setup"),
	ANTI_CC("ui.kagurabachi_craft.technique.tag.anti_cc"),
	/**
	 * A variant given no tags gets UTILITY, which FINISHER and PRESSURE sources score against.
	 */
	UTILITY("ui.kagurabachi_craft.technique.tag.utility"),
	FINISHER("ui.kagurabachi_craft.technique.tag.finisher"),
	PRESSURE("ui.kagurabachi_craft.technique.tag.pressure");

	private final String translationKey;

	TechniqueTag(String translationKey) {
		this.translationKey = translationKey;
	}

	public String translationKey() {
		return translationKey;
	}
}
