/*
 * Binds each of the mod's custom entity types to its renderer on the client mod bus when renderer
 * registration fires. Each call passes the resolved entity type and a constructor reference that
 * serves as the renderer factory. The game calls that factory later, with a renderer context, when
 * it builds its renderers.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.client.renderer.AkaFishRenderer;
import net.mcreator.kagurabachicraft.client.renderer.CentipedeEntityRenderer;
import net.mcreator.kagurabachicraft.client.renderer.ChichiroVSSojoArcRenderer;
import net.mcreator.kagurabachicraft.client.renderer.DarumaRenderer;
import net.mcreator.kagurabachicraft.client.renderer.DebugCigaretteRenderer;
import net.mcreator.kagurabachicraft.client.renderer.DemonBiteCharmRenderer;
import net.mcreator.kagurabachicraft.client.renderer.DemonBiteShotRenderer;
import net.mcreator.kagurabachicraft.client.renderer.DiAlgodzeSwordShotRenderer;
import net.mcreator.kagurabachicraft.client.renderer.FlameBoneHandRenderer;
import net.mcreator.kagurabachicraft.client.renderer.HirotoSogaRenderer;
import net.mcreator.kagurabachicraft.client.renderer.HiruhikoRenderer;
import net.mcreator.kagurabachicraft.client.renderer.HiyukiRenderer;
import net.mcreator.kagurabachicraft.client.renderer.KumeyuriDeadBodyRenderer;
import net.mcreator.kagurabachicraft.client.renderer.KumeyuriGeishaRenderer;
import net.mcreator.kagurabachicraft.client.renderer.KuroFishRenderer;
import net.mcreator.kagurabachicraft.client.renderer.NishikiFishRenderer;
import net.mcreator.kagurabachicraft.client.renderer.PineSeedRenderer;
import net.mcreator.kagurabachicraft.client.renderer.RikuoRibsRenderer;
import net.mcreator.kagurabachicraft.client.renderer.RikuoRibsShieldRenderer;
import net.mcreator.kagurabachicraft.client.renderer.SamuraRenderer;
import net.mcreator.kagurabachicraft.client.renderer.ShibaRenderer;
import net.mcreator.kagurabachicraft.client.renderer.SignatureCigaretteAnchorRenderer;
import net.mcreator.kagurabachicraft.client.renderer.SojoRenderer;
import net.mcreator.kagurabachicraft.client.renderer.SpiderEntityRenderer;
import net.mcreator.kagurabachicraft.client.renderer.SuspendedBlockRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT keeps this class and its renderer imports from loading on a dedicated server, since
 * the renderer classes belong to the client.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KagurabachiCraftModEntityRenderers {
	/**
	 * Runs once per renderer registration event; each line adds one entity-type-to-factory pair,
	 * and the order of the lines does not matter because each pair is keyed by its own entity
	 * type.
	 */
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// get() is called here at event time, so each entity type in KagurabachiCraftModEntities
		// has to be available by then.
		event.registerEntityRenderer(KagurabachiCraftModEntities.KURO_FISH.get(), KuroFishRenderer::new);
		// Every renderer class named here needs a constructor taking the renderer context, or the
		// method reference will not compile.
		event.registerEntityRenderer(KagurabachiCraftModEntities.SUSPENDED_BLOCK.get(), SuspendedBlockRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.AKA_FISH.get(), AkaFishRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.NISHIKI_FISH.get(), NishikiFishRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.RIKUO_RIBS.get(), RikuoRibsRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.RIKUO_RIBS_SHIELD.get(), RikuoRibsShieldRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.CHICHIRO_VS_SOJO_ARC.get(), ChichiroVSSojoArcRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.DEBUG_CIGARETTE.get(), DebugCigaretteRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.KUMEYURI_DEAD_BODY.get(), KumeyuriDeadBodyRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.KUMEYURI_GEISHA.get(), KumeyuriGeishaRenderer::new);
		// An entity type with no line here gets no renderer from this class; adding a new entity
		// means adding a line with its type and renderer factory.
		event.registerEntityRenderer(KagurabachiCraftModEntities.HIYUKI.get(), HiyukiRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.SOJO.get(), SojoRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.HIRUHIKO.get(), HiruhikoRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.SHIBA.get(), ShibaRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.SAMURA.get(), SamuraRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.HIROTO_SOGA.get(), HirotoSogaRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.DARUMA.get(), DarumaRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.CENTIPEDE.get(), CentipedeEntityRenderer::new);
		// The renderer for a type is chosen only by this pairing, not by the class names, so
		// swapping two factories here swaps how those entities are drawn.
		event.registerEntityRenderer(KagurabachiCraftModEntities.SPIDER.get(), SpiderEntityRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.SIGNATURE_CIGARETTE_ANCHOR.get(), SignatureCigaretteAnchorRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.PINE_SEED.get(), PineSeedRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.FLAME_BONE_HAND.get(), FlameBoneHandRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.DEMON_BITE_SHOT.get(), DemonBiteShotRenderer::new);
		event.registerEntityRenderer(KagurabachiCraftModEntities.DEMON_BITE_CHARM.get(), DemonBiteCharmRenderer::new);
		// New entries can go anywhere in this list, since no entry reads another.
		event.registerEntityRenderer(KagurabachiCraftModEntities.DI_ALGODZE_SWORD_SHOT.get(), DiAlgodzeSwordShotRenderer::new);
	}
}
