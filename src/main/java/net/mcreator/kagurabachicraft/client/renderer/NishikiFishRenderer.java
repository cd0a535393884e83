/*
 * Renders the fish entity through the vanilla cod model, baked from the cod layer, with a 0.3
 * shadow and one fixed texture path in the mod's namespace.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.entity.fish.NishikiFishEntity;
import net.minecraft.client.model.CodModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Enten's koi (Nishiki) on the fish body model, with its own texture.
 */
public class NishikiFishRenderer extends MobRenderer<NishikiFishEntity, CodModel<NishikiFishEntity>> {
	public NishikiFishRenderer(EntityRendererProvider.Context context) {
		// This is the same model, layer and shadow as the black fish renderer, so the two fish
		// differ only by texture.
		super(context, new CodModel<>(context.bakeLayer(ModelLayers.COD)), 0.3f);
	}

	@Override
	public ResourceLocation getTextureLocation(NishikiFishEntity entity) {
		// Every koi gets this one texture whatever its state.
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/nishiki_fish.png");
	}
}
