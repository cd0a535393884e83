/*
 * Tracks the disabled states applied by Yellow Chains (light attack, heavy attack, sorcery) on
 * living entities, on the server only. Each state is a boolean flag plus an absolute end game-tick
 * kept in the entity's persistent NBT. For players, the matching PlayerAction entries are also
 * blocked in PlayerActionFlags under the YELLOW_CHAINS source. Nothing expires on its own: a state
 * is cleared only when its has-method is called after the end tick, or when removeDisableEffects
 * runs, so callers must poll the has-methods for the player action blocks to be released.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Manages status effects applied by Yellow Chains sorcery.
 * Handles disabling attacks and sorcery for targets.
 */
public class YellowChainsStatusEffects {
    /**
     * Applies disable light attack status to target
     */
    public static void applyDisableLightAttack(LivingEntity target, int durationTicks) {
        // Client-side calls return before any write, so the NBT state and action blocks exist only
        // on the server copy of the entity.
        if (target == null || target.level().isClientSide()) return;

        CompoundTag persistentData = target.getPersistentData();
        
        // Set disable light attack flag
        persistentData.putBoolean(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK, true);
        // The end tick is absolute game time, and putLong replaces any earlier value. Re-applying
        // therefore restarts the timer and can shorten a longer active effect; at game time 1000
        // with 60 ticks, the end is 1060.
        persistentData.putLong(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK_END_TICK, 
            target.level().getGameTime() + durationTicks);

        // Only players get action blocks; other living entities carry just the NBT flag, which
        // callers must query themselves.
        if (target instanceof Player player) {
            PlayerActionFlags.blockForTicks(
                player,
                PlayerAction.LIGHT_ATTACK,
                PlayerActionBlockSource.YELLOW_CHAINS,
                durationTicks
            );
        }
    }

    /**
     * Applies disable heavy attack status to target
     */
    public static void applyDisableHeavyAttack(LivingEntity target, int durationTicks) {
        if (target == null || target.level().isClientSide()) return;

        CompoundTag persistentData = target.getPersistentData();
        
        // Set disable heavy attack flag
        persistentData.putBoolean(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK, true);
        // Same scheme as the light attack: a fresh call overwrites the previous end tick rather
        // than extending it.
        persistentData.putLong(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK_END_TICK, 
            target.level().getGameTime() + durationTicks);

        if (target instanceof Player player) {
            PlayerActionFlags.blockForTicks(
                player,
                PlayerAction.HEAVY_ATTACK,
                PlayerActionBlockSource.YELLOW_CHAINS,
                durationTicks
            );
        }
    }

    /**
     * Applies disable sorcery status to target
     */
    public static void applyDisableSorcery(LivingEntity target, int durationTicks) {
        if (target == null || target.level().isClientSide()) return;

        CompoundTag persistentData = target.getPersistentData();
        
        // Set disable sorcery flag
        persistentData.putBoolean(YellowChainsNbtKeys.DISABLE_SORCERY, true);
        persistentData.putLong(YellowChainsNbtKeys.DISABLE_SORCERY_END_TICK, 
            target.level().getGameTime() + durationTicks);

        // One sorcery disable blocks every one of the seven actions in SORCERY_ACTIONS, each for
        // the same duration and under the same source.
        if (target instanceof Player player) {
            for (PlayerAction action : SORCERY_ACTIONS) {
                PlayerActionFlags.blockForTicks(
                    player,
                    action,
                    PlayerActionBlockSource.YELLOW_CHAINS,
                    durationTicks
                );
            }
        }
    }

    /**
     * Checks if target has disable light attack
     */
    public static boolean hasDisableLightAttack(LivingEntity target) {
        // Client callers always get false, even while the server holds the effect.
        if (target == null || target.level().isClientSide()) return false;

        CompoundTag persistentData = target.getPersistentData();
        // A missing flag reads as false, so entities that were never chained return here without
        // touching the end tick.
        if (!persistentData.getBoolean(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK)) {
            return false;
        }

        long currentTick = target.level().getGameTime();
        long endTick = persistentData.getLong(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK_END_TICK);

        // Expiry is checked lazily here, and the end tick itself counts as expired. With end 1060,
        // a query at 1059 returns true; one at 1060 removes both keys, releases the player's light
        // attack block and returns false. A zero duration therefore reads as inactive on the first
        // query.
        if (currentTick >= endTick) {
            persistentData.remove(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK);
            persistentData.remove(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK_END_TICK);
            if (target instanceof Player player) {
                PlayerActionFlags.clearBlocked(
                    player,
                    PlayerAction.LIGHT_ATTACK,
                    PlayerActionBlockSource.YELLOW_CHAINS
                );
            }
            return false;
        }

        return true;
    }

