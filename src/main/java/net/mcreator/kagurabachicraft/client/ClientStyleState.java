/*
 * Client-only holder for style points and the cooldowns of four signature techniques. The server
 * sends remaining ticks, and update or updateCooldowns store them as absolute end ticks by adding
 * the current tick. getSignatureCooldownLeft subtracts the current tick again. reset returns every
 * value to zero.
 */
package net.mcreator.kagurabachicraft.client;

import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueRegistry;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientStyleState {
    public static double currentStylePoints = 0.0;
    private static long iaiCooldownEndTick     = 0;
    private static long executionCooldownEndTick = 0;
    private static long hiruhikoCooldownEndTick  = 0;
    private static long cigaretteCooldownEndTick = 0;

    public static void update(double points, long nowTick,
                              long iaiRemain, long execRemain, long hiruRemain, long cigRemain) {
        currentStylePoints       = points;
        // Negative remaining times are clamped to 0, so an end tick is never earlier than nowTick.
        // Example: nowTick 1000 and iaiRemain 60 store 1060, and a query at tick 1030 returns 30.
        iaiCooldownEndTick       = nowTick + Math.max(0, iaiRemain);
        executionCooldownEndTick = nowTick + Math.max(0, execRemain);
        hiruhikoCooldownEndTick  = nowTick + Math.max(0, hiruRemain);
        cigaretteCooldownEndTick = nowTick + Math.max(0, cigRemain);
    }

    /**
     * Updates only the cooldowns; style points keep their last value.
     */
    public static void updateCooldowns(long nowTick,
                                       long iaiRemain, long execRemain, long hiruRemain, long cigRemain) {
        iaiCooldownEndTick       = nowTick + Math.max(0, iaiRemain);
        executionCooldownEndTick = nowTick + Math.max(0, execRemain);
        hiruhikoCooldownEndTick  = nowTick + Math.max(0, hiruRemain);
        cigaretteCooldownEndTick = nowTick + Math.max(0, cigRemain);
    }

    public static void updatePoints(double points) {
        currentStylePoints = points;
    }

    public static long getSignatureCooldownLeft(String technique, long nowTick) {
        // The id is passed through sanitizeId first, and unrecognised ids use end tick 0, which
        // yields no cooldown.
        long endTick = switch (SignatureTechniqueRegistry.sanitizeId(technique)) {
            case "iai"                   -> iaiCooldownEndTick;
            case "execution"             -> executionCooldownEndTick;
            case "hiruhiko"              -> hiruhikoCooldownEndTick;
            case "cigarette_cross_slash" -> cigaretteCooldownEndTick;
            default -> 0L;
        };
        // Clamped so that a cooldown already past returns 0, not a negative number.
        return Math.max(0, endTick - nowTick);
    }

    public static void reset() {
        currentStylePoints       = 0;
        iaiCooldownEndTick       = 0;
        executionCooldownEndTick = 0;
        hiruhikoCooldownEndTick  = 0;
        cigaretteCooldownEndTick = 0;
    }
}
