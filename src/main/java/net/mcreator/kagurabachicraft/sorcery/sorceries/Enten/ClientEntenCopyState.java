/*
 * Holds the client's view of the Enten copied-ability state in public static fields that other
 * code reads directly. update overwrites every field at once, turning null strings into empty ones
 * and unknown slot or activation names into UTILITY and CLICK. clear resets through update, and
 * isActiveAt and remainingTicks judge the stored expiry against a game time the caller passes in.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;

/**
 * Client-side shadow of the Enten copy state.
 */
public final class ClientEntenCopyState {
    public static boolean active = false;
    public static String copiedSorceryId = "";
    public static AbilitySlot copiedSlot = AbilitySlot.UTILITY;
    public static ActivationType copiedActivationType = ActivationType.CLICK;
    public static String copiedRadialOptionId = "";
    public static long copiedExpiresAtTick = 0L;
    public static int copyDurationTicks = 0;

    private ClientEntenCopyState() {
    }

    /**
     * Sets all client copy state fields; unknown slot or activation names fall back to defaults.
     */
    public static void update(boolean activeState, String sorceryId, String slotName, String activationTypeName,
            String radialOptionId, long expiresAtTick, int durationTicks) {
        active = activeState;
        copiedSorceryId = sorceryId == null ? "" : sorceryId;
        copiedRadialOptionId = radialOptionId == null ? "" : radialOptionId;
        copiedExpiresAtTick = expiresAtTick;
        // A negative duration is stored as zero.
        copyDurationTicks = Math.max(0, durationTicks);
        // Resetting to the default before parsing means a null or blank slot name yields UTILITY,
        // never the value left from the previous update.
        copiedSlot = AbilitySlot.UTILITY;
        if (slotName != null && !slotName.isBlank()) {
            try {
                copiedSlot = AbilitySlot.valueOf(slotName);
            } catch (IllegalArgumentException ignored) {
                copiedSlot = AbilitySlot.UTILITY;
            }
        }
        copiedActivationType = ActivationType.CLICK;
        if (activationTypeName != null && !activationTypeName.isBlank()) {
            try {
                copiedActivationType = ActivationType.valueOf(activationTypeName);
            } catch (IllegalArgumentException ignored) {
                copiedActivationType = ActivationType.CLICK;
            }
        }
    }

    /**
     * Clears all copy state fields, resetting them to their default (inactive) values.
     */
    public static void clear() {
        update(false, "", AbilitySlot.UTILITY.name(), ActivationType.CLICK.name(), "", 0L, 0);
    }

    /**
     * Active only when the flag is set and a non-blank sorcery id is stored; with an expiry of
     * 100, game time 99 is active and 100 is not.
     */
    public static boolean isActiveAt(long gameTime) {
        if (!active) {
            return false;
        }
        if (copiedSorceryId == null || copiedSorceryId.isBlank()) {
            return false;
        }
        // A non-positive expiry means the copy does not expire
        if (copiedExpiresAtTick <= 0L) {
            return true;
        }
        return gameTime < copiedExpiresAtTick;
    }

    public static long remainingTicks(long gameTime) {
        if (!isActiveAt(gameTime)) {
            return 0L;
        }
        // A copy with no expiry is active yet reports 0 remaining, so a result of 0 alone does not
        // mean inactive.
        if (copiedExpiresAtTick <= 0L) {
            return 0L;
        }
        // With expiry 120 at game time 100, this returns 20.
        return Math.max(0L, copiedExpiresAtTick - gameTime);
    }
}
