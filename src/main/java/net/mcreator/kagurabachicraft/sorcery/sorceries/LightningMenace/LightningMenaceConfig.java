/*
 * Holds the constants that tune the Lightning Menace abilities, grouped as primary, secondary,
 * first supportive dash and utility shot, with durations counted in game ticks. The dash procedure
 * reads the SUPPORTIVE_1 values and the utility shot reads the UTILITY values.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace;

/**
 * Tuning centralizado do kit de Lightning Menace.
 *
 * Ajustes de gameplay, alcance, cooldowns, dano e físicas do dash ficam aqui.
 */
public final class LightningMenaceConfig {
    // Primário
    public static final double PRIMARY_COST = 150.0D;
    public static final int PRIMARY_COOLDOWN_TICKS = 30;
    public static final double PRIMARY_DAMAGE = 6.0D;
    public static final double PRIMARY_RANGE = 8.0D;
    public static final double PRIMARY_CONE_DOT = 0.42D;
    public static final double PRIMARY_STABILITY_MULTIPLIER = 1.55D;
    public static final float PRIMARY_IMPACT_FORCE = 3.6F;
    public static final double PRIMARY_BREACH_LENGTH = 8.0D;
    public static final double PRIMARY_BREACH_RADIUS = 2.8D;
    public static final int PRIMARY_BREACH_MAX_BLOCKS = 36;

    // Secundário
    public static final double SECONDARY_CHARGE_COST_PER_TICK = 25.0D;
    public static final int SECONDARY_MIN_CHARGE_TICKS = 2;
    public static final int SECONDARY_MAX_CHARGE_TICKS = 10;
    public static final int SECONDARY_COOLDOWN_TICKS = 200;
    public static final int SECONDARY_DASH_DURATION_TICKS = 16;
    public static final double SECONDARY_MIN_DASH_DISTANCE = 9.36D;
    public static final double SECONDARY_MAX_DASH_DISTANCE = 49.4D;
    public static final double SECONDARY_TARGET_CAPTURE_RADIUS = 6.2D;
    public static final double SECONDARY_BASE_DAMAGE = 6.0D;
    public static final double SECONDARY_MAX_DAMAGE = 14.0D;
    public static final float SECONDARY_IMPACT_FORCE = 2.45F;
    public static final double SECONDARY_STABILITY_MULTIPLIER = 1.9D;
    public static final double SECONDARY_STEER_LERP = 0.32D;
    public static final int SECONDARY_MAX_SCENE_SEGMENTS = 4;
    public static final double SECONDARY_BREACH_LENGTH = 8.0D;
    public static final double SECONDARY_BREACH_RADIUS = 3.4D;
    public static final int SECONDARY_BREACH_MAX_BLOCKS = 46;
    public static final double SECONDARY_CARRIED_BREACH_LENGTH = 7.0D;
    public static final double SECONDARY_CARRIED_BREACH_RADIUS = 3.0D;
    public static final int SECONDARY_CARRIED_BREACH_MAX_BLOCKS = 40;

    // Supportive 1: Dash da Lightning Menace
    public static final int SUPPORTIVE_1_MAX_CHARGES = 3;
    public static final int SUPPORTIVE_1_CHARGE_RESTORE_TICKS = 60;
    /**
     * handleDashTick stops the dash once elapsed ticks reach this value.
     */
    public static final int SUPPORTIVE_1_DASH_DURATION_TICKS = 6;
    public static final double SUPPORTIVE_1_DASH_DISTANCE = 15.5D;
    /**
     * Speed is derived, not set: 15.5 / 6 is about 2.583 blocks per tick. Changing the distance or
     * the duration rescales it so the covered distance stays the same. The duration must stay
     * above zero, or the speed becomes infinite.
     */
    public static final double SUPPORTIVE_1_DASH_SPEED = SUPPORTIVE_1_DASH_DISTANCE / SUPPORTIVE_1_DASH_DURATION_TICKS;
    /**
     * This is the fraction of the way toward the current look taken each tick. At 0 the dash
     * ignores the look, and at 1 it snaps straight to it.
     */
    public static final double SUPPORTIVE_1_STEER_LERP = 0.42D;

    // Supportive 2: Lightning Menace Utility
    public static final double UTILITY_COST = 200.0D;
    public static final int UTILITY_COOLDOWN_TICKS = 80;
    /**
     * This sets the raycast length, the forward cutoff for auto-aim, and the divisor for the
     * distance term in the score.
     */
    public static final double UTILITY_RANGE = 32.0D;
    /**
     * This is a base value that goes through DamageHelper.calculate before the hit, so the damage
     * dealt can differ.
     */
    public static final double UTILITY_DAMAGE = 5.5D;
    /**
     * Sent to dealDamage in the params tag under "stability_multiplier".
     */
    public static final double UTILITY_STABILITY_MULTIPLIER = 1.45D;
    /**
     * Passed to applyImpactCollision on the struck target.
     */
    public static final float UTILITY_IMPACT_FORCE = 2.35F;
    /**
     * Grows the ray's bounding box when gathering candidates, so a target must overlap it to be
     * scored at all.
     */
    public static final double UTILITY_ENTITY_SEARCH_INFLATE = 2.1D;
    /**
     * Grows each target's box for the precise ray clip. It also acts as a floor for the auto-aim
     * radius.
     */
    public static final double UTILITY_ENTITY_HIT_INFLATE = 1.25D;
    /**
     * The largest distance between a target's center and the ray that auto-aim still accepts, in
     * blocks, outside point-blank range.
     */
    public static final double UTILITY_AUTO_AIM_RADIUS = 3.2D;
    /**
     * The minimum cosine between the look and the direction to a target, about 65 degrees.
     */
    public static final double UTILITY_AUTO_AIM_MIN_ALIGNMENT = 0.42D;
    /**
     * The radius of the destroyed corridor along the beam when a block is hit.
     */
    public static final double UTILITY_DESTRUCTION_RADIUS = 1.35D;

    private LightningMenaceConfig() { }
}
