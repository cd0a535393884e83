/*
 * Registers, on the client mod bus, the layer definition for ModelMahoragaWheelOnly, pairing its
 * LAYER_LOCATION with createBodyLayer so the model can be baked from that location.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.client.model.ModelMahoragaWheelOnly;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Registro de capas de modelo adicionales.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KagurabachiCraftExtraModelLayers {

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The method reference is passed as a supplier, so the mesh is built when the game asks
        // for it, not here.
        event.registerLayerDefinition(ModelMahoragaWheelOnly.LAYER_LOCATION, ModelMahoragaWheelOnly::createBodyLayer);
    }
}
