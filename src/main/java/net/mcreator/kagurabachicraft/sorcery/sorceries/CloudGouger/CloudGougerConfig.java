package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

/**
 * Centralized configuration constants for the Cloud Gouger sorcery.
 * All balance values are consolidated here for easy tuning.
 */
public final class CloudGougerConfig {
    /**
     * Upper bound on stored thunder charges, shared by the Primary, Secondary and Utility
     * abilities.
     */
    public static final int MAX_THUNDER_CHARGES = 5;
    /**
     * Ticks per passive regeneration of one thunder charge; 50 ticks is 2.5 seconds.
     */
    public static final int THUNDER_REGEN_TICKS = 50;

    /**
     * Holds constants only; never instantiated.
     */
    private CloudGougerConfig() {}

    // === THUNDER CHARGE SYSTEM (shared by Primary, Secondary, Utility) ===

    // NBT keys for thunder charge tracking
    public static final String THUNDER_CHARGES_KEY = SorceryNbtKeys.state("CloudGouger", "thunder_charges");

    /**
     * Game tick of the last thunder use, stored in NBT alongside the charge count.
     */
    public static final String THUNDER_LAST_USE_KEY = SorceryNbtKeys.state("CloudGouger", "thunder_last_use");

    // NBT keys for charge consumption tracking (for passive regeneration)
    public static final String PRIMARY_CHARGES_CONSUMED_KEY = SorceryNbtKeys.state("CloudGouger", "primary_charges_consumed");

    /**
     * These keys track consumption separately from the current count so that regeneration can
     * restore what each ability spent.
     */
    public static final String SECONDARY_CHARGES_CONSUMED_KEY = SorceryNbtKeys.state("CloudGouger", "secondary_charges_consumed");
    /**
     * Regen progress is stored as a cycle marker, so restarts resume from saved NBT.
     */
    public static final String LAST_REGEN_CYCLE_KEY = SorceryNbtKeys.state("CloudGouger", "last_regen_cycle");
    /**
     * Secondary hold time that converts into one thunder charge for the storm.
     */
    public static final int SECONDARY_TICKS_PER_CHARGE = 20;
    /**
     * A secondary release within 6 ticks counts as a tap (chain lightning); a longer hold counts
     * as a charge (storm).
     */
    public static final int SECONDARY_TAP_THRESHOLD_TICKS = 6;

    // === PRIMARY ABILITY: Punch + Thunder Strike ===

    // SE cost per tick while charging
    public static final double PRIMARY_SE_COST_PER_TICK = 20.0;

    // Max charge time: 60 ticks (3 seconds)
    public static final int PRIMARY_MAX_CHARGE_TICKS = 60;

    // Activation SE cost (on tap - single target)
    public static final double PRIMARY_SE_COST = 300.0;

    // Cooldown after activation (40 ticks = 2 seconds)
    public static final int PRIMARY_COOLDOWN_TICKS = 40;

    // Base damage (single target on tap)
    public static final float PRIMARY_BASE_DAMAGE = 4.0f;

    // Charge damage bonus per evolution level
    public static final float PRIMARY_CHARGE_DAMAGE_BONUS = 2.0f;

    // Wet multiplier: 150% damage to wet targets
    public static final float PRIMARY_WET_MULTIPLIER = 1.5f;

    // Stability disruption multiplier
    public static final float PRIMARY_STABILITY_MULTIPLIER = 1.5f;

    // Power reduction: 4% for 10 seconds on all hit targets
    public static final float PRIMARY_POWER_REDUCTION_PERCENT = 4.0f;
    /**
     * Paired with the 4% value above; durations are in ticks at 20 per second.
     */
    public static final int PRIMARY_POWER_REDUCTION_DURATION_TICKS = 200; // 10 seconds

    // Stun duration: 3 seconds (60 ticks) - crowd control
    public static final int PRIMARY_STUN_TICKS = 60;

    // AoE splash radius (scales with evolution level)
    public static final double PRIMARY_AOE_RADIUS_BASE = 3.0;
    /**
     * Example: at level 2 the radius is 3.0 + 2 * 1.5 = 6.0 blocks.
     */
    public static final double PRIMARY_AOE_RADIUS_PER_LEVEL = 1.5;

    // Knockback for primary ability
    public static final double PRIMARY_KNOCKBACK_BASE = 0.5;
    /**
     * Example: at level 2 the knockback is 0.5 + 2 * 0.3 = 1.1.
     */
    public static final double PRIMARY_KNOCKBACK_PER_LEVEL = 0.3;

    // === SECONDARY ABILITY: Chain Lightning / Thunder Storm ===
    // Tap: chain lightning, Charge: Thunder Storm

    // Chain lightning costs
    public static final double SECONDARY_CHAIN_SE_COST = 200.0;

