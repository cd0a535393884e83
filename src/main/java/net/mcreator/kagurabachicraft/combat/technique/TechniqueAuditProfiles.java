/*
 * Maps a sorcery id and an ability's name key to a fixed balance preset, or to null when either
 * input is blank or unrecognised. resolve normalises both inputs and pulls a slot-style token out
 * of the name key. It then builds an attack hint string and dispatches on the sorcery to a
 * per-sorcery switch that picks one preset row by token. Each row goes through p, which bundles a
 * difficulty, the tag sets built by t and e, a TechniqueCombatProfile made from seven numeric and
 * boolean columns, and the hint. No state is kept: every member is static, so results depend only
 * on the arguments.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import java.util.EnumSet;
import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;

/**
 * Package-private and final, holding only static lookup code; its single entry point is resolve.
 */
final class TechniqueAuditProfiles {
    private TechniqueAuditProfiles() {
    }

    /**
     * Returns null in four cases: the sorcery is blank after trimming, the token is blank, the
     * sorcery is not one of the switch keys, or the sorcery is known but has no row for that
     * token. The slot never selects a row; it only feeds the hint.
     */
    static @Nullable TechniqueBalanceTable.TechniquePreset resolve(String normalizedSorceryId, @Nullable AbilitySlot slot, String abilityNameKey) {
        // The id is lowercased and trimmed again even though the parameter name suggests it
        // already is. So " SmokeAxe " still reaches case smokeaxe, and a null id becomes an empty
        // string and returns null below.
        String sorcery = normalize(normalizedSorceryId);
        String token = abilityToken(abilityNameKey);
        // Checking for blanks before computing the hint keeps hint from building ids such as
        // "_primary" out of empty parts.
        if (sorcery.isEmpty() || token.isEmpty()) {
            return null;
        }
        // The hint is built once, before dispatch, and passed into whichever resolver runs so the
        // chosen preset carries it as its attackHint. It is computed even when the sorcery turns
        // out to be unknown, in which case it is simply discarded with the null result.
        String hint = hint(sorcery, token, slot);
        // Keys are matched exactly against the lowercased, trimmed id. A sorcery added here also
        // needs a resolver method, and optionally a case in hint; without one, it gets a generic
        // hint from the tail of that method.
        return switch (sorcery) {
            case "smokeaxe" -> resolveSmokeAxe(token, hint);
            case "pinetree" -> resolvePineTree(token, hint);
            case "demonbite" -> resolveDemonBite(token, hint);
            case "gansui" -> resolveGansui(token, hint);
            case "daruma" -> resolveDaruma(token, hint);
            case "storehouse" -> resolveStorehouse(token, hint);
            case "sumika" -> resolveSumika(token, hint);
            case "shibateleportation" -> resolveShibaTeleportation(token, hint);
            case "jobaku" -> resolveJobaku(token, hint);
            case "tobimune" -> resolveTobimune(token, hint);
            case "yellowchains" -> resolveYellowChains(token, hint);
            case "kumeyuri" -> resolveKumeyuri(token, hint);
            case "jikai" -> resolveJikai(token, hint);
            case "isou" -> resolveIsou(token, hint);
            case "lightningmenace" -> resolveLightningMenace(token, hint);
            case "light" -> resolveLight(token, hint);
            case "murasama" -> resolveMurasama(token, hint);
            case "airbornespikes" -> resolveAirborneSpikes(token, hint);
            case "magatsumi" -> resolveMagatsumi(token, hint);
            case "flamebone" -> resolveFlameBone(token, hint);
            // The key "diagoldze" routes to resolveDiAlgodze. hint tests the same "diagoldze"
            // spelling, so both stay in step only while these two strings match.
            case "diagoldze" -> resolveDiAlgodze(token, hint);
            case "enten" -> resolveEnten(token, hint);
            case "coin" -> resolveCoin(token, hint);
            case "cloudgouger" -> resolveCloudGouger(token, hint);
            case "twilightwave" -> resolveTwilightWave(token, hint);
            case "warriorspath" -> resolveWarriorsPath(token, hint);
            default -> null;
        };
    }

