/*
 * Renders the ribs entity with the mod's own ribs model, baked from that model's layer location,
 * with a 0.6 block shadow and one fixed texture.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.client.model.Modelrikuo_ribs;
import net.mcreator.kagurabachicraft.entity.construct.RikuoRibsEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RikuoRibsRenderer extends MobRenderer<RikuoRibsEntity, Modelrikuo_ribs<RikuoRibsEntity>> {
	public RikuoRibsRenderer(EntityRendererProvider.Context context) {
		// The Bone Fortress shield renderer uses the same model and layer, so both entities look
		// alike.
		super(context, new Modelrikuo_ribs<>(context.bakeLayer(Modelrikuo_ribs.LAYER_LOCATION)), 0.6f);
	}

	@Override
	public ResourceLocation getTextureLocation(RikuoRibsEntity entity) {
		// Every ribs entity gets this one texture.
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/rikuo_ribs.png");
	}
}
