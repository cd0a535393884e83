/*
 * Maps an attacker/target pair of combat styles to a fixed tuning Rule and applies that rule to a
 * computed ReactionOutcome. Callers first call get with both styles, then pass the returned rule
 * to apply along with the outcome and its profile. Pairs are unordered: PairKey.of sorts the two
 * styles, so one registered rule serves both directions. The static block fills the shared RULES
 * map once, at class load. DEFAULT_RULE covers null styles and any pair without an entry.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import java.util.EnumMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector.CombatStyle;

public final class StylePairReactionMatrix {
    public enum EffectFamily {
        STEEL,
        PRESSURE,
        TWIN,
        SHEATHED
    }

    /**
     * One tuning row per style pair. apply passes damageScale, impulseScale and the two lock-bonus
     * tick counts straight to ReactionOutcome.tuned, uses clashBias to steer SYSTEM_CLASH and
     * DEFLECT outcomes, and gives forceGuardBreakOnSlide effect only for guard outcomes.
     */
    public record Rule(
            float damageScale,
            float impulseScale,
            int targetLockBonusTicks,
            int attackerLockBonusTicks,
            boolean forceGuardBreakOnSlide,
            ReactionBaseOutcome clashBias,
            ReactionSceneModifier scenePreset,
            float redirectAngleBias,
            float clinchBias,
            float splitBias,
            float pinBias,
            float guardPressureBias,
            float shearBias,
            EffectFamily effectFamily
    ) {
    }

    /**
     * Keyed by unordered PairKey and written only through register. A second register call for the
     * same pair in either order overwrites the earlier rule.
     */
    private static final Map<PairKey, Rule> RULES = new EnumMap<>(PairKey.class);
    /**
     * Fallback row with scales of 1.0 and no lock bonuses. Its clashBias is SYSTEM_CLASH, so
     * applying it to a DEFLECT outcome still rebuilds that outcome as a system clash.
     */
    private static final Rule DEFAULT_RULE = new Rule(
            1.0F, 1.0F, 0, 0, false, ReactionBaseOutcome.SYSTEM_CLASH, ReactionSceneModifier.NONE,
            1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, EffectFamily.STEEL
    );

    static {
        // The argument order of each call here does not matter: the SWORD/HAND row below is also
        // the one returned for get(HAND, SWORD).
        register(CombatStyle.SWORD, CombatStyle.SWORD,
                new Rule(1.04F, 1.04F, 1, 1, false, ReactionBaseOutcome.SYSTEM_CLASH, ReactionSceneModifier.WALL_SPLAT, 1.05F, 0.85F, 0.90F, 0.95F, 1.0F, 1.10F, EffectFamily.STEEL));
        register(CombatStyle.SWORD, CombatStyle.HAND,
                new Rule(1.00F, 1.12F, 2, 0, true, ReactionBaseOutcome.SYSTEM_CLASH, ReactionSceneModifier.BREACH, 0.95F, 1.20F, 0.75F, 1.20F, 1.18F, 1.15F, EffectFamily.PRESSURE));
        register(CombatStyle.SWORD, CombatStyle.DUAL_KATANA,
                new Rule(1.02F, 1.00F, 0, 2, false, ReactionBaseOutcome.DEFLECT, ReactionSceneModifier.WALL_SPLAT, 1.30F, 0.80F, 1.35F, 0.80F, 0.95F, 1.00F, EffectFamily.TWIN));
        register(CombatStyle.SWORD, CombatStyle.SHEATHED_KATANA,
                new Rule(1.00F, 1.02F, 1, 2, false, ReactionBaseOutcome.DEFLECT, ReactionSceneModifier.WALL_SPLAT, 1.30F, 0.85F, 0.85F, 1.00F, 0.95F, 1.05F, EffectFamily.SHEATHED));
        register(CombatStyle.HAND, CombatStyle.HAND,
                new Rule(0.88F, 1.18F, 2, 0, true, ReactionBaseOutcome.SYSTEM_CLASH, ReactionSceneModifier.BREACH, 0.85F, 1.30F, 0.80F, 1.35F, 1.30F, 1.10F, EffectFamily.PRESSURE));
        register(CombatStyle.HAND, CombatStyle.DUAL_KATANA,
                new Rule(0.90F, 1.14F, 2, 0, true, ReactionBaseOutcome.SYSTEM_CLASH, ReactionSceneModifier.BREACH, 0.90F, 1.25F, 0.90F, 1.25F, 1.20F, 1.10F, EffectFamily.PRESSURE));
        register(CombatStyle.HAND, CombatStyle.SHEATHED_KATANA,
                new Rule(0.92F, 1.16F, 2, 0, true, ReactionBaseOutcome.SYSTEM_CLASH, ReactionSceneModifier.BREACH, 0.90F, 1.25F, 0.75F, 1.30F, 1.20F, 1.15F, EffectFamily.PRESSURE));
        register(CombatStyle.DUAL_KATANA, CombatStyle.DUAL_KATANA,
                new Rule(0.94F, 0.97F, 0, 2, false, ReactionBaseOutcome.DEFLECT, ReactionSceneModifier.WALL_SPLAT, 1.35F, 0.75F, 1.50F, 0.70F, 0.90F, 0.95F, EffectFamily.TWIN));
        register(CombatStyle.DUAL_KATANA, CombatStyle.SHEATHED_KATANA,
                new Rule(0.95F, 1.00F, 0, 2, false, ReactionBaseOutcome.DEFLECT, ReactionSceneModifier.WALL_SPLAT, 1.40F, 0.75F, 1.35F, 0.80F, 0.92F, 1.00F, EffectFamily.SHEATHED));
        register(CombatStyle.SHEATHED_KATANA, CombatStyle.SHEATHED_KATANA,
                new Rule(0.90F, 0.95F, 2, 2, false, ReactionBaseOutcome.DEFLECT, ReactionSceneModifier.WALL_SPLAT, 1.25F, 0.90F, 0.80F, 1.05F, 1.05F, 1.05F, EffectFamily.SHEATHED));
    }

    private StylePairReactionMatrix() {
    }

    /**
     * Returns DEFAULT_RULE if either style is null. Otherwise it normalises the pair through
     * PairKey.of and looks it up.
     */
    public static Rule get(CombatStyle attackerStyle, CombatStyle targetStyle) {
        if (attackerStyle == null || targetStyle == null) {
            return DEFAULT_RULE;
        }
        return RULES.getOrDefault(PairKey.of(attackerStyle, targetStyle), DEFAULT_RULE);
    }

    /**
     * Returns the outcome unchanged if any argument is null. Example: a DEFLECT outcome under the
     * HAND/HAND rule is rebuilt as systemClash(profile), then tuned with damage 0.88, impulse 1.18
     * and 2 extra target lock ticks.
     */
    public static ReactionOutcome apply(ReactionOutcome outcome, ReactionProfile profile, Rule rule) {
        if (outcome == null || profile == null || rule == null) {
            return outcome;
        }
        ReactionOutcome base = outcome;
        // Only SYSTEM_CLASH and DEFLECT are swapped toward the rule's bias. The replacement is
        // built from the profile through the factory, not derived from the incoming outcome. Every
        // other base outcome keeps its original object.
        if (outcome.baseOutcome() == ReactionBaseOutcome.SYSTEM_CLASH && rule.clashBias() == ReactionBaseOutcome.DEFLECT) {
            base = ReactionOutcome.deflect(profile);
        } else if (outcome.baseOutcome() == ReactionBaseOutcome.DEFLECT && rule.clashBias() == ReactionBaseOutcome.SYSTEM_CLASH) {
            base = ReactionOutcome.systemClash(profile);
        }
        // Checked on the possibly swapped base, so the rule flag forces a guard break only when
        // that base is GUARD_SLIDE or GUARD_BREAK.
        boolean forceGuardBreak = rule.forceGuardBreakOnSlide() && (base.baseOutcome() == ReactionBaseOutcome.GUARD_SLIDE
                || base.baseOutcome() == ReactionBaseOutcome.GUARD_BREAK);
        return base.tuned(
                rule.damageScale(),
                rule.impulseScale(),
                rule.targetLockBonusTicks(),
                rule.attackerLockBonusTicks(),
                forceGuardBreak,
                rule.scenePreset()
        );
    }

    private static void register(CombatStyle a, CombatStyle b, Rule rule) {
        RULES.put(PairKey.of(a, b), rule);
    }

    /**
     * Canonical key for an unordered style pair. Each constant names the higher-ordinal style
     * first, matching the sorted order used in of.
     */
    private enum PairKey {
        SWORD_SWORD,
        HAND_SWORD,
        DUAL_SWORD,
        SHEATHED_SWORD,
        HAND_HAND,
        DUAL_HAND,
        SHEATHED_HAND,
        DUAL_DUAL,
        SHEATHED_DUAL,
        SHEATHED_SHEATHED;

        static PairKey of(CombatStyle first, CombatStyle second) {
            // Pairs are unordered: sort by ordinal so (x, y) and (y, x) map to the same key.
            CombatStyle a = first.ordinal() <= second.ordinal() ? first : second;
            CombatStyle b = first.ordinal() <= second.ordinal() ? second : first;
            // These checks expect the lower-ordinal style in a. Any combination not matched above
            // falls through to SHEATHED_SHEATHED.
            if (a == CombatStyle.SWORD && b == CombatStyle.SWORD) return SWORD_SWORD;
            if (a == CombatStyle.HAND && b == CombatStyle.SWORD) return HAND_SWORD;
            if (a == CombatStyle.DUAL_KATANA && b == CombatStyle.SWORD) return DUAL_SWORD;
            if (a == CombatStyle.SHEATHED_KATANA && b == CombatStyle.SWORD) return SHEATHED_SWORD;
            if (a == CombatStyle.HAND && b == CombatStyle.HAND) return HAND_HAND;
            if (a == CombatStyle.DUAL_KATANA && b == CombatStyle.HAND) return DUAL_HAND;
            if (a == CombatStyle.SHEATHED_KATANA && b == CombatStyle.HAND) return SHEATHED_HAND;
            if (a == CombatStyle.DUAL_KATANA && b == CombatStyle.DUAL_KATANA) return DUAL_DUAL;
            if (a == CombatStyle.SHEATHED_KATANA && b == CombatStyle.DUAL_KATANA) return SHEATHED_DUAL;
            return SHEATHED_SHEATHED;
        }
    }
}
