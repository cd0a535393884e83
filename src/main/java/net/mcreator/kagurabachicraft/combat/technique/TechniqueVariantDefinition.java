/*
 * Immutable description of one technique variant. It holds identity, display text keys, icon,
 * binding data, cost and cooldown text, tags and a combat profile. The constructor replaces null
 * inputs with defaults: empty strings, CLICK activation, two-star difficulty, a UTILITY tag and a
 * default profile. Apart from the nullable slot and attack hint, the getters therefore never
 * return null. The icon is copied on the way in and on the way out, so callers never share the
 * stored stack.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.world.item.ItemStack;

public final class TechniqueVariantDefinition {
	private final TechniqueId techniqueId;
	private final String variantId;
	private final String sourceId;
	private final TechniqueSourceType sourceType;
	private final String displayNameKey;
	private final String descriptionKey;
	private final ItemStack icon;

	@Nullable
	private final AbilitySlot slot;

	private final ActivationType activationType;
	private final String keybind;
	private final String cost;
	private final String cooldown;
	private final TechniqueDifficulty difficulty;
	private final Set<TechniqueTag> techniqueTags;
	private final Set<TechniqueEffectTag> effectTags;
	private final TechniqueCombatProfile combatProfile;

	@Nullable
	private final String attackIdHint;

	public TechniqueVariantDefinition(
			TechniqueId techniqueId,
			String variantId,
			String sourceId,
			TechniqueSourceType sourceType,
			String displayNameKey,
			String descriptionKey,
			ItemStack icon,
			@Nullable AbilitySlot slot,
			ActivationType activationType,
			String keybind,
			String cost,
			String cooldown,
			TechniqueDifficulty difficulty,
			Set<TechniqueTag> techniqueTags,
			Set<TechniqueEffectTag> effectTags,
			TechniqueCombatProfile combatProfile,
			@Nullable String attackIdHint
	) {
		this.techniqueId = techniqueId;
		// The variant id is sanitized on entry, so equality checks in the matrix compare
		// normalized ids.
		this.variantId = TechniqueId.sanitize(variantId);
		this.sourceId = sourceId == null ? "" : sourceId;
		this.sourceType = sourceType == null ? TechniqueSourceType.SORCERY : sourceType;
		this.displayNameKey = displayNameKey == null ? "" : displayNameKey;
		this.descriptionKey = descriptionKey == null ? "" : descriptionKey;
		// The stack is copied here and again in iconCopy, so later edits on either side do not
		// reach the stored icon.
		this.icon = icon == null ? ItemStack.EMPTY : icon.copy();
		this.slot = slot;
		this.activationType = activationType == null ? ActivationType.CLICK : activationType;
		this.keybind = keybind == null ? "" : keybind;
		this.cost = cost == null ? "" : cost;
		this.cooldown = cooldown == null ? "" : cooldown;
		this.difficulty = difficulty == null ? TechniqueDifficulty.TWO_STARS : difficulty;
		// The empty check is needed because EnumSet.copyOf throws on an empty non-EnumSet
		// collection. Set.copyOf then makes the stored set unmodifiable, so the getter can return
		// it directly.
		this.techniqueTags = techniqueTags == null || techniqueTags.isEmpty()
				? Set.of(TechniqueTag.UTILITY)
				: Set.copyOf(EnumSet.copyOf(techniqueTags));
		// Empty or null effect tags become an empty set, so effect checks in scoring simply never
		// fire.
		this.effectTags = effectTags == null || effectTags.isEmpty()
				? Set.of()
				: Set.copyOf(EnumSet.copyOf(effectTags));
		// The fallback profile uses 8 HP and 8 stability damage with 1.0 for the four scaled
		// stats, so two default profiles never win any margin comparison against each other.
		this.combatProfile = combatProfile == null
				? TechniqueCombatProfile.of(8.0F, 8.0F, 1.0F, 1.0F, 1.0F, 1.0F, false)
				: combatProfile;
		// Null stays null rather than becoming empty, so callers can tell a variant with no attack
		// hint from one with a hint.
		this.attackIdHint = attackIdHint == null ? null : TechniqueId.sanitize(attackIdHint);
	}

	public TechniqueId techniqueId() {
		return techniqueId;
	}

	public String variantId() {
		return variantId;
	}

	public String sourceId() {
		return sourceId;
	}

	public TechniqueSourceType sourceType() {
		return sourceType;
	}

	public String displayNameKey() {
		return displayNameKey;
	}

	public String descriptionKey() {
		return descriptionKey;
	}

	public ItemStack iconCopy() {
		return icon.copy();
	}

	@Nullable
	public AbilitySlot slot() {
		return slot;
	}

	public ActivationType activationType() {
		return activationType;
	}

	public String keybind() {
		return keybind;
	}

	public String cost() {
		return cost;
	}

	public String cooldown() {
		return cooldown;
	}

	public TechniqueDifficulty difficulty() {
		return difficulty;
	}

	public Set<TechniqueTag> techniqueTags() {
		return techniqueTags;
	}

	public Set<TechniqueEffectTag> effectTags() {
		return effectTags;
	}

	public TechniqueCombatProfile combatProfile() {
		return combatProfile;
	}

	@Nullable
	public String attackIdHint() {
		return attackIdHint;
	}
}
