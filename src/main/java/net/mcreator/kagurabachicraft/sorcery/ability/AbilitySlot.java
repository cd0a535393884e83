package net.mcreator.kagurabachicraft.sorcery.ability;

/**
 * Available ability slots for a sorcery.
 */
public enum AbilitySlot {
    /**
     * Both the transition cleanup and the HUD reset loop over values(), so each new slot adds keys
     * to clear and packets to send.
     */
    PRIMARY,
    SECONDARY,
    UTILITY,
    SPECIAL,
    SUPPORTIVE_1,
    SUPPORTIVE_2
}
