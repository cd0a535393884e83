package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Humanoid renderer on the wide player layer, the layer that the after-image and gold statue
 * code bake for every humanoid NPC except SAMURA.
 */
public class HiyukiRenderer extends HumanoidMobRenderer<HiyukiEntity, HumanoidModel<HiyukiEntity>> {
	/**
	 * The wide player layer sets the UV layout, so hiyuki.png must be a 64x64 player skin with
	 * four-pixel arms.
	 */
	public HiyukiRenderer(EntityRendererProvider.Context context) {
		// The final argument is the shadow radius.
		super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(HiyukiEntity entity) {
		// One fixed texture for every Hiyuki, whatever the entity's state.
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/hiyuki.png");
	}
}
