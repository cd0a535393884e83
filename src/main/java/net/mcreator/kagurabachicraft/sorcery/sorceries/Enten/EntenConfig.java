/*
 * Holds the fixed balance numbers for the Enten sorcery as public static constants, grouped by
 * ability: fish counts, costs, cooldowns in ticks, distances, base damages and Nishiki modifiers.
 * The class keeps no state and needs no call order, since readers only reference the constants.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

public final class EntenConfig {
    /**
     * Private so the class cannot be instantiated from outside.
     */
    private EntenConfig() {
    }

    // --- Summon Kuro ---
    public static final double KURO_FISH_MAX_HP = 18.0D;
    public static final int KURO_FISH_MAX_COUNT = 12;
    public static final int KURO_FISH_COST = 100;

    // --- Nishiki Toggle ---
    public static final double NISHIKI_SPEED_BONUS = 0.5D; // +50% speed
    public static final double NISHIKI_MELEE_DAMAGE_BONUS = 0.3D; // +30% damage
    public static final double NISHIKI_KURO_DAMAGE_PENALTY = 0.4D; // -40% damage
    public static final double NISHIKI_SHRED_DAMAGE_PENALTY = 0.4D; // -40% damage for shred
    /**
     * Written in percent units, unlike the fractions above, so 50.0 here is not interchangeable
     * with the 0.5 speed bonus.
     */
    public static final float NISHIKI_POWER_BONUS_PERCENT = 50.0F;

    // --- Primary (Slash) ---
    public static final int PRIMARY_COOLDOWN_TICKS = 30;
    public static final double PRIMARY_COST = 200.0D;
    public static final double KURO_BASE_RANGE = 20.0D;
    public static final double KURO_NISHIKI_RANGE = 14.0D;
    public static final double KURO_BASE_DAMAGE = 5.5D;

    // --- Secondary (Kuro Forms) ---
    public static final int SECONDARY_COOLDOWN_TICKS = 120; // 6s
    public static final double SECONDARY_COST = 1000.0D;
    public static final int SECONDARY_FIXED_FISH_PROFILE = 8; // Amount of fish consumed for effect

    // --- Shred ---
    public static final int SHRED_FISH_COST_MIN = 1;
    public static final int SHRED_FISH_COST_MAX = 8;
    public static final int SHRED_COOLDOWN_TICKS = 300; // 15s
    /**
     * 240 ticks is 12 s at 20 ticks per second, a fifth less than the base shred cooldown.
     */
    public static final int SHRED_NISHIKI_COOLDOWN_TICKS = 240; // 15s * 0.8
    public static final double SHRED_BASE_LENGTH = 15.0D;
    public static final double SHRED_NISHIKI_LENGTH = 10.5D; // 15 * 0.7
    public static final double SHRED_BASE_DAMAGE = 2.5D;
    public static final int SHRED_DURATION_TICKS = 8;
    public static final int SHRED_RECOVERY_TICKS = 10;

    // --- Power Slash ---
    public static final int POWER_SLASH_FISH_COST_MIN = 1;
    public static final int POWER_SLASH_FISH_COST_MAX = 10;
    public static final int POWER_SLASH_COOLDOWN_TICKS = 300; // 15s
    public static final double POWER_SLASH_RANGE = 12.0D;
    public static final double POWER_SLASH_WIDTH = 4.0D;
    public static final double POWER_SLASH_BASE_DAMAGE = 3.0D;

    // --- Centipede Slash ---
    public static final int CENTIPEDE_FISH_COST_MIN = 1;
    public static final int CENTIPEDE_FISH_COST_MAX = 12;
    public static final int CENTIPEDE_COOLDOWN_TICKS = 300; // 15s
    public static final double CENTIPEDE_RADIUS = 8.0D;
    public static final double CENTIPEDE_BASE_DAMAGE = 2.2D;

    // --- Utility (Aka Red) ---
    public static final double UTILITY_COST = 300.0D;
    public static final int UTILITY_COOLDOWN_TICKS = 200; // 10s
    public static final int UTILITY_BLOCK_DURATION_TICKS = 60;
    public static final int AKA_COPY_DURATION_TICKS = 400;

    // --- Special (Nishiki Mode) ---
    public static final double SPECIAL_COST_PER_TICK = 10.0D;

    // --- Supportive 1 (Summon) ---
    public static final double SUPPORTIVE1_COST = 100.0D;
    public static final int SUPPORTIVE1_COOLDOWN_TICKS = 5;

    // --- Supportive 2 (Nishiki Support) ---
    public static final double SUPPORTIVE2_COST_PER_TICK = 15.0D;
    public static final int SUPPORTIVE2_SPEED_LEVEL = 0; // Speed I
    public static final int SUPPORTIVE2_ARMOR_BONUS = 5;
    public static final int SUPPORTIVE2_ABSORPTION_HEARTS = 4;
    public static final int SUPPORTIVE2_REGENERATION_LEVEL = 0; // Regen I
}
