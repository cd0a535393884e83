/*
 * Derives combat balance data for techniques from loosely formatted text: ability ids,
 * localization keys, keybind and cooldown strings, and attack ids. resolveForSorceryAbility builds
 * a preset in stages. It returns early for passive abilities and for audited entries. Otherwise it
 * sets base values by slot, applies cumulative keyword adjustments, clamps defensive abilities and
 * adds sorcery-specific tweaks. resolveForSignature uses fixed presets for a few signature ids and
 * otherwise falls back to the sorcery path. resolveAttackBalance maps an attack id to HP and
 * stability multipliers, first by exact id and then by substring patterns, and applyStyleScales
 * multiplies that result by the attacker's style profile for certain attack id prefixes. Every
 * lookup goes through normalize, and no mutable state is shared between calls.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static-only holder: the private constructor below prevents instances, and every entry point is a
 * static method.
 */
public final class TechniqueBalanceTable {
    /**
     * Result of the technique resolvers. attackIdHint is null for passive abilities, for a null
     * slot, and for slot and sorcery pairs that guessAttackIdHint does not map.
     */
    public record TechniquePreset(
            TechniqueDifficulty difficulty,
            Set<TechniqueTag> techniqueTags,
            Set<TechniqueEffectTag> effectTags,
            TechniqueCombatProfile profile,
            @Nullable String attackIdHint
    ) {
    }

    /**
     * Pair of multipliers, one for HP and one for stability. DEFAULT_ATTACK_BALANCE uses 1.0 for
     * both as the neutral value, and applyStyleScales multiplies each component independently.
     */
    public record AttackBalance(float hpScale, float stabilityScale) {
    }

    /**
     * Shared neutral result, returned for empty or unmatched attack ids and whenever
     * applyStyleScales receives a null base.
     */
    private static final AttackBalance DEFAULT_ATTACK_BALANCE = new AttackBalance(1.0F, 1.0F);

    private TechniqueBalanceTable() {
    }

