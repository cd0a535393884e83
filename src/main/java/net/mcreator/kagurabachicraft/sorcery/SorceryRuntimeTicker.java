/*
 * Routes NeoForge post-tick events into sorcery logic. On each server-side player tick it migrates
 * old NBT, turns a pending sorcery-mode hold press into sorcery mode, cleans up Warriors Path
 * traversal, dispatches the sorcery tick while combat mode is on, runs the shared regeneration,
 * burden, heat and Gansui handlers, and finally calls the active sorcery's own player hook. The
 * server tick goes to every registered sorcery, and the level tick drives ice restoration and two
 * per-level runtimes.
 */
package net.mcreator.kagurabachicraft.sorcery;

import net.mcreator.kagurabachicraft.sorcery.handlers.SpiritualEnergyRegenerationHandler;
import net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger.CloudGougerIceRestoreManager;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite.DemonBiteRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiNBTCleanupHandler;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiWitherEnvironmentRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave.StoredHeatManagementProcedure;
import net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath.WarriorsPathTraverseRuntime;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/// Coordena la propagacion de tick del framework a sorcery activo y handlers globales.
public final class SorceryRuntimeTicker {

    private SorceryRuntimeTicker() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        // All state below lives in server-side persistent data, so client ticks stop here.
        if (player.level().isClientSide()) {
            return;
        }

        // Migracion de datos NBT antiguos si hace falta.
        SorceryNbtMigration.migrateIfNeeded(player);
        CompoundTag nbt = player.getPersistentData();
        // The pending hold-press flag only lives while combat mode is on. If combat mode is on and
        // the action is allowed, the flag becomes sorcery mode and is consumed. If the action is
        // not allowed, the flag stays and is checked again next tick.
        if (!nbt.getBoolean("kbc_combat_mode")) {
            nbt.remove("kbc_sorcery_mode_pending_hold_press");
        } else if (nbt.getBoolean("kbc_sorcery_mode_pending_hold_press")
                && PlayerActionFlags.isAllowed(player, PlayerAction.SORCERY_MODE)) {
            nbt.putBoolean("kbc_sorcery_mode", true);
            nbt.remove("kbc_sorcery_mode_pending_hold_press");
        }

        if (player instanceof ServerPlayer serverPlayer) {
            WarriorsPathTraverseRuntime.cleanupOwnerIfInvalid(serverPlayer);
        }
        // Combat mode is read again from persistent data after the migration step.
        if (player.getPersistentData().getBoolean("kbc_combat_mode")) {
            SorceryDispatcher.onTick(player);
        }
        SpiritualEnergyRegenerationHandler.execute(player);
        DemonBiteRuntime.tickBurden(player, player.level().getGameTime());
        StoredHeatManagementProcedure.onPlayerTick(event);
        GansuiNBTCleanupHandler.onPlayerTick(event);

        // The active sorcery's hook runs last, after all shared handlers for this tick.
        SorceryDispatcher.getActiveSorcery(player).ifPresent(sorcery -> sorcery.onPlayerTick(player, event));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // A missing server means there is nothing to fan out to.
        if (event.getServer() == null) {
            return;
        }
        // Cada sorcery registrada recibe el tick de servidor.
        for (ISorcery sorcery : SorceryRegistry.getAll()) {
            sorcery.onServerTick(event);
        }
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Ice restoration gets the event for every level, client levels included. The two runtimes
        // below only run for server levels and are given that level's game time.
        CloudGougerIceRestoreManager.IceRestoreTicker.onLevelTick(event);
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            MagatsumiWitherEnvironmentRuntime.tickLevel(serverLevel, serverLevel.getGameTime());
            DiAlgodzeRuntime.tickGoldStatueStates(serverLevel, serverLevel.getGameTime());
        }
    }
}
