/*
 * Effect tags that a technique variant can carry, each paired with the UI translation key that
 * labels it.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public enum TechniqueEffectTag {
	STUN("ui.kagurabachi_craft.technique.effect.stun"),
	ROOT("ui.kagurabachi_craft.technique.effect.root"),
	IGNORE_STABILITY("ui.kagurabachi_craft.technique.effect.ignore_stability"),
	TRUE_WOUND("ui.kagurabachi_craft.technique.effect.true_wound"),
	STABILITY_BREAK("ui.kagurabachi_craft.technique.effect.stability_break"),
	GUARD_BREAK("ui.kagurabachi_craft.technique.effect.guard_break"),
	CARRY("ui.kagurabachi_craft.technique.effect.carry"),
	BREACH("ui.kagurabachi_craft.technique.effect.breach"),
	BEAM("ui.kagurabachi_craft.technique.effect.beam"),
	AOE("ui.kagurabachi_craft.technique.effect.aoe"),
	DISPEL("ui.kagurabachi_craft.technique.effect.dispel"),
	DEBUFF("ui.kagurabachi_craft.technique.effect.debuff");

	/**
	 * Each key is "ui.kagurabachi_craft.technique.effect." followed by the lowercase constant
	 * name, so IGNORE_STABILITY maps to "...effect.ignore_stability".
	 */
	private final String translationKey;

	TechniqueEffectTag(String translationKey) {
		this.translationKey = translationKey;
	}

	public String translationKey() {
		return this.translationKey;
	}
}