    /**
     * Order matters: the passive and audited checks return before any heuristic runs, and later
     * stages may overwrite or clamp what earlier stages set. The defensive clamp runs after the
     * offensive keywords, and the flamebone fortress override runs after the clamp.
     */
    public static TechniquePreset resolveForSorceryAbility(
            String sorceryId,
            @Nullable AbilitySlot slot,
            ActivationType activationType,
            String abilityNameKey,
            String abilityDescriptionKey,
            String keybindRaw,
            String cooldownRaw
    ) {
        // Normalizing turns null into an empty string and makes all contains checks
        // case-insensitive. An empty key matches no needle, so a missing description simply
        // contributes nothing.
        String normalizedSorcery = normalize(sorceryId);
        String normalizedName = normalize(abilityNameKey);
        String normalizedDescription = normalize(abilityDescriptionKey);
        String normalizedKeybind = normalize(keybindRaw);
        String normalizedCooldown = normalize(cooldownRaw);

        // Both sets are mutable EnumSets, because later stages remove as well as add tags.
        Set<TechniqueTag> tags = EnumSet.noneOf(TechniqueTag.class);
        Set<TechniqueEffectTag> effectTags = EnumSet.noneOf(TechniqueEffectTag.class);
        // Channelled and charged activation types start at three stars and menu or timed types at
        // two; any other type gets one star. The dispel and finisher keyword blocks can later
        // raise the rating to three stars, and the flamebone override sets it to two.
        TechniqueDifficulty difficulty = switch (activationType) {
            case CHARGE, CHANNEL, DYNAMIC_CHARGE, TAP_OR_CHARGE, TAP_OR_CHANNEL -> TechniqueDifficulty.THREE_STARS;
            case HOLD_ACTIVATION, TIMED_ACTIVATION, RADIAL_MENU, SELECTOR -> TechniqueDifficulty.TWO_STARS;
            default -> TechniqueDifficulty.ONE_STAR;
        };

        // Baseline values used when slot is null or falls to the empty default branch. Every later
        // stage adds to or clamps these locals, and they are only packed into a profile at the
        // end.
        float hp = 8.0F;
        float stability = 8.0F;
        float guardPressure = 1.0F;
        float control = 1.0F;
        float displacement = 1.0F;
        float breach = 1.0F;
        boolean directThroughStability = false;

        // Only the keybind, cooldown and name are checked here, not the description. For example,
        // a keybind of "Passive" normalizes to "passive" and matches.
        boolean passiveAbility = normalizedKeybind.contains("passive")
                || normalizedCooldown.contains("always")
                || normalizedName.contains("passive");

        // This return happens before the audit lookup, so a passive ability always gets this fixed
        // one-star preset with a null hint, even if an audited entry exists for it.
        if (passiveAbility) {
            tags.add(TechniqueTag.UTILITY);
            tags.add(TechniqueTag.SETUP);
            // Arguments follow the same order as the final profile: hp, stability, guard pressure,
            // control, displacement, breach, direct-through-stability. A passive ability therefore
            // deals 0 HP and 2 stability.
            TechniqueCombatProfile passiveProfile = TechniqueCombatProfile.of(0.0F, 2.0F, 0.5F, 0.6F, 0.2F, 0.0F, false);
            return new TechniquePreset(TechniqueDifficulty.ONE_STAR, tags, effectTags, passiveProfile, null);
        }

        // The lookup receives the normalized sorcery id but the raw name key. Any non-null result
        // is returned unchanged and skips all heuristics below.
        TechniquePreset auditedPreset = TechniqueAuditProfiles.resolve(normalizedSorcery, slot, abilityNameKey);
        if (auditedPreset != null) {
            return auditedPreset;
        }

        // A null slot keeps the 8/8 baseline and adds no slot tag. guessAttackIdHint also returns
        // null in that case.
        if (slot != null) {
            switch (slot) {
                case PRIMARY -> {
                    hp = 9.5F;
                    stability = 10.0F;
                    tags.add(TechniqueTag.PRESSURE);
                }
                case SECONDARY -> {
                    hp = 11.0F;
                    stability = 12.0F;
                    guardPressure = 1.25F;
                    tags.add(TechniqueTag.PRESSURE);
                }
                case UTILITY -> {
                    hp = 7.0F;
                    stability = 10.5F;
                    control = 1.20F;
                    tags.add(TechniqueTag.UTILITY);
                }
                case SUPPORTIVE_1, SUPPORTIVE_2 -> {
                    hp = 7.5F;
                    stability = 9.0F;
                    control = 1.15F;
                    tags.add(TechniqueTag.SETUP);
                    tags.add(TechniqueTag.UTILITY);
                }
                // SPECIAL has the highest base numbers of any slot and is the only slot that
                // raises breach here.
                case SPECIAL -> {
                    hp = 12.5F;
                    stability = 13.5F;
                    guardPressure = 1.35F;
                    breach = 1.20F;
                    tags.add(TechniqueTag.BURST);
                    tags.add(TechniqueTag.FINISHER);
                }
                default -> {
                }
            }
        }

        // The keyword blocks are independent and cumulative, so one ability can match several.
        // Because matching is by substring, "step" also matches longer words. For example, a name
        // of "thunder_dash" hits both this block (+0.35) and the beam block (+0.25), which brings
        // displacement from 1.0 to 1.6.
        if (containsAny(normalizedName, normalizedDescription, "dash", "teleport", "step", "rush", "evasion")) {
            tags.add(TechniqueTag.MOBILITY);
            displacement += 0.35F;
            breach += 0.15F;
        }

        // The inner checks only run once one of the outer needles has matched. A name containing
        // only "root" does not enter this block even though "root" is an inner needle.
        if (containsAny(normalizedName, normalizedDescription, "bind", "chain", "trap", "spider", "web", "freeze", "slow", "stun")) {
            tags.add(TechniqueTag.CONTROL);
            control += 0.45F;
            stability += 1.2F;
            effectTags.add(TechniqueEffectTag.DEBUFF);
            if (containsAny(normalizedName, normalizedDescription, "stun", "freeze")) {
                effectTags.add(TechniqueEffectTag.STUN);
            }
            if (containsAny(normalizedName, normalizedDescription, "bind", "trap", "web", "chain", "root")) {
                effectTags.add(TechniqueEffectTag.ROOT);
            }
        }

        // "guard" is also a defensive needle. A guard-named ability therefore gets the PRESSURE
        // tag, GUARD_BREAK and the guard-pressure bump here, and the defensive block later removes
        // the tag but leaves the GUARD_BREAK effect tag.
        if (containsAny(normalizedName, normalizedDescription, "break", "guard", "pressure")) {
            tags.add(TechniqueTag.PRESSURE);
            guardPressure += 0.45F;
            stability += 1.0F;
            effectTags.add(TechniqueEffectTag.GUARD_BREAK);
        }

        if (containsAny(normalizedName, normalizedDescription, "beam", "shot", "thunder", "lightning", "dragonfly")) {
            tags.add(TechniqueTag.BURST);
            hp += 1.2F;
            displacement += 0.25F;
            effectTags.add(TechniqueEffectTag.BEAM);
        }

        // This block stacks with the beam block, so a "thunder storm" gains HP from both (+1.2 and
        // +1.0).
        if (containsAny(normalizedName, normalizedDescription, "aoe", "storm", "field", "explosion", "blast", "centipede")) {
            tags.add(TechniqueTag.BURST);
            hp += 1.0F;
            stability += 1.5F;
            breach += 0.20F;
            effectTags.add(TechniqueEffectTag.AOE);
        }

        // Matching any of these forces three stars, whatever the activation type chose.
        if (containsAny(normalizedName, normalizedDescription, "nishiki", "suzaku", "cleanse", "remove")) {
            tags.add(TechniqueTag.ANTI_CC);
            tags.add(TechniqueTag.UTILITY);
            effectTags.add(TechniqueEffectTag.DISPEL);
            control += 0.20F;
            difficulty = TechniqueDifficulty.THREE_STARS;
        }

        // Stability drops by 2 here, but the final profile floors stability at 2.0. The defensive
        // block can undo this whole block by removing both effect tags and resetting
        // directThroughStability.
        if (containsAny(normalizedName, normalizedDescription, "impale", "execution", "ignore stability", "through stability", "direct hp", "true_wound", "true wound")) {
            tags.add(TechniqueTag.FINISHER);
            hp += 1.5F;
            stability -= 2.0F;
            directThroughStability = true;
            effectTags.add(TechniqueEffectTag.IGNORE_STABILITY);
            effectTags.add(TechniqueEffectTag.TRUE_WOUND);
            difficulty = TechniqueDifficulty.THREE_STARS;
        }

        // Substring matching means "ram" also matches any longer word containing those letters,
        // such as "rampart".
        if (containsAny(normalizedName, normalizedDescription, "carry", "ram", "breach", "wall", "splat")) {
            displacement += 0.55F;
            breach += 0.45F;
            tags.add(TechniqueTag.PRESSURE);
            effectTags.add(TechniqueEffectTag.CARRY);
            effectTags.add(TechniqueEffectTag.BREACH);
        }

        if (containsAny(normalizedName, normalizedDescription, "coin", "magatsumi", "cloud_gouger", "yellow_chains", "jobaku")) {
            tags.add(TechniqueTag.SETUP);
            control += 0.30F;
            stability += 0.80F;
        }

        // This is computed after every offensive adjustment so that the clamps below act on the
        // accumulated values rather than on the slot baseline.
        boolean defensive = containsAny(
                normalizedName,
                normalizedDescription,
                "shield",
                "guard",
                "barrier",
                "fortress",
                "defense",
                "defence",
                "protect",
                "block",
                "ribs",
                "rib",
                "bone_fortress"
        );

        // Clamps the result toward a defensive shape. For example, a SPECIAL-slot "bone shield"
        // has hp 12.5, which is capped to 8, and breach 1.2, which is capped to 0.6. Stability,
        // guard pressure and control are only ever raised here, so at least 10.5, 1.15 and 1.35
        // remain.
        if (defensive) {
            tags.remove(TechniqueTag.BURST);
            tags.remove(TechniqueTag.FINISHER);
            tags.remove(TechniqueTag.PRESSURE);
            tags.add(TechniqueTag.UTILITY);
            tags.add(TechniqueTag.CONTROL);
            // SETUP is added only for utility or supportive slots, or when the keybind mentions
            // shift.
            if (slot == AbilitySlot.UTILITY
                    || slot == AbilitySlot.SUPPORTIVE_1
                    || slot == AbilitySlot.SUPPORTIVE_2
                    || normalizedKeybind.contains("shift")) {
                tags.add(TechniqueTag.SETUP);
            }

            effectTags.remove(TechniqueEffectTag.IGNORE_STABILITY);
            effectTags.remove(TechniqueEffectTag.TRUE_WOUND);

            hp = Math.min(hp, 8.0F);
            stability = Math.max(stability, 10.5F);
            guardPressure = Math.max(guardPressure, 1.15F);
            control = Math.max(control, 1.35F);
            displacement = Math.min(displacement, 0.60F);
            breach = Math.min(breach, 0.60F);
            directThroughStability = false;
        }

        // This runs after the defensive clamp, so its fixed values and its cleared tag sets win
        // for flamebone fortress or ribs abilities. The sorcery-specific tweaks below can still
        // add to it.
        if (normalizedSorcery.contains("flamebone")
                && containsAny(normalizedName, normalizedDescription, "fortress", "ribs", "rib", "bone_fortress")) {
            tags.clear();
            tags.add(TechniqueTag.UTILITY);
            tags.add(TechniqueTag.SETUP);
            tags.add(TechniqueTag.CONTROL);
            effectTags.clear();
            hp = 5.0F;
            stability = 12.0F;
            guardPressure = 1.40F;
            control = 1.60F;
            displacement = 0.20F;
            breach = 0.20F;
            directThroughStability = false;
            difficulty = TechniqueDifficulty.TWO_STARS;
        }

        // These sorcery tweaks are additive and are not gated by the defensive flag. For example,
        // a defensive kumeyuri ability ends with control of at least 1.35 + 0.35 = 1.70.
        if (normalizedSorcery.contains("kumeyuri")) {
            tags.add(TechniqueTag.CONTROL);
            tags.add(TechniqueTag.SETUP);
            guardPressure += 0.20F;
            control += 0.35F;
        }

        if (normalizedSorcery.contains("lightningmenace")) {
            tags.add(TechniqueTag.BURST);
            displacement += 0.40F;
            breach += 0.35F;
        }

        if (normalizedSorcery.contains("cloudgouger")) {
            tags.add(TechniqueTag.CONTROL);
            effectTags.add(TechniqueEffectTag.DEBUFF);
        }

        // Any sorcery id containing "coin" gains SETUP and the STUN effect tag, whatever slot or
        // name it has.
        if (normalizedSorcery.contains("coin")) {
            tags.add(TechniqueTag.SETUP);
            effectTags.add(TechniqueEffectTag.STUN);
        }

        // Guarantees that at least one technique tag is present, for example when slot is null and
        // no keyword matched.
        if (tags.isEmpty()) {
            tags.add(TechniqueTag.UTILITY);
        }

        // Stability is floored at 2.0 here. The other values pass through as accumulated,
        // including any clamps applied above.
        TechniqueCombatProfile profile = TechniqueCombatProfile.of(
                hp,
                Math.max(2.0F, stability),
                guardPressure,
                control,
                displacement,
                breach,
                directThroughStability
        );

        return new TechniquePreset(difficulty, tags, effectTags, profile, guessAttackIdHint(normalizedSorcery, slot, normalizedName));
    }

