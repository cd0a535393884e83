package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

/**
 * Centralized configuration constants for Daruma sorcery.
 */
public final class DarumaConfig {

    private DarumaConfig() {
        // Utility class - prevent instantiation
    }

    // ========== Primary Ability (Launch Daruma) ==========
    public static final double PRIMARY_COST_PER_TICK = 30.0;
    /**
     * Ticks run at 20 per second, so 10 ticks is the 0.5s shown in the GUI. The same mapping
     * applies to every cooldown below.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 10;
    /**
     * At 20 ticks per second this is a 2 second charge. DarumaSorcery.getMaxChargeTime returns the
     * literal 40, so keep the two in step.
     */
    public static final int PRIMARY_MAX_CHARGE_TICKS = 40;
    /**
     * Launch speed scales linearly from this minimum at a 1-tick charge up to PRIMARY_MAX_SPEED at
     * a full charge. For example, 20 ticks gives ratio 0.5 and speed 0.75.
     */
    public static final double PRIMARY_MIN_SPEED = 0.3;
    public static final double PRIMARY_MAX_SPEED = 1.2;
    /**
     * This is only a base value. DamageHelper.calculate scales it for the owner, and it then falls
     * off linearly to zero at the radius.
     */
    public static final double PRIMARY_EXPLOSION_DAMAGE = 40.0;
    public static final double PRIMARY_EXPLOSION_RADIUS = 5.0;

    // ========== Secondary Ability (Detonate Nearest) ==========
    public static final double SECONDARY_COST = 0.0;
    /**
     * 20 ticks is the 1.0s shown in the GUI.
     */
    public static final int SECONDARY_COOLDOWN_TICKS = 20;
    /**
     * DarumaExplosionHandler.explodeNearestDaruma passes the literals 50.0 and 5.5, which match
     * these values.
     */
    public static final double SECONDARY_EXPLOSION_DAMAGE = 50.0;
    public static final double SECONDARY_EXPLOSION_RADIUS = 5.5;
    /**
     * The secondary ability does nothing when the nearest Daruma is farther than this from the
     * target point. DarumaExplosionHandler uses the literal 64.0 for this value.
     */
    public static final double SECONDARY_MAX_RANGE = 64.0;

    // ========== Utility Ability (Telekinesis) ==========
    public static final double UTILITY_COST_PER_TICK = 30.0;
    public static final int UTILITY_COOLDOWN_TICKS = 10;
    public static final double UTILITY_PULL_SPEED = 0.5;
    public static final double UTILITY_MAX_RANGE = 32.0;

    // ========== Special Ability (Detonate All) ==========
    public static final double SPECIAL_COST = 0.0;
    /**
     * 100 ticks is the 5.0s shown in the GUI.
     */
    public static final int SPECIAL_COOLDOWN_TICKS = 100;
    /**
     * DarumaExplosionHandler.explodeAllDarumas passes the literals 50.0 and 6.0, which match these
     * values.
     */
    public static final double SPECIAL_EXPLOSION_DAMAGE = 50.0;
    public static final double SPECIAL_EXPLOSION_RADIUS = 6.0;

    // ========== Supportive 1 Ability (Summon 5 Darumas) ==========
    public static final double SUPPORTIVE_1_COST = 150.0;
    /**
     * 40 ticks is the 2.0s shown in the GUI.
     */
    public static final int SUPPORTIVE_1_COOLDOWN_TICKS = 40;
    public static final int SUPPORTIVE_1_DARUMA_COUNT = 5;
    public static final double SUPPORTIVE_1_SPREAD_ANGLE = 30.0;
    public static final double SUPPORTIVE_1_PROJECTILE_SPEED = 0.4;
    public static final double SUPPORTIVE_1_EXPLOSION_DAMAGE = 24.0;
    public static final double SUPPORTIVE_1_EXPLOSION_RADIUS = 3.5;

    // ========== General ==========
    /** Lifetime of a Daruma entity in ticks */
    public static final int DARUMA_LIFETIME_TICKS = 600;

    /** Maximum number of active Daruma entities per player */
    public static final int MAX_ACTIVE_DARUMAS = 20;

    /** Gravity acceleration per tick for falling Daruma */
    public static final double DARUMA_GRAVITY = -0.02;

    /** Radius for collision detection with entities */
    public static final double DARUMA_COLLISION_RADIUS = 0.3;
}
