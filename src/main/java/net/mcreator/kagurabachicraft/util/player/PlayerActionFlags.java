/*
 * Decides whether a player may perform an action from two layers kept in the player's persistent
 * data. The first is a per-action allowed override. The second is a set of per-action, per-source
 * blocks, each either permanent or ending at a stored game time. isAllowed returns false when the
 * override is false or any source currently blocks the action. The other methods write or remove
 * those keys, and the bulk methods loop over every action. Timed blocks are removed only when a
 * check finds them elapsed.
 */
package net.mcreator.kagurabachicraft.util.player;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Stores action availability flags.
 * Default is allowed unless explicitly set to false.
 */
public final class PlayerActionFlags {

    private PlayerActionFlags() {
    }

    public static boolean isAllowed(Player player, PlayerAction action) {
        // A null player or action counts as allowed.
        if (player == null || action == null) {
            return true;
        }
        CompoundTag data = player.getPersistentData();
        String key = key(action);
        // The contains check matters because getBoolean returns false for a missing key, which
        // would otherwise deny every action that has no override.
        if (data.contains(key) && !data.getBoolean(key)) {
            return false;
        }

        return !isBlockedByAnySource(player, action);
    }

    public static void setAllowed(Player player, PlayerAction action, boolean allowed) {
        if (player == null || action == null) {
            return;
        }
        // Storing true has the same effect in isAllowed as having no key; only reset removes the
        // override.
        player.getPersistentData().putBoolean(key(action), allowed);
    }

    public static void reset(Player player, PlayerAction action) {
        if (player == null || action == null) {
            return;
        }
        // Resetting clears the override and every source's block for this action, whether timed or
        // permanent.
        player.getPersistentData().remove(key(action));
        for (PlayerActionBlockSource source : PlayerActionBlockSource.values()) {
            clearBlocked(player, action, source);
        }
    }

    /**
     * Clears the allowed override and every source block for all player actions.
     */
    public static void resetAll(Player player) {
        if (player == null) {
            return;
        }
        for (PlayerAction action : PlayerAction.values()) {
            reset(player, action);
        }
    }

    public static boolean isSorcerySlotAllowed(Player player, AbilitySlot slot) {
        PlayerAction action = PlayerAction.fromSorcerySlot(slot);
        if (action == null) {
            return true;
        }
        return isAllowed(player, action);
    }

    /* ----------------------------------------------------
       Source-aware blocks
       ---------------------------------------------------- */

    public static boolean isBlocked(Player player, PlayerAction action, PlayerActionBlockSource source) {
        if (player == null || action == null || source == null) {
            return false;
        }
        return isBlocked(player.getPersistentData(), player.level().getGameTime(), action, source);
    }

