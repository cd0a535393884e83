/*
 * Routes a player's light attack to the handler for the detected combat style, server side only,
 * after checking combat mode, the light attack action flag and any Yellow Chains disable effect.
 * Dual katana and sheathed katana are dispatched first, before the combo cooldown, light cooldown
 * and heavy-charge checks, so these gates are not applied to them here. Trident is checked next.
 * Any other style that passes the combat check gets the basic area attack, with the attack tick
 * recorded and the light attack count incremented.
 */
package net.mcreator.kagurabachicraft.combat.attacks;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.attacks.dualkatana.ExecuteDualKatanaLightAttackProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.sheathed.ExecuteSheathedKatanaLightAttackProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.trident.ExecuteTridentLightAttackProcedure;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains.YellowChainsStatusEffects;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class ExecuteLightAttackProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof Player player))
            return;
        if (world.isClientSide())
            return; // Server-side only

        // Combat mode gate
        if (!player.getPersistentData().getBoolean("kbc_combat_mode")) return;

        // A blocked light attack action stops all styles, including the two dispatched early.
        if (!PlayerActionFlags.isAllowed(player, PlayerAction.LIGHT_ATTACK)) return;

        CompoundTag nbt = player.getPersistentData();

        if (YellowChainsStatusEffects.hasDisableLightAttack(player)) return;

        // Priority 1: Dual Katana Style
        if (CombatStyleDetector.isDualKatanaStyle(player)) {
            ExecuteDualKatanaLightAttackProcedure.execute(world, player);
            return;
        }

        // Priority 2: Sheathed Katana Style
        if (CombatStyleDetector.isSheathedKatanaStyle(player)) {
            ExecuteSheathedKatanaLightAttackProcedure.execute(world, player);
            return;
        }

        // Cooldown checks for the remaining styles
        long currentTime = world.getLevelData().getGameTime();
        // Missing cooldown keys read as 0, so a fresh player passes both checks.
        if (currentTime < nbt.getLong("kbc_combat_combo_cooldown_until")) return;
        if (currentTime < nbt.getLong("kbc_combat_light_attack_cooldown_until")) return;

        // This flag is set by the hold dash heavy attack's `start` and cleared on release or
        // cancel.
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
            return;

        // Priority 3: Trident Style
        if (CombatStyleDetector.isTridentStyle(player)) {
            ExecuteTridentLightAttackProcedure.execute(world, player);
            return;
        }

        // Priority 4: Basic Area Attack
        if (!CombatStyleDetector.canPerformCombat(player))
            return;

        // Stamps the attack tick, marks the light attack start and publishes the attack intent
        // before the area attack deals damage. Only this basic path records here.
        AttackTickRecorder.execute(player);
        ExecuteAreaAttackProcedure.execute(world, player);
        CombatStatsTracker.incrementLightAttackCount(player);
    }
}