    /**
     * Four tokens are defined. primary and supportive_1 share difficulty, tags and the single
     * BREACH effect and differ only in their numeric columns. Any other token, such as special,
     * returns null, so that ability gets no preset.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveSmokeAxe(String token, String hint) {
        return switch (token) {
            // Arguments are positional: difficulty, hp 11.0, stability 11.8, guardPressure 1.20,
            // control 1.00, displacement 1.50, breach 1.15, directThroughStability false, then
            // hint, tags and effects. The six float columns share one type, so swapping two of
            // them still compiles and only changes the balance values.
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 11.0F, 11.8F, 1.20F, 1.00F, 1.50F, 1.15F, false, hint, t(TechniqueTag.BURST, TechniqueTag.MOBILITY, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BREACH));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 12.0F, 12.8F, 1.25F, 1.05F, 1.45F, 1.25F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE, TechniqueTag.FINISHER), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.BREACH));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 2.0F, 8.5F, 0.90F, 1.75F, 0.35F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 10.8F, 11.0F, 1.20F, 1.20F, 1.55F, 0.95F, false, hint, t(TechniqueTag.BURST, TechniqueTag.MOBILITY, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BREACH));
            default -> null;
        };
    }

    /**
     * Six tokens, the full set used by the generic fallback in hint. utility and supportive_2 pass
     * an empty e(), so their presets carry no effect tags, while every row still gets at least one
     * behaviour tag from t.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolvePineTree(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 10.0F, 12.0F, 1.25F, 1.05F, 0.90F, 0.25F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.STABILITY_BREAK));
            case "secondary" -> p(TechniqueDifficulty.ONE_STAR, 0.5F, 4.5F, 0.70F, 1.35F, 0.20F, 0.0F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 0.5F, 5.5F, 0.85F, 1.25F, 0.20F, 0.0F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e());
            case "supportive_1" -> p(TechniqueDifficulty.THREE_STARS, 10.5F, 12.8F, 1.15F, 1.55F, 0.65F, 0.35F, false, hint, t(TechniqueTag.BURST, TechniqueTag.CONTROL, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.STABILITY_BREAK));
            case "supportive_2" -> p(TechniqueDifficulty.TWO_STARS, 0.0F, 3.5F, 0.60F, 0.95F, 1.80F, 0.0F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.UTILITY, TechniqueTag.SETUP), e());
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 13.0F, 13.5F, 1.30F, 1.20F, 1.25F, 1.35F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE, TechniqueTag.CONTROL), e(TechniqueEffectTag.AOE, TechniqueEffectTag.BREACH, TechniqueEffectTag.STABILITY_BREAK));
            default -> null;
        };
    }

    /**
     * demonbite's utility and supportive_1 rows differ only slightly in their numbers and
     * difficulty. hint maps both tokens to the same attack hint, so the two presets are told apart
     * by their numbers alone, not by their hint.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveDemonBite(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 12.0F, 10.0F, 1.12F, 1.05F, 1.00F, 0.90F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.TRUE_WOUND));
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 12.5F, 12.0F, 1.20F, 1.10F, 1.30F, 1.25F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.AOE, TechniqueEffectTag.BREACH));
            case "utility" -> p(TechniqueDifficulty.THREE_STARS, 6.0F, 10.8F, 1.05F, 1.75F, 1.00F, 0.40F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 6.8F, 10.5F, 1.00F, 1.55F, 0.95F, 0.30F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            default -> null;
        };
    }

    /**
     * gansui has no case in hint. Its presets get the generic hint from the tail of that method,
     * which uses the slot's name when a slot is given and the token itself when it is not.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveGansui(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 9.0F, 9.5F, 1.00F, 1.00F, 1.05F, 0.90F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e());
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 8.0F, 11.0F, 1.05F, 1.50F, 1.20F, 0.80F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.PRESSURE), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.CARRY));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 3.0F, 8.0F, 0.85F, 1.60F, 0.30F, 0.20F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e());
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 2.0F, 7.0F, 0.80F, 1.45F, 0.30F, 0.20F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e());
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 13.0F, 12.5F, 1.30F, 1.00F, 1.25F, 1.45F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.BREACH));
            case "supportive_2" -> p(TechniqueDifficulty.TWO_STARS, 12.5F, 14.0F, 1.35F, 1.10F, 1.30F, 1.50F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.STABILITY_BREAK, TechniqueEffectTag.BREACH));
            default -> null;
        };
    }

    /**
     * daruma also falls to the generic hint path. Its special row is the only one here tagged
     * FINISHER, paired with AOE and BREACH.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveDaruma(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 9.0F, 10.0F, 1.00F, 1.00F, 1.10F, 0.90F, false, hint, t(TechniqueTag.BURST, TechniqueTag.SETUP), e());
            case "secondary" -> p(TechniqueDifficulty.ONE_STAR, 11.0F, 11.5F, 1.20F, 1.00F, 1.20F, 1.10F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 5.0F, 8.0F, 0.80F, 1.55F, 1.35F, 0.50F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.UTILITY), e());
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 14.0F, 13.0F, 1.35F, 1.05F, 1.25F, 1.30F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.BREACH));
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 10.0F, 10.5F, 1.05F, 1.10F, 1.15F, 0.95F, false, hint, t(TechniqueTag.BURST, TechniqueTag.SETUP, TechniqueTag.PRESSURE), e());
            default -> null;
        };
    }

    /**
     * storehouse's utility row has hp 0 and stability 2.0 with displacement 1.90, the largest
     * column in that row. Its hint also comes from the generic tail, since hint has no storehouse
     * case.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveStorehouse(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 10.0F, 12.0F, 1.20F, 1.05F, 1.15F, 0.45F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE, TechniqueTag.SETUP), e(TechniqueEffectTag.AOE));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 2.0F, 8.5F, 0.95F, 1.85F, 1.75F, 0.25F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.MOBILITY, TechniqueTag.UTILITY), e(TechniqueEffectTag.CARRY));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 2.0F, 0.40F, 0.90F, 1.90F, 0.0F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.UTILITY), e());
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 1.0F, 6.5F, 0.80F, 1.60F, 1.20F, 0.35F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 0.0F, 4.0F, 0.60F, 1.45F, 1.60F, 0.0F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e());
            case "supportive_2" -> p(TechniqueDifficulty.TWO_STARS, 0.0F, 5.5F, 0.70F, 1.55F, 1.45F, 0.0F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.UTILITY, TechniqueTag.SETUP), e(TechniqueEffectTag.DEBUFF));
            default -> null;
        };
    }

    /**
     * Three rows (supportive_1, supportive_2, special) carry both the ANTI_CC tag and the DISPEL
     * effect; the two supportive rows differ only in stability 4.0 versus 4.5 and control 0.90
     * versus 0.95. Every sumika token has an explicit hint.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveSumika(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 11.8F, 11.2F, 1.18F, 1.10F, 1.55F, 1.10F, false, hint, t(TechniqueTag.BURST, TechniqueTag.MOBILITY, TechniqueTag.PRESSURE), e(TechniqueEffectTag.TRUE_WOUND, TechniqueEffectTag.DEBUFF));
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 2.0F, 7.0F, 0.85F, 1.80F, 0.35F, 0.0F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.UTILITY), e(TechniqueEffectTag.DEBUFF));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 3.0F, 0.55F, 0.80F, 1.90F, 0.0F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.UTILITY, TechniqueTag.SETUP), e());
            case "supportive_1" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 4.0F, 0.45F, 0.90F, 0.20F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.SETUP), e(TechniqueEffectTag.DISPEL));
            case "supportive_2" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 4.5F, 0.45F, 0.95F, 0.20F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.SETUP), e(TechniqueEffectTag.DISPEL));
            case "special" -> p(TechniqueDifficulty.TWO_STARS, 0.0F, 5.5F, 0.70F, 1.25F, 0.35F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.CONTROL), e(TechniqueEffectTag.DISPEL, TechniqueEffectTag.DEBUFF));
            default -> null;
        };
    }

    /**
     * shibateleportation has no case in hint, so all six rows take the generic hint. The secondary
     * row is the only one in this method with directThroughStability set to true.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveShibaTeleportation(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 9.0F, 9.5F, 1.00F, 0.95F, 1.80F, 0.80F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.BURST, TechniqueTag.PRESSURE), e());
            // In this table directThroughStability is true in exactly six presets: shiba
            // secondary, tobimune supportive_1, light utility, magatsumi passive, diagoldze
            // special and coin special. Each of those, and only those, lists IGNORE_STABILITY
            // among its effects, so editing the flag or the effect alone breaks that pairing.
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 12.5F, 10.5F, 1.25F, 1.10F, 1.75F, 1.00F, true, hint, t(TechniqueTag.MOBILITY, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.CARRY, TechniqueEffectTag.IGNORE_STABILITY, TechniqueEffectTag.TRUE_WOUND));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 1.0F, 4.0F, 0.70F, 1.20F, 1.90F, 0.10F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.MOBILITY, TechniqueTag.SETUP), e());
            case "special" -> p(TechniqueDifficulty.TWO_STARS, 2.0F, 5.0F, 0.80F, 1.30F, 1.40F, 0.20F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e());
            case "supportive_1" -> p(TechniqueDifficulty.ONE_STAR, 1.0F, 4.0F, 0.70F, 1.10F, 1.70F, 0.10F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.MOBILITY, TechniqueTag.UTILITY), e());
            case "supportive_2" -> p(TechniqueDifficulty.ONE_STAR, 2.0F, 5.0F, 0.80F, 1.20F, 1.80F, 0.20F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.MOBILITY, TechniqueTag.UTILITY), e());
            default -> null;
        };
    }

    /**
     * jobaku's utility row passes a single tag, UTILITY, and no effects. It is the smallest preset
     * in the method, with hp 0 and stability 2.0.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveJobaku(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 4.0F, 8.0F, 0.90F, 1.55F, 0.40F, 0.20F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.CONTROL, TechniqueTag.UTILITY), e(TechniqueEffectTag.ROOT));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 8.0F, 12.5F, 1.10F, 1.85F, 1.20F, 0.60F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.PRESSURE), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.TRUE_WOUND, TechniqueEffectTag.DEBUFF, TechniqueEffectTag.CARRY));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 2.0F, 0.50F, 0.70F, 0.10F, 0.0F, false, hint, t(TechniqueTag.UTILITY), e());
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 5.0F, 9.0F, 0.90F, 1.65F, 0.50F, 0.25F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.CONTROL, TechniqueTag.UTILITY), e(TechniqueEffectTag.ROOT));
            default -> null;
        };
    }

    /**
     * Only supportive_1 has a dedicated hint; hint returns early for that pair alone, and the
     * other four tobimune tokens reach the generic tail.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveTobimune(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 8.0F, 9.0F, 0.95F, 1.10F, 1.60F, 0.70F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.SETUP), e());
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 11.0F, 11.0F, 1.20F, 1.00F, 1.65F, 1.20F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.CARRY, TechniqueEffectTag.BREACH));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 3.0F, 7.0F, 1.10F, 1.20F, 1.70F, 0.30F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.MOBILITY), e(TechniqueEffectTag.DISPEL));
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 3.0F, 7.0F, 1.10F, 1.40F, 0.90F, 0.20F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.SETUP), e(TechniqueEffectTag.DISPEL));
            case "supportive_1" -> p(TechniqueDifficulty.THREE_STARS, 12.0F, 10.5F, 1.25F, 1.05F, 1.50F, 1.25F, true, hint, t(TechniqueTag.BURST, TechniqueTag.MOBILITY, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.IGNORE_STABILITY, TechniqueEffectTag.TRUE_WOUND, TechniqueEffectTag.BREACH));
            default -> null;
        };
    }

    /**
     * supportive_1 and supportive_2 are identical rows down to every number, tag and effect.
     * Because yellowchains has no hint case, the only difference between the two presets is the
     * generic hint built for each slot or token.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveYellowChains(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 8.0F, 11.5F, 1.10F, 1.75F, 1.10F, 0.60F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.PRESSURE), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.TRUE_WOUND));
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 6.0F, 10.5F, 1.05F, 1.80F, 1.35F, 0.50F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.PRESSURE), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.CARRY));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 8.5F, 12.0F, 1.10F, 1.90F, 1.20F, 0.70F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.BURST), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.AOE, TechniqueEffectTag.TRUE_WOUND));
            case "supportive_1" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 2.0F, 0.40F, 1.00F, 0.20F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC), e(TechniqueEffectTag.DISPEL));
            case "supportive_2" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 2.0F, 0.40F, 1.00F, 0.20F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC), e(TechniqueEffectTag.DISPEL));
            default -> null;
        };
    }

    /**
     * The special row is all zeros across the six float columns with a lone UTILITY tag, so its
     * combat profile carries no damage, stability or control values. hint has no kumeyuri special
     * case, so its default branch builds the id from "kumeyuri_special".
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveKumeyuri(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 3.0F, 9.5F, 1.05F, 1.65F, 0.70F, 0.30F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.PRESSURE), e(TechniqueEffectTag.DEBUFF));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 7.0F, 11.5F, 1.25F, 1.75F, 1.00F, 0.60F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.PRESSURE, TechniqueTag.SETUP), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.GUARD_BREAK));
            case "utility" -> p(TechniqueDifficulty.THREE_STARS, 2.0F, 8.0F, 1.20F, 1.60F, 1.35F, 0.35F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.CONTROL, TechniqueTag.MOBILITY), e(TechniqueEffectTag.DISPEL));
            case "supportive_1" -> p(TechniqueDifficulty.ONE_STAR, 1.0F, 6.0F, 0.80F, 1.40F, 0.20F, 0.10F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e());
            case "supportive_2" -> p(TechniqueDifficulty.TWO_STARS, 2.0F, 8.5F, 0.90F, 1.75F, 0.30F, 0.20F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.CONTROL, TechniqueTag.UTILITY), e(TechniqueEffectTag.DEBUFF));
            case "special" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, false, hint, t(TechniqueTag.UTILITY), e());
            default -> null;
        };
    }

    /**
     * jikai defines all six generic tokens, and hint has a named hint for each, so none of these
     * presets use the slot-name fallback.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveJikai(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 10.0F, 11.8F, 1.08F, 1.00F, 0.95F, 0.15F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e());
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 5.0F, 9.5F, 0.95F, 1.75F, 1.20F, 0.15F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.UTILITY), e(TechniqueEffectTag.CARRY));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 8.8F, 10.2F, 0.95F, 1.30F, 1.55F, 0.35F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.BURST, TechniqueTag.UTILITY), e());
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 8.5F, 11.4F, 1.15F, 1.55F, 1.15F, 0.15F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.PRESSURE, TechniqueTag.SETUP), e(TechniqueEffectTag.CARRY));
            case "supportive_2" -> p(TechniqueDifficulty.ONE_STAR, 10.4F, 10.8F, 1.02F, 1.05F, 1.20F, 0.55F, false, hint, t(TechniqueTag.BURST, TechniqueTag.UTILITY, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.BREACH));
            case "special" -> p(TechniqueDifficulty.TWO_STARS, 4.0F, 8.0F, 1.00F, 1.40F, 0.45F, 0.10F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            default -> null;
        };
    }

    /**
     * isou has only three rows; supportive_1, supportive_2 and special return null for this
     * sorcery.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveIsou(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 10.5F, 11.0F, 1.10F, 1.00F, 1.20F, 1.00F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 13.0F, 13.0F, 1.30F, 1.00F, 1.25F, 1.35F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.BREACH));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 4.0F, 7.0F, 0.80F, 0.95F, 1.60F, 0.45F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.UTILITY), e());
            default -> null;
        };
    }

    /**
     * lightningmenace has named hints for primary, secondary and utility. supportive_1 falls to
     * the default branch inside its own hint switch, giving
     * sanitize("lightningmenace_supportive_1") rather than a slot-based id.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveLightningMenace(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 10.5F, 13.5F, 1.35F, 1.10F, 1.20F, 0.90F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.STABILITY_BREAK, TechniqueEffectTag.GUARD_BREAK));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 13.0F, 13.0F, 1.40F, 1.20F, 1.90F, 1.60F, false, hint, t(TechniqueTag.BURST, TechniqueTag.MOBILITY, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.CARRY, TechniqueEffectTag.BREACH, TechniqueEffectTag.STABILITY_BREAK));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 11.0F, 12.0F, 1.20F, 1.10F, 1.55F, 1.10F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.CARRY));
            case "supportive_1" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 4.0F, 0.60F, 0.80F, 1.80F, 0.10F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.UTILITY, TechniqueTag.SETUP), e());
            default -> null;
        };
    }

    /**
     * Only utility has a dedicated hint; the other four light tokens use the generic tail. utility
     * is also this sorcery's one direct-through-stability preset.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveLight(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 11.0F, 11.5F, 1.20F, 1.00F, 1.25F, 1.35F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.BREACH));
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 12.0F, 12.5F, 1.25F, 1.05F, 1.20F, 1.20F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.GUARD_BREAK));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 12.5F, 9.5F, 1.30F, 1.60F, 1.05F, 0.90F, true, hint, t(TechniqueTag.CONTROL, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.IGNORE_STABILITY, TechniqueEffectTag.TRUE_WOUND));
            case "supportive_1" -> p(TechniqueDifficulty.THREE_STARS, 13.0F, 12.0F, 1.35F, 1.00F, 1.70F, 1.40F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.CARRY, TechniqueEffectTag.BREACH));
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 14.0F, 13.0F, 1.35F, 1.10F, 1.20F, 1.45F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.BEAM, TechniqueEffectTag.BREACH));
            default -> null;
        };
    }

    /**
     * murasama has no hint case. Its primary row is rated THREE_STARS while utility, with similar
     * damage columns, is ONE_STAR.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveMurasama(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.THREE_STARS, 11.0F, 11.5F, 1.20F, 1.00F, 1.20F, 1.05F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 12.0F, 12.0F, 1.25F, 1.00F, 1.60F, 1.30F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.CARRY, TechniqueEffectTag.BREACH));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 11.0F, 12.5F, 1.25F, 1.10F, 1.10F, 1.10F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.STABILITY_BREAK));
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 4.0F, 8.5F, 0.95F, 1.50F, 0.50F, 0.20F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            default -> null;
        };
    }

    /**
     * airbornespikes has three rows, all burst-style with non-zero hp; the other tokens return
     * null.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveAirborneSpikes(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 10.0F, 11.0F, 1.05F, 0.95F, 1.15F, 1.00F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e());
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 12.2F, 13.2F, 1.25F, 0.95F, 1.20F, 1.30F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE, TechniqueTag.FINISHER), e(TechniqueEffectTag.AOE));
            case "utility" -> p(TechniqueDifficulty.THREE_STARS, 12.6F, 11.0F, 1.15F, 0.90F, 1.25F, 1.55F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.BREACH));
            default -> null;
        };
    }

    /**
     * The token "passive" exists only for magatsumi and is handled explicitly in hint. It is not
     * one of the six names checked by the slot fallback, so without that case it would reach the
     * final sanitize call rather than the slot branch.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveMagatsumi(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 13.0F, 12.0F, 1.30F, 1.00F, 1.30F, 1.20F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.TRUE_WOUND));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 14.0F, 14.0F, 1.40F, 1.10F, 1.25F, 1.50F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.STABILITY_BREAK, TechniqueEffectTag.BREACH));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 7.0F, 11.0F, 1.05F, 1.90F, 0.60F, 0.50F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.PRESSURE), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.TRUE_WOUND, TechniqueEffectTag.DEBUFF));
            case "passive" -> p(TechniqueDifficulty.TWO_STARS, 6.0F, 5.0F, 0.80F, 1.40F, 0.20F, 0.10F, true, hint, t(TechniqueTag.SETUP, TechniqueTag.CONTROL, TechniqueTag.FINISHER), e(TechniqueEffectTag.DEBUFF, TechniqueEffectTag.TRUE_WOUND, TechniqueEffectTag.IGNORE_STABILITY));
            default -> null;
        };
    }

    /**
     * flamebone has no utility row, so that token returns null. Its special row gets its hint from
     * the default branch of the flamebone switch in hint, as sanitize("flamebone_special").
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveFlameBone(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 12.0F, 12.8F, 1.30F, 1.00F, 1.18F, 1.25F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.AOE, TechniqueEffectTag.GUARD_BREAK, TechniqueEffectTag.BREACH));
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 11.6F, 12.6F, 1.30F, 1.08F, 1.55F, 1.40F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.CARRY, TechniqueEffectTag.BREACH));
            case "supportive_1" -> p(TechniqueDifficulty.THREE_STARS, 10.0F, 13.0F, 1.22F, 1.55F, 0.80F, 0.50F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.BURST, TechniqueTag.PRESSURE, TechniqueTag.SETUP), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.AOE, TechniqueEffectTag.BREACH));
            case "supportive_2" -> p(TechniqueDifficulty.TWO_STARS, 2.0F, 10.0F, 1.40F, 1.65F, 0.25F, 0.20F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.ROOT));
            case "special" -> p(TechniqueDifficulty.ONE_STAR, 2.0F, 6.0F, 0.80F, 0.80F, 0.10F, 0.0F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY), e());
            default -> null;
        };
    }

    /**
     * All six generic tokens are defined and each has a named diagoldze hint. special pairs a low
     * hp of 1.0 with the highest control value in the table, 1.95, and direct-through-stability.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveDiAlgodze(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 11.0F, 11.8F, 1.10F, 1.00F, 1.00F, 0.35F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE, TechniqueTag.SETUP), e(TechniqueEffectTag.DEBUFF));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 12.5F, 12.8F, 1.22F, 1.05F, 1.20F, 1.20F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE, TechniqueTag.FINISHER), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.BREACH));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 3.0F, 9.0F, 0.95F, 1.65F, 0.45F, 0.55F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 9.5F, 11.5F, 1.05F, 1.55F, 0.95F, 0.25F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.PRESSURE, TechniqueTag.SETUP), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.CARRY));
            case "supportive_2" -> p(TechniqueDifficulty.ONE_STAR, 1.0F, 3.0F, 0.60F, 0.80F, 0.30F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP), e());
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 1.0F, 7.5F, 1.10F, 1.95F, 0.35F, 0.15F, true, hint, t(TechniqueTag.CONTROL, TechniqueTag.FINISHER, TechniqueTag.SETUP), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.IGNORE_STABILITY, TechniqueEffectTag.TRUE_WOUND));
            default -> null;
        };
    }

    /**
     * enten uses its own token names instead of slot tokens, and hint has no enten case. These
     * names are not in the slot-fallback list, so their hints always come from the final line of
     * hint, for example sanitize("enten_kuro_slash"), whatever slot is passed.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveEnten(String token, String hint) {
        return switch (token) {
            case "kuro_slash" -> p(TechniqueDifficulty.ONE_STAR, 10.5F, 10.5F, 1.15F, 0.90F, 1.10F, 1.00F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM));
            case "kuro_forms" -> p(TechniqueDifficulty.THREE_STARS, 8.0F, 10.0F, 1.10F, 1.25F, 1.00F, 1.00F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.PRESSURE, TechniqueTag.UTILITY), e());
            case "nishiki_mode" -> p(TechniqueDifficulty.TWO_STARS, 6.0F, 7.0F, 1.00F, 0.90F, 1.35F, 0.50F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.MOBILITY, TechniqueTag.BURST), e());
            case "summon_kuro" -> p(TechniqueDifficulty.TWO_STARS, 6.5F, 8.5F, 0.90F, 1.25F, 0.95F, 0.40F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e());
            case "nishiki_support" -> p(TechniqueDifficulty.TWO_STARS, 4.0F, 8.5F, 1.20F, 1.35F, 0.70F, 0.30F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.SETUP, TechniqueTag.CONTROL), e(TechniqueEffectTag.DISPEL));
            case "aka_red" -> p(TechniqueDifficulty.THREE_STARS, 4.0F, 9.0F, 1.55F, 1.60F, 0.40F, 0.30F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.ANTI_CC, TechniqueTag.CONTROL), e(TechniqueEffectTag.DISPEL));
            default -> null;
        };
    }

    /**
     * coin defines supportive_2 but not supportive_1, so a supportive_1 name key returns null.
     * Only secondary has a named hint; coin's other tokens fall through to the generic tail.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveCoin(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 8.5F, 10.0F, 1.00F, 1.35F, 1.00F, 0.65F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.CONTROL, TechniqueTag.PRESSURE), e(TechniqueEffectTag.STUN, TechniqueEffectTag.DEBUFF));
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 10.0F, 14.0F, 1.20F, 1.55F, 1.20F, 0.90F, false, hint, t(TechniqueTag.BURST, TechniqueTag.CONTROL, TechniqueTag.PRESSURE), e(TechniqueEffectTag.STUN, TechniqueEffectTag.TRUE_WOUND, TechniqueEffectTag.STABILITY_BREAK, TechniqueEffectTag.BEAM));
            case "utility" -> p(TechniqueDifficulty.TWO_STARS, 7.0F, 9.5F, 0.95F, 1.50F, 1.10F, 0.60F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.UTILITY, TechniqueTag.CONTROL), e(TechniqueEffectTag.DEBUFF));
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 12.0F, 10.0F, 1.35F, 1.05F, 1.45F, 1.00F, true, hint, t(TechniqueTag.BURST, TechniqueTag.MOBILITY, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.IGNORE_STABILITY, TechniqueEffectTag.TRUE_WOUND));
            case "supportive_2" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 2.0F, 0.70F, 0.80F, 0.20F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP), e());
            default -> null;
        };
    }

    /**
     * cloudgouger takes every hint from the generic tail. Its supportive_1 row passes only two
     * tags, CONTROL and BURST.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveCloudGouger(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.TWO_STARS, 11.0F, 14.0F, 1.25F, 1.05F, 1.20F, 1.00F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.DEBUFF));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 11.0F, 13.6F, 1.20F, 1.40F, 1.25F, 1.10F, false, hint, t(TechniqueTag.BURST, TechniqueTag.CONTROL, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.AOE, TechniqueEffectTag.DEBUFF));
            case "utility" -> p(TechniqueDifficulty.THREE_STARS, 6.2F, 8.5F, 0.90F, 1.75F, 0.85F, 0.40F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.SETUP, TechniqueTag.UTILITY), e(TechniqueEffectTag.DEBUFF));
            case "special" -> p(TechniqueDifficulty.TWO_STARS, 10.0F, 11.0F, 1.10F, 0.95F, 1.55F, 1.15F, false, hint, t(TechniqueTag.MOBILITY, TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.CARRY));
            case "supportive_1" -> p(TechniqueDifficulty.TWO_STARS, 9.5F, 12.0F, 1.10F, 1.45F, 1.05F, 0.90F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.BURST), e(TechniqueEffectTag.STUN, TechniqueEffectTag.ROOT, TechniqueEffectTag.DEBUFF));
            case "supportive_2" -> p(TechniqueDifficulty.THREE_STARS, 10.0F, 12.5F, 1.12F, 1.55F, 0.95F, 0.95F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.BURST, TechniqueTag.SETUP), e(TechniqueEffectTag.AOE, TechniqueEffectTag.ROOT, TechniqueEffectTag.DEBUFF));
            default -> null;
        };
    }

    /**
     * twilightwave's special row has the largest hp in the table at 14.5 and a breach of 1.60.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveTwilightWave(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 10.0F, 10.0F, 1.10F, 1.00F, 1.00F, 0.80F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.DEBUFF));
            case "secondary" -> p(TechniqueDifficulty.THREE_STARS, 12.0F, 12.0F, 1.25F, 1.05F, 1.15F, 1.10F, false, hint, t(TechniqueTag.BURST, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM));
            case "utility" -> p(TechniqueDifficulty.THREE_STARS, 11.0F, 11.5F, 1.20F, 1.10F, 1.00F, 1.00F, false, hint, t(TechniqueTag.BURST, TechniqueTag.SETUP), e(TechniqueEffectTag.AOE));
            case "special" -> p(TechniqueDifficulty.THREE_STARS, 14.5F, 13.0F, 1.35F, 1.00F, 1.20F, 1.60F, false, hint, t(TechniqueTag.BURST, TechniqueTag.FINISHER, TechniqueTag.PRESSURE), e(TechniqueEffectTag.BEAM, TechniqueEffectTag.BREACH, TechniqueEffectTag.STABILITY_BREAK));
            case "supportive_1" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 3.0F, 0.60F, 1.00F, 0.10F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.SETUP), e());
            default -> null;
        };
    }

    /**
     * Every warriorspath row has breach 0. Only secondary has non-zero hp (1.5), and its
     * displacement of 1.90 is close to utility's 1.95.
     */
    private static @Nullable TechniqueBalanceTable.TechniquePreset resolveWarriorsPath(String token, String hint) {
        return switch (token) {
            case "primary" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 5.0F, 0.45F, 1.45F, 0.35F, 0.0F, false, hint, t(TechniqueTag.SETUP, TechniqueTag.CONTROL, TechniqueTag.UTILITY), e());
            case "secondary" -> p(TechniqueDifficulty.TWO_STARS, 1.5F, 8.5F, 0.90F, 1.95F, 1.90F, 0.0F, false, hint, t(TechniqueTag.CONTROL, TechniqueTag.UTILITY, TechniqueTag.PRESSURE), e(TechniqueEffectTag.ROOT, TechniqueEffectTag.CARRY));
            case "utility" -> p(TechniqueDifficulty.ONE_STAR, 0.0F, 2.5F, 0.40F, 0.95F, 1.95F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.MOBILITY, TechniqueTag.SETUP), e());
            case "special" -> p(TechniqueDifficulty.TWO_STARS, 0.0F, 4.5F, 0.55F, 1.25F, 1.85F, 0.0F, false, hint, t(TechniqueTag.UTILITY, TechniqueTag.MOBILITY, TechniqueTag.SETUP, TechniqueTag.CONTROL), e());
            default -> null;
        };
    }

    /**
     * The parameter order here is not the preset constructor's order. Difficulty is first and the
     * seven combat columns follow, while tags, effects and the hint go last so each row in the
     * resolvers reads as one line of numbers.
     */
    private static TechniqueBalanceTable.TechniquePreset p(
            TechniqueDifficulty difficulty,
            float hp,
            float stability,
            float guardPressure,
            float control,
            float displacement,
            float breach,
            boolean directThroughStability,
            @Nullable String attackHint,
            EnumSet<TechniqueTag> tags,
            EnumSet<TechniqueEffectTag> effects
    ) {
        // Tags and effects come before the profile and the hint comes last in the constructor,
        // which is the reverse of p's parameter order. The seven combat columns are handed to
        // TechniqueCombatProfile.of in the same order they arrive.
        return new TechniqueBalanceTable.TechniquePreset(
                difficulty,
                tags,
                effects,
                TechniqueCombatProfile.of(hp, stability, guardPressure, control, displacement, breach, directThroughStability),
                attackHint
        );
    }

    /**
     * Builds a tag set that is never empty. A null or empty varargs array returns a set holding
     * only UTILITY, and null elements are skipped. Because EnumSet keeps enum declaration order
     * and drops duplicates, t(BURST, BURST) is just {BURST}, and the order the tags are written in
     * a row has no effect.
     */
    private static EnumSet<TechniqueTag> t(TechniqueTag... tags) {
        if (tags == null || tags.length == 0) {
            return EnumSet.of(TechniqueTag.UTILITY);
        }
        EnumSet<TechniqueTag> result = EnumSet.noneOf(TechniqueTag.class);
        for (TechniqueTag tag : tags) {
            if (tag != null) {
                result.add(tag);
            }
        }
        // This covers the case where every element passed was null: the loop adds nothing, and
        // UTILITY is supplied so no preset ends up with an empty tag set.
        if (result.isEmpty()) {
            result.add(TechniqueTag.UTILITY);
        }
        return result;
    }

    /**
     * Unlike t, this may return an empty set, which is what e() in the resolvers relies on. Null
     * elements are dropped and duplicates collapse, so e(null) yields an empty set rather than
     * failing.
     */
    private static EnumSet<TechniqueEffectTag> e(TechniqueEffectTag... effects) {
        if (effects == null || effects.length == 0) {
            return EnumSet.noneOf(TechniqueEffectTag.class);
        }
        EnumSet<TechniqueEffectTag> result = EnumSet.noneOf(TechniqueEffectTag.class);
        for (TechniqueEffectTag tag : effects) {
            if (tag != null) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Produces the attackHint. A sorcery with a full switch below always returns from that switch,
     * using either a named hint or sanitize(sorcery + "_" + token), and so never reaches the
     * slot-based fallback. tobimune, light and coin return early only for one token each; every
     * other sorcery and token reaches the generic tail.
     */
    private static String hint(String sorcery, String token, @Nullable AbilitySlot slot) {
        if ("smokeaxe".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "smoke_axe_primary_enbu";
                case "secondary" -> "smoke_axe_secondary_charge_enbu";
                case "utility" -> "smoke_axe_utility_smoke_field";
                case "supportive_1" -> "smoke_axe_supportive1_crosscut";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("pinetree".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "pine_tree_primary_spiral";
                case "secondary" -> "pine_tree_secondary_seed_shot";
                case "utility" -> "pine_tree_utility_bastion_wall";
                case "supportive_1" -> "pine_tree_seed_detonate_single";
                case "supportive_2" -> "pine_tree_supportive_arbor_traverse";
                case "special" -> "pine_tree_special_labyrinth";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("demonbite".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "demon_bite_primary_bite";
                case "secondary" -> "demon_bite_secondary_small_shot";
                // Two tokens share this single hint, so the demonbite utility and supportive_1
                // presets carry the same attackHint.
                case "utility", "supportive_1" -> "demon_bite_charm_bite";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("sumika".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "sumika_primary_puncture";
                case "secondary" -> "sumika_secondary_field";
                case "utility" -> "sumika_utility_molt_step";
                case "supportive_1" -> "sumika_supportive1_carapace_regeneration";
                case "supportive_2" -> "sumika_supportive2_chosen_restoration";
                case "special" -> "sumika_special_null_carapace";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("flamebone".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "flame_bone_primary_tap";
                case "secondary" -> "flame_bone_secondary_hand_launch";
                case "supportive_1" -> "flame_bone_supportive1_ribs_uprise";
                case "supportive_2" -> "flame_bone_supportive2_ribs_rampart";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        // Combined test: tobimune with any other token skips this block and continues through the
        // later checks down to the generic tail.
        if ("tobimune".equals(sorcery) && "supportive_1".equals(token)) {
            return "tobimune_phoenix_strike";
        }
        if ("kumeyuri".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "kumeyuri_first_cup";
                case "secondary" -> "kumeyuri_play_string_pull";
                case "utility" -> "kumeyuri_banquet_wake";
                case "supportive_1" -> "kumeyuri_designated_guest_opening";
                case "supportive_2" -> "kumeyuri_destructive_play";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("diagoldze".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "diagoldze_primary_transmute_bite";
                case "secondary" -> "diagoldze_secondary_transmute_shot";
                case "utility" -> "diagoldze_utility_transmutation_field";
                case "supportive_1" -> "diagoldze_supportive1_aurum_grip";
                case "supportive_2" -> "diagoldze_supportive2_golden_sword_toggle";
                case "special" -> "diagoldze_special_living_statue";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("lightningmenace".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "lightning_menace_primary";
                case "secondary" -> "lightning_menace_secondary_ram";
                case "utility" -> "lightning_menace_utility_shot";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("jikai".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "jikai_primary_blade_volley";
                case "secondary" -> "jikai_secondary_pull_point";
                case "utility" -> "jikai_utility_repulse";
                case "supportive_1" -> "jikai_supportive1_magnetic_pull";
                case "supportive_2" -> "jikai_supportive2_iron_sand_implosion";
                case "special" -> "jikai_special_iron_sand_mode";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        if ("light".equals(sorcery) && "utility".equals(token)) {
            return "light_impale";
        }
        // Nested test rather than a switch: coin with a token other than secondary falls out of
        // this block and continues to the magatsumi check and then the generic tail.
        if ("coin".equals(sorcery)) {
            if ("secondary".equals(token)) {
                return "coin_secondary";
            }
        }
        if ("magatsumi".equals(sorcery)) {
            return switch (token) {
                case "primary" -> "magatsumi_dragonfly";
                case "secondary" -> "magatsumi_centipede";
                case "utility" -> "magatsumi_spider";
                case "passive" -> "magatsumi_dot";
                default -> TechniqueId.sanitize(sorcery + "_" + token);
            };
        }
        // Generic slot tokens fall back to the slot's own name when a slot is known.
        if (slot != null && (token.equals("primary") || token.equals("secondary") || token.equals("utility") || token.equals("supportive_1") || token.equals("supportive_2") || token.equals("special"))) {
            // Example: sorcery "gansui", token "primary" and a non-null slot give
            // sanitize("gansui_" + the slot's name lowercased with Locale.ROOT), so the hint
            // follows the slot passed in rather than the token. Locale.ROOT keeps the lowercasing
            // the same whatever the default locale is.
            return TechniqueId.sanitize(sorcery + "_" + slot.name().toLowerCase(Locale.ROOT));
        }
        // Reached with a null slot, or with a token outside the six generic names, such as enten's
        // named tokens or "passive". For example, sorcery "enten" and token "kuro_forms" give
        // sanitize("enten_kuro_forms").
        return TechniqueId.sanitize(sorcery + "_" + token);
    }

    /**
     * Extracts the text between ".ability." and the next ".name" after it. For
     * "Mod.X.Ability.Primary.Name" the key lowercases to "mod.x.ability.primary.name", start lands
     * just after ".ability.", end lands at ".name", and "primary" goes to TechniqueId.sanitize. A
     * key without ".ability." is sanitized whole, and a null key becomes an empty string.
     */
    private static String abilityToken(String abilityNameKey) {
        String normalized = normalize(abilityNameKey);
        int abilityIndex = normalized.indexOf(".ability.");
        if (abilityIndex < 0) {
            return TechniqueId.sanitize(normalized);
        }
        int start = abilityIndex + ".ability.".length();
        // The search for ".name" starts at start, so an earlier ".name" in the key cannot cut the
        // token short. When none follows, the token runs to the end of the string; for
        // "x.ability.supportive_1" the extracted text is "supportive_1".
        int end = normalized.indexOf(".name", start);
        if (end < 0) {
            end = normalized.length();
        }
        return TechniqueId.sanitize(normalized.substring(start, end));
    }

    /**
     * Maps null to an empty string, then lowercases with Locale.ROOT before trimming. Every
     * caller's blank check therefore sees trimmed text, and case folding does not change with the
     * platform locale.
     */
    private static String normalize(@Nullable String raw) {
        if (raw == null) {
            return "";
        }
        return raw.toLowerCase(Locale.ROOT).trim();
    }
}