    /**
     * Five signature ids share four fixed presets, each starting from BURST at three stars. Any
     * other id is resolved through the sorcery path as a SPECIAL click ability named by the
     * display and description keys.
     */
    public static TechniquePreset resolveForSignature(String signatureId, String displayNameKey, String descriptionKey) {
        String normalized = normalize(signatureId);
        EnumSet<TechniqueTag> tags = EnumSet.of(TechniqueTag.BURST);
        EnumSet<TechniqueEffectTag> effects = EnumSet.noneOf(TechniqueEffectTag.class);
        TechniqueDifficulty difficulty = TechniqueDifficulty.THREE_STARS;
        TechniqueCombatProfile profile;
        String attackIdHint;

        switch (normalized) {
            case "iai" -> {
                tags.add(TechniqueTag.MOBILITY);
                tags.add(TechniqueTag.FINISHER);
                effects.add(TechniqueEffectTag.BREACH);
                profile = TechniqueCombatProfile.of(12.0F, 11.0F, 1.30F, 0.90F, 1.55F, 1.50F, false);
                attackIdHint = "signature_iai";
            }
            case "execution" -> {
                tags.add(TechniqueTag.PRESSURE);
                tags.add(TechniqueTag.CONTROL);
                effects.add(TechniqueEffectTag.STABILITY_BREAK);
                effects.add(TechniqueEffectTag.AOE);
                profile = TechniqueCombatProfile.of(13.0F, 15.0F, 1.70F, 1.35F, 1.45F, 1.55F, false);
                attackIdHint = "signature_execution";
            }
            // Both ids share the only signature preset that sets directThroughStability, and both
            // get the "signature_hiruhiko" hint.
            case "hiruhiko", "freedom_style" -> {
                tags.add(TechniqueTag.MOBILITY);
                tags.add(TechniqueTag.FINISHER);
                effects.add(TechniqueEffectTag.IGNORE_STABILITY);
                effects.add(TechniqueEffectTag.TRUE_WOUND);
                profile = TechniqueCombatProfile.of(12.0F, 8.0F, 1.25F, 1.0F, 1.35F, 1.20F, true);
                attackIdHint = "signature_hiruhiko";
            }
            case "cigarette_cross_slash" -> {
                tags.add(TechniqueTag.MOBILITY);
                tags.add(TechniqueTag.SETUP);
                effects.add(TechniqueEffectTag.CARRY);
                profile = TechniqueCombatProfile.of(10.5F, 10.0F, 1.10F, 1.05F, 1.40F, 1.20F, false);
                attackIdHint = "signature_cigarette_cross_slash";
            }
            default -> {
                // The sorcery id "signature" matches none of the sorcery substrings in
                // guessAttackIdHint. Unless the preset is passive or audited, the hint becomes
                // "signature_special", which resolveAttackBalance does not list and which
                // fromPatterns maps to the default balance. The empty keybind and cooldown cannot
                // trigger the passive check, so only a name containing "passive" can.
                TechniquePreset fallback = resolveForSorceryAbility("signature", AbilitySlot.SPECIAL, ActivationType.CLICK, displayNameKey, descriptionKey, "", "");
                return new TechniquePreset(fallback.difficulty(), fallback.techniqueTags(), fallback.effectTags(), fallback.profile(), fallback.attackIdHint());
            }
        }

        return new TechniquePreset(difficulty, tags, effects, profile, attackIdHint);
    }

