/*
 * Client-only mod-bus listener that supplies geometry for eight custom entity models. Each model's
 * LAYER_LOCATION is paired with its createBodyLayer factory, and the game calls that factory to
 * produce the LayerDefinition. A renderer that bakes a location not registered here fails when the
 * entity model set is loaded.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.client.model.CentipedeEntityModel;
import net.mcreator.kagurabachicraft.client.model.DemonBiteEntityModel;
import net.mcreator.kagurabachicraft.client.model.KumeyuriGeishaModel;
import net.mcreator.kagurabachicraft.client.model.ModelIsou;
import net.mcreator.kagurabachicraft.client.model.Modelcigarette;
import net.mcreator.kagurabachicraft.client.model.Modeligor;
import net.mcreator.kagurabachicraft.client.model.Modelrikuo_ribs;
import net.mcreator.kagurabachicraft.client.model.SpiderEntityModel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT keeps this class from being subscribed on a dedicated server, where the client model
 * and event classes do not exist.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KagurabachiCraftModModels {
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Only method references are handed over here. Each createBodyLayer runs later, whenever
        // the entity model set is loaded or reloaded, not during this event.
        event.registerLayerDefinition(Modeligor.LAYER_LOCATION, Modeligor::createBodyLayer);
        event.registerLayerDefinition(ModelIsou.LAYER_LOCATION, ModelIsou::createBodyLayer);
        event.registerLayerDefinition(Modelcigarette.LAYER_LOCATION, Modelcigarette::createBodyLayer);
        event.registerLayerDefinition(Modelrikuo_ribs.LAYER_LOCATION, Modelrikuo_ribs::createBodyLayer);
        event.registerLayerDefinition(CentipedeEntityModel.LAYER_LOCATION, CentipedeEntityModel::createBodyLayer);
        event.registerLayerDefinition(SpiderEntityModel.LAYER_LOCATION, SpiderEntityModel::createBodyLayer);
        event.registerLayerDefinition(KumeyuriGeishaModel.LAYER_LOCATION, KumeyuriGeishaModel::createBodyLayer);
        event.registerLayerDefinition(DemonBiteEntityModel.LAYER_LOCATION, DemonBiteEntityModel::createBodyLayer);
    }
}
