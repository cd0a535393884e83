package net.mcreator.kagurabachicraft.sorcery.ability;

/**
 * Identifies which system/context opened the radial menu.
 */
public enum RadialMenuContext {
    /** Opened from a sorcery ability slot. */
    SORCERY_SLOT,
    /** Opened from a heavy attack. */
    HEAVY_ATTACK,
    /** Opened from a signature technique. */
    SIGNATURE_TECHNIQUE
}