    // Thunder storm SE cost per thunder charge
    public static final double SECONDARY_STORM_SE_COST_PER_THUNDER = 100.0;

    // Cooldown (80 ticks = 4 seconds)
    public static final int SECONDARY_COOLDOWN_TICKS = 80;

    // Dual cooldown system
    public static final int SECONDARY_TAP_COOLDOWN_TICKS = 80;
    /**
     * The tap and charge forms have separate cooldowns; the charged storm waits twice as long as
     * the tap.
     */
    public static final int SECONDARY_CHARGE_COOLDOWN_TICKS = 160;

    // Chain lightning base damage
    public static final float SECONDARY_CHAIN_DAMAGE = 12.0f;

    // Thunder storm base damage and per-thunder scaling
    public static final float SECONDARY_STORM_BASE_DAMAGE = 24.0f;
    /**
     * Example: 3 thunder charges give 24 + 3 * 6 = 42 base damage.
     */
    public static final float SECONDARY_STORM_DAMAGE_PER_THUNDER = 6.0f;
    public static final double SECONDARY_STORM_RADIUS_BASE = 7.0;
    /**
     * Example: 2 thunder charges give a radius of 7 + 2 * 12 = 31 blocks.
     */
    public static final double SECONDARY_STORM_RADIUS_PER_THUNDER = 12.0;

    // Chain range
    public static final double SECONDARY_CHAIN_RANGE = 20.0;
    /**
     * Shorter jump distance used when chaining to wet targets.
     */
    public static final double SECONDARY_CHAIN_TO_WET_RANGE = 8.0;

    // Stability disruption
    public static final float SECONDARY_STABILITY_MULTIPLIER = 1.5f;

    // Power reduction on thunder storm targets
    public static final float SECONDARY_POWER_REDUCTION_PER_CHARGE_PERCENT = 2.0f;
    /**
     * Reduction scales as 2% per thunder charge spent.
     */
    public static final int SECONDARY_POWER_REDUCTION_DURATION_TICKS = 200;

    // Stun durations by thunder charge count
    public static final int SECONDARY_STUN_TICKS_CHARGE_1 = 60;   // 3 seconds
    public static final int SECONDARY_STUN_TICKS_CHARGE_2 = 80;   // 4 seconds
    public static final int SECONDARY_STUN_TICKS_CHARGE_3 = 100;  // 5 seconds
    /**
     * Any count of 4 or more uses this value.
     */
    public static final int SECONDARY_STUN_TICKS_CHARGE_4_PLUS = 120; // 6 seconds

    // === UTILITY ABILITY: Thunder Fog / Thunder Rain ===
    // Tap: Thunder Fog, Charge: Thunder Rain

    // Thunder Fog costs
    public static final double UTILITY_FOG_COST = 150.0;

    // Thunder Rain costs
    public static final double UTILITY_RAIN_COST = 300.0;

    // Cooldowns
    public static final int UTILITY_COOLDOWN_TICKS = 100;
    /**
     * Tap (fog) and charge (rain) cooldowns, in ticks.
     */
    public static final int UTILITY_TAP_COOLDOWN_TICKS = 100;
    /**
     * 140 ticks is 7 seconds for the charged form.
     */
    public static final int UTILITY_CHARGE_COOLDOWN_TICKS = 140;

    // Charge threshold for Thunder Rain
    public static final int UTILITY_CHARGE_THRESHOLD_TICKS = 10; // 0.5 seconds to activate rain

    // Max charge ticks
    public static final int UTILITY_MAX_CHARGE_TICKS = 40;

    // Thunder Fog parameters
    public static final int UTILITY_FOG_DURATION_TICKS = 200; // 10 seconds
    /**
     * Radius in blocks around the fog's centre.
     */
    public static final double UTILITY_FOG_RADIUS = 8.0;

    // Thunder Fog power reduction on hit
    public static final float UTILITY_FOG_POWER_REDUCTION_PERCENT = 2.0f;
    /**
     * 60 ticks is 3 seconds.
     */
    public static final int UTILITY_FOG_POWER_REDUCTION_DURATION_TICKS = 60;

    // Thunder Rain parameters
    public static final int UTILITY_RAIN_DURATION_TICKS = 1200; // 60 seconds
    /**
     * Radius in blocks for the rain area.
     */
    public static final double UTILITY_RAIN_RADIUS = 10.0;

    // === SUPPORTIVE 1: Ice Cage ===

    // Cost
    public static final double SUPPORTIVE1_COST = 250.0;

    // Cooldown
    public static final int SUPPORTIVE1_COOLDOWN_TICKS = 120;

    // Base damage
    public static final float SUPPORTIVE1_DAMAGE = 5.0f;

