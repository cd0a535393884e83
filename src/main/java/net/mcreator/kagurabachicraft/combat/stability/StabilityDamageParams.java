package net.mcreator.kagurabachicraft.combat.stability;

/**
 * Keys for the Stability layer carried inside the attack params.
 */
public final class StabilityDamageParams {

    /** Boolean flag: the attack should skip Stability consumption and go straight to HP. */
    public static final String IGNORE_STABILITY = "ignore_stability";

    /** Multiplier applied to the incoming damage to get the Stability points consumed. */
    public static final String STABILITY_MULTIPLIER = "stability_multiplier";

    /**
     * Constants holder only; not instantiable.
     */
    private StabilityDamageParams() {}
}
