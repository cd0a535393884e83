package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

/**
 * Configuration constants for Yellow Chains sorcery.
 */
public final class YellowChainsConfig {
    private YellowChainsConfig() {}

    // Primary (Chain Fire)
    public static final double PRIMARY_COST = 400.0;
    /**
     * Cooldowns are in ticks at 20 ticks per second, which the seconds comments assume.
     */
    public static final int PRIMARY_COOLDOWN_TICKS = 50; // 2.5s
    public static final int PRIMARY_CHAIN_DURATION_TICKS = 200; // 10s
    public static final double PRIMARY_BIND_RANGE = 32.0;
    public static final double PRIMARY_PROJECTILE_SPEED = 2.0;

    // Secondary (Chain Pull / Gravity Grab)
    public static final double SECONDARY_COST_PER_TICK = 12.0;
    public static final int SECONDARY_COOLDOWN_TICKS = 150; // 7.5s
    public static final int SECONDARY_MAX_DURATION_TICKS = 300; // 15s max channel
    public static final double SECONDARY_PULL_SPEED = 0.15;
    /**
     * Measured from the owner each tick by the binding manager; past this the chain is released,
     * not just pulled.
     */
    public static final double CHAIN_BREAK_DISTANCE = 30.0; // Chains break if target moves too far

    // Supportive (Deflection / Backfire)
    public static final double SUPPORTIVE1_COST = 200.0;
    public static final int SUPPORTIVE1_COOLDOWN_TICKS = 40; // 2s
    public static final double SUPPORTIVE2_COST = 300.0;
    public static final int SUPPORTIVE2_COOLDOWN_TICKS = 60; // 3s

    // Utility (Chain Cage / Mass Snare)
    public static final double UTILITY_COST = 600.0;
    public static final int UTILITY_COOLDOWN_TICKS = 100; // 5s
    public static final int UTILITY_CHAIN_COUNT = 3; // Number of chains in cage
    public static final double UTILITY_BIND_RADIUS = 8.0;
    public static final int UTILITY_CHAIN_DURATION_TICKS = 150; // 7.5s

    // Chain settings
    public static final double MAX_CHAIN_DISTANCE = 5.0; // Dynamic chain length limit
    /**
     * Starting chain HP; movement subtracts CHAIN_DAMAGE_PER_BLOCK per block moved.
     */
    public static final double CHAIN_MAX_HP = 100.0; // Maximum HP of chains before they break
    public static final double CHAIN_DAMAGE_PER_BLOCK = 2.0; // Chain damage per block the target moves
    public static final double CHAIN_PULL_BACK_FORCE = 0.3; // Force to pull entities back when chains are taut
    public static final int CHAIN_PARTICLE_COUNT = 20;
    public static final double CHAIN_PARTICLE_SPACING = 0.3;
}
