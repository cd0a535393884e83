/*
 * Runs a hold-and-release heavy dash attack whose state lives in the player's persistent NBT.
 * `start` checks the action flag, combat mode, sorcery mode, the style gate and both cooldowns,
 * then marks a charge as active and stamps its start tick. `release` does nothing unless that
 * charge flag is set, so it must follow a successful `start`. It then ends the charge, runs the
 * style's dash procedure, launches the player along their look direction, and sets a 12-tick
 * active window plus the heavy cooldown. `cancel` clears the charge and the active window without
 * setting any cooldown.
 */
package net.mcreator.kagurabachicraft.combat.attacks;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.attacks.dualkatana.ExecuteDualKatanaDoubleThrustProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.hand.ExecuteHandDashAttackProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.sheathed.ExecuteSheathedKatanaGuardHeavyProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.sword.ExecuteSwordDashAttackProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.trident.ExecuteTridentDashPierceProcedure;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ExecuteHoldDashHeavyAttackProcedure {

    private ExecuteHoldDashHeavyAttackProcedure() {
    }

    public static void start(ServerPlayer player) {
        if (player == null)
            return;
        if (!PlayerActionFlags.isAllowed(player, PlayerAction.HEAVY_ATTACK)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("kbc_combat_mode"))
            return;
        if (nbt.getBoolean("kbc_sorcery_mode"))
            return;

        if (!CombatStyleDetector.canPerformCombat(player))
            return;

        long now = player.level().getGameTime();
        // A missing key reads as 0, so a player who has never used a heavy attack passes. With now
        // = 1000 and cooldown_until = 1100, the charge is refused until tick 1100.
        if (now < nbt.getLong("kbc_combat_heavy_attack_cooldown_until"))
            return;

        // Also check light attack cooldown
        long lightUntil = nbt.getLong("kbc_combat_light_attack_cooldown_until");
        if (now < lightUntil) {
            return;
        }

        // New charge session starts from zero active duration.
        nbt.remove("kbc_combat_heavy_attack_active_until_tick");
        // The light attack procedure refuses to fire while this flag is true, so holding a heavy
        // charge also blocks light attacks.
        nbt.putBoolean("kbc_combat_is_charging_heavy_attack", true);
        nbt.putLong("kbc_combat_heavy_attack_charge_start_tick", now);
    }

    public static void release(ServerPlayer player) {
        if (player == null)
            return;
        if (!PlayerActionFlags.isAllowed(player, PlayerAction.HEAVY_ATTACK)) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
            return;

        // The charge is cleared before the mode and style checks. A release that fails those
        // checks still uses up the charge, and a new `start` is needed.
        nbt.putBoolean("kbc_combat_is_charging_heavy_attack", false);
        nbt.remove("kbc_combat_heavy_attack_charge_start_tick");

        if (!nbt.getBoolean("kbc_combat_mode"))
            return;
        if (nbt.getBoolean("kbc_sorcery_mode"))
            return;
        if (!CombatStyleDetector.canPerformCombat(player))
            return;

        // Style is read again at release, not at `start`, so switching weapons mid-charge changes
        // which dash runs.
        CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(player);

        // The style procedure runs before the burst velocity is applied below. Styles without a
        // case get no dash procedure here.
        switch (style) {
            case SWORD ->
                    ExecuteSwordDashAttackProcedure.execute(player.level(), player);
            case HAND ->
                    ExecuteHandDashAttackProcedure.execute(player.level(), player);
            case DUAL_KATANA ->
                    ExecuteDualKatanaDoubleThrustProcedure.execute(player.level(), player);
            case SHEATHED_KATANA ->
                    ExecuteSheathedKatanaGuardHeavyProcedure.execute(player.level(), player);
            case TRIDENT ->
                    ExecuteTridentDashPierceProcedure.execute(player.level(), player);
            default -> {
            }
        }

        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        // The look vector has length 1, so this sets the speed directly. Looking level and
        // straight ahead with DUAL_KATANA gives a horizontal speed of 4.25 per tick, the fastest
        // burst. SHEATHED_KATANA gives the slowest at 2.55.
        double burstSpeed = switch (style) {
            case SWORD -> 3.30D;
            case HAND -> 3.15D;
            case DUAL_KATANA -> 4.25D;
            case SHEATHED_KATANA -> 2.55D;
            case TRIDENT -> 3.30D;
        };
        ActorMovementRuntime.setVelocity(player, look.scale(burstSpeed));
        // Flags the player so the server sends the new velocity to the client. Without it, the
        // client keeps its own motion.
        player.hurtMarked = true;

        long now = player.level().getGameTime();
        // Opens the active window: with now = 1000 it lasts until tick 1012.
        nbt.putLong("kbc_combat_heavy_attack_active_until_tick", now + 12L);
        // 160 ticks is used only when the level is not a ServerLevel; otherwise the gamerule sets
        // it. With the gamerule at 100 and now = 1000, `start` rejects new charges until tick
        // 1100.
        int cooldownTicks = 160;
        if (player.level() instanceof ServerLevel serverLevel) {
            cooldownTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_HEAVY_ATTACK_COOLDOWN_TICKS);
        }
        nbt.putLong("kbc_combat_heavy_attack_cooldown_until",
                now + cooldownTicks);
    }

    /**
     * Needs no gate checks, so it can always end a charge. It also ends an active window early by
     * removing its key.
     */
    public static void cancel(ServerPlayer player) {
        if (player == null)
            return;
        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean("kbc_combat_is_charging_heavy_attack", false);
        nbt.remove("kbc_combat_heavy_attack_charge_start_tick");
        nbt.remove("kbc_combat_heavy_attack_active_until_tick");
    }
}
