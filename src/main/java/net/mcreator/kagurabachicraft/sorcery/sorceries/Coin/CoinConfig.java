/*
 * Holds the Coin sorcery's tuning values as constants in a class that cannot be instantiated. In
 * the code shown, only PRIMARY_PROJECTILE_SPEED is read, by ExecuteCoinPrimaryProcedure, to scale
 * the look vector. The GUI's cost and cooldown labels are written out by hand and match these
 * numbers at 20 ticks per second, so changing a value here does not update them.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

public final class CoinConfig {
    /**
     * The 50.0 cost and the 10-tick cooldown appear in the GUI as "50 SE" and "0.5s".
     */
    public static final double PRIMARY_COST = 50.0;
    public static final int PRIMARY_COOLDOWN_TICKS = 10;
    /**
     * Multiplies the unit look vector, so a shot moves 2.4 blocks per tick.
     */
    public static final double PRIMARY_PROJECTILE_SPEED = 2.4;
    public static final double PRIMARY_DAMAGE = 4.0;
    public static final int PRIMARY_MAX_ACTIVE_COINS = 6;
    public static final int PRIMARY_HIT_STUN_TICKS = 10;
    public static final float PRIMARY_HIT_POWER_REDUCTION_PERCENT = 6.0f;
    public static final int PRIMARY_HIT_POWER_REDUCTION_DURATION_TICKS = 200;

    /**
     * The cost is zero; the GUI shows "Requires Shot Coins" in the cost slot and the 100-tick
     * cooldown as "5.0s".
     */
    public static final double SECONDARY_COST = 0.0;
    public static final int SECONDARY_COOLDOWN_TICKS = 100;
    public static final double SECONDARY_BASE_DAMAGE = 5.0;
    public static final int SECONDARY_STUN_TICKS = 20;
    public static final float SECONDARY_STABILITY_MULTIPLIER = 1.25f;
    public static final int DAMAGE_STACK_CAP = 5;
    public static final float SECONDARY_MAX_DAMAGE_CAP = 40.0f;
    public static final double SECONDARY_AREA_WIDTH = 2.0;

    /**
     * The GUI shows this cost as "150 SE" and the 200-tick cooldown as "10.0s".
     */
    public static final double UTILITY_COST = 150.0;
    public static final int UTILITY_COINS = 3;
    public static final int UTILITY_DURATION_TICKS = 400;
    public static final int UTILITY_COOLDOWN_TICKS = 200;
    public static final double UTILITY_RECALL_SPEED = 1.6;
    public static final double UTILITY_ORBIT_RADIUS = 1.6;
    public static final double UTILITY_ORBIT_HEIGHT = 1.1;
    public static final double UTILITY_ORBIT_ANGULAR_SPEED = 0.26;
    public static final double UTILITY_AUTO_LAUNCH_RANGE = 3.5;
    public static final int UTILITY_AUTO_LAUNCH_COOLDOWN_TICKS = 40;
    public static final double UTILITY_AUTO_LAUNCH_SPEED = 2.0;

    public static final double SPECIAL_COST = 750.0;
    public static final int SPECIAL_COINS = 15;
    public static final double SPECIAL_SELF_DAMAGE = 6.0;
    public static final int SPECIAL_DURATION_TICKS = 400;
    public static final int SPECIAL_COOLDOWN_TICKS = 1200;
    /**
     * The GUI lists this per-tick cost as "4.0 SE/tick" and the 60-tick toggle cooldown as "3.0s
     * (after OFF)".
     */
    public static final double SPECIAL_COST_PER_TICK = 4.0;
    public static final int SPECIAL_SELF_DAMAGE_INTERVAL_TICKS = 100;
    public static final double SPECIAL_SELF_DAMAGE_BASE = 1.0;
    public static final float SPECIAL_MELEE_DAMAGE_MULTIPLIER = 2.5f;
    public static final int SPECIAL_TOGGLE_COOLDOWN_TICKS = 60;
    public static final float SPECIAL_POWER_BONUS_PERCENT = 30.0f;

    public static final double SUPPORTIVE_2_COST = 100.0;
    /**
     * Shown in the GUI as "10.0 SE/tick", with the 60-tick cooldown as "3.0s (after OFF)".
     */
    public static final double SUPPORTIVE_2_COST_PER_TICK = 10.0;
    public static final int SUPPORTIVE_2_COINS = 2;
    public static final int SUPPORTIVE_2_REGEN_LEVEL = 0;
    public static final int SUPPORTIVE_2_REGEN_DURATION_TICKS = 80;
    public static final int SUPPORTIVE_2_REGEN_REFRESH_THRESHOLD_TICKS = 40;
    public static final int SUPPORTIVE_2_COOLDOWN_TICKS = 60;

    public static final int PROJECTILE_LIFETIME_TICKS = 200;

    private CoinConfig() {
    }
}