    /**
     * Returns the default for a null or blank id, then checks the exact-id table, and only then
     * falls back to substring patterns.
     */
    public static AttackBalance resolveAttackBalance(@Nullable String attackIdRaw) {
        String attackId = normalize(attackIdRaw);
        if (attackId.isEmpty()) {
            return DEFAULT_ATTACK_BALANCE;
        }

        // Exact ids are checked before patterns so that they override pattern guesses. For
        // example, "lightning_menace_secondary_ram" would otherwise match "secondary" and get
        // (1.08, 1.15) instead of (1.14, 1.20).
        AttackBalance balance = switch (attackId) {
            case "signature_iai" -> new AttackBalance(1.20F, 1.12F);
            case "signature_execution" -> new AttackBalance(1.08F, 1.35F);
            case "signature_execution_splash" -> new AttackBalance(0.90F, 1.10F);
            case "signature_hiruhiko" -> new AttackBalance(1.16F, 0.80F);
            case "signature_cigarette_cross_slash" -> new AttackBalance(1.05F, 1.00F);

            case "lightning_menace_primary" -> new AttackBalance(1.0F, 1.26F);
            case "lightning_menace_secondary_ram" -> new AttackBalance(1.14F, 1.20F);
            case "lightning_menace_utility_shot" -> new AttackBalance(1.06F, 1.12F);

            case "pine_tree_primary_sprout", "pine_tree_primary_spiral" -> new AttackBalance(0.98F, 1.22F);
            case "pine_tree_secondary_seed_shot" -> new AttackBalance(0.62F, 0.86F);
            case "pine_tree_utility_seed_burst", "pine_tree_utility_bastion_wall" -> new AttackBalance(0.20F, 0.58F);
            case "pine_tree_supportive_seed_bloom", "pine_tree_seed_detonate_single" -> new AttackBalance(0.96F, 1.22F);
            case "pine_tree_seed_detonate_mass" -> new AttackBalance(1.08F, 1.30F);
            case "pine_tree_supportive_root_snare", "pine_tree_supportive_arbor_traverse" -> new AttackBalance(0.22F, 0.62F);
            case "pine_tree_special_catastrophe", "pine_tree_special_labyrinth" -> new AttackBalance(1.12F, 1.32F);

            case "jikai_primary_blade_volley" -> new AttackBalance(1.00F, 1.14F);
            case "jikai_secondary_pull_point", "jikai_awaken_secondary_mag_pull" -> new AttackBalance(0.72F, 1.08F);
            case "jikai_utility_repulse" -> new AttackBalance(0.98F, 1.08F);
            case "jikai_supportive1_polar_drag", "jikai_supportive1_magnetic_push", "jikai_supportive1_magnetic_pull" -> new AttackBalance(0.92F, 1.24F);
            case "jikai_supportive2_repulsion_shot", "jikai_supportive2_iron_sand_implosion" -> new AttackBalance(1.04F, 1.12F);
            case "jikai_special_iron_sand_mode", "jikai_awaken_passive_iron_sand" -> new AttackBalance(0.72F, 0.96F);
            case "jikai_awaken_primary_sand_volley" -> new AttackBalance(1.02F, 1.12F);
            case "jikai_awaken_primary_charge_beam" -> new AttackBalance(1.08F, 1.14F);
            case "jikai_awaken_secondary_air_beam" -> new AttackBalance(1.06F, 1.08F);
            case "jikai_awaken_secondary_sand_cone" -> new AttackBalance(0.98F, 1.20F);
            case "jikai_awaken_utility_repulse", "jikai_awaken_utility_spike_burst" -> new AttackBalance(1.05F, 1.14F);
            case "jikai_awaken_special_mri_impale" -> new AttackBalance(1.18F, 0.72F);

            case "kumeyuri_first_cup", "kumeyuri_banquet_intensify" -> new AttackBalance(0.72F, 1.06F);
            case "kumeyuri_play_string_pull", "kumeyuri_fan_dance" -> new AttackBalance(0.96F, 1.14F);
            case "kumeyuri_banquet_wake" -> new AttackBalance(0.28F, 0.76F);
            case "kumeyuri_designated_guest_opening", "kumeyuri_break" -> new AttackBalance(1.04F, 1.28F);
            case "kumeyuri_destructive_play" -> new AttackBalance(1.08F, 1.26F);

            case "magatsumi_dot" -> new AttackBalance(0.82F, 0.75F);
            case "light_impale" -> new AttackBalance(1.18F, 0.95F);
            case "coin_secondary" -> new AttackBalance(0.92F, 1.25F);

            case "flame_bone_primary_tap" -> new AttackBalance(1.08F, 1.12F);
            case "flame_bone_primary_hold" -> new AttackBalance(1.16F, 1.20F);
            case "flame_bone_secondary_hand_launch" -> new AttackBalance(1.12F, 1.18F);
            case "flame_bone_supportive1_ribs_uprise" -> new AttackBalance(0.96F, 1.22F);
            case "flame_bone_supportive2_ribs_rampart" -> new AttackBalance(0.50F, 0.90F);

            case "demon_bite_primary_bite" -> new AttackBalance(1.00F, 1.06F);
            case "demon_bite_secondary_small_shot" -> new AttackBalance(1.08F, 1.08F);
            case "demon_bite_secondary_big_shot" -> new AttackBalance(1.20F, 1.18F);
            case "demon_bite_charm_bite" -> new AttackBalance(0.88F, 1.00F);

            case "smoke_axe_primary_enbu" -> new AttackBalance(1.08F, 1.14F);
            case "smoke_axe_secondary_tap_crescent" -> new AttackBalance(1.10F, 1.12F);
            case "smoke_axe_secondary_charge_enbu" -> new AttackBalance(1.18F, 1.20F);
            case "smoke_axe_supportive1_crosscut" -> new AttackBalance(1.06F, 1.08F);
            case "smoke_axe_utility_smoke_field" -> new AttackBalance(0.28F, 0.82F);

            case "diagoldze_primary_transmute_bite" -> new AttackBalance(1.08F, 1.14F);
            case "diagoldze_secondary_transmute_shot" -> new AttackBalance(1.10F, 1.12F);
            case "diagoldze_secondary_grand_transmute_shot" -> new AttackBalance(1.22F, 1.26F);
            case "diagoldze_supportive1_aurum_grip" -> new AttackBalance(0.98F, 1.16F);
            case "diagoldze_awake_golden_shards" -> new AttackBalance(0.92F, 1.04F);
            case "diagoldze_special_living_statue" -> new AttackBalance(0.12F, 0.65F);

            case "heavy_trident_light_stab" -> new AttackBalance(1.12F, 1.02F);
            case "heavy_trident_impale_arc" -> new AttackBalance(1.20F, 1.26F);
            case "heavy_trident_dash_pierce" -> new AttackBalance(1.18F, 1.20F);

            default -> fromPatterns(attackId);
        };

        return balance;
    }

