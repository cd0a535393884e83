/*
 * Server-side handlers that set up or tear down each player's sorcery state at login, logout,
 * dimension change and death. Each handler returns early for a null entity or a client-side level,
 * then calls into the runtime classes of individual sorceries. Logout and death share most steps:
 * clearing the sorcery-mode flags, stopping the feather volume, dropping the copied Enten ability,
 * and running each runtime's cleanup for a ServerPlayer. The death path also migrates NBT first
 * and notifies the active sorcery last.
 */
package net.mcreator.kagurabachicraft.sorcery;

import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite.DemonBiteRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.ExecuteEntenUtilityProcedure;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.UpdateEntenCopiedAbilityStatePacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNBTCleanup;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNBTCleanupHandler;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree.PineTreeRuntime;
import net.mcreator.kagurabachicraft.procedures.FeatherVolumeManager;
import net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath.WarriorsPathTraverseRuntime;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class SorceryRuntimeCleanup {
    private SorceryRuntimeCleanup() {
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        // Both Gansui cleanup classes run on login, before any state is synced.
        GansuiNBTCleanup.onPlayerLogin(event);
        GansuiNBTCleanupHandler.onPlayerLogin(event);
        if (player instanceof ServerPlayer serverPlayer) {
            // Enten's copied-ability state is synced from the player's NBT. Adaptation state is
            // synced only when that sorcery is selected.
            UpdateEntenCopiedAbilityStatePacket.syncFromNbt(serverPlayer, 400);
            if (AdaptationRuntime.isAdaptationSelected(serverPlayer)) {
                AdaptationRuntime.syncState(serverPlayer);
            }
        }
    }

    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }

        // The flags and shared effects are cleared for any Player. Runtime cleanups that need a
        // ServerPlayer follow inside the type check.
        clearSorceryHoldRearmState(player);
        FeatherVolumeManager.stop(player);
        ExecuteEntenUtilityProcedure.clearCopiedAbility(player, true);
        if (player instanceof ServerPlayer serverPlayer) {
            WarriorsPathTraverseRuntime.cleanupOwner(serverPlayer);
            FlameBoneRuntime.cleanupAll(serverPlayer);
            PineTreeRuntime.cleanupAll(serverPlayer);
            JikaiRuntime.cleanupAll(serverPlayer);
            DemonBiteRuntime.cleanupOwner(serverPlayer);
            DiAlgodzeRuntime.cleanupOwner(serverPlayer);
            AdaptationRuntime.cleanup(serverPlayer);
        }
        // Burden clearing and the Gansui logout step run after the runtime cleanups, whether or
        // not the player is a ServerPlayer.
        DemonBiteRuntime.clearBurden(player);
        GansuiNBTCleanupHandler.onPlayerLogout(event);
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        // Only Gansui reacts to a dimension change; other sorcery state is left as it is.
        GansuiNBTCleanupHandler.onPlayerChangeDimension(event);
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() == null) {
            return;
        }
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        // Deaths of entities that are not players are ignored here.
        if (event.getEntity() instanceof Player player) {
            // Migration runs first, so any change it makes to the player's data is in place before
            // the flags are cleared and the active sorcery is looked up.
            SorceryNbtMigration.migrateIfNeeded(player);
            clearSorceryHoldRearmState(player);
            FeatherVolumeManager.stop(player);
            ExecuteEntenUtilityProcedure.clearCopiedAbility(player, true);
            if (player instanceof ServerPlayer serverPlayer) {
                FlameBoneRuntime.cleanupAll(serverPlayer);
                PineTreeRuntime.cleanupAll(serverPlayer);
                JikaiRuntime.cleanupAll(serverPlayer);
                DemonBiteRuntime.cleanupOwner(serverPlayer);
                DiAlgodzeRuntime.cleanupOwner(serverPlayer);
                // Adaptation gets its death hook instead of the logout cleanup, and the Warriors
                // Path cleanup that runs at logout is not called here.
                AdaptationRuntime.onDeath(serverPlayer);
            }
            DemonBiteRuntime.clearBurden(player);
            // The active sorcery's own death hook runs last, after the shared runtime state has
            // been cleared.
            SorceryDispatcher.getActiveSorcery(player).ifPresent(sorcery -> sorcery.onLivingDeath(player, event));
            return;
        }
    }

    private static void clearSorceryHoldRearmState(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // The pending-hold key is removed, while the mode flag is kept as an explicit false
        // instead of being removed.
        nbt.remove("kbc_sorcery_mode_pending_hold_press");
        nbt.putBoolean("kbc_sorcery_mode", false);
    }
}
