/*
 * Keeps a client-side list of entity ids and, each frame after entities are drawn, draws every
 * still-living entity on it a second time, slightly enlarged and tinted purple, with depth testing
 * off so the copy shows through blocks. setHighlightedEntities replaces the whole list and clear
 * empties it, while the render handler only reads it. Blend, depth and cull state are changed once
 * before the per-entity loop and restored after it.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Renderizador de highlight roxo para as entidades destacadas do Raven's Nest
 */
@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public class RavensNestHighlightRenderer {
	
	// Lista de IDs de entidades destacadas (roxo)
	private static List<Integer> highlightedEntityIds = 
		Collections.synchronizedList(new ArrayList<>());
	
	/**
	 * Define quais entidades devem ser destacadas em roxo
	 */
	public static void setHighlightedEntities(List<Integer> entityIds) {
		// Clearing first makes this a full replacement rather than a merge. A null argument leaves
		// the list empty, the same as clear(). Duplicate ids are kept, and each copy is drawn.
		highlightedEntityIds.clear();
		if (entityIds != null) {
			highlightedEntityIds.addAll(entityIds);
		}
	}
	
	/**
	 * Limpa todas as entidades destacadas
	 */
	public static void clear() {
		highlightedEntityIds.clear();
	}
	
	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// The event fires once per stage each frame, so without this check the overlay would be
		// drawn several times.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}
		
		if (highlightedEntityIds.isEmpty()) {
			return;
		}
		
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) {
			return;
		}
		
		// Obtém as entidades a serem renderizadas
		List<Entity> entitiesToHighlight = highlightedEntityIds.stream()
			.map(id -> mc.level.getEntity(id))
			.filter(entity -> entity != null && entity.isAlive() && !entity.isRemoved())
			.collect(Collectors.toList());
		
		// Ids whose entity is unloaded, dead or removed are filtered out above but stay in
		// highlightedEntityIds, so they are highlighted again if that id resolves to a living
		// entity later.
		if (entitiesToHighlight.isEmpty()) {
			return;
		}
		
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// With depth testing off, the tinted copy draws over terrain in front of it; with culling
		// off, back faces of the model are drawn too.
		RenderSystem.disableDepthTest();
		RenderSystem.disableCull();
		
		PoseStack poseStack = event.getPoseStack();
		Vec3 cameraPos = event.getCamera().getPosition();
		
		MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
		
		// Renderiza cada entidade destacada
		for (Entity entity : entitiesToHighlight) {
			EntityRenderer<? super Entity> renderer = 
				mc.getEntityRenderDispatcher().getRenderer(entity);
			if (renderer == null) continue;
			
			// The push and pop at 126 sit outside the try block, so the pose stack stays balanced
			// even when rendering throws.
			poseStack.pushPose();
			
			// Translação para a posição da entidade
			double x = entity.getX() - cameraPos.x;
			double y = entity.getY() - cameraPos.y;
			double z = entity.getZ() - cameraPos.z;
			// The pose stack is camera-relative here, so the entity's world position minus the
			// camera position places the model.
			poseStack.translate(x, y, z);
			
			// Aumenta levemente o tamanho
			float scale = 1.05f;
			// Scaling by 1.05 about the feet makes a 1.8-block model about 1.89 tall. The
			// following shift of eye height times 0.025 (about 0.04 for an eye height of 1.62)
			// moves it slightly down.
			poseStack.scale(scale, scale, scale);
			
			// Pequeno ajuste vertical
			poseStack.translate(0, -entity.getEyeHeight() * 0.025f, 0);
			
			// Desenha a entidade com cor roxa
			try {
				// Cor roxa (RGB: 100, 50, 150, Alpha: 180)
				float r = 100f / 255f;
				float g = 50f / 255f;
				float b = 150f / 255f;
				float a = 180f / 255f;
				
				RenderSystem.setShaderColor(r, g, b, a);
				
				renderer.render(entity, entity.getYRot(),
					event.getPartialTick().getGameTimeDeltaPartialTick(false),
					poseStack, buffer, 0xF000F0);
				
				// Flushing inside the loop draws this entity's vertices while the purple shader
				// colour is still set, before it is reset to white below.
				buffer.endBatch();
				
				RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
			} catch (Exception ignored) {
				// Ignora erros de renderização
			}
			
			poseStack.popPose();
		}
		
		// A final flush and restore of depth test and culling so later rendering is not drawn
		// through walls.
		buffer.endBatch();
		RenderSystem.enableDepthTest();
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
	}
}
