/*
 * Defines the fixed overhead status tags, each with a wire id, display label, packed colour int
 * and tie-break priority. The server sends networkId strings, and fromNetworkId turns them back
 * into constants.
 */
package net.mcreator.kagurabachicraft.combat.stability;

import java.util.Locale;

public enum StabilityOverheadStatus {
    BREAK("break", "BREAK", 0xFFFF6A6A, 0),
    TRUE_WOUND("true_wound", "TRUE WOUND", 0xFFFF9090, 1),
    STUN("stun", "STUN", 0xFF8ED8FF, 2),
    WET("wet", "WET", 0xFF5CCBFF, 3),
    PIERCED("pierced", "PIERCED", 0xFFFFFFFF, 4),
    GOLD_STATUE("gold_statue", "GOLD STATUE", 0xFFF0C86A, 5);

    private final String networkId;
    private final String label;
    private final int color;
    /**
     * Values run 0 to 5 in declaration order, and no two constants share one.
     */
    private final int tieBreakPriority;

    StabilityOverheadStatus(String networkId, String label, int color, int tieBreakPriority) {
        this.networkId = networkId;
        this.label = label;
        this.color = color;
        this.tieBreakPriority = tieBreakPriority;
    }

    public String networkId() {
        return networkId;
    }

    public String label() {
        return label;
    }

    public int color() {
        return color;
    }

    public int tieBreakPriority() {
        return tieBreakPriority;
    }

    /**
     * Lower-cases before matching, so case does not matter. Null, blank or unknown ids return
     * null, and so do prefixed ids such as "sand:2"; "gold_statue" maps to GOLD_STATUE.
     */
    public static StabilityOverheadStatus fromNetworkId(String networkId) {
        if (networkId == null || networkId.isBlank()) {
            return null;
        }
        String normalized = networkId.toLowerCase(Locale.ROOT);
        for (StabilityOverheadStatus status : values()) {
            if (status.networkId.equals(normalized)) {
                return status;
            }
        }
        return null;
    }
}
