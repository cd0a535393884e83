/*
 * Draws the debug cigarette entity with the Modelcigarette model baked from its registered layer,
 * a 0.5 shadow radius and one fixed texture from the kagurabachi_craft namespace.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import net.mcreator.kagurabachicraft.client.model.Modelcigarette;
import net.mcreator.kagurabachicraft.entity.debug.DebugCigaretteEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DebugCigaretteRenderer extends MobRenderer<DebugCigaretteEntity, Modelcigarette<DebugCigaretteEntity>> {

    public DebugCigaretteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Modelcigarette<>(ctx.bakeLayer(Modelcigarette.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(DebugCigaretteEntity e) {
        // Every entity of this type gets the same texture, and the entity argument is not read.
        return ResourceLocation.parse("kagurabachi_craft:textures/entities/cigarette.png");
    }

}
