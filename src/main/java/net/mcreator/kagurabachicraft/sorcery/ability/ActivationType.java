package net.mcreator.kagurabachicraft.sorcery.ability;

/**
 * Defines how an ability is activated.
 */
public enum ActivationType {
    /** Simple single press / click activation. */
    CLICK,

    /**
     * Charge-and-release.
     * Behaviour: press to start charging, release to execute.
     */
    CHARGE,

    /**
     * Dynamic charge — press to start charging, release anytime to execute.
     */
    DYNAMIC_CHARGE,

    /**
     * Channel (hold).
     * Behaviour: press to start channeling, hold to maintain, release to end.
     */
    CHANNEL,

    /** Press toggles the ability on/off. */
    TOGGLE,

    /** Press cycles/selects the active ability variant. */
    SELECTOR,

    /**
     * Timed activation — press once to activate, ability lasts a fixed duration.
     */
    TIMED_ACTIVATION,

    /**
     * Hold activation — press to start holding, release to stop.
     */
    HOLD_ACTIVATION,

    /**
     * Hybrid tap/charge activation.
     */
    TAP_OR_CHARGE,

    /**
     * Hybrid tap/channel activation.
     */
    TAP_OR_CHANNEL,

    /**
     * Radial menu activation.
     */
    RADIAL_MENU,

    /**
     * Charges-based activation.
     */
    CHARGES_BASED
}
