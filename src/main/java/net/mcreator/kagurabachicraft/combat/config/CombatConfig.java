package net.mcreator.kagurabachicraft.combat.config;

/**
 * Central configuration constants for all combat mechanics.
 * All tunable values are gathered here for easy balancing.
 * 
 * Organized into logical groups:
 * - Light Attack settings (generic, fallback)
 * - Sword moveset (weapons)
 * - Hand combat moveset (unarmed)
 * - Dual katana moveset
 * - General combat mechanics (heavy attacks, dodge, dash)
 */
public final class CombatConfig        {
    /**
     * Private constructor keeps this a constants-only holder that is never instantiated.
     */
    private CombatConfig() {
    }

    // ═══════════════════════════════════════════════════════════════════
    // GENERAL COMBAT MECHANICS
    // ═══════════════════════════════════════════════════════════════════
    public static final int HEAVY_ATTACK_CHARGE_TICKS = 10;
    /**
     * At 20 ticks per second, 160 ticks is an 8 second wait between heavy attacks.
     */
    public static final int HEAVY_ATTACK_COOLDOWN_TICKS = 160;
    public static final double DODGE_SPEED = 1.5;
    public static final int DODGE_STEER_DURATION_TICKS = 12;
    /**
     * Fraction of the gap between current and steered velocity closed each tick; 0.30 means about
     * 30% per tick, over the 12 ticks above.
     */
    public static final double DODGE_STEER_LERP = 0.30;
    public static final int DASH_ATTACK_CARRY_TICKS = 10;

    // ═══════════════════════════════════════════════════════════════════
    // LIGHT ATTACK - GENERIC (Fallback for weapons without specific moveset)
    // ═══════════════════════════════════════════════════════════════════
    public static final int LIGHT_ATTACK_COOLDOWN_TICKS = 12;
    public static final int COMBO_TIMEOUT_TICKS = 30;

    // ═══════════════════════════════════════════════════════════════════
    // SWORD MOVESET - Single-Hand Light Attacks (5-hit combo)
    // ═══════════════════════════════════════════════════════════════════
    public static final double[] LIGHT_ATTACK_SWORD_DAMAGE = {1.5, 1.5, 2.0, 2.5, 4.0};
    /**
     * One entry per combo hit, so the array length sets the combo length: five hits, with the last
     * hit doing 4.0.
     */
    public static final double LIGHT_ATTACK_SWORD_DISTANCE = 4.5;
    public static final double LIGHT_ATTACK_SWORD_SIZE = 1.0;
    public static final double LIGHT_ATTACK_SWORD_KNOCKBACK_X = 0.1;
    public static final double LIGHT_ATTACK_SWORD_KNOCKBACK_Y = 0.1;
    public static final double LIGHT_ATTACK_SWORD_KNOCKBACK_Z = 0.1;

    // ═══════════════════════════════════════════════════════════════════
    // HAND COMBAT - Unarmed Light Attacks (4-hit combo)
    // ═══════════════════════════════════════════════════════════════════
    public static final double[] LIGHT_ATTACK_UNARMED_DAMAGE = {4.0, 4.0, 4.5, 5.0};
    public static final double LIGHT_ATTACK_UNARMED_DISTANCE = 3.5;
    public static final double LIGHT_ATTACK_UNARMED_SIZE = 0.8;
    public static final double LIGHT_ATTACK_UNARMED_KNOCKBACK_X = 0.2;
    public static final double LIGHT_ATTACK_UNARMED_KNOCKBACK_Y = 0.1;
    public static final double LIGHT_ATTACK_UNARMED_KNOCKBACK_Z = 0.2;

    // ═══════════════════════════════════════════════════════════════════
    // DUAL KATANA - Light Attacks
    // ═══════════════════════════════════════════════════════════════════
    public static final double[] LIGHT_ATTACK_DUAL_KATANA_DAMAGE = {3.0, 3.5, 3.5, 4.0, 4.5, 6.0};
    /**
     * Must match the length of the damage array above.
     */
    public static final int LIGHT_ATTACK_DUAL_KATANA_MAX_COMBO = 6;