    public static void setBlocked(Player player, PlayerAction action, PlayerActionBlockSource source, boolean blocked) {
        if (player == null || action == null || source == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // A permanent block removes any stored end time, since an elapsed end time would otherwise
        // make the next check delete this block.
        if (blocked) {
            data.putBoolean(blockedKey(action, source), true);
            data.remove(blockedUntilKey(action, source));
        } else {
            clearBlocked(player, action, source);
        }
    }

    public static void blockForTicks(Player player, PlayerAction action, PlayerActionBlockSource source, int ticks) {
        if (player == null || action == null || source == null) {
            return;
        }
        // A duration of zero or less clears this source's block at once, including a permanent one
        // set through setBlocked.
        if (ticks <= 0) {
            clearBlocked(player, action, source);
            return;
        }

        CompoundTag data = player.getPersistentData();
        String untilKey = blockedUntilKey(action, source);
        long nowTick = player.level().getGameTime();
        // For example, at tick 100 a 20-tick block ends at 120; if 150 is already stored, the max
        // below keeps 150.
        long until = nowTick + ticks;
        // With no stored end, Long.MIN_VALUE lets the new end win. A permanent block from the same
        // source therefore becomes a timed one ending at the new time.
        long existingUntil = data.contains(untilKey) ? data.getLong(untilKey) : Long.MIN_VALUE;

        // Never shorten an already running block from the same source.
        long finalUntil = Math.max(existingUntil, until);
        data.putBoolean(blockedKey(action, source), true);
        data.putLong(untilKey, finalUntil);
    }

    public static void clearBlocked(Player player, PlayerAction action, PlayerActionBlockSource source) {
        if (player == null || action == null || source == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        data.remove(blockedKey(action, source));
        data.remove(blockedUntilKey(action, source));
    }

    public static void blockAllForTicks(Player player, PlayerActionBlockSource source, int ticks) {
        if (player == null || source == null) {
            return;
        }
        for (PlayerAction action : PlayerAction.values()) {
            blockForTicks(player, action, source, ticks);
        }
    }

    /**
     * Convenience: blocks all actions except the sorcery group for a fixed duration.
     */
    public static void blockAllExceptSorceryForTicks(Player player, PlayerActionBlockSource source, int ticks) {
        if (player == null || source == null) {
            return;
        }
        for (PlayerAction action : PlayerAction.values()) {
            // The skipped group is SORCERY_MODE and the six slot actions, so all other actions,
            // including COMBAT_MODE, get blocked.
            if (isSorceryAction(action)) {
                continue;
            }
            blockForTicks(player, action, source, ticks);
        }
    }

    /**
     * Clears temporary blocks from one specific source across all actions.
     */
    public static void clearAllBlocked(Player player, PlayerActionBlockSource source) {
        if (player == null || source == null) {
            return;
        }
        for (PlayerAction action : PlayerAction.values()) {
            clearBlocked(player, action, source);
        }
    }

    /**
     * Only the override key is exposed; the block keys are built privately from both the action
     * and source ids.
     */
    public static String key(PlayerAction action) {
        return SorceryNbtKeys.actionAllowed(action.id());
    }

    private static boolean isBlockedByAnySource(Player player, PlayerAction action) {
        CompoundTag data = player.getPersistentData();
        long nowTick = player.level().getGameTime();
        // The loop stops at the first blocking source, so elapsed blocks from later sources stay
        // stored until a later check reaches them.
        for (PlayerActionBlockSource source : PlayerActionBlockSource.values()) {
            if (isBlocked(data, nowTick, action, source)) {
                return true;
            }
        }
        return false;
    }

    // Timed blocks expire lazily: an elapsed block is removed when it is next checked.
    private static boolean isBlocked(CompoundTag data, long nowTick, PlayerAction action, PlayerActionBlockSource source) {
        String key = blockedKey(action, source);
        String untilKey = blockedUntilKey(action, source);
        // When an end time is present, it decides the result. With an end of 120, a check at tick
        // 119 is blocked and a check at tick 120 deletes both keys and passes.
        if (data.contains(untilKey)) {
            long until = data.getLong(untilKey);
            if (nowTick < until) {
                // If the flag is missing while an unexpired end remains, it is written back so the
                // two keys agree.
                if (!data.getBoolean(key)) {
                    data.putBoolean(key, true);
                }
                return true;
            } else {
                data.remove(key);
                data.remove(untilKey);
                return false;
            }
        }
        // With no end time, the block is permanent and is true only if setBlocked stored true.
        return data.getBoolean(key);
    }

    private static String blockedKey(PlayerAction action, PlayerActionBlockSource source) {
        return SorceryNbtKeys.actionBlocked(action.id(), source.id());
    }

    private static String blockedUntilKey(PlayerAction action, PlayerActionBlockSource source) {
        return SorceryNbtKeys.actionBlockedUntil(action.id(), source.id());
    }

    private static boolean isSorceryAction(PlayerAction action) {
        if (action == null) {
            return false;
        }
        return action == PlayerAction.SORCERY_MODE
            || action == PlayerAction.SORCERY_PRIMARY
            || action == PlayerAction.SORCERY_SECONDARY
            || action == PlayerAction.SORCERY_UTILITY
            || action == PlayerAction.SORCERY_SPECIAL
            || action == PlayerAction.SORCERY_SUPPORTIVE_1
            || action == PlayerAction.SORCERY_SUPPORTIVE_2;
    }
}
