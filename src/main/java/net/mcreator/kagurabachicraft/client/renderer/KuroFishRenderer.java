/*
 * Renders the fish entity through the vanilla cod model, baked from the cod layer, with a small
 * shadow and one fixed texture path in the mod's namespace.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.entity.fish.KuroFishEntity;
import net.minecraft.client.model.CodModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Enten's black fish (Kuro) on the fish body model, with its own texture.
 */
public class KuroFishRenderer extends MobRenderer<KuroFishEntity, CodModel<KuroFishEntity>> {
	public KuroFishRenderer(EntityRendererProvider.Context context) {
		// A shadow radius of 0.3 is smaller than the 0.5 the humanoid renderers use.
		super(context, new CodModel<>(context.bakeLayer(ModelLayers.COD)), 0.3f);
	}

	@Override
	public ResourceLocation getTextureLocation(KuroFishEntity entity) {
		// The path is parsed on each call, and every fish gets the same texture whatever its
		// state.
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/kuro_fish.png");
	}
}
