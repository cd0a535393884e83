/*
 * Builds and caches one flat catalog of technique definitions and their variants. It draws on
 * every sorcery from SorceryRegistry, plus one shared definition for signature techniques. The
 * public lookups call ensureInitialized, which builds both lists lazily under a lock and publishes
 * them as immutable copies through volatile fields; invalidate resets both so the next read
 * rebuilds. Each sorcery ability becomes a variant whose slot, activation type and balance preset
 * come from GUI info, the sorcery's ability table and TechniqueBalanceTable. Jikai also gets five
 * fixed awakening variants, and definitions without variants are dropped.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueRegistry;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TechniqueCatalog {
	/**
	 * Guards both building and invalidation, so a rebuild and a reset never interleave.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Volatile so that a list published inside the lock is visible to readers on the unlocked fast
	 * path; an empty list here means the catalog is not built.
	 */
	private static volatile List<TechniqueDefinition> definitions = List.of();
	private static volatile List<TechniqueVariantDefinition> variants = List.of();

	private TechniqueCatalog() {
	}

	/**
	 * Returns the immutable cached list, building it first when it is empty.
	 */
	public static List<TechniqueDefinition> definitions() {
		ensureInitialized();
		return definitions;
	}

	public static List<TechniqueVariantDefinition> variants() {
		ensureInitialized();
		return variants;
	}

	@Nullable
	public static TechniqueVariantDefinition findVariant(String techniqueId, String variantId) {
		String normalizedTechnique = TechniqueId.sanitize(techniqueId);
		String normalizedVariant = TechniqueId.sanitize(variantId);
		if (normalizedTechnique.isEmpty() || normalizedVariant.isEmpty())
			return null;

		for (TechniqueVariantDefinition variant : variants()) {
			if (variant.techniqueId().toString().equals(normalizedTechnique) && variant.variantId().equals(normalizedVariant))
				return variant;
		}
		return null;
	}

	/**
	 * Clears both caches so that the next call to definitions, variants or findVariant rebuilds
	 * from the registries.
	 */
	public static void invalidate() {
		synchronized (LOCK) {
			definitions = List.of();
			variants = List.of();
		}
	}

	private static void ensureInitialized() {
		// This fast path takes no lock, and the catalog counts as built only when both lists are
		// non-empty. If the registries yield no variants at all, both lists stay empty and every
		// call re-enters the lock to rebuild.
		if (!definitions.isEmpty() && !variants.isEmpty())
			return;

		synchronized (LOCK) {
			// Re-checked after taking the lock, so a thread that waited does not rebuild what
			// another thread just built.
			if (!definitions.isEmpty() && !variants.isEmpty())
				return;

			// The lists are filled locally and published only at the end, so readers never see a
			// half-filled catalog.
			List<TechniqueDefinition> builtDefinitions = new ArrayList<>();
			List<TechniqueVariantDefinition> builtVariants = new ArrayList<>();

			// The iteration order of SorceryRegistry.getAll sets the catalog order; the signature
			// definition is always appended last.
			for (ISorcery sorcery : SorceryRegistry.getAll()) {
				TechniqueDefinition definition = buildSorceryDefinition(sorcery);
				// A sorcery with no abilities, other than Jikai, yields no variants and is left
				// out entirely.
				if (!definition.variants().isEmpty()) {
					builtDefinitions.add(definition);
					builtVariants.addAll(definition.variants());
				}
			}

			TechniqueDefinition signatureDefinition = buildSignatureDefinition();
			if (!signatureDefinition.variants().isEmpty()) {
				builtDefinitions.add(signatureDefinition);
				builtVariants.addAll(signatureDefinition.variants());
			}

			// Definitions are assigned before variants. A reader that sees only the first still
			// fails the both-non-empty check, so it waits on the lock.
			definitions = List.copyOf(builtDefinitions);
			variants = List.copyOf(builtVariants);
		}
	}

	/**
	 * The technique id is "sorcery/" plus the sorcery id. There is one variant per GUI ability in
	 * list order, and the index i feeds both the slot fallback and the variant id fallback.
	 */
	private static TechniqueDefinition buildSorceryDefinition(ISorcery sorcery) {
		SorceryGuiInfo guiInfo = sorcery.getGuiInfo();
		TechniqueId techniqueId = TechniqueId.of("sorcery/" + sorcery.getId());
		List<TechniqueVariantDefinition> sorceryVariants = new ArrayList<>();

		List<SorceryGuiInfo.AbilityInfo> abilities = guiInfo.getAbilities();
		for (int i = 0; i < abilities.size(); i++) {
			SorceryGuiInfo.AbilityInfo ability = abilities.get(i);
			@Nullable
			AbilitySlot slot = resolveSlot(ability, i);
			ActivationType activationType = resolveActivationType(sorcery, slot);
			// The preset is resolved from the raw GUI texts plus the resolved slot and activation
			// type. It supplies the variant's difficulty, tags, combat profile and attack id hint.
			TechniqueBalanceTable.TechniquePreset preset = TechniqueBalanceTable.resolveForSorceryAbility(sorcery.getId(), slot, activationType, ability.getName(), ability.getDescription(), ability.getKeybind(), ability.getCooldown());
			String variantId = buildVariantId(slot, activationType, ability.getName(), i);

			// Cost and cooldown are kept as the GUI's display strings, not as numbers.
			sorceryVariants.add(new TechniqueVariantDefinition(
					techniqueId,
					variantId,
					sorcery.getId(),
					TechniqueSourceType.SORCERY,
					ability.getName(),
					ability.getDescription(),
					safeCopy(ability.getIcon()),
					slot,
					activationType,
					ability.getKeybind(),
					ability.getCost(),
					ability.getCooldown(),
					preset.difficulty(),
					preset.techniqueTags(),
					preset.effectTags(),
					preset.profile(),
					preset.attackIdHint()
			));
		}

		// The match is case-insensitive. The awakening variants are appended after the regular
		// abilities and share the same technique id.
		if ("Jikai".equalsIgnoreCase(sorcery.getId()))
			sorceryVariants.addAll(buildJikaiAwakeningVariants(techniqueId));

		return new TechniqueDefinition(
				techniqueId,
				sorcery.getId(),
				TechniqueSourceType.SORCERY,
				guiInfo.getDisplayName(),
				sorceryVariants
		);
	}

	/**
	 * Builds a single definition, "signature/signature_techniques", with one variant per
	 * SignatureTechniqueRegistry entry in its ordered sequence. Each variant id is the sanitized
	 * signature id. Every variant has no slot, uses CLICK bound to "Tab", and shows its style cost
	 * and cooldown ticks as integer strings.
	 */
	private static TechniqueDefinition buildSignatureDefinition() {
		TechniqueId techniqueId = TechniqueId.of("signature/signature_techniques");
		List<TechniqueVariantDefinition> variants = new ArrayList<>();

		for (SignatureTechniqueRegistry.Definition definition : SignatureTechniqueRegistry.ordered()) {
			TechniqueBalanceTable.TechniquePreset preset = TechniqueBalanceTable.resolveForSignature(definition.id(), definition.displayNameKey(), SignatureTechniqueRegistry.descriptionKey(definition.id()));
			variants.add(new TechniqueVariantDefinition(
					techniqueId,
					TechniqueId.sanitize(definition.id()),
					"SignatureTechniques",
					TechniqueSourceType.SIGNATURE,
					definition.displayNameKey(),
					SignatureTechniqueRegistry.descriptionKey(definition.id()),
					definition.iconCopy(),
					null,
					ActivationType.CLICK,
					"Tab",
					Integer.toString(definition.styleCost()),
					Integer.toString(definition.cooldownTicks()),
					preset.difficulty(),
					preset.techniqueTags(),
					preset.effectTags(),
					preset.profile(),
					preset.attackIdHint()
			));
		}

		return new TechniqueDefinition(
				techniqueId,
				"SignatureTechniques",
				TechniqueSourceType.SIGNATURE,
				"ui.kagurabachi_craft.signature_techniques",
				List.copyOf(variants)
		);
	}

	/**
	 * Builds five fixed Jikai awakening variants. Their keybinds, cost and cooldown strings, tags
	 * and combat profiles are set by hand rather than looked up in TechniqueBalanceTable.
	 */
	private static List<TechniqueVariantDefinition> buildJikaiAwakeningVariants(TechniqueId techniqueId) {
		List<TechniqueVariantDefinition> variants = new ArrayList<>();
		variants.add(new TechniqueVariantDefinition(
				techniqueId,
				"awaken_primary_sand_volley",
				"Jikai",
				TechniqueSourceType.SORCERY,
				"kagurabachi_craft.sorcery.jikai.awakening.primary.name",
				"kagurabachi_craft.sorcery.jikai.awakening.primary.description",
				new ItemStack(Items.IRON_NUGGET),
				AbilitySlot.PRIMARY,
				ActivationType.TAP_OR_CHARGE,
				"R + LMB",
				"190.0 SE",
				"0.9s",
				TechniqueDifficulty.TWO_STARS,
				EnumSet.of(TechniqueTag.BURST, TechniqueTag.PRESSURE),
				EnumSet.noneOf(TechniqueEffectTag.class),
				TechniqueCombatProfile.of(11.0F, 11.5F, 1.1F, 1.0F, 1.0F, 0.2F, false),
				"jikai_awaken_primary_sand_volley"
		));
		// This is the held form of the primary slot: it shares PRIMARY and TAP_OR_CHARGE with the
		// sand volley and differs only in id, texts and numbers.
		variants.add(new TechniqueVariantDefinition(
				techniqueId,
				"awaken_primary_charge_beam",
				"Jikai",
				TechniqueSourceType.SORCERY,
				"kagurabachi_craft.sorcery.jikai.awakening.primary.charge.name",
				"kagurabachi_craft.sorcery.jikai.awakening.primary.charge.description",
				new ItemStack(Items.BLACK_DYE),
				AbilitySlot.PRIMARY,
				ActivationType.TAP_OR_CHARGE,
				"R + LMB (Hold)",
				"700.0 SE",
				"8.0s",
				TechniqueDifficulty.THREE_STARS,
				EnumSet.of(TechniqueTag.BURST, TechniqueTag.PRESSURE, TechniqueTag.CONTROL),
				EnumSet.of(TechniqueEffectTag.BEAM),
				TechniqueCombatProfile.of(12.0F, 12.2F, 1.15F, 1.1F, 1.35F, 0.6F, false),
				"jikai_awaken_primary_charge_beam"
		));
		variants.add(new TechniqueVariantDefinition(
				techniqueId,
				"awaken_secondary_mag_pull",
				"Jikai",
				TechniqueSourceType.SORCERY,
				"kagurabachi_craft.sorcery.jikai.awakening.secondary.mag_pull.name",
				"kagurabachi_craft.sorcery.jikai.awakening.secondary.mag_pull.description",
				new ItemStack(Items.COMPASS),
				AbilitySlot.SECONDARY,
				ActivationType.CLICK,
				"R + RMB",
				"440.0 SE",
				"4.2s",
				TechniqueDifficulty.TWO_STARS,
				EnumSet.of(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.UTILITY),
				EnumSet.of(TechniqueEffectTag.CARRY),
				TechniqueCombatProfile.of(5.0F, 10.0F, 0.95F, 1.8F, 1.2F, 0.15F, false),
				"jikai_awaken_secondary_mag_pull"
		));
		variants.add(new TechniqueVariantDefinition(
				techniqueId,
				"awaken_utility_spike_repulse",
				"Jikai",
				TechniqueSourceType.SORCERY,
				"kagurabachi_craft.sorcery.jikai.awakening.utility.name",
				"kagurabachi_craft.sorcery.jikai.awakening.utility.description",
				new ItemStack(Items.LIGHTNING_ROD),
				AbilitySlot.UTILITY,
				ActivationType.CLICK,
				"R + Shift",
				"250.0 SE",
				"3.6s",
				TechniqueDifficulty.TWO_STARS,
				EnumSet.of(TechniqueTag.BURST, TechniqueTag.CONTROL, TechniqueTag.PRESSURE),
				EnumSet.of(TechniqueEffectTag.AOE),
				TechniqueCombatProfile.of(10.2F, 11.5F, 1.08F, 1.3F, 1.55F, 0.45F, false),
				"jikai_awaken_utility_spike_burst"
		));
		// Of the five awakening variants, only this one sets directThroughStability to true and
		// carries IGNORE_STABILITY and TRUE_WOUND.
		variants.add(new TechniqueVariantDefinition(
				techniqueId,
				"awaken_special_mri_impale",
				"Jikai",
				TechniqueSourceType.SORCERY,
				"kagurabachi_craft.sorcery.jikai.awakening.special.name",
				"kagurabachi_craft.sorcery.jikai.awakening.special.description",
				new ItemStack(Items.IRON_BARS),
				AbilitySlot.SPECIAL,
				ActivationType.CLICK,
				"G",
				"1200.0 SE",
				"60.0s",
				TechniqueDifficulty.THREE_STARS,
				EnumSet.of(TechniqueTag.FINISHER, TechniqueTag.CONTROL, TechniqueTag.BURST),
				EnumSet.of(TechniqueEffectTag.IGNORE_STABILITY, TechniqueEffectTag.TRUE_WOUND),
				TechniqueCombatProfile.of(13.0F, 8.0F, 1.25F, 1.35F, 1.6F, 0.9F, true),
				"jikai_awaken_special_mri_impale"
		));
		return variants;
	}

	@Nullable
	private static AbilitySlot resolveSlot(SorceryGuiInfo.AbilityInfo ability, int index) {
		if (ability.getSlot() != null)
			return ability.getSlot();

		// Infer the slot from the ability's name and keybind; passive abilities have none
		String keybind = sanitizeToken(ability.getKeybind());
		String name = sanitizeToken(ability.getName());
		String cooldown = sanitizeToken(ability.getCooldown());
		// The passive test runs first, so a passive ability never gets a slot, even when its name
		// contains a slot word.
		if (keybind.contains("passive") || cooldown.contains("always") || name.contains("passive"))
			return null;
		// "z", "x" and "g" must be the whole sanitized keybind, while name rules only need a
		// substring.
		if (name.contains("supportive_1") || keybind.equals("z"))
			return AbilitySlot.SUPPORTIVE_1;
		if (name.contains("supportive_2") || keybind.equals("x"))
			return AbilitySlot.SUPPORTIVE_2;
		// && binds tighter than ||. "r_shift" therefore maps to UTILITY here, before the RMB and
		// LMB rules can claim it.
		if (name.contains("utility") || keybind.contains("shift") && keybind.contains("r"))
			return AbilitySlot.UTILITY;
		if (name.contains("secondary") || keybind.contains("rmb"))
			return AbilitySlot.SECONDARY;
		if (name.contains("primary") || keybind.contains("lmb"))
			return AbilitySlot.PRIMARY;
		if (name.contains("special") || keybind.equals("g"))
			return AbilitySlot.SPECIAL;

		// As a last resort, the ability's position maps onto AbilitySlot declaration order, so
		// index 0 gives the first constant. An index past the constant count gives null.
		AbilitySlot[] allSlots = AbilitySlot.values();
		return index >= 0 && index < allSlots.length ? allSlots[index] : null;
	}

	private static ActivationType resolveActivationType(ISorcery sorcery, @Nullable AbilitySlot slot) {
		// Only AbstractSorcery exposes per-slot abilities. A null slot, another ISorcery type or a
		// slot with no ability falls back to CLICK.
		if (sorcery instanceof AbstractSorcery abstractSorcery && slot != null)
			return abstractSorcery.getAbility(slot).map(ability -> ability.activationType()).orElse(ActivationType.CLICK);
		return ActivationType.CLICK;
	}

	/**
	 * Example: a null slot, index 3, CLICK and the name "Passive Aura" give
	 * "ability_3_click_passive_aura". Using the index keeps slotless abilities distinct by
	 * position.
	 */
	private static String buildVariantId(@Nullable AbilitySlot slot, ActivationType activationType, String nameKey, int fallbackIndex) {
		String slotPart = slot == null ? "ability_" + fallbackIndex : slot.name().toLowerCase(Locale.ROOT);
		String activationPart = activationType.name().toLowerCase(Locale.ROOT);
		String namePart = sanitizeToken(nameKey);
		return slotPart + "_" + activationPart + "_" + namePart;
	}

	/**
	 * A null icon becomes ItemStack.EMPTY. Otherwise the catalog holds its own copy rather than
	 * the GUI's stack.
	 */
	private static ItemStack safeCopy(@Nullable ItemStack stack) {
		return stack == null ? ItemStack.EMPTY : stack.copy();
	}

	/**
	 * Null, blank or all-punctuation input yields "technique", so the result is never empty.
	 */
	private static String sanitizeToken(String raw) {
		if (raw == null || raw.isBlank())
			return "technique";
		// The namespace is removed first, then every run of other characters becomes "_", then
		// runs are collapsed and edges trimmed. For example, "kagurabachi_craft.sorcery.x.name"
		// becomes "sorcery_x_name".
		String token = raw.toLowerCase(Locale.ROOT)
				.replace("kagurabachi_craft", "")
				.replaceAll("[^a-z0-9]+", "_")
				.replaceAll("_+", "_")
				.replaceAll("^_|_$", "");
		return token.isEmpty() ? "technique" : token;
	}
}
