/*
 * Registers LightLanceRenderer for the LIGHT_LANCE entity type on the client when the mod bus
 * fires the renderer registration event; the private constructor keeps the class static-only.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LightLanceRendererRegistrar {
	private LightLanceRendererRegistrar() {
	}

	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The constructor reference lets the game build a renderer from each context it supplies.
		event.registerEntityRenderer((EntityType) KagurabachiCraftModEntities.LIGHT_LANCE.get(),
				LightLanceRenderer::new);
	}
}
