/*
 * Holds the fixed set of movement procedures that MovementManager runs each tick, keyed by string
 * id and filled once during common setup.
 */
package net.mcreator.kagurabachicraft.movement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.movement.advanced.WallRunProcedure;
import net.mcreator.kagurabachicraft.movement.advanced.WallSlideProcedure;
import net.mcreator.kagurabachicraft.movement.advanced.WaterWalkingProcedure;
import net.mcreator.kagurabachicraft.movement.dodge.DodgeSteeringRuntimeProcedure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public final class MovementRegistry {

	private MovementRegistry() {
	}

	/**
	 * HashMap gives no defined iteration order, so procedures run in hashing order rather than the
	 * order they are registered.
	 */
	private static final Map<String, IMovementProcedure> PROCEDURE_MAP = new HashMap<>();

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		registerAll();
	}

	public static void registerAll() {
		register("wall_slide", new WallSlideProcedure());
		register("wall_run", new WallRunProcedure());
		register("water_walking", new WaterWalkingProcedure());
		register("dodge_steering", new DodgeSteeringRuntimeProcedure());
	}

	public static Collection<IMovementProcedure> getAll() {
		// Returns the live view of the map's values, not a copy.
		return PROCEDURE_MAP.values();
	}

	/**
	 * A repeated id is logged and ignored, keeping the first procedure, so a second registerAll
	 * call only logs four warnings.
	 */
	private static void register(String id, IMovementProcedure procedure) {
		if (PROCEDURE_MAP.containsKey(id)) {
			KagurabachiCraftMod.LOGGER.warn("Duplicate Movement Procedure ID: {}", id);
			return;
		}
		PROCEDURE_MAP.put(id, procedure);
	}
}