    /**
     * Checks if target has disable heavy attack
     */
    public static boolean hasDisableHeavyAttack(LivingEntity target) {
        if (target == null || target.level().isClientSide()) return false;

        CompoundTag persistentData = target.getPersistentData();
        if (!persistentData.getBoolean(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK)) {
            return false;
        }

        long currentTick = target.level().getGameTime();
        long endTick = persistentData.getLong(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK_END_TICK);

        // Expiry works as for the light attack: reaching the end tick clears the NBT keys and the
        // player's heavy attack block.
        if (currentTick >= endTick) {
            persistentData.remove(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK);
            persistentData.remove(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK_END_TICK);
            if (target instanceof Player player) {
                PlayerActionFlags.clearBlocked(
                    player,
                    PlayerAction.HEAVY_ATTACK,
                    PlayerActionBlockSource.YELLOW_CHAINS
                );
            }
            return false;
        }

        return true;
    }

    /**
     * Checks if target has disable sorcery
     */
    public static boolean hasDisableSorcery(LivingEntity target) {
        if (target == null || target.level().isClientSide()) return false;

        CompoundTag persistentData = target.getPersistentData();
        if (!persistentData.getBoolean(YellowChainsNbtKeys.DISABLE_SORCERY)) {
            return false;
        }

        long currentTick = target.level().getGameTime();
        long endTick = persistentData.getLong(YellowChainsNbtKeys.DISABLE_SORCERY_END_TICK);

        if (currentTick >= endTick) {
            persistentData.remove(YellowChainsNbtKeys.DISABLE_SORCERY);
            persistentData.remove(YellowChainsNbtKeys.DISABLE_SORCERY_END_TICK);
            // On expiry, all seven sorcery actions are released together, mirroring how
            // applyDisableSorcery blocked them.
            if (target instanceof Player player) {
                for (PlayerAction action : SORCERY_ACTIONS) {
                    PlayerActionFlags.clearBlocked(
                        player,
                        action,
                        PlayerActionBlockSource.YELLOW_CHAINS
                    );
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Removes all disable effects from target
     */
    public static void removeDisableEffects(LivingEntity target) {
        // Removes every Yellow Chains key and block at once, whether or not each effect was active
        // or already expired. For players, only blocks with the YELLOW_CHAINS source are cleared.
        if (target == null || target.level().isClientSide()) return;

        CompoundTag persistentData = target.getPersistentData();
        persistentData.remove(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK);
        persistentData.remove(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK);
        persistentData.remove(YellowChainsNbtKeys.DISABLE_LIGHT_ATTACK_END_TICK);
        persistentData.remove(YellowChainsNbtKeys.DISABLE_HEAVY_ATTACK_END_TICK);
        persistentData.remove(YellowChainsNbtKeys.DISABLE_SORCERY);
        persistentData.remove(YellowChainsNbtKeys.DISABLE_SORCERY_END_TICK);
        if (target instanceof Player player) {
            PlayerActionFlags.clearBlocked(
                player,
                PlayerAction.LIGHT_ATTACK,
                PlayerActionBlockSource.YELLOW_CHAINS
            );
            PlayerActionFlags.clearBlocked(
                player,
                PlayerAction.HEAVY_ATTACK,
                PlayerActionBlockSource.YELLOW_CHAINS
            );
            for (PlayerAction action : SORCERY_ACTIONS) {
                PlayerActionFlags.clearBlocked(
                    player,
                    action,
                    PlayerActionBlockSource.YELLOW_CHAINS
                );
            }
        }
    }

    /**
     * This array is the shared list that applyDisableSorcery, hasDisableSorcery and
     * removeDisableEffects iterate. Adding or removing an action here changes all three
     * consistently. Being static final, it is filled at class initialisation, before any of those
     * methods can run.
     */
    private static final PlayerAction[] SORCERY_ACTIONS = new PlayerAction[] {
        PlayerAction.SORCERY_MODE,
        PlayerAction.SORCERY_PRIMARY,
        PlayerAction.SORCERY_SECONDARY,
        PlayerAction.SORCERY_UTILITY,
        PlayerAction.SORCERY_SPECIAL,
        PlayerAction.SORCERY_SUPPORTIVE_1,
        PlayerAction.SORCERY_SUPPORTIVE_2
    };
}
