package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Humanoid renderer on the slim player layer, the layer that the after-image and gold statue
 * code bake for SAMURA.
 */
public class SamuraRenderer extends HumanoidMobRenderer<SamuraEntity, HumanoidModel<SamuraEntity>> {
	/**
	 * The slim layer has three-pixel arms, so samura.png must use the slim 64x64 player skin
	 * layout. A wide-arm skin would misalign on the arms.
	 */
	public SamuraRenderer(EntityRendererProvider.Context context) {
		// The final argument is the shadow radius.
		super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(SamuraEntity entity) {
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/samura.png");
	}
}
