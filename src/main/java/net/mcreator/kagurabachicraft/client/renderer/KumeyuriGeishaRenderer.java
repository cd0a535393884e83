/*
 * Renders the geisha entity with its baked model, a 0.25 shadow radius and a fixed texture, and
 * sizes it from the entity's visual scale.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.kagurabachicraft.client.model.KumeyuriGeishaModel;
import net.mcreator.kagurabachicraft.entity.sorcery.KumeyuriGeishaEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class KumeyuriGeishaRenderer extends MobRenderer<KumeyuriGeishaEntity, KumeyuriGeishaModel<KumeyuriGeishaEntity>> {
	public KumeyuriGeishaRenderer(EntityRendererProvider.Context context) {
		super(context, new KumeyuriGeishaModel<KumeyuriGeishaEntity>(context.bakeLayer(KumeyuriGeishaModel.LAYER_LOCATION)), 0.25f);
	}

	@Override
	protected void scale(KumeyuriGeishaEntity entity, PoseStack poseStack, float partialTickTime) {
		// The scale never drops below 0.93: a visual scale of 1 or less gives 0.93, while a visual
		// scale of 2 gives 1.86.
		float scale = 0.93f * Math.max(1f, entity.getVisualScale());
		poseStack.scale(scale, scale, scale);
	}

	@Override
	public ResourceLocation getTextureLocation(KumeyuriGeishaEntity entity) {
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/geisha.png");
	}
}
