/*
 * Client-only subscriber on the mod event bus that holds a namespaced id for the adaptation HUD
 * and receives the GUI layer registration event.
 */
package net.mcreator.kagurabachicraft.client.screens;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AdaptationHudLayer {
	/**
	 * Nothing in this class passes this id to the event.
	 */
	public static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "adaptation_hud");

	private AdaptationHudLayer() {
	}

	// No layer is registered here; AdaptationHudOverlay draws the HUD.
	@SubscribeEvent
	public static void registerLayers(RegisterGuiLayersEvent event) {

	}
}
