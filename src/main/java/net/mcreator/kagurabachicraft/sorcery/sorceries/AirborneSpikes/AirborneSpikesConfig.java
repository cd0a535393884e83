package net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes;

/**
 * Configuration values for the Airborne Spikes sorcery.
 */
public final class AirborneSpikesConfig {
    
    private AirborneSpikesConfig() {
        // Utility class - prevent instantiation
    }

    // =====================================================
    // PRIMARY - Click (Wind Spikes)
    
    public static final double PRIMARY_COST = 500.0;

    // Cooldown in ticks
    public static final int PRIMARY_COOLDOWN_TICKS = 50;
    
    // Damage per spike
    public static final float PRIMARY_DAMAGE = 10.0f;
    
    // Projectile speed (blocks per tick)
    public static final double PRIMARY_SPIKE_SPEED = 2.0;
    
    // Maximum range for line of sight detection
    public static final double PRIMARY_MAX_RANGE = 40;

    // Number of spikes fired per activation
    public static final int PRIMARY_SPIKE_COUNT = 4;

    // Spread angle for primary attack (degrees).
    public static final double PRIMARY_SPREAD_ANGLE = 15.0;

    // =====================================================
    // SECONDARY - Orbiting Spikes (Hold to charge, Release to fire)
    // =====================================================
    public static final double SECONDARY_COST = 30.0;
    /**
     * Cooldowns are in ticks at 20 per second, which is how the GUI converts them: 150 / 20.0 =
     * 7.5s.
     */
    public static final int SECONDARY_COOLDOWN_TICKS = 150; // 7.5 seconds
    public static final int SECONDARY_CHARGE_MAX_TICKS = 60; // 3 seconds to reach max
    public static final int SECONDARY_BASE_SPIKE_COUNT = 3; // Starting amount at 0 charge
    /**
     * With base 3 and one extra per 4 ticks, a full 60-tick charge would give 3 + 15 = 18, exactly
     * the cap below.
     */
    public static final int SECONDARY_CHARGE_TICKS_PER_EXTRA_SPIKE = 4; // 1 extra spike every 4 ticks
    public static final int SECONDARY_MAX_SPIKES = 18; // hard cap

    // Delay between each spike being fired out (in ticks)
    public static final int SECONDARY_FIRE_DELAY_TICKS = 5;

    /**
     * Orbit radius is in blocks around the player.
     */
    public static final double SECONDARY_ORBIT_RADIUS = 2.5;
    public static final double SECONDARY_ORBIT_HEIGHT_OFFSET = 0.0;
    public static final double SECONDARY_ORBIT_ROTATION_SPEED = 0.1; // Rotation speed per tick

    // Damage per spike when fired
    public static final float SECONDARY_DAMAGE = 6.0f;

    // Projectile speed when fired (blocks per tick)
    public static final double SECONDARY_SPIKE_SPEED = 2.5;

    // Line of sight detection range for secondary
    public static final double SECONDARY_MAX_RANGE = 50;

    // =====================================================
    // UTILITY - Charge (Wind Cage)
    // =====================================================
    public static final double UTILITY_COST = 40.0;
    public static final int UTILITY_COOLDOWN_TICKS = 200; // 10 seconds
    /**
     * Returned as the utility slot's maximum charge by getMaxChargeTime.
     */
    public static final int UTILITY_CHARGE_MAX_TICKS = 80; // max charge window
    public static final float UTILITY_DAMAGE = 25.0f;
    
    // Projectile speed when released
    public static final double UTILITY_SPIKE_SPEED = 3.0;
    
    // Max lock-on range
    public static final double UTILITY_MAX_RANGE = 60;

    // =====================================================
    // Particle effects
    // =====================================================
    public static final int SPIKE_PARTICLE_COUNT = 5;
    /**
     * Spacing is in blocks.
     */
    public static final double SPIKE_PARTICLE_SPACING = 0.5;
}