    // ═══════════════════════════════════════════════════════════════════
    // SHEATHED KATANA - Light Attacks (simpler 2-hit combo)
    // ═══════════════════════════════════════════════════════════════════
    public static final double[] LIGHT_ATTACK_SHEATHED_KATANA_DAMAGE = {1.2, 1.8};
    /**
     * Must match the length of the two-entry damage array above.
     */
    public static final int LIGHT_ATTACK_SHEATHED_KATANA_MAX_COMBO = 2;
    public static final int SHEATHED_KATANA_LIGHT_COOLDOWN_TICKS = 10; // Faster than the generic light attack
    public static final double SHEATHED_KATANA_LIGHT_DISTANCE = 4.0;
    public static final double SHEATHED_KATANA_LIGHT_SIZE = 0.9;
    public static final double SHEATHED_KATANA_LIGHT_KNOCKBACK = 0.18;

    // ═══════════════════════════════════════════════════════════════════
    // BLOCK ATTACK POWER (Heavy Attack while blocking)
    // ═══════════════════════════════════════════════════════════════════
    public static final float BLOCK_ATTACK_POWER_SWORD_BASE = 5.0f;
    public static final float BLOCK_ATTACK_POWER_UNARMED_BASE = 2.5f;

    // ═══════════════════════════════════════════════════════════════════
    // SWORD MOVESET - Single-Hand Heavy Attacks
    // ═══════════════════════════════════════════════════════════════════
    
    // 1. Vertical Slash - Powerful vertical slash followed by kick
    public static final double SWORD_VERTICAL_SLASH_DAMAGE = 7.0;
    public static final double SWORD_VERTICAL_SLASH_RANGE = 6.0;
    public static final double SWORD_VERTICAL_SLASH_HEIGHT = 3.5;
    public static final double SWORD_VERTICAL_SLASH_WIDTH = 1.5;
    public static final double SWORD_VERTICAL_SLASH_UPWARD_VELOCITY = 0.9;
    public static final double SWORD_VERTICAL_SLASH_DOWNWARD_VELOCITY = -0.6;
    
    // 2. Dash Attack - Charge forward with piercing thrust
    public static final double SWORD_DASH_ATTACK_DAMAGE = 10.0;
    /**
     * At 3.3 blocks per tick, covering 32 blocks takes about 10 ticks.
     */
    public static final double SWORD_DASH_ATTACK_DISTANCE = 32.0;
    public static final double SWORD_DASH_ATTACK_SPEED = 3.3;
    public static final double SWORD_DASH_ATTACK_RADIUS = 2.0;
    
    // 3. Overhead Slam - Jump + slam with sword
    public static final double SWORD_OVERHEAD_SLAM_DAMAGE = 6.0;
    public static final double SWORD_OVERHEAD_SLAM_RANGE = 8.0;
    public static final double SWORD_OVERHEAD_SLAM_WIDTH = 3.0;
    
    // 4. Spinning Slash - 360° spin attack
    public static final double SWORD_SPINNING_SLASH_DAMAGE = 8.0;
    public static final double SWORD_SPINNING_SLASH_RADIUS = 4.5;
    /**
     * 20 ticks is one second of spinning; at 0.3 radians per tick that is 6 radians, just under
     * one full turn.
     */
    public static final int SWORD_SPINNING_SLASH_DURATION_TICKS = 20;
    public static final double SWORD_SPINNING_SLASH_ROTATION_SPEED = 0.3;
    
    // Ground slam
    public static final double HAND_GROUND_SLAM_DAMAGE = 9.5;
    /**
     * Held as an int, unlike the other radii, which are doubles.
     */
    public static final int HAND_GROUND_SLAM_RADIUS = 5;
    public static final double HAND_GROUND_SLAM_UPWARD_VELOCITY = 0.8;

