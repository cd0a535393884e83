/*
 * Renders the shield entity just as the ribs renderer does, with the same model class, baked
 * layer, 0.6 shadow and texture path; only the entity type differs.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.client.model.Modelrikuo_ribs;
import net.mcreator.kagurabachicraft.entity.RikuoRibsShieldEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * The Bone Fortress is drawn as Rikuo's ribs, with their model and texture.
 */
public class RikuoRibsShieldRenderer extends MobRenderer<RikuoRibsShieldEntity, Modelrikuo_ribs<RikuoRibsShieldEntity>> {
	public RikuoRibsShieldRenderer(EntityRendererProvider.Context context) {
		// A fresh model instance is baked here, separate from the one the ribs renderer holds.
		super(context, new Modelrikuo_ribs<>(context.bakeLayer(Modelrikuo_ribs.LAYER_LOCATION)), 0.6f);
	}

	@Override
	public ResourceLocation getTextureLocation(RikuoRibsShieldEntity entity) {
		// This is the same path as the ribs renderer, so changing the texture file changes both
		// entities.
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/rikuo_ribs.png");
	}
}
