/*
 * Keeps the movement procedures in a static map keyed by string ID. The map is filled when the
 * mod's common setup event fires. getAll hands the procedures out as one collection, for callers
 * that run each procedure's handleTick.
 */
package net.mcreator.kagurabachicraft.procedures.movement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.procedures.WallRunProcedure;
import net.mcreator.kagurabachicraft.procedures.WallSlideProcedure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class MovementProcedureRegistry {

    /**
     * A HashMap holds one instance per ID, so getAll returns the procedures in no fixed order.
     */
    private static final Map<String, IMovementProcedure> PROCEDURE_MAP = new HashMap<>();

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        registerAll();
    }

    public static void registerAll() {
        // Each procedure is registered under a unique ID; duplicates are rejected
        register("wall_slide", new WallSlideProcedure());
        register("wall_run", new WallRunProcedure());
    }

    private static void register(String id, IMovementProcedure procedure) {
        // A second register call with an ID already in the map keeps the first instance and only
        // prints a warning, so calling registerAll again leaves the map unchanged.
        if (PROCEDURE_MAP.containsKey(id)) {
            System.out.println("WARNING: Duplicate Movement Procedure ID: " + id);
            return;
        }
        PROCEDURE_MAP.put(id, procedure);
    }

    public static Collection<IMovementProcedure> getAll() {
        // Returns the map's live values view, not a copy, so later registrations show through it.
        return PROCEDURE_MAP.values();
    }
}