    // ═══════════════════════════════════════════════════════════════════
    // HAND COMBAT - Unarmed Heavy Attacks
    // ═══════════════════════════════════════════════════════════════════
    
    // 1. Forward Strike - Straight punch forward
    public static final double HAND_FORWARD_STRIKE_DAMAGE = 8.5;
    public static final double HAND_FORWARD_STRIKE_DISTANCE = 4.0;
    public static final double HAND_FORWARD_STRIKE_RADIUS = 1.2;
    public static final double HAND_FORWARD_STRIKE_KNOCKBACK = 1.5;

    // Hand Parry Burst (Heavy Attack during parry)
    public static final double HAND_ONE_INCH_RADIUS = 2.2;
    /**
     * Multiplies damage rather than replacing it, so 0.68 cuts the burst to about two thirds.
     */
    public static final double HAND_ONE_INCH_DAMAGE_MULTIPLIER = 0.68;
    public static final float HAND_ONE_INCH_IMPACT_FORCE_MULTIPLIER = 1.45f;
    public static final double HAND_ONE_INCH_PUSH_SPEED = 2.15;
    public static final double HAND_ONE_INCH_PUSH_LIFT = 0.34;
    
    // 2. Dash Attack - Sprint forward rapidly
    public static final double HAND_DASH_ATTACK_DAMAGE = 9.0;
    public static final double HAND_DASH_ATTACK_DISTANCE = 30.0;
    public static final double HAND_DASH_ATTACK_SPEED = 3.15;
    public static final double HAND_DASH_ATTACK_RADIUS = 1.6;
    
    // 3. Uppercut - Launch enemy upward
    public static final double HAND_UPPERCUT_DAMAGE = 10.5;
    public static final double HAND_UPPERCUT_RANGE = 3.0;
    public static final double HAND_UPPERCUT_LAUNCH_VELOCITY = 1.5;
    public static final double HAND_UPPERCUT_RADIUS = 2.0;
    
    // 4. Spinning Kick - 360° spin kick attack
    public static final double HAND_SPINNING_KICK_DAMAGE = 10.0;
    public static final double HAND_SPINNING_KICK_RADIUS = 4.0;
    /**
     * At 0.4 radians per tick over 15 ticks the kick turns 6 radians, just under one full turn.
     */
    public static final int HAND_SPINNING_KICK_DURATION_TICKS = 15;
    public static final double HAND_SPINNING_KICK_ROTATION_SPEED = 0.4;

    // ═══════════════════════════════════════════════════════════════════
    // DUAL KATANA MOVESET - Heavy Attacks
    // ═══════════════════════════════════════════════════════════════════
    
    // Dual Katana - Split
    public static final double DUAL_KATANA_LIGHT_DAMAGE = 3.5;
    public static final double DUAL_KATANA_LIGHT_RANGE = 4.0;
    public static final int DUAL_KATANA_LIGHT_COOLDOWN_TICKS = 8;
    public static final int DUAL_KATANA_SPLIT_MAX_TARGETS = 2;
    /**
     * With at most 2 split targets, each one takes 80% damage and 80% stability damage.
     */
    public static final float DUAL_KATANA_SPLIT_DAMAGE_MULTIPLIER = 0.8f;
    public static final float DUAL_KATANA_SPLIT_STABILITY_MULTIPLIER = 0.8f;
    
    // 1. Cross Slash - X-pattern slash with both katanas
    public static final double DUAL_KATANA_CROSS_SLASH_DAMAGE = 9.0;
    public static final double DUAL_KATANA_CROSS_SLASH_RANGE = 7.0;
    public static final double DUAL_KATANA_CROSS_SLASH_WIDTH = 4.0;
    public static final double DUAL_KATANA_CROSS_SLASH_KNOCKBACK = 1.0;
    
