/*
 * Five interaction outcomes, each with a translation key and a display colour. The colour is
 * packed as 0x00RRGGBB with the top byte zero.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public enum TechniqueInteractionRule {
	EVEN("ui.kagurabachi_craft.technique.interaction.rule.even", 0x00BBBBBB),
	ADVANTAGE("ui.kagurabachi_craft.technique.interaction.rule.advantage", 0x0055FF55),
	COUNTER("ui.kagurabachi_craft.technique.interaction.rule.counter", 0x0000CC66),
	DISADVANTAGE("ui.kagurabachi_craft.technique.interaction.rule.disadvantage", 0x00FFAA55),
	HARD_DISADVANTAGE("ui.kagurabachi_craft.technique.interaction.rule.hard_disadvantage", 0x00FF5555);

	private final String translationKey;
	private final int color;

	TechniqueInteractionRule(String translationKey, int color) {
		this.translationKey = translationKey;
		this.color = color;
	}

	public String translationKey() {
		return translationKey;
	}

	public int color() {
		return color;
	}

	/**
	 * Gives the outcome from the other side's view: mild and strong results swap sides and EVEN
	 * stays. Inverting twice returns the original rule.
	 */
	public TechniqueInteractionRule invert() {
		return switch (this) {
			case EVEN -> EVEN;
			case ADVANTAGE -> DISADVANTAGE;
			case COUNTER -> HARD_DISADVANTAGE;
			case DISADVANTAGE -> ADVANTAGE;
			case HARD_DISADVANTAGE -> COUNTER;
		};
	}
}
