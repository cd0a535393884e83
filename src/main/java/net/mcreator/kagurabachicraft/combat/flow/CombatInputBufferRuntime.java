/*
 * Holds one buffered combat action per player in persistent data and replays it once the player is
 * able to act. A request stores the action, an optional dodge direction and an expiry tick,
 * replacing any earlier request. Each tick call drops expired or unreadable entries, leaves the
 * entry waiting while the action is blocked, and otherwise clears the slot and dispatches the
 * action to its handler. The buffer length can be raised by the flow runtime's light-chain and
 * dodge-cancel windows.
 */
package net.mcreator.kagurabachicraft.combat.flow;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.attacks.ExecuteLightAttackProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyAttackHandler;
import net.mcreator.kagurabachicraft.combat.state.CombatStateProcedures;
import net.mcreator.kagurabachicraft.movement.dodge.ExecuteDodgeProcedure;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class CombatInputBufferRuntime {
    private CombatInputBufferRuntime() {
    }

    public enum BufferedAction {
        LIGHT_ATTACK,
        HEAVY_ATTACK,
        DASH_ATTACK,
        DODGE,
        PARRY
    }

    /**
     * Actions without a direction store zero for both components.
     */
    public static void request(Player player, BufferedAction action) {
        request(player, action, 0.0, 0.0);
    }

    /**
     * Ignored on the client. A request at tick 100 with a 5-tick buffer stays usable through tick
     * 105.
     */
    public static void request(Player player, BufferedAction action, double dirX, double dirZ) {
        if (player == null || action == null || player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        int bufferTicks = resolveBufferTicks(player, action, now);
        nbt.putString("kbc_combat_input_buffer_action", action.name());
        nbt.putLong("kbc_combat_input_buffer_request_tick", now);
        nbt.putLong("kbc_combat_input_buffer_until_tick", now + bufferTicks);
        nbt.putDouble("kbc_combat_input_buffer_dir_x", dirX);
        nbt.putDouble("kbc_combat_input_buffer_dir_z", dirZ);
    }

    public static void clear(Player player) {
        if (player == null) return;
        CompoundTag nbt = player.getPersistentData();
        nbt.remove("kbc_combat_input_buffer_action");
        nbt.remove("kbc_combat_input_buffer_request_tick");
        nbt.remove("kbc_combat_input_buffer_until_tick");
        nbt.remove("kbc_combat_input_buffer_dir_x");
        nbt.remove("kbc_combat_input_buffer_dir_z");
    }

    public static void tick(Player player) {
        if (player == null || player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains("kbc_combat_input_buffer_action")) return;

        long now = player.level().getGameTime();
        // Expiry is checked first, so an expired action is dropped even if it could run now.
        if (now > nbt.getLong("kbc_combat_input_buffer_until_tick")) {
            clear(player);
            return;
        }

        BufferedAction action;
        // An unknown stored name clears the slot rather than failing on every tick.
        try {
            action = BufferedAction.valueOf(nbt.getString("kbc_combat_input_buffer_action"));
        } catch (IllegalArgumentException ignored) {
            clear(player);
            return;
        }

        // A blocked action stays buffered and is retried on later calls until it expires.
        if (!canExecuteBuffered(player, action, now)) return;

        double dirX = nbt.getDouble("kbc_combat_input_buffer_dir_x");
        double dirZ = nbt.getDouble("kbc_combat_input_buffer_dir_z");
        // Clearing before dispatch means a request made while the action runs is kept rather than
        // wiped.
        clear(player);
        execute(player, action, dirX, dirZ);
    }

    private static void execute(Player player, BufferedAction action, double dirX, double dirZ) {
        switch (action) {
            case LIGHT_ATTACK -> ExecuteLightAttackProcedure.execute(player.level(), player);
            case HEAVY_ATTACK -> HeavyAttackHandler.executeHeavyAttack(player.level(), player);
            case DASH_ATTACK -> HeavyAttackHandler.executeDashAttack(player.level(), player);
            case DODGE -> ExecuteDodgeProcedure.execute(player, dirX, dirZ);
            case PARRY -> CombatStateProcedures.tryOpenParryWindow(player);
        }
    }

    /**
     * Cooldown keys hold absolute ticks and read as 0 when missing, so an absent cooldown never
     * blocks. Dash attacks and dodges share the DASH flag; a dodge also needs a charge left, and a
     * parry needs sneaking still held when the buffer fires.
     */
    private static boolean canExecuteBuffered(Player player, BufferedAction action, long now) {
        if (!canAcceptCombatInput(player)) return false;
        CompoundTag nbt = player.getPersistentData();
        return switch (action) {
            case LIGHT_ATTACK -> PlayerActionFlags.isAllowed(player, PlayerAction.LIGHT_ATTACK)
                    && now >= nbt.getLong("kbc_combat_combo_cooldown_until")
                    && now >= nbt.getLong("kbc_combat_light_attack_cooldown_until")
                    && !nbt.getBoolean("kbc_combat_is_charging_heavy_attack");
            case HEAVY_ATTACK -> PlayerActionFlags.isAllowed(player, PlayerAction.HEAVY_ATTACK)
                    && now >= nbt.getLong("kbc_combat_heavy_attack_cooldown_until");
            case DASH_ATTACK -> PlayerActionFlags.isAllowed(player, PlayerAction.DASH)
                    && now >= nbt.getLong("kbc_combat_dash_attack_cooldown_until");
            case DODGE -> PlayerActionFlags.isAllowed(player, PlayerAction.DASH)
                    && !nbt.getBoolean("kbc_combat_is_casting_iai")
                    && now >= nbt.getLong("kbc_combat_dodge_cooldown_until_tick")
                    && nbt.getInt("kbc_combat_dodge_charges") > 0;
            case PARRY -> player.isShiftKeyDown()
                    && PlayerActionFlags.isAllowed(player, PlayerAction.BLOCK)
                    && PlayerActionFlags.isAllowed(player, PlayerAction.PARRY)
                    && now >= nbt.getLong("kbc_combat_parry_attempt_cooldown_until")
                    && now >= nbt.getLong("kbc_combat_is_dashing_until_tick");
        };
    }

    /**
     * Every buffered action needs combat mode on, sorcery mode off and the style detector's
     * approval.
     */
    private static boolean canAcceptCombatInput(Player player) {
        if (player == null || player.level().isClientSide()) return false;
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("kbc_combat_mode")) return false;
        if (nbt.getBoolean("kbc_sorcery_mode")) return false;
        return CombatStyleDetector.canPerformCombat(player);
    }

    /**
     * Only ever lengthens the base buffer inside a light-chain or dodge-cancel window; the result
     * is at least 1 tick.
     */
    private static int resolveBufferTicks(Player player, BufferedAction action, long now) {
        int ticks = CombatFlowConfig.INPUT_BUFFER_TICKS;
        if (action == BufferedAction.LIGHT_ATTACK && CombatFlowRuntime.isInLightChainBuffer(player, now)) {
            ticks = Math.max(ticks, CombatFlowConfig.LIGHT_CHAIN_BUFFER_TICKS);
        }
        if (action == BufferedAction.DODGE && CombatFlowRuntime.isInDodgeCancelBuffer(player, now)) {
            ticks = Math.max(ticks, CombatFlowConfig.DODGE_CANCEL_BUFFER_TICKS);
        }
        return Math.max(1, ticks);
    }
}