    // 2. Spiral Cut - Rotating forward dash attack
    public static final double DUAL_KATANA_SPIRAL_CUT_DAMAGE = 7.5;
    public static final double DUAL_KATANA_SPIRAL_CUT_RADIUS = 5.0;
    public static final int DUAL_KATANA_SPIRAL_CUT_DURATION_TICKS = 25;
    public static final double DUAL_KATANA_SPIRAL_CUT_FORWARD_SPEED = 0.5;
    public static final double DUAL_KATANA_SPIRAL_CUT_ROTATION_SPEED = 0.5;
    
    // 3. Double Thrust - Forward piercing with both katanas
    public static final double DUAL_KATANA_DOUBLE_THRUST_DAMAGE = 11.0;
    public static final double DUAL_KATANA_DOUBLE_THRUST_RANGE = 12.5;
    public static final double DUAL_KATANA_DOUBLE_THRUST_SPEED = 4.25;
    public static final double DUAL_KATANA_DOUBLE_THRUST_WIDTH = 2.0;
    
    // 4. Whirlwind - Rapid spinning blade vortex
    public static final double DUAL_KATANA_WHIRLWIND_DAMAGE_PER_HIT = 4.0;
    public static final double DUAL_KATANA_WHIRLWIND_RADIUS = 5.5;
    /**
     * 30 ticks at 4 hits per second comes to about 6 hits, or about 24 damage at 4.0 per hit, if
     * all land.
     */
    public static final int DUAL_KATANA_WHIRLWIND_DURATION_TICKS = 30;
    public static final int DUAL_KATANA_WHIRLWIND_HITS_PER_SECOND = 4;
    public static final double DUAL_KATANA_WHIRLWIND_ROTATION_SPEED = 0.6;

    // ═══════════════════════════════════════════════════════════════════
    // STABILITY DAMAGE & IMPACT FORCE (Per Weapon Type)
    // ═══════════════════════════════════════════════════════════════════
    public static final float SWORD_IMPACT_FORCE = 1.25f;
    /**
     * Unarmed hits carry the highest impact force of the weapon types listed here.
     */
    public static final float HAND_IMPACT_FORCE = 1.75f;
    public static final float DUAL_KATANA_IMPACT_FORCE = 1.25f;

    // ═══════════════════════════════════════════════════════════════════
    // SHEATHED KATANA MOVESET - Heavy Attack (While Guarding)
    // ═══════════════════════════════════════════════════════════════════
    public static final double SHEATHED_KATANA_GUARD_HEAVY_DAMAGE = 5.2;
    public static final double SHEATHED_KATANA_GUARD_HEAVY_DISTANCE = 6.3;
    public static final double SHEATHED_KATANA_GUARD_HEAVY_RADIUS = 1.35;
    public static final double SHEATHED_KATANA_GUARD_HEAVY_SPEED = 2.55;
    public static final float SHEATHED_KATANA_IMPACT_FORCE = 1.2f;

    // ═══════════════════════════════════════════════════════════════════
    // PARTICLE & VFX DENSITY SETTINGS
    // ═══════════════════════════════════════════════════════════════════
    public static final int PARTICLE_DENSITY_LOW = 5;
    public static final int PARTICLE_DENSITY_MEDIUM = 10;
    public static final int PARTICLE_DENSITY_HIGH = 20;

    // ═══════════════════════════════════════════════════════════════════
    // FALLING BLOCK DAMAGE SCALING (Based on weapon type)
    // ═══════════════════════════════════════════════════════════════════
    public static final float FALLING_BLOCK_DAMAGE_LIGHT = 1.0f;
    public static final float FALLING_BLOCK_DAMAGE_MEDIUM = 1.5f;
    public static final float FALLING_BLOCK_DAMAGE_HEAVY = 2.0f;
    /**
     * 40 ticks is two seconds.
     */
    public static final int FALLING_BLOCK_LIFETIME_TICKS = 40;
}