    // Slash range and width
    public static final int SUPPORTIVE1_RANGE = 20;
    /**
     * Range in blocks; width is the half-size of the slash's hit area.
     */
    public static final double SUPPORTIVE1_WIDTH = 1.5;

    // Effects
    public static final int SUPPORTIVE1_SLOWNESS_LEVEL = 4;
    /**
     * SLOWNESS_LEVEL is used as an effect amplifier value.
     */
    public static final int SUPPORTIVE1_FREEZE_TICKS = 20; // 1 second freeze on impact

    // Ice block restoration
    public static final int SUPPORTIVE1_ICE_RESTORE_TICKS = 200; // 10 seconds

    // Power reduction on all slashed mobs
    public static final float SUPPORTIVE1_POWER_REDUCTION_PERCENT = 2.0f;
    /**
     * 160 ticks is 8 seconds.
     */
    public static final int SUPPORTIVE1_POWER_REDUCTION_DURATION_TICKS = 160;

    // === SUPPORTIVE 2: Glacier ===

    // Cost
    public static final double SUPPORTIVE2_COST = 400.0;

    // Cooldown
    public static final int SUPPORTIVE2_COOLDOWN_TICKS = 200;

    // Radius and spike count
    public static final int SUPPORTIVE2_RADIUS = 32;
    /**
     * Spikes are spread within a 32-block radius, up to 5 blocks tall each.
     */
    public static final int SUPPORTIVE2_SPIKE_COUNT = 40;
    public static final int SUPPORTIVE2_MAX_SPIKE_HEIGHT = 5;

    // Base damage
    public static final float SUPPORTIVE2_DAMAGE = 4.0f;

    // Effects on impaled entities
    public static final int SUPPORTIVE2_WEAKNESS_LEVEL = 1;
    /**
     * 20 ticks is 1 second.
     */
    public static final int SUPPORTIVE2_EFFECT_DURATION_TICKS = 20;

    // Ice block restoration (2x duration of ice cage)
    public static final int SUPPORTIVE2_ICE_RESTORE_TICKS = 400; // 20 seconds

    // Power reduction
    public static final float SUPPORTIVE2_POWER_REDUCTION_PERCENT = 2.0f;
    /**
     * 160 ticks is 8 seconds.
     */
    public static final int SUPPORTIVE2_POWER_REDUCTION_DURATION_TICKS = 160;

    // === SPECIAL: Second Step (4 skills) ===

    // SE costs
    public static final double SPECIAL_SE_COST_PER_TICK = 15.0;
    /**
     * The activation cost is paid once; SE_COST_PER_TICK drains while Second Step is active.
     */
    public static final double SPECIAL_ACTIVATION_COST = 100.0;

    // Cooldown
    public static final int SPECIAL_COOLDOWN_TICKS = 40;

    // Max distance
    public static final int SPECIAL_MAX_DISTANCE = 30;

    // Base damage
    public static final float SPECIAL_DAMAGE = 15.0f;

    // Skill 1: Speed duration
    public static final int SPECIAL_SPEED_DURATION_TICKS = 100;

    // Skill 2: Speed/Strength duration
    public static final int SPECIAL_STRENGTH_DURATION_TICKS = 100;

    // Skill 3: Resistance duration
    public static final int SPECIAL_RESISTANCE_DURATION_TICKS = 60;

    // Skill 4: Charge burst
    public static final double SPECIAL_SPEED_ATTRIBUTE_BONUS = 0.2;
    /**
     * Expressed as a fraction: 0.25 is a 25% chance.
     */
    public static final float SPECIAL_DODGE_CHANCE = 0.25f;

    // Thunder aura around the caster
    public static final double SPECIAL_THUNDER_AURA_RADIUS = 1.75; // 3.5 block diameter
    public static final int SPECIAL_THUNDER_AURA_INTERVAL_TICKS = 10; // damage every 0.5 seconds
    /**
     * Example: 20 pulses per 10 seconds, so 60 base damage in that time.
     */
    public static final float SPECIAL_THUNDER_AURA_DAMAGE = 3.0f; // base damage per pulse

    // Power bonus on Second Step hit (+30% power scaling)
    public static final float SPECIAL_POWER_BONUS_PERCENT = 30.0f;
    /**
     * The power bonus is refreshed at the same 0.5-second rhythm as the aura pulses.
     */
    public static final int SPECIAL_POWER_REFRESH_TICKS = 10; // refresh every 0.5 seconds

    // Base Strength and Resistance levels
    public static final int SPECIAL_STRENGTH_LEVEL = 0;
    /**
     * Level 0 is the first effect tier when these are used as amplifiers.
     */
    public static final int SPECIAL_RESISTANCE_LEVEL = 0;

}