    /**
     * Scales the base only when it and the attacker are non-null and the id has a style-combat
     * prefix. For example, a base of (1.2, 1.0) with a style profile of (0.9, 1.1) gives (1.08,
     * 1.1). The "heavy_trident_" ids listed in the table are also style ids, so they are scaled
     * twice: once by the table and once here.
     */
    public static AttackBalance applyStyleScales(AttackBalance base, @Nullable LivingEntity attacker, @Nullable String attackIdRaw) {
        if (base == null || attacker == null || !isStyleCombatAttackId(attackIdRaw)) {
            return base == null ? DEFAULT_ATTACK_BALANCE : base;
        }
        StyleCombatProfile profile = StyleCombatProfiles.forEntity(attacker);
        return new AttackBalance(base.hpScale() * profile.hpScale(), base.stabilityScale() * profile.stabilityScale());
    }

    /**
     * The first matching check wins, so the order is significant. Slot words are tested before
     * action words: "x_secondary_beam" returns (1.08, 1.15) rather than the beam values, and
     * "charge" is treated like "secondary".
     */
    private static AttackBalance fromPatterns(String attackId) {
        if (attackId.contains("secondary") || attackId.contains("charge")) {
            return new AttackBalance(1.08F, 1.15F);
        }
        if (attackId.contains("utility")) {
            return new AttackBalance(0.92F, 1.05F);
        }
        if (attackId.contains("supportive")) {
            return new AttackBalance(0.86F, 0.96F);
        }
        if (attackId.contains("primary")) {
            return new AttackBalance(1.0F, 1.03F);
        }
        if (attackId.contains("dash") || attackId.contains("ram")) {
            return new AttackBalance(1.12F, 1.16F);
        }
        if (attackId.contains("beam") || attackId.contains("shot")) {
            return new AttackBalance(1.05F, 1.08F);
        }
        if (attackId.contains("chain") || attackId.contains("storm") || attackId.contains("spider")) {
            return new AttackBalance(0.95F, 1.18F);
        }
        if (attackId.contains("centipede") || attackId.contains("break") || attackId.contains("slam")) {
            return new AttackBalance(1.12F, 1.28F);
        }
        return DEFAULT_ATTACK_BALANCE;
    }

