/*
 * Fixed tuning numbers for the Adaptation sorcery: contact expiry, turn and focus timers, damage
 * scales, and for each difficulty tier the turns needed and the disable time, which the phenomenon
 * catalog reads.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

public final class AdaptationConfig {
    public static final float STABILITY_MULTIPLIER = 0.33f;

    public static final int LAST_CONTACT_EXPIRY_TICKS = 80;

    public static final int TURN_COOLDOWN_TICKS = 100;
    public static final int FOCUS_DURATION_TICKS = 60;
    public static final int FOCUS_COOLDOWN_TICKS = 80;

    public static final int TAUNT_BONUS_TURNS = 1;
    public static final float FOCUS_DAMAGE_SCALE = 0.65f;
    public static final float ADAPTED_DAMAGE_SCALE = 0.15f;

    /**
     * Read by AdaptationPhenomenonCatalog.requiredTurns for the NORMAL, MEDIUM and EXTREME tiers.
     */
    public static final int NORMAL_REQUIRED_TURNS = 4;
    public static final int MEDIUM_REQUIRED_TURNS = 6;
    public static final int EXTREME_REQUIRED_TURNS = 8;

    /**
     * Per-tier values in ticks: 80, 120 and 160 are 4, 6 and 8 seconds at 20 ticks per second.
     */
    public static final int NORMAL_DISABLE_TICKS = 80;
    public static final int MEDIUM_DISABLE_TICKS = 120;
    public static final int EXTREME_DISABLE_TICKS = 160;

    public static final int LOCAL_SYNC_INTERVAL_TICKS = 5;

    private AdaptationConfig() {}
}
