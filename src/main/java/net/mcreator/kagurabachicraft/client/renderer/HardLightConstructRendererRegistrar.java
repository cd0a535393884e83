/*
 * Registers HardLightConstructRenderer, on the client's mod event bus, as the renderer for the
 * hard light construct entity type, so the game builds one through its constructor when entity
 * renderers are set up.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class HardLightConstructRendererRegistrar {
    private HardLightConstructRendererRegistrar() {
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) KagurabachiCraftModEntities.HARD_LIGHT_CONSTRUCT.get(), HardLightConstructRenderer::new);
    }
}