    @Nullable
    private static String guessAttackIdHint(String normalizedSorcery, @Nullable AbilitySlot slot, String normalizedName) {
        if (slot == null) {
            return null;
        }

        if (normalizedSorcery.contains("lightningmenace")) {
            return switch (slot) {
                case PRIMARY -> "lightning_menace_primary";
                case SECONDARY -> "lightning_menace_secondary_ram";
                case UTILITY -> "lightning_menace_utility_shot";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("pinetree")) {
            return switch (slot) {
                case PRIMARY -> "pine_tree_primary_spiral";
                case SECONDARY -> "pine_tree_secondary_seed_shot";
                case UTILITY -> "pine_tree_utility_bastion_wall";
                case SUPPORTIVE_1 -> "pine_tree_seed_detonate_single";
                case SUPPORTIVE_2 -> "pine_tree_supportive_arbor_traverse";
                case SPECIAL -> "pine_tree_special_labyrinth";
                // This default is only reached for slots outside the six listed here, and it
                // reuses the secondary seed shot id.
                default -> "pine_tree_secondary_seed_shot";
            };
        }

        if (normalizedSorcery.contains("jikai")) {
            return switch (slot) {
                case PRIMARY -> "jikai_primary_blade_volley";
                case SECONDARY -> "jikai_secondary_pull_point";
                case UTILITY -> "jikai_utility_repulse";
                case SUPPORTIVE_1 -> "jikai_supportive1_polar_drag";
                case SUPPORTIVE_2 -> "jikai_supportive2_repulsion_shot";
                case SPECIAL -> "jikai_special_iron_sand_mode";
                // Unlisted slots get a generated id built from the lowercase slot name rather than
                // null.
                default -> "jikai_" + slot.name().toLowerCase(Locale.ROOT);
            };
        }

        if (normalizedSorcery.contains("kumeyuri")) {
            if (slot == AbilitySlot.PRIMARY) {
                return "kumeyuri_first_cup";
            }
            if (slot == AbilitySlot.SECONDARY) {
                return "kumeyuri_play_string_pull";
            }
            if (slot == AbilitySlot.UTILITY) {
                return "kumeyuri_banquet_wake";
            }
            if (slot == AbilitySlot.SUPPORTIVE_1) {
                return "kumeyuri_designated_guest_opening";
            }
            if (slot == AbilitySlot.SUPPORTIVE_2) {
                return "kumeyuri_destructive_play";
            }
        }

        if (normalizedSorcery.contains("cloudgouger")) {
            if (slot == AbilitySlot.PRIMARY) {
                return "cloud_gouger_thunder_strike";
            }
            if (slot == AbilitySlot.SECONDARY) {
                // Only the secondary slot inspects the name; "storm" selects the storm id and
                // anything else selects chain lightning.
                return normalizedName.contains("storm") ? "cloud_gouger_storm" : "cloud_gouger_chain_lightning";
            }
            if (slot == AbilitySlot.SUPPORTIVE_1) {
                return "cloud_gouger_cold_stream";
            }
            if (slot == AbilitySlot.SUPPORTIVE_2) {
                return "cloud_gouger_ice_spikes";
            }
        }

        if (normalizedSorcery.contains("magatsumi")) {
            return switch (slot) {
                case PRIMARY -> "magatsumi_dragonfly";
                case SECONDARY -> "magatsumi_centipede";
                case UTILITY -> "magatsumi_dot";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("enten")) {
            if (slot == AbilitySlot.PRIMARY) {
                return "enten_primary";
            }
            if (slot == AbilitySlot.SECONDARY) {
                // The name checks run in this order, so a name containing both "shred" and "power"
                // resolves to "enten_shred".
                if (normalizedName.contains("shred")) {
                    return "enten_shred";
                }
                if (normalizedName.contains("power")) {
                    return "enten_power_slash";
                }
                if (normalizedName.contains("centipede")) {
                    return "enten_centipede";
                }
                return "enten_secondary";
            }
        }

        // This catches any sorcery id containing "coin". Every slot other than SECONDARY maps to
        // "coin_primary".
        if (normalizedSorcery.contains("coin")) {
            return slot == AbilitySlot.SECONDARY ? "coin_secondary" : "coin_primary";
        }

        // This matches any sorcery id containing "light" that no earlier block caught. Unmapped
        // slots return null here instead of reaching the generic fallback.
        if (normalizedSorcery.contains("light")) {
            return switch (slot) {
                case PRIMARY -> "light_primary";
                case SECONDARY -> "light_secondary_snap_cross";
                case UTILITY -> "light_impale";
                case SUPPORTIVE_1 -> "light_speed_kick";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("tobimune")) {
            return switch (slot) {
                case PRIMARY -> "tobimune_primary";
                case SECONDARY -> "tobimune_secondary_trail";
                case SUPPORTIVE_1 -> "tobimune_phoenix_strike";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("flamebone")) {
            return switch (slot) {
                case PRIMARY -> "flame_bone_primary_tap";
                case SECONDARY -> "flame_bone_secondary_hand_launch";
                case SUPPORTIVE_1 -> "flame_bone_supportive1_ribs_uprise";
                case SUPPORTIVE_2 -> "flame_bone_supportive2_ribs_rampart";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("demonbite")) {
            return switch (slot) {
                case PRIMARY -> "demon_bite_primary_bite";
                case SECONDARY -> "demon_bite_secondary_small_shot";
                // UTILITY and SUPPORTIVE_1 deliberately share the same charm bite id.
                case UTILITY -> "demon_bite_charm_bite";
                case SUPPORTIVE_1 -> "demon_bite_charm_bite";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("smokeaxe")) {
            return switch (slot) {
                case PRIMARY -> "smoke_axe_primary_enbu";
                case SECONDARY -> normalizedName.contains("charge") ? "smoke_axe_secondary_charge_enbu" : "smoke_axe_secondary_tap_crescent";
                case UTILITY -> "smoke_axe_utility_smoke_field";
                case SUPPORTIVE_1 -> "smoke_axe_supportive1_crosscut";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("diagoldze")) {
            return switch (slot) {
                case PRIMARY -> "diagoldze_primary_transmute_bite";
                case SECONDARY -> normalizedName.contains("grand") ? "diagoldze_secondary_grand_transmute_shot" : "diagoldze_secondary_transmute_shot";
                case UTILITY -> "diagoldze_utility_transmutation_field";
                case SUPPORTIVE_1 -> "diagoldze_supportive1_aurum_grip";
                case SUPPORTIVE_2 -> "diagoldze_supportive2_golden_sword_toggle";
                case SPECIAL -> "diagoldze_special_living_statue";
                default -> null;
            };
        }

        if (normalizedSorcery.contains("isou")) {
            return slot == AbilitySlot.SECONDARY ? "isou_secondary" : "isou_primary";
        }

        // The generic fallback joins the sorcery id and the lowercase slot name. For example, an
        // unrecognized "foo" sorcery in the UTILITY slot gives "foo_utility", and an empty sorcery
        // id gives "_utility".
        return normalize(normalizedSorcery + "_" + slot.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns true as soon as either string contains any needle, checking needles in order. With
     * no needles it returns false.
     */
    private static boolean containsAny(String a, String b, String... needles) {
        for (String needle : needles) {
            if (a.contains(needle) || b.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null becomes an empty string. Lowercasing uses Locale.ROOT so that the result does not
     * depend on the default locale. Trimming happens before double quotes are removed, so
     * whitespace that sat inside quotes survives: the quoted text " a" becomes " a" with its
     * leading space.
     */
    private static String normalize(@Nullable String raw) {
        if (raw == null) {
            return "";
        }
        return raw.toLowerCase(Locale.ROOT).trim().replace("\"", "");
    }

    /**
     * Blank ids are never style attacks. Note that "light_dual_katana" is matched without a
     * trailing underscore, unlike the other prefixes.
     */
    private static boolean isStyleCombatAttackId(@Nullable String attackIdRaw) {
        String attackId = normalize(attackIdRaw);
        if (attackId.isEmpty()) {
            return false;
        }

        return attackId.startsWith("combat_light_")
                || attackId.startsWith("light_dual_katana")
                || attackId.startsWith("light_sheathed_")
                || attackId.startsWith("heavy_sword_")
                || attackId.startsWith("heavy_hand_")
                || attackId.startsWith("heavy_dual_katana_")
                || attackId.startsWith("heavy_sheathed_")
                || attackId.startsWith("heavy_trident_")
                || attackId.startsWith("parry_sheathed_")
                || attackId.startsWith("npc_sword_")
                || attackId.startsWith("npc_unarmed_");
    }
}
