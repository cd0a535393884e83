/*
 * Holds the fixed costs, cooldowns, distances and durations for the four Warriors Path abilities
 * and their marks as constants; the procedures read the costs when adding SE back after a failed
 * use.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

/**
 * 招式数值配置。
 * Tuning values for Warriors Path.
 */
public final class WarriorsPathConfig {
    private WarriorsPathConfig() {
    }

    // ===== 招式 1：选定 Select / Toggle =====
    public static final double PRIMARY_COST = 150.0D;
    public static final int PRIMARY_COOLDOWN_TICKS = 10;
    public static final double PRIMARY_MAX_RANGE = 36.0D;

    // ===== 招式 2：上推 Push =====
    public static final double SECONDARY_COST = 1200.0D;
    /**
     * 120 ticks is 6 seconds at the standard 20 ticks per second.
     */
    public static final int SECONDARY_COOLDOWN_TICKS = 120;
    public static final double SECONDARY_RESCUE_DISTANCE = 12.0D;
    public static final double SECONDARY_PEEL_DISTANCE = 10.0D;
    /**
     * The secondary procedure passes this as the traversal length.
     */
    public static final int SECONDARY_RUNTIME_TICKS = 8;

    // ===== 招式 3：Utility =====
    public static final double UTILITY_COST = 900.0D;
    public static final int UTILITY_COOLDOWN_TICKS = 80;
    public static final double UTILITY_DISTANCE = 10.0D;
    public static final int UTILITY_RUNTIME_TICKS = 6;

    // ===== 招式 4：集体疏散 Mass Push =====
    public static final double SPECIAL_COST = 2500.0D;
    public static final int SPECIAL_COOLDOWN_TICKS = 300;
    /**
     * The special procedure adds the caster to these targets, giving its participant cap of 3.
     */
    public static final int SPECIAL_MAX_TARGETS = 2;
    public static final double SPECIAL_SEARCH_RADIUS = 10.0D;
    public static final int SPECIAL_RUNTIME_TICKS = 8;
    public static final double SPECIAL_DISTANCE = 11.0D;

    // ===== 标记 Marks =====
    public static final int MARK_CAPACITY = 3;
    /**
     * 240 ticks is 12 seconds.
     */
    public static final int MARK_DURATION_TICKS = 240;

    // 自动保命触发阈值。
    public static final double AUTO_RESCUE_HP_RATIO = 0.25D;
    public static final double AUTO_RESCUE_FLAT_HP = 4.0D;

    // 清理频率。
    public static final int GLOBAL_CLEANUP_INTERVAL_TICKS = 20;
    public static final int LEGACY_CLEANUP_INTERVAL_TICKS = 40;

    // 视觉强度。
    public static final int PARTICLE_COUNT = 18;
    public static final double PARTICLE_SPREAD = 0.55D;
}
