/*
 * Creates and registers three persistent data component types when the data component registry
 * event fires, storing each in a static field for other code to read.
 */
package net.mcreator.kagurabachicraft.init;

import com.mojang.serialization.Codec;

import net.mcreator.kagurabachicraft.network.PlayerVariables;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class KagurabachiCraftModDataComponents {
	/**
	 * These fields stay null until the registry event below runs, so reading them earlier yields
	 * null.
	 */
	public static DataComponentType<Integer> SHEATHED_COMPONENT;
	public static DataComponentType<String> BLADE_OWNER_COMPONENT;
	public static DataComponentType<PlayerVariables> PLAYER_VARIABLES;

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		// RegisterEvent fires once per registry, so this check keeps the types from being created
		// during the other registries' events.
		if (event.getRegistryKey().equals(Registries.DATA_COMPONENT_TYPE)) {
			// Each type is built before its register call and the supplier just returns the same
			// field, so the field and the registry hold one instance; persistent with a codec
			// makes the value save with the stack.
			SHEATHED_COMPONENT = DataComponentType.<Integer>builder().persistent(Codec.INT).build();
			event.register(Registries.DATA_COMPONENT_TYPE,
					ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sheathed_component"), () -> SHEATHED_COMPONENT);

			BLADE_OWNER_COMPONENT = DataComponentType.<String>builder().persistent(Codec.STRING).build();
			event.register(Registries.DATA_COMPONENT_TYPE,
					ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "blade_owner_component"), () -> BLADE_OWNER_COMPONENT);

			PLAYER_VARIABLES = DataComponentType.<PlayerVariables>builder().persistent(PlayerVariables.CODEC).build();
			event.register(Registries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_variables"),
					() -> PLAYER_VARIABLES);
		}
	}
}
