package net.mcreator.kagurabachicraft.combat.reaction;

/**
 * Base outcomes a combat reaction can resolve to.
 */
public enum ReactionBaseOutcome {
    /**
     * The possible results a reaction resolves to, from a plain hit through to recovery.
     */
    NORMAL_HIT,
    DEFLECT,
    PARRY,
    SYSTEM_CLASH,
    STAGGER,
    LAUNCH,
    CARRY,
    GUARD_SLIDE,
    GUARD_BREAK,
    RECOVERY
}
